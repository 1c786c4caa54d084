package net.dalrezo.android.ui;

/**
 * run holds this object's monitor throughout. post and clearQueue can enter only while run is
 * inside wait, which releases the monitor.
 */
public final class GameLoop implements Runnable
{
	public static final String TAG = GameLoop.class.getSimpleName();

	private FrameTicker scheduler;
	private boolean running;

	public GameLoop(GameSettings game)
	{
		this.running = false;
		this.scheduler = new FrameTicker(game);
	}

	public synchronized void post(SensorLifecycle activity, long tick)
	{
		this.scheduler.start(activity, tick);
		this.notifyAll();
	}

	private synchronized void clearQueue()
	{
		this.scheduler.stop();
		this.notifyAll();
	}

	/**
	 * Setting running makes run return at its next check. clearQueue's notifyAll wakes it if it is
	 * waiting.
	 */
	public void stop()
	{
		this.running = true;

		this.clearQueue();
	}

	@Override
	public synchronized void run()
	{
		while (true)
		{
			try
			{
				while (true)
				{
					// Tick while the scheduler runs; leave once stop() was called.
					while (this.scheduler.isRunning() || this.running)
					{
						if (this.running)
						{
							return;
						}

						this.scheduler.tick();

						if (this.scheduler.isRunning())
						{
							long sleep = this.scheduler.timeUntilNextTick();

							if (sleep > 0)
							{
								// The delay is in nanoseconds and is split for wait(long, int).
								// For example, 16666667 ns becomes wait(16, 666667). The remainder
								// is always within 0..999999.
								this.wait(sleep / 1000000L, (int) (sleep % 1000000L));
							}
						}
					}

					// Idle state, wait until post() or stop() notifies.
					this.wait();
				}
			}
			catch (InterruptedException ex)
			{
				// An interrupt is printed and the loop starts again. Only stop ends run.
				ex.printStackTrace();
			}
		}
	}
}
