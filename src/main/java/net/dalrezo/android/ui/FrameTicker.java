package net.dalrezo.android.ui;

/**
 * Calls listener.onTick() at a fixed period and listener.onFrame() once per tick() call. When the
 * caller falls behind, several onTick calls run before one frame, and the number per frame is
 * capped.
 */
public class FrameTicker {
    public static final String TAG = FrameTicker.class.getSimpleName();

    private SensorLifecycle listener = null;
    private int backlogSlack = 1;
    private int maxBacklog = 1;

    private int frameCount = 0;
    private int tickCount = 0;
    private long reportDeadline = 0;

    private long tickNanos = -1; // minimal time between 2 ticks
    private long nextTickTime; // the next time a tick should occur
    private long lagLimit; // hint for adjusting next tick time backwards
    // up to this many ticks should be attempted to catch up with nextTickTime
    private int lagTicks; // number of onTick calls for next onFrame call

    private StringBuilder log = null; // used to collect additional log info
    private GameSettings settings;

    public FrameTicker(GameSettings settings) {
        this.settings = settings;
        if (this.settings.isDebuggable()) {
        }
    }

    public long timeUntilNextTick() {
        long now = System.nanoTime();
        return nextTickTime - now;
    }

    public boolean isLogging() {
        return log != null;
    }

    public void appendLog(CharSequence cs) {
        if (log != null) {
            log.append(cs);
        }
    }

    public void start(SensorLifecycle listener, long tick_period_nanos)
    {
        stop();

        this.listener = listener;
        tickNanos = tick_period_nanos;
        // This is the number of periods in 100 ms, and is at least 1. For example, a 16,666,666 ns
        // period gives maxBacklog 6 and backlogSlack 2.
        maxBacklog = (int)Math.max(1, 100000000 / tick_period_nanos);
        backlogSlack = Math.max(1, maxBacklog / 3);
        lagTicks = 0;

        lagLimit = settings.getWaitAfterRender() * 1000000L;
        // A setting of -1 ms makes lagLimit one period minus 1 ns. The ceil at the tick count then
        // becomes floor(lag / tickNanos).
        if (lagLimit == -1000000) {
            lagLimit = -(tick_period_nanos - 1);
        }

        if (settings.isDebuggable()) {
            frameCount = 0;
            tickCount = 0;
            reportDeadline = 0;

            if (log != null) {
                log.setLength(0);
            }
        }

        nextTickTime = System.nanoTime();
    }

    public void stop() {
        tickNanos = -1;
        listener = null;
        lagTicks = 0;
    }

    public boolean isRunning() { return tickNanos >= 0; }

    public void tick() {
        if (!isRunning()) {
            return;
        }

        // tick

        for (int i = 0; i < lagTicks; ++i) {
            if (listener != null) listener.tick();
            // onTick may call stop(). Returning here skips onFrame and the rescheduling.
            if (!isRunning()) return;
        }
        if (listener != null) listener.render();

        // current time

        long now = System.nanoTime();

        // record fps/tps

        if (settings.isDebuggable()) {
            ++frameCount;
            tickCount += lagTicks;
            if (reportDeadline < now) {
                // Counts are spread over the 3 s report window. reportDeadline starts at 0, so the
                // first call after start reports at once.
                float fps = (frameCount - 1) / 3.0f;
                float tps = (tickCount - 1) / 3.0f;
                frameCount = 0;
                tickCount = 0;

                reportDeadline = now + 3000000000L;
                if (log != null) {
                    settings.logDebug(TAG, "fps:" + fps + " tps:" + tps + " tickInfo:" + log.toString());
                    log.setLength(0);
                }
                else {
                    settings.logDebug(TAG, "fps:" + fps + " tps:" + tps);
                }
            }
        }

        // compute lag ticks

        long lag = now - nextTickTime;
        int ticks = 1;
        if (lag < 0 || tickNanos <= 0) {
            ticks = 1;
        }
        else {
            // For example, with a 16 ms period, lagLimit 0 and a lag of 20 ms, this runs 2 ticks.
            ticks = (int)Math.max((lag + lagLimit + tickNanos - 1) / tickNanos, 1); // == ceil((lag + lagLimit) / tickNanos)
        }

        // compute next tick time

        int max_ticks = Math.min(maxBacklog, lagTicks + backlogSlack);
        if (ticks <= max_ticks) {
            // normal next tick time
            nextTickTime += ticks * tickNanos;
        }
        else {
            // reset next tick time if too far behind
            ticks = max_ticks;
            // This branch drops the backlog instead of accumulating it.
            nextTickTime = now + Math.max(0, lagLimit);
        }

        // These ticks run at the start of the next tick() call, before its frame.
        lagTicks = ticks;

        if (log != null) {
            log.append(" w");
            log.append((nextTickTime - now) / 1000000.0f);
            log.append(" t");
            log.append(lagTicks);
        }
    }
}
