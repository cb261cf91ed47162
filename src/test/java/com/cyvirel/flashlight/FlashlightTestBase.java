/*
 * Gives each test the same starting point: it clears the statics through which the activity, the
 * widget receiver and the torch flag share state, and places one widget, which runs the provider's
 * update and draws the image from the cleared flag. Helpers read the resource ids that the widget
 * image and a view's background were created from, so tests compare them with R.drawable.ledon and
 * ledoff.
 */
package com.cyvirel.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCamera;

/** Resets the app's statics between tests, places a widget and reads its image. */
abstract class FlashlightTestBase {
	
	ShadowAppWidgetManager widgets;
	int widgetId;
	
	@Before
	public void resetState() {
		// These statics outlive a single test, so each is cleared here; focusReady goes back to 0
		// so an assertion of 1 counts only the current test's callback.
		AppGlobals.setTorchOn(false);
		FlashlightActivity.setCamera(null);
		FlashlightActivity.instance = null;
		FlashlightActivity.handler = null;
		FlashlightWidgetReceiver.setWidgetCamera(null);
		FlashlightWidgetReceiver.setWidgetParameters(null);
		FlashlightWidgetReceiver.focusReady = 0;
		ShadowCamera.clearCameraInfo();
		widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		widgetId = widgets.createWidget(FlashlightWidgetProvider.class, R.layout.widget_layout);
	}
	
	/** The parameters that every camera opened here shares, as on a device with one camera. */
	static Camera.Parameters sharedParameters() {
		Camera camera = Camera.open();
		// Released at once so no test starts out holding a camera; only the parameters object is
		// kept for the test to edit.
		camera.release();
		return camera.getParameters();
	}
	
	ImageView widgetImage() {
		return widgets.getViewFor(widgetId).findViewById(R.id.flashlight_widget_imageview);
	}
	
	int widgetImageId() {
		return shadowOf(widgetImage().getDrawable()).getCreatedFromResId();
	}
	
	static int backgroundId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
