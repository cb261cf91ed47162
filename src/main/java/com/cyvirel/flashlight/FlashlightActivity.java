package com.cyvirel.flashlight;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.List;

public class FlashlightActivity extends Activity implements SurfaceHolder.Callback {
	
	/**
	 * Static so the widget receiver can reach and release it through getCamera and setCamera; null
	 * whenever no camera is held.
	 */
	private static Camera camera;
	/**
	 * Set in onCreate; the receiver checks it is non-null and not finishing before posting to the
	 * handler.
	 */
	static Activity instance = null;
	private Camera.Parameters cameraParameters;
	private SurfaceView previewView;
	private SurfaceHolder previewHolder;
	/** Is the auto-focus enabled for torch mode? */
	int focusReady = 0;
	
	/** For asynchronous ui messages */
	static ActivityMessageHandler handler = null;
	private static boolean flashEnabled = false;
	Button flashButton;
	
	public static Camera getCamera() {
		return camera;
	}
	
	/** Update the image of the widget.
	 */
	synchronized void updateWidgetImage(int resource_id) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.widget_layout);
		//Get a reference to all of the widgets instantiated from our AppWidgetProvider.
		ComponentName thisWidget = new ComponentName(this,FlashlightWidgetProvider.class);
		//Update the remoteViews image
		remoteViews.setImageViewResource(R.id.flashlight_widget_imageview, resource_id);
		//Notify the AppWidgetManager to update the widgets based on the new state of remoteViews
		appWidgetManager.updateAppWidget(thisWidget,remoteViews);
	}
	
	public synchronized static void setCamera(Camera cam) {
		camera = cam;
	}
	
	/**
	 * Opens the camera unless one is held, binds the preview surface, then lights the app camera
	 * and the widget camera if one is held. If open or preview binding fails, both cameras are
	 * released and the torch flag is cleared.
	 */
	final void startFlashlight() {
		
		try {
			synchronized (this) {
				
				previewHolder.addCallback(this);
				// Before API 11 a camera preview surface must use push buffers.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				} 
				// The camera opened in onCreate is kept, as a second open would throw. Camera.open
				// throws if another client, such as the widget receiver, still holds the camera; the
				// outer catch handles that.
				if (getCamera() == null)
					setCamera(Camera.open());
				
				try {
					if (previewHolder != null)
						getCamera().setPreviewDisplay(previewHolder);
				} catch (IOException e) {
					e.printStackTrace();
					flashButton.setBackgroundResource(R.drawable.ledoff);
					updateWidgetImage(R.drawable.ledoff);
					releaseWidgetCamera();
					releaseCamera();
					AppGlobals.setTorchOn(false);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateWidgetImage(R.drawable.ledoff);
			releaseWidgetCamera();
			releaseCamera();
			AppGlobals.setTorchOn(false);
			return;
		}
		
		// Camera.open returns null on a device with no back-facing camera.
		if (getCamera() == null) {
			Log.e("FlashLight", "error! getCamera() == null...");			
		} else {
			if (getCamera() != null) 
				enableTorch();
			if (FlashlightWidgetReceiver.getWidgetCamera() != null) 
				enableWidgetTorch();
		} // end if 
	} // end start flashlight
	
	/** Turn the LED flash 'Torch' mode on,
	 * if we have a pulsing it is not really a steady torch, it automatic flashes.
	 */
	private void enableTorch() {
		// Parameters are cached in a field and written back with each mode change. If no flash
		// modes are reported, nothing changes and the torch flag is left as it was.
		setCameraParameters(getCamera().getParameters());
		List<String> supportedFlashModes = getCameraParameters().getSupportedFlashModes();	
		if (supportedFlashModes != null) {
			// Start the preview with the flash off first
			if (focusReady == 0) {
				getCameraParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				getCamera().setParameters(getCameraParameters());
				previewView = findViewById(R.id.preview);
				previewHolder = previewView.getHolder();
				previewHolder.addCallback(this);
				try {
					getCamera().startPreview();
				} catch (Exception e) {
					e.printStackTrace();
					flashButton.setBackgroundResource(R.drawable.ledoff);
					updateWidgetImage(R.drawable.ledoff);	
					releaseCamera();
					releaseWidgetCamera();
					AppGlobals.setTorchOn(false);
					return;
				}
			}
			// Is the torch currently enabled?
			if (!Camera.Parameters.FLASH_MODE_TORCH.equals(getCameraParameters().getFlashMode())) {
				// Enable the torch mode as supported 
				if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					getCameraParameters().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					getCamera().setParameters(getCameraParameters());
				} else {
					// Enable indeterminate torch mode (typically pulses)
					getCameraParameters().setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					getCamera().setParameters(getCameraParameters());
					try {
						getCamera().autoFocus(new ActivityAutoFocusCallback(this));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				AppGlobals.setTorchOn(true);
				flashButton.setBackgroundResource(R.drawable.ledon);
				updateWidgetImage(R.drawable.ledon);	
			}  
		} // End if 
	} // end enableTorch
	
	/** Set widget torch on.
	 * Copycat the main app LED on
	 */
	private void enableWidgetTorch() {
		if (FlashlightWidgetReceiver.getWidgetParameters() == null) {
			Log.e("FlashLight", "error! FlashlightWidgetReceiver.getWidgetParameters() == null.");
		} else {
			List<String> supportedFlashModes = null;
			try {
				FlashlightWidgetReceiver.setWidgetParameters(FlashlightWidgetReceiver.getWidgetCamera().getParameters());
				supportedFlashModes = FlashlightWidgetReceiver.getWidgetParameters().getSupportedFlashModes();
				if (supportedFlashModes == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			if (focusReady == 0)  {
				FlashlightWidgetReceiver.getWidgetParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				FlashlightWidgetReceiver.getWidgetCamera().setParameters(FlashlightWidgetReceiver.getWidgetParameters());
				try {
					FlashlightWidgetReceiver.getWidgetCamera().startPreview();
				} catch (Exception e) {
					e.printStackTrace();
					flashButton.setBackgroundResource(R.drawable.ledoff);
					updateWidgetImage(R.drawable.ledoff);	
					AppGlobals.setTorchOn(false);
					releaseCamera();
					releaseWidgetCamera();
					return;
				}
			} 
			// Is the torch currently enabled?
			if (!Camera.Parameters.FLASH_MODE_TORCH.equals(FlashlightWidgetReceiver.getWidgetParameters().getFlashMode())) {
				// Enable the torch mode as supported
				if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					FlashlightWidgetReceiver.getWidgetParameters().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					FlashlightWidgetReceiver.getWidgetCamera().setParameters(FlashlightWidgetReceiver.getWidgetParameters());
				} else {
					// Enable indeterminate torch mode (typically pulses)
					FlashlightWidgetReceiver.getWidgetParameters().setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					FlashlightWidgetReceiver.getWidgetCamera().setParameters(FlashlightWidgetReceiver.getWidgetParameters());
					try {
						// The callback sets this activity's focusReady, not the receiver's.
						FlashlightWidgetReceiver.getWidgetCamera().autoFocus(new ActivityFallbackAutoFocusCallback(this));
					} catch (Exception e) {
						e.printStackTrace();
						flashButton.setBackgroundResource(R.drawable.ledoff);
						updateWidgetImage(R.drawable.ledoff);	
						AppGlobals.setTorchOn(false);
						releaseCamera();
						releaseWidgetCamera();
						return;
					}
				} // end if
				// Only the widget image changes here; the app button is left to enableTorch.
				updateWidgetImage(R.drawable.ledon);	
				AppGlobals.setTorchOn(true);
			} // end if 
		} // end if
	} // end enableWidgetTorch
	
	/** Turn the LED flash off and release the cameras.
	 */
	final void stopFlashlight() {
		flashButton.setBackgroundResource(R.drawable.ledoff);
		updateWidgetImage(R.drawable.ledoff);	
		if (getCamera() != null) {
			focusReady = 0;
			releaseCamera();
			releaseWidgetCamera();
			flashButton.setBackgroundResource(R.drawable.ledoff);
			updateWidgetImage(R.drawable.ledoff);	
		}
		if (FlashlightWidgetReceiver.getWidgetCamera() != null) {
			focusReady = 0;
			releaseWidgetCamera();
		}
	} // end stopFlashlight();

	
	/** Release main App LED camera.
	 * 
	 */
	synchronized static void releaseCamera() {
		if (getCamera() != null) {
			getCamera().stopPreview();  
			getCamera().release();   
			setCamera(null);	
		} // end if
		AppGlobals.setTorchOn(false);
	} // end releaseCamera
	
	/** Release widget LED camera.
	 * 
	 */
	synchronized static void releaseWidgetCamera() {
		if (FlashlightWidgetReceiver.getWidgetCamera() != null) {
			FlashlightWidgetReceiver.getWidgetCamera().stopPreview();  
			FlashlightWidgetReceiver.getWidgetCamera().release();   
			FlashlightWidgetReceiver.setWidgetCamera(null);	
		} // end if
		AppGlobals.setTorchOn(false);
	} // end releaseWidgetCamera
	
	
	public void setCameraParameters(Camera.Parameters cameraParameters) {
		this.cameraParameters = cameraParameters;
	}
	
	public Camera.Parameters getCameraParameters() {
		return cameraParameters;
	}
	
	/* Back button has been pressed, exit app */
	@Override
	public void onBackPressed() {
		// Torch is stopped on back even when it was lit, unlike onPause.
		super.onBackPressed();  
		stopFlashlight();
	} // end onBackPressed

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flashlight);
		instance  = this;
		// Create a new Handler for asynchronous
		// calls that need to be on the main UI thread.
		handler = new ActivityMessageHandler(this);
		// Set up the camera preview surface
		previewView = findViewById(R.id.preview);
		previewHolder = previewView.getHolder();
		
		// A camera held by the widget is released first so that Camera.open below can connect.
		releaseWidgetCamera();
		updateWidgetImage(R.drawable.ledoff);
		
		// Turn off the torch if it is still on
		if (AppGlobals.getTorchOn()) {
			if (getCamera() != null) {
				releaseCamera();
				flashButton.setBackgroundResource(R.drawable.ledoff);
			}
			focusReady = 0;
		}

		// Failure here is logged and both cameras are released; the activity still starts.
		try {
			synchronized (this) {
				setCamera(Camera.open());
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Turn torches off.
			releaseCamera();
			releaseWidgetCamera();
			updateWidgetImage(R.drawable.ledoff);
		}

		flashButton = findViewById(R.id.flashlight_button);
    	// Wired last; the listener toggles on the shared torch flag.
    	flashButton.setOnClickListener(new FlashButtonClickListener(this));
    	
	} // end onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.flashlight, menu);
		return super.onCreateOptionsMenu(menu);
	} // end onCreateOptionsMenu

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clear message queue
		if (handler != null ) {
			// Clearing the handler stops the receiver posting to this activity, since it checks
			// handler for null.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (getCamera() != null) {
			getCamera().stopPreview();  
			getCamera().release();   
			setCamera(null);
			AppGlobals.setTorchOn(false);
		}
		
		if (FlashlightWidgetReceiver.getWidgetCamera() != null) {
			releaseWidgetCamera();
		} 
		updateWidgetImage(R.drawable.ledoff);
		
	} // end Destroy
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_moreapp:
			AppUtils.openMarketSearch(FlashlightActivity.this);
			System.gc();
			break;
		case R.id.action_about:
			AppUtils.showAboutDialog(FlashlightActivity.this);
			break;
		// Finish first, then end the whole process; nothing runs after killProcess.
		case R.id.action_exit:
			AppUtils.runGarbageCollection();
			setResult(RESULT_CANCELED);  
			finish();
			AppUtils.killProcess();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	} // end onOptionsItemSelected

	@Override
	protected void onPause() {
		super.onPause();
		// Only release the camera when it is not selected for other widget tasks. 
		if (!AppGlobals.getTorchOn()) {
			stopFlashlight();
		} // end if 
	} // end onPause
	
	@Override
	protected void onResume() {
		super.onResume();
		// Syncs the button with the shared flag, which the widget may have changed meanwhile.
		if (AppGlobals.getTorchOn()) {
			flashButton.setBackgroundResource(R.drawable.ledon);
		} else if (!AppGlobals.getTorchOn()) {
			flashButton.setBackgroundResource(R.drawable.ledoff);
		}
	} // end onOnResume
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// Each new or resized surface is rebound as the preview display of the held camera.
		previewHolder = holder;
		previewHolder.addCallback(this);
		if (getCamera() != null) {
			try {
				getCamera().setPreviewDisplay(previewHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} // end surfaceChanged

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewHolder = holder;
		previewHolder.addCallback(this);
		if (getCamera() != null) {
			try {
				getCamera().setPreviewDisplay(previewHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} // end surfaceCreated

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Set to null to prevent errors 
		previewHolder = null;
	} // end surfaceDestroyed
} // end FlashlightActivity
