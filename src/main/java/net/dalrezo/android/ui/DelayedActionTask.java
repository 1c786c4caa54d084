package net.dalrezo.android.ui;

class DelayedActionTask implements Runnable {

    final GameActivity2 activity;

    private final long delay;

    DelayedActionTask(GameActivity2 activity, long delay) {
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    public void run() {

        // Runs on the UI thread. The poll handler is created once and reused across later loop
        // restarts.
        if (activity.delayTask == null) {
            activity.delayTask = new SensorPollHandler(activity.getApp());
        }
        activity.delayTask.startPolling(activity, delay);
    }
}
