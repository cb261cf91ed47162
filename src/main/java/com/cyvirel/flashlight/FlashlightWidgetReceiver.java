package com.cyvirel.flashlight;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

/**
 * Toggles the torch from widget broadcasts using its own static camera, separate from the
 * activity's, and can release the activity's camera too.
 */
public class FlashlightWidgetReceiver extends BroadcastReceiver {
	/** Camera object for the widget. */
	private static Camera widgetCamera;
	/** Camera parameters for the widget. */
	private static Camera.Parameters widgetParameters;
	/** For debugging. */
	private static boolean debugEnabled = false;
	/** Is the autofocus enabled? */
	static int focusReady = 0;
	
	public static Camera getWidgetCamera() {
		return widgetCamera;
	}

	public synchronized static void setWidgetParameters(Camera.Parameters widgetParameters) {
		FlashlightWidgetReceiver.widgetParameters = widgetParameters;
	}

	public synchronized static void setWidgetCamera(Camera widgetCamera) {
		FlashlightWidgetReceiver.widgetCamera = widgetCamera;
	}

	public static Camera.Parameters getWidgetParameters() {
		return widgetParameters;
	}
	
	/** Method to turn OFF LED torch 
	 * when the user is running main app and the widget from the
	 * home Screen. 
	 */
	private synchronized void turnOffApp() {
		if (debugEnabled) 
			Log.d("FlashLight", "turnOffApp().");
		if (FlashlightActivity.getCamera() != null) {
			FlashlightActivity.getCamera().stopPreview();
			FlashlightActivity.getCamera().release();
			FlashlightActivity.setCamera(null);
		}
		AppGlobals.setTorchOn(false);
		focusReady = 0;
	} // end turnOffApp

	/** Method to turn OFF LED torch for the widget.
	 * 
	 */
	private synchronized static void turnOffWidget() {
		if (debugEnabled) 
			Log.d("FlashLight", "turnOffWidget().");
		
		if (getWidgetCamera() != null) {
			getWidgetCamera().stopPreview();
			getWidgetCamera().release();
			setWidgetCamera(null);
		}
		AppGlobals.setTorchOn(false);
		focusReady = 0;
	} // end turnOffWidget

	/** Receives broadcasts from the AppWidgetManager. */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (debugEnabled) 
			Log.d("FlashLight", "onReceive().");	
		//	Create a RemoteViews using the new widget layout.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		
		// Change the widget icon
		if (!AppGlobals.getTorchOn()) {
			remoteViews.setImageViewResource(R.id.flashlight_widget_imageview, R.drawable.ledon);
		} else {
			remoteViews.setImageViewResource(R.id.flashlight_widget_imageview, R.drawable.ledoff);
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(new ComponentName(context, FlashlightWidgetProvider.class), remoteViews);
		
		// Torch off: open a camera and light it. Torch on: release whichever cameras are held.
		if (!AppGlobals.getTorchOn()) {

			synchronized (this) {
				try {
					// This fails if the activity still holds the camera; both cameras are then
					// released.
					setWidgetCamera(Camera.open());
				} catch (Exception e) {
					turnOffApp();
					turnOffWidget();  
					AppGlobals.setTorchOn(false);
					e.printStackTrace();
					return;
				}
			}

			if (getWidgetCamera() == null) {
				turnOffApp();
				turnOffWidget();  
				AppGlobals.setTorchOn(false);
			} else {
				List<String> supportedFlashModes = null;
				try {
					setWidgetParameters(getWidgetCamera().getParameters());
					supportedFlashModes = getWidgetParameters().getSupportedFlashModes();
					// No flash support: release the camera, show the torch off and return without
					// setting the torch flag.
					if (supportedFlashModes == null) {
						turnOffWidget();
						remoteViews.setImageViewResource(R.id.flashlight_widget_imageview, R.drawable.ledoff);
						manager.updateAppWidget(new ComponentName(context, FlashlightWidgetProvider.class), remoteViews);
						return;
					}
				} catch (Exception e) {
					AppGlobals.setTorchOn(false);
					e.printStackTrace();
					return;
				}
				// Preview is started with the flash off until an autofocus callback sets
				// focusReady; the flag stays off until torch mode is set.
				if (focusReady == 0) {
					getWidgetParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					getWidgetCamera().setParameters(getWidgetParameters());
					getWidgetCamera().startPreview();
					AppGlobals.setTorchOn(false);  
				}

				// Is the torch currently enabled?
				if (!Camera.Parameters.FLASH_MODE_TORCH.equals(getWidgetParameters().getFlashMode())) {
					// Enable the torch mode as supported
					if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						getWidgetParameters().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						getWidgetCamera().setParameters(getWidgetParameters());
					} else {
						//	Enable indeterminate torch mode (typically pulses)
						getWidgetParameters().setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						getWidgetCamera().setParameters(getWidgetParameters());
						try {
							getWidgetCamera().autoFocus(new ReceiverAutoFocusCallback(this));
						} catch (Exception e) {
							e.printStackTrace();
							turnOffWidget();
							AppGlobals.setTorchOn(false);
							return;
						}
					}
					
					// Set only when the mode was actually changed.
					AppGlobals.setTorchOn(true);  
				} // if
			} // end if

		} else {
			if (getWidgetCamera() != null) {
				turnOffApp();
				turnOffWidget();  
			}
			
			// When the activity held the camera, message 0 makes it reset its button and widget
			// image on its own thread.
			if (FlashlightActivity.getCamera() != null) {
				turnOffApp();
				if ((FlashlightActivity.instance != null && !FlashlightActivity.instance.isFinishing()) && FlashlightActivity.handler != null) {
					// send the message to the main app
					Message message = new Message();
					message.what = 0;
					FlashlightActivity.handler.sendMessage(message);
				}
			}
		} // end if
	} // end onReceive

} // end FlashlightWidgetReceiver
