/*
 * Static helpers behind the activity's options menu: reading the package version, building the
 * about dialog from it and string resources, opening a store search, requesting garbage collection
 * and killing the process. The helpers keep no state of their own apart from debugEnabled, which
 * gates their log output.
 */
package com.cyvirel.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

public class AppUtils {
	private static boolean debugEnabled = false;
	
	/** Get the application version number.
	 */
	static String getVersionName(Context context)
	{
		// Returned unchanged if the package lookup throws.
		String version = "0.0";
		PackageManager pm = context.getPackageManager();

		try 
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;              
		} 
		catch (NameNotFoundException e) 
		{				
			e.printStackTrace();
		}
		return version;
	}
	
	/** Method when the user presses 'Exit' in the main menu.
	 * Kills the process to release all memory.
	 */
	public static void killProcess()
	{
		if (debugEnabled)
		{
			Log.e("FlashLight", "kill Process, release all memory.");
		}
		// Ends the current process at once, so nothing after this call in the caller runs.
		Process.killProcess(Process.myPid());
	}
	
	public static void openMarketSearch(Activity activity)
	{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // Needs a store app to handle the market scheme; if none does, nothing opens.
        marketIntent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
        // Starts the store in a separate task instead of on top of this activity's task.
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			activity.startActivity(marketIntent);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void runGarbageCollection()
	{
		if (debugEnabled)
		{
			Log.d("FlashLight", "Run System.gc()...");
		}
		// Only a request; the runtime decides whether and when to collect.
		System.gc();
	}
	
	public static void showAboutDialog(Activity activity)
	{
		// For example, a versionName of 1.2 makes the dialog's first line read v1.2.
		String version = "v" +  getVersionName(activity);
		String message = version + "\n" + activity.getString(R.string.app_name) + ".\n" + activity.getString(R.string.author) + "\n" + activity.getString(R.string.email) + "\n" + activity.getString(R.string.flashlight_widget_description);
		// The OK button closes the dialog through DismissDialogListener.
		new AlertDialog.Builder(activity)
		.setTitle(R.string.menu_about)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(message)
		.setPositiveButton(R.string.str_ok, new DismissDialogListener()).show();
	} // end showAboutDialog
}
