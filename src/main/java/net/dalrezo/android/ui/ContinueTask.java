/*
 * Runnable that asks the panel's host to show that same panel again.
 */
package net.dalrezo.android.ui;

class ContinueTask implements Runnable {

    final GamePanel panel;

    ContinueTask(GamePanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.getHost().showPanel(panel);
    }
}
