/*
 * Launches the app through its launcher intent, then drives its button, menu and lifecycle,
 * checking that the activity's camera, the widget receiver's camera, the shared torch flag and the
 * widget image stay in step. Each test starts from the statics and the single placed widget that
 * the base class resets before it. A widget tap arrives as a broadcast, so a test that taps the
 * widget idles the main looper before reading any state. Tests that tap the button change the flag
 * directly, with no looper step.
 */
package com.cyvirel.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Starts the app as the launcher does and drives its button, menu and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest extends FlashlightTestBase {
	
	/**
	 * Kept so that tests can step the activity through pause, resume, stop and destroy after
	 * setup.
	 */
	ActivityController<FlashlightActivity> controller;
	FlashlightActivity activity;
	Button button;
	
	/**
	 * Resolves the launcher intent instead of naming the class, so every test also checks that the
	 * manifest routes the launcher to FlashlightActivity; setup() runs the activity through
	 * create, start and resume.
	 */
	void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(FlashlightActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(FlashlightActivity.class, intent).setup();
		activity = controller.get();
		button = activity.findViewById(R.id.flashlight_button);
	}
	
	@Test
	public void launchShowsButtonMenuAndPreviewAndReleasesWidgetCamera() {
		// Lights the torch from the widget before launch, so the launch must take over and release
		// the widget's camera.
		widgetImage().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Captured now because launching clears the receiver's reference, and the release is
		// checked on this object afterwards.
		Camera widgetCamera = FlashlightWidgetReceiver.getWidgetCamera();
		assertEquals(R.drawable.ledon, widgetImageId());
		
		launch();
		assertTrue(activity.getApplication() instanceof AppGlobals);
		assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle());
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_about));
		assertEquals(R.drawable.ledoff, backgroundId(button));
		assertFalse(button.getText().toString().isEmpty());
		assertTrue(activity.findViewById(R.id.preview) instanceof SurfaceView);
		assertNull(FlashlightWidgetReceiver.getWidgetCamera());
		assertTrue(shadowOf(widgetCamera).isReleased());
		assertEquals(R.drawable.ledoff, widgetImageId());
	}
	
	@Test
	public void buttonLightsOnModeWithAutofocusWhereNoTorchIsListed() {
		launch();
		// The camera is already open after launch; the click must light this same instance, not
		// open a second one.
		Camera held = FlashlightActivity.getCamera();
		button.performClick();
		Camera camera = FlashlightActivity.getCamera();
		assertSame(held, camera);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertNotNull(shadowOf(camera).getPreviewDisplay());
		assertEquals(R.drawable.ledon, backgroundId(button));
		assertEquals(R.drawable.ledon, widgetImageId());
		assertTrue(AppGlobals.getTorchOn());
		
		// In the default flash modes the torch mode is absent, so lighting uses "on" and asks for
		// autofocus; a successful callback must raise focusReady from 0 to 1.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(1, activity.focusReady);
	}
	
	@Test
	public void buttonSetsTorchModeWhereListed() {
		// Changing the shared parameters before launch makes the camera opened at launch list the
		// torch mode, which must then be used without an autofocus request.
		shadowOf(sharedParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
		launch();
		button.performClick();
		Camera camera = FlashlightActivity.getCamera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		assertTrue(AppGlobals.getTorchOn());
	}
	
	@Test
	public void buttonLightsTheWidgetCameraItHolds() {
		launch();
		// Stands in for a camera the widget opened earlier; its parameters are stored too, because
		// lighting reads them from the receiver.
		Camera widgetCamera = Camera.open();
		FlashlightWidgetReceiver.setWidgetCamera(widgetCamera);
		FlashlightWidgetReceiver.setWidgetParameters(widgetCamera.getParameters());
		button.performClick();
		assertTrue(shadowOf(widgetCamera).isPreviewing());
		assertTrue(shadowOf(widgetCamera).hasRequestedAutoFocus());
		assertEquals(R.drawable.ledon, widgetImageId());
		assertTrue(AppGlobals.getTorchOn());
	}
	
	@Test
	public void secondClickReleasesBothCameras() {
		launch();
		button.performClick();
		Camera camera = FlashlightActivity.getCamera();
		// Held by the receiver while the app's torch is lit, so the turning-off click must release
		// both holders, not only the activity's.
		Camera widgetCamera = Camera.open();
		FlashlightWidgetReceiver.setWidgetCamera(widgetCamera);
		button.performClick();
		assertNull(FlashlightActivity.getCamera());
		assertNull(FlashlightWidgetReceiver.getWidgetCamera());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(shadowOf(widgetCamera).isReleased());
		assertEquals(R.drawable.ledoff, backgroundId(button));
		assertEquals(R.drawable.ledoff, widgetImageId());
		assertFalse(AppGlobals.getTorchOn());
	}
	
	@Test
	public void cameraWithoutFlashModesLightsNothing() {
		Camera.Parameters parameters = sharedParameters();
		parameters.remove("flash-mode-values");
		// Recorded before launch so the test can show that the click leaves the flash mode
		// unchanged when none is listed.
		String flashMode = parameters.getFlashMode();
		launch();
		button.performClick();
		assertEquals(flashMode, FlashlightActivity.getCamera().getParameters().getFlashMode());
		assertEquals(R.drawable.ledoff, backgroundId(button));
		assertFalse(AppGlobals.getTorchOn());
	}
	
	@Test
	public void moreAppsOpensTheStoreSearchInItsOwnTask() {
		launch();
		shadowOf(activity).clickMenuItem(R.id.action_moreapp);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:Sample+Studio", intent.getDataString());
		// Masking tests only this flag, so the assertion holds whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// With no store app to handle the market scheme, the app stays up.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checking on, an intent that nothing resolves makes startActivity throw, so
		// this click passes only if the menu handler copes with that.
		shadowOf(activity).clickMenuItem(R.id.action_moreapp);
		assertFalse(activity.isFinishing());
	}
	
	@Test
	public void aboutShowsVersionAndCreditsAndOkDismissesIt() {
		launch();
		shadowOf(activity).clickMenuItem(R.id.action_about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog about = shadowOf(dialog);
		assertEquals(activity.getString(R.string.menu_about), about.getTitle().toString());
		assertEquals(R.drawable.ic_launcher, about.getIconId());
		// The message is split into five lines in fixed order: version, app name with a period,
		// author, email, widget description.
		String[] lines = about.getMessage().toString().split("\n");
		assertEquals("v1.0", lines[0]);
		assertEquals(activity.getString(R.string.app_name) + ".", lines[1]);
		assertEquals(activity.getString(R.string.author), lines[2]);
		assertEquals(activity.getString(R.string.email), lines[3]);
		assertEquals(activity.getString(R.string.flashlight_widget_description), lines[4]);
		
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissal is posted to the main looper, so it must run before isShowing can turn false.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
	
	@Test
	public void exitFinishesAndKillsTheProcess() {
		launch();
		shadowOf(activity).clickMenuItem(R.id.action_exit);
		assertTrue(activity.isFinishing());
		// The shadow records the kill of this process id instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
	
	@Test
	public void backStopsALitTorch() {
		launch();
		button.performClick();
		// Back with the torch lit must turn it off and drop the camera, not leave it burning.
		activity.onBackPressed();
		assertNull(FlashlightActivity.getCamera());
		assertFalse(AppGlobals.getTorchOn());
	}
	
	@Test
	public void pauseReleasesAnUnlitCameraAndKeepsALitOne() {
		launch();
		Camera unlit = FlashlightActivity.getCamera();
		controller.pause();
		// An unlit camera is released on pause so other apps can open it.
		assertTrue(shadowOf(unlit).isReleased());
		assertNull(FlashlightActivity.getCamera());
		
		controller.resume();
		button.performClick();
		controller.pause();
		// A lit camera survives pause, so the torch stays on after the user leaves the app.
		assertFalse(shadowOf(FlashlightActivity.getCamera()).isReleased());
		assertTrue(AppGlobals.getTorchOn());
	}
	
	@Test
	public void resumeShowsTheFlagTheWidgetChanged() {
		launch();
		controller.pause();
		// While the activity is paused the widget flips the shared flag, and resume must redraw
		// the button from the flag, not from its own last state.
		widgetImage().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		assertEquals(R.drawable.ledon, backgroundId(button));
	}
	
	@Test
	public void destroyReleasesBothCamerasAndResetsTheWidget() {
		launch();
		button.performClick();
		Camera camera = FlashlightActivity.getCamera();
		// Destroy after lighting must release the camera, clear the flag and set the widget image
		// back to off.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(FlashlightActivity.getCamera());
		assertFalse(AppGlobals.getTorchOn());
		assertEquals(R.drawable.ledoff, widgetImageId());
	}
}
