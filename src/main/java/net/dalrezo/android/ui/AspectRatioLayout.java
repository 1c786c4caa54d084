/*
 * Keeps the game surface at the scene's aspect ratio. onMeasure claims the whole offered size for
 * this layout and gives every child the largest rectangle of the scene's proportions that fits.
 * onLayout then centres each child, leaving background bars on two sides. The scene size is read
 * from the GamePanel host at each measure, so a scene change takes effect on the next layout pass.
 */
package net.dalrezo.android.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout of screen zoom type 1: fits its child into the available area at the scene's aspect
 * ratio and centres it; the rest shows this layout's background.
 */
public class AspectRatioLayout extends ViewGroup {

    private GamePanel host;

    public AspectRatioLayout(GamePanel host) {
        super(host.getContext());
        this.host = host;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int sceneWidth = host.getSceneWidth();
        int sceneHeight = host.getSceneHeight();

        // Fit to the width first; when that is too tall, fit to the height.
        int childWidth = width;
        // Example: a 1280x720 area with a 320x480 scene gives 1920 high when fitted to the width,
        // which is too tall, so the child becomes 480x720. The long cast keeps the product from
        // overflowing int. GamePanel reports 1 when there is no scene, so the divisor is not 0 in
        // that case.
        int childHeight = (int) ((long) width * sceneHeight / sceneWidth);
        if (childHeight > height) {
            childHeight = height;
            childWidth = (int) ((long) height * sceneWidth / sceneHeight);
        }

        // Every child gets the same exact size, so all children overlap in one centred box.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Positions are relative to this layout. For the example above, 1280 - 480 = 800 gives
            // a left edge of 400; with an odd leftover, the extra pixel goes to the right or
            // bottom.
            int left = ((r - l) - w) / 2;
            int top = ((b - t) - h) / 2;
            child.layout(left, top, left + w, top + h);
        }
    }
}
