package net.dalrezo.android.ui;

class ShowPanelTask implements Runnable
{
	final GameActivity owner;
	private final GamePanel panel;

	ShowPanelTask(GameActivity owner, GamePanel panel)
	{
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void run()
	{
		// The overlay gets its game view before it becomes the current screen.
		this.owner.overlay.setGameView(this.panel);
		this.owner.setScreen(this.owner.overlay);
	}
}
