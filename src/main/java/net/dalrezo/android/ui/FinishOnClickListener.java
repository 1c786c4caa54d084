/*
 * Click listener that sets the stored result code on the stored activity and then finishes it, so
 * the caller receives that code.
 */
package net.dalrezo.android.ui;

import android.app.Activity;
import android.view.View;

class FinishOnClickListener implements View.OnClickListener
{
	private final Activity activity;
	private final int resultCode;

	FinishOnClickListener(Activity activity, int resultCode)
	{
		this.activity = activity;
		this.resultCode = resultCode;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.setResult(resultCode);
		this.activity.finish();
	}
}
