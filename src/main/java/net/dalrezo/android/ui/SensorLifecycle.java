/*
 * Two-method callback through which a frame loop drives the game.
 */
package net.dalrezo.android.ui;

/**
 * What a frame loop drives: tick() advances the game one step, render() draws one frame.
 */
public interface SensorLifecycle {

    void tick();

    void render();
}
