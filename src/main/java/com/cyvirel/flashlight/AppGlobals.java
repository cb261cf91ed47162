/*
 * Holds the process-wide torch flag that the activity, widget receiver and button listener share.
 */
package com.cyvirel.flashlight;

import android.app.Application;

public class AppGlobals extends Application {
	
	private static Boolean torchOn = false;

	public static Boolean getTorchOn() {
		return torchOn;
	}
	
	public synchronized static void setTorchOn(Boolean torch_state) {
		torchOn = torch_state;
	}

}
