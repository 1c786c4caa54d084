/*
 * Holds one sprite's drawable id and pixel size. selectIndex and getIndex form a two-step lookup,
 * first a file scale index and then a resource id, and that lookup ends at drawableId for any
 * contents scale.
 */
package net.dalrezo.android.ui;

/**
 * Sprite entry stored by GamePanel.setSpriteFrame for the GL path. Each sprite has one
 * drawable, drawn at file scale index 1.
 */
public class ResourceIndex {
    public int drawableId;
    /** in pixels */
    public int width;
    /** in pixels */
    public int height;
    public boolean halfTexelCorrection = false;

    /**
     * @param contentsScaleIndex current contents scale index
     * @return scale index of the file to load
     */
    public int selectIndex(int contentsScaleIndex) {
        // Every contents scale maps to file index 1, so callers load the single drawable.
        return 1;
    }

    /**
     * @param fileIndex scale index returned by selectIndex
     * @return drawable resource id
     */
    public int getIndex(int fileIndex) {
        return this.drawableId;
    }
}
