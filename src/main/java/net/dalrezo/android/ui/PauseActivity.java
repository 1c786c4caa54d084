/*
 * Pause screen whose buttons each finish it with a result code. Resume returns RESULT_CANCELED and
 * quit returns RESULT_FIRST_USER. An optional third button returns 2 and is shown only when the
 * launching intent carries an "additional0" label. The menu key also closes the screen the same
 * way as resume.
 */
package net.dalrezo.android.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.dalrezo.android.R;

public abstract class PauseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		this.setContentView(R.layout.my_pause_activity);

		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);

		Utils.bindResultButton(this, R.id.resumeButton, Activity.RESULT_CANCELED);
		Utils.bindResultButton(this, R.id.quitButton, Activity.RESULT_FIRST_USER);

		Button additionalButton = (Button) this.findViewById(R.id.adttionalButton0);
		String additional0 = this.getIntent().getStringExtra("additional0");

		// Without the extra the button is set to GONE, so it takes no space in the layout.
		if (additional0 != null)
		{
			additionalButton.setText(additional0);
			Utils.bindResultButton(this, R.id.adttionalButton0, 2);
		}
		else
		{
			additionalButton.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			return true;
		}
	
		return super.onKeyUp(keyCode, event);
	}
}
