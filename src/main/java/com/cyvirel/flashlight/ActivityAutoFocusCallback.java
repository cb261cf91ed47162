package com.cyvirel.flashlight;

import android.hardware.Camera;

class ActivityAutoFocusCallback implements Camera.AutoFocusCallback {

	final FlashlightActivity activity;
	
	ActivityAutoFocusCallback(FlashlightActivity activity)
	{
		this.activity = activity;
	}
	
	// Called when the camera has finished auto-focusing the viewfinder
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Set whether or not focus succeeded, so later enable calls skip restarting the preview.
		activity.focusReady = 1;
	}
	
}
