/*
 * Runnable that starts sensor polling for a panel at the given period. It creates the panel's poll
 * handler on the first run and reuses it afterwards.
 */
package net.dalrezo.android.ui;

class DelayedActionTask implements Runnable {

    final GamePanel panel;

    private final long periodNanos;

    DelayedActionTask(GamePanel panel, long periodNanos) {
        this.panel = panel;
        this.periodNanos = periodNanos;
    }

    @Override
    public void run() {

        if (panel.loopHandler == null) {
            panel.loopHandler = new SensorPollHandler(panel.getApp());
        }
        panel.loopHandler.startPolling(panel, periodNanos);
    }
}
