/*
 * Taps the widget placed by the base class and checks the receiver's camera, the shared torch flag
 * and the widget image after each tap. tap() idles the main looper so the broadcast is handled
 * before any assertion. Some tests first light the torch through the activity or its static
 * camera, to show that a widget tap also turns that off.
 */
package com.cyvirel.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Places the home-screen widget and taps its image, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightWidgetTest extends FlashlightTestBase {
	
	void tap() {
		widgetImage().performClick();
		// The click only sends a broadcast; idling the looper runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void placedWidgetShowsTheSharedFlag() {
		assertEquals(R.drawable.ledoff, widgetImageId());
		AppGlobals.setTorchOn(true);
		// Placing a second widget runs the provider's update again with the flag now set; widgetId
		// is replaced so widgetImageId reads the new widget.
		widgetId = widgets.createWidget(FlashlightWidgetProvider.class, R.layout.widget_layout);
		assertEquals(R.drawable.ledon, widgetImageId());
	}
	
	@Test
	public void tapWithTorchOffLightsOnModeWithAutofocus() {
		tap();
		Camera camera = FlashlightWidgetReceiver.getWidgetCamera();
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.ledon, widgetImageId());
		assertTrue(AppGlobals.getTorchOn());
		
		// A successful autofocus callback must raise focusReady to 1, counted from the 0 set in
		// the base class.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(1, FlashlightWidgetReceiver.focusReady);
	}
	
	@Test
	public void tapWithTorchOffSetsTorchModeWhereListed() {
		shadowOf(sharedParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
		tap();
		Camera camera = FlashlightWidgetReceiver.getWidgetCamera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		assertTrue(AppGlobals.getTorchOn());
	}
	
	@Test
	public void tapWithoutFlashModesLightsNothing() {
		// With no flash modes listed the tap must light nothing and must not keep a camera open.
		sharedParameters().remove("flash-mode-values");
		tap();
		assertFalse(AppGlobals.getTorchOn());
		assertNull(FlashlightWidgetReceiver.getWidgetCamera());
		assertEquals(R.drawable.ledoff, widgetImageId());
	}
	
	@Test
	public void tapWithTorchOnReleasesTheWidgetCamera() {
		tap();
		Camera camera = FlashlightWidgetReceiver.getWidgetCamera();
		// The second tap finds the flag set and so turns the torch off and releases the camera
		// from the first.
		tap();
		assertNull(FlashlightWidgetReceiver.getWidgetCamera());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.ledoff, widgetImageId());
		assertFalse(AppGlobals.getTorchOn());
	}
	
	@Test
	public void tapWithTheAppLitResetsItsButton() {
		// A live activity with its torch lit must be turned off by the tap, including its button
		// image.
		FlashlightActivity activity = Robolectric.setupActivity(FlashlightActivity.class);
		Button button = activity.findViewById(R.id.flashlight_button);
		button.performClick();
		Camera camera = FlashlightActivity.getCamera();
		tap();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(FlashlightActivity.getCamera());
		assertEquals(R.drawable.ledoff, backgroundId(button));
		assertEquals(R.drawable.ledoff, widgetImageId());
		assertFalse(AppGlobals.getTorchOn());
	}
	
	@Test
	public void tapWithNoActivityAliveReleasesTheAppCamera() {
		Camera camera = Camera.open();
		// Sets the activity's static camera and the flag directly, so a camera is held while no
		// activity exists; the tap must still release it.
		FlashlightActivity.setCamera(camera);
		AppGlobals.setTorchOn(true);
		tap();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(AppGlobals.getTorchOn());
	}
}
