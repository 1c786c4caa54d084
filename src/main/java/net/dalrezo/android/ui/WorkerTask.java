package net.dalrezo.android.ui;

class WorkerTask implements Runnable {

    final GamePanel activity;

    private final long delay;

    WorkerTask(GamePanel activity, long delay) {
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    public void run() {

        // Any previous loop is stopped first, so two threads never drive the game at once. Each
        // start uses a new thread.
        if (activity.workerTask != null) {
            activity.workerTask.stop();
        }
        activity.workerTask = new GameLoop(activity.getApp());
        activity.workerTask.post(activity, delay);
        (new Thread(activity.workerTask)).start();
    }
}
