package net.dalrezo.android.ui;

/**
 * run holds this object's monitor throughout. post and stopTicker can enter only while run is
 * inside wait, which releases the monitor.
 */
public final class GameLoop implements Runnable
{
	public static final String TAG = GameLoop.class.getSimpleName();

	private FrameTicker scheduler;
	private boolean stopRequested;

	public GameLoop(GameSettings game)
	{
		this.stopRequested = false;
		this.scheduler = new FrameTicker(game);
	}

	public synchronized void post(SensorLifecycle listener, long periodNanos)
	{
		this.scheduler.start(listener, periodNanos);
		this.notifyAll();
	}

	private synchronized void stopTicker()
	{
		this.scheduler.stop();
		this.notifyAll();
	}

	/**
	 * Setting stopRequested makes run return at its next check. stopTicker's notifyAll wakes it if
	 * it is waiting.
	 */
	public void stop()
	{
		this.stopRequested = true;

		this.stopTicker();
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
					while (this.scheduler.isRunning() || this.stopRequested)
					{
						if (this.stopRequested)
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
