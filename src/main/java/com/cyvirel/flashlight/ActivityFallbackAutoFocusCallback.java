package com.cyvirel.flashlight;

import android.hardware.Camera;

class ActivityFallbackAutoFocusCallback implements Camera.AutoFocusCallback {
	final FlashlightActivity activity;
	
	ActivityFallbackAutoFocusCallback(FlashlightActivity activity)
	{
		this.activity = activity;
	}
	
	/* Called when the camera has finished auto-focusing the viewfinder */
	@Override
	public void onAutoFocus(boolean success, Camera camera) 
	{
		// Used on the widget camera, yet it sets the activity's focusReady, which
		// enableWidgetTorch checks.
		activity.focusReady = 1;
	}
}
