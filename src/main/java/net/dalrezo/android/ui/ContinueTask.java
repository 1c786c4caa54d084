package net.dalrezo.android.ui;

class ContinueTask implements Runnable {

    final GameActivity2 activity;

    ContinueTask(GameActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Posted to the UI thread by finishRound, so the host is notified there after resources
        // are released.
        activity.getHost().showPanel(activity);
    }
}
