package net.dalrezo.android.ui;

class ContinueTask implements Runnable {

    final GamePanel activity;

    ContinueTask(GamePanel activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Posted to the UI thread by finishRound, so the host is notified there after resources
        // are released.
        activity.getHost().showPanel(activity);
    }
}
