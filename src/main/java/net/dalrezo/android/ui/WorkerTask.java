/*
 * Runnable that restarts the panel's game loop: it stops any existing loop, creates a new one,
 * posts panel and period, and runs it on a new thread.
 */
package net.dalrezo.android.ui;

class WorkerTask implements Runnable {

    final GamePanel panel;

    private final long periodNanos;

    WorkerTask(GamePanel panel, long periodNanos) {
        this.panel = panel;
        this.periodNanos = periodNanos;
    }

    @Override
    public void run() {

        if (panel.gameLoop != null) {
            panel.gameLoop.stop();
        }
        panel.gameLoop = new GameLoop(panel.getApp());
        panel.gameLoop.post(panel, periodNanos);
        (new Thread(panel.gameLoop)).start();
    }
}
