/*
 * Runnable that postStage gives to the AdManager; run calls selectStage with the stored stage.
 */
package net.dalrezo.android.ui;

class SelectStageTask implements Runnable
{
	final GameActivity owner;
	private final int stage;

	SelectStageTask(GameActivity owner, int stage)
	{
		this.owner = owner;
		this.stage = stage;
	}

	@Override
	public void run()
	{
		this.owner.selectStage(this.stage);
	}
}
