package com.cyvirel.flashlight;

import android.content.DialogInterface;

// Dismisses the dialog when its button is pressed
class DismissDialogListener implements DialogInterface.OnClickListener
{
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Any button dismisses; which is ignored.
		dialog.dismiss();
		
	} // end onClick
} // end DismissDialogListener
