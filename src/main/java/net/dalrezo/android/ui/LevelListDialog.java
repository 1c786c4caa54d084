/*
 * Lists the levels of a LevelSelectScreen in an option dialog, with an optional extra trailing
 * entry, and reacts to a pick. The extra entry opens a jump target for the current level's number.
 * A locked level shows its lock reason. An open level shows any caption and becomes the screen's
 * selection.
 */
package net.dalrezo.android.ui;

import android.app.AlertDialog;

import net.dalrezo.levels.LevelItem;

class LevelListDialog extends OptionDialog {
    final LevelSelectScreen screen;
    private final int levelCount;
    private final int extraFlag;
    private final boolean showMoreLevels;

    LevelListDialog(LevelSelectScreen screen, int levelCount, int extra, boolean showMoreLevels) {
        this.screen = screen;
        this.levelCount = levelCount;
        this.extraFlag = extra;
        this.showMoreLevels = showMoreLevels;
    }

    @Override
    protected int getCount()
    {
        // extraFlag is 1 when the caller adds the trailing "More Levels ..." row, so 5 levels give
        // 6 rows and index 5 is the extra.
        return levelCount + extraFlag;
    }

    @Override
    protected String getLabel(int index) {
        // Index levelCount can only be the extra row; every lower index reads the screen's level
        // list.
        return showMoreLevels && index == levelCount + 0 ? "More Levels ..." : ((LevelItem)screen.levels.get(index)).getTitle();
    }

    @Override
    protected void onSelected(int which)
    {
        if (showMoreLevels && which == levelCount + 0) {
            screen.getApp().openJumpTarget(8, screen.getApp().getLevel().getNumber());
            return;
        }

        LevelItem lev = (LevelItem)screen.levels.get(which);
        // A locked level shows only a cancel-able message and, outside debug mode, leaves the
        // current selection unchanged.
        if (lev.isLocked()) {
            String message = lev.getLockReason();
            String title = lev.getTitle();
            (new AlertDialog.Builder(screen.getContext()))
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("Cancel",null)
                    .show();

            if (screen.getApp().isDebuggable()) { // allow tapping of locked levels in debug mode
                screen.selectedLevel = which;
                screen.updateSelectedLevel();
            }
        }
        else {
            String title = lev.getTitle();
            String caption = lev.getCaption();
            // A null or empty caption shows no dialog, but the level is still selected below.
            if (caption != null && caption.length() > 0) {
                (new AlertDialog.Builder(screen.getContext()))
                        .setTitle(title)
                        .setMessage(caption)
                        .setPositiveButton("Ok", null)
                        .show();
            }

            // Both the index and, through updateSelectedLevel, the app's current level id are
            // updated.
            screen.selectedLevel = which;
            screen.updateSelectedLevel();
        }
    }
}
