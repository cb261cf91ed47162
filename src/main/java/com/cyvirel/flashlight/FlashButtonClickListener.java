/*
 * Toggles the torch on each tap by reading the shared torch flag and calling the activity's stop
 * or start method.
 */
package com.cyvirel.flashlight;

import android.view.View;

class FlashButtonClickListener implements View.OnClickListener {
	
	final FlashlightActivity activity;
	
	FlashButtonClickListener(FlashlightActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if (AppGlobals.getTorchOn()) {
			activity.stopFlashlight();
		} else {
			activity.startFlashlight();
		}
   } // end onClick()
   
} // end listener
