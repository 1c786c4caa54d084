/*
 * Runnable posted to the UI thread that builds an alert from a caption and a message. Its OK
 * button has a null listener, so pressing it only dismisses the dialog.
 */
package net.dalrezo.levels;

import android.app.Activity;
import android.app.AlertDialog;

class ShowMessageTask implements Runnable{
	private final Activity activity;
	private final String caption,message;

	ShowMessageTask(Activity activity,String caption,String message){
		this.activity=activity;
		this.caption=caption;
		this.message=message;
	}

	@Override
	public void run(){
		new AlertDialog.Builder(activity)
			.setTitle(caption)
			.setMessage(message)
			.setPositiveButton("OK",null)
			.show();
	}
}
