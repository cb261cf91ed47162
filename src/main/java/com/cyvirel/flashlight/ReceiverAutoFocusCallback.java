package com.cyvirel.flashlight;

import android.hardware.Camera;

class ReceiverAutoFocusCallback implements Camera.AutoFocusCallback
{
	final FlashlightWidgetReceiver receiver;
	
	ReceiverAutoFocusCallback(FlashlightWidgetReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	/* Called when the camera has finished auto-focusing the viewfinder */
	@Override
	public void onAutoFocus(boolean success, Camera camera) 
	{
		// Sets the receiver's static flag, so it outlives this receiver instance.
		FlashlightWidgetReceiver.focusReady = 1;
	}
}
