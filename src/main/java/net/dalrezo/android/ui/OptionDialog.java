/*
 * Abstract single-choice dialog. show builds the labels from getCount and getLabel and opens an
 * AlertDialog with currentIndex checked. OptionSelectListener then stores the tapped index in
 * selectedIndex and passes it to onSelected.
 */
package net.dalrezo.android.ui;

import android.app.AlertDialog;
import android.content.Context;

public abstract class OptionDialog
{
	public static final String TAG = OptionDialog.class.getSimpleName();

	int selectedIndex;
	private Context context;

	protected abstract int getCount();

	protected abstract String getLabel(int index);

	protected abstract void onSelected(int index);

	public void show(Context context, String title, int currentIndex)
	{
		this.selectedIndex = currentIndex;

		this.context = context;

		String[] labels = new String[this.getCount()];

		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = OptionDialog.this.getLabel(i);
		}

		new AlertDialog.Builder(this.context).setTitle(title).setSingleChoiceItems(labels, this.selectedIndex, new OptionSelectListener(this)).show();
	}
}
