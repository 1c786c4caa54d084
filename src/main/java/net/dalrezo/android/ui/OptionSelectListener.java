/*
 * Records the tapped item as the owner's selectedIndex, dismisses the dialog and then calls
 * onSelected, so the callback sees the new index.
 */
package net.dalrezo.android.ui;

import android.content.DialogInterface;

class OptionSelectListener implements DialogInterface.OnClickListener
{
	final OptionDialog owner;

	OptionSelectListener(OptionDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.selectedIndex = which;
		dialog.dismiss();
		owner.onSelected(owner.selectedIndex);
	}
}
