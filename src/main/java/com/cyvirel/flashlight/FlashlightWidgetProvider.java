package com.cyvirel.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Lays out the home-screen widgets; a tap on the image broadcasts to FlashlightWidgetReceiver,
 * which toggles the torch.
 */
public class FlashlightWidgetProvider extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		// Show the current state of the shared torch flag
		if (AppGlobals.getTorchOn()) {
			remoteViews.setImageViewResource(R.id.flashlight_widget_imageview, R.drawable.ledon);
		} else {
			remoteViews.setImageViewResource(R.id.flashlight_widget_imageview, R.drawable.ledoff);
		}
		Intent intent = new Intent(context, FlashlightWidgetReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.flashlight_widget_imageview, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	} // end onUpdate
	
} // end FlashlightWidgetProvider
