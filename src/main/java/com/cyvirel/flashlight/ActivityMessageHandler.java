package com.cyvirel.flashlight;

import android.os.Handler;
import android.os.Message;

/**
 * Created in onCreate, so it runs on the main thread, where widget-triggered UI changes must
 * happen.
 */
class ActivityMessageHandler extends Handler {
	
	final FlashlightActivity activity;
	
	ActivityMessageHandler(FlashlightActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// Messages are dropped once the activity is gone or finishing.
		if (FlashlightActivity.instance != null && !FlashlightActivity.instance.isFinishing()) {
			switch (message.what) {
			// Posted by the receiver after the widget turned the torch off.
			case 0:
				activity.updateWidgetImage(R.drawable.ledoff);
				activity.flashButton.setBackgroundResource(R.drawable.ledoff);
				// Handle turning off the flashlight from the widget  
				FlashlightActivity.releaseCamera();
				FlashlightActivity.releaseWidgetCamera();
				break;
			case 1:
				//	Turning on the flashlight from the app.
				activity.updateWidgetImage(R.drawable.ledon);
				activity.flashButton.setBackgroundResource(R.drawable.ledon);
				break;
			default:
				super.handleMessage(message);
			}
		}
	} // end handleMessage
} // end ActivityMessageHandler
