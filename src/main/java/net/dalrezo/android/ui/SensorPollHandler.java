/*
 * Runs the frame loop on the main thread's message queue. startPolling starts the FrameTicker and
 * posts a tick at once. Each handled tick asks the ticker how long until the next one and posts
 * again. stopPolling stops the ticker and drops the pending message.
 */
package net.dalrezo.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Game loop of timer api 0: drives a FrameTicker from the UI thread's message queue, as GameLoop
 * drives one on its own thread. At most one tick message is pending at a time.
 */
public final class SensorPollHandler extends Handler
{
	public static final String TAG = SensorPollHandler.class.getSimpleName();

	private static final int MSG_TICK = 0;

	private FrameTicker scheduler;

	public SensorPollHandler(GameSettings game)
	{
		// Bound to the main looper, so ticks run on the UI thread whichever thread builds the
		// handler.
		super(Looper.getMainLooper());
		this.scheduler = new FrameTicker(game);
	}

	public void startPolling(SensorLifecycle listener, long periodNanos)
	{
		this.scheduler.start(listener, periodNanos);
		this.schedule(0);
	}

	public void stopPolling()
	{
		this.scheduler.stop();
		// Drops a tick already queued, so none runs after the stop.
		this.removeMessages(MSG_TICK);
	}

	@Override
	public void handleMessage(Message msg)
	{
		this.scheduler.tick();

		// tick may have stopped the ticker (round over) or restarted it (new scene).
		if (this.scheduler.isRunning())
		{
			this.schedule(this.scheduler.timeUntilNextTick());
		}
	}

	private void schedule(long delayNanos)
	{
		// A restart from inside tick would otherwise leave two messages queued.
		this.removeMessages(MSG_TICK);

		// A delay of zero or less means the tick is already due, so it is queued with no wait.
		if (delayNanos > 0)
		{
			// Rounded up, plus the millisecond the Looper's clock may lose.
			this.sendEmptyMessageDelayed(MSG_TICK, (delayNanos + 999999L) / 1000000L + 1);
		}
		else
		{
			this.sendEmptyMessage(MSG_TICK);
		}
	}
}
