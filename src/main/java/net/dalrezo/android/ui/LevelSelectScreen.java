/*
 * Builds the title and level-select screen. On create it inflates a portrait or landscape layout,
 * picking a variant when the level list reports itself available, and wires the buttons to small
 * listener classes. On show it fits the layout to the screen and loads the level list. The levels
 * list and the selectedLevel index are shared with LevelListDialog, which writes them and calls
 * updateSelectedLevel to push the chosen level's id into the app's current level id. Subclasses
 * supply the activity class that the tools button opens.
 */
package net.dalrezo.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import net.dalrezo.android.R;
import net.dalrezo.levels.LevelItem;
import net.dalrezo.levels.LevelList;

public abstract class LevelSelectScreen extends Screen {
    public static final String TAG = LevelSelectScreen.class.getSimpleName();

    private Button selectLevelButton = null;
    private ScrollView scrollView = null;
    /**
     * Raw list of LevelItem objects, cast on each use; it stays null until loadLevels runs from
     * onShow.
     */
    ArrayList levels;
    /**
     * Index into levels; loadLevels keeps it at 0 or above, and LevelListDialog also sets it.
     */
    int selectedLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean hasWorldLevels = getApp().getLevelDatabase().getLevelList().isAvailable();

        // setup layout

        boolean portrait = !getApp().isLandscapeDefault()
                        && (getApp().getScreenOrientationMode() != 2 || getApp().isLargeScreen());
        // Portrait only when the app does not default to landscape and either the orientation mode
        // is not 2 or the screen is large.
        if (portrait) {
            setLayout(hasWorldLevels ? R.layout.my_title_activity_portrait_dllevels : R.layout.my_title_activity_portrait);
        }
        else {
            setLayout(hasWorldLevels ? R.layout.my_title_activity_landscape_dllevels : R.layout.my_title_activity_landscape);
        }

        // In debug builds the tools button label is changed, so every layout used here must
        // contain toolsButton.
        if (getApp().isDebuggable()) {
            Button toolsButton = (Button)findView(R.id.toolsButton);
            toolsButton.setText("Tools(D)");
        }

        // setup click listeners

        findView(R.id.startGameButton).setOnClickListener(new StartGameClickListener(this));
        findView(R.id.helpButton).setOnClickListener(new HelpClickListener(this));
        findView(R.id.otherGamesButton).setOnClickListener(new OtherGamesClickListener(this));
        findView(R.id.toolsButton).setOnClickListener(new ToolsClickListener(this));

            // The more-levels button may be absent from the inflated layout, hence the null check.
            View view = findView(R.id.moreLevelsButton);
            if (view != null) {
                view.setOnClickListener(new MoreLevelsClickListener(this));
            }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Runs on every show, but setupLayout creates the scroll view only once because it checks
        // scrollView first.
        setupLayout();

        getApp().logDebug(TAG, "setupLevelSelector");

        // setup level selection button and dialog

        loadLevels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void refresh() {
    }

    abstract protected Class getNextActivityClass();

    /**
     * Hands the level id to the host's postStage; StartGameClickListener passes the app's current
     * level id.
     */
    protected void launchLevel(int level_id) {
        getHost().postStage(level_id);
    }

    /**
     * Acts only in landscape-default mode when the top layout's fixed height exceeds the screen
     * height. For example, a height of 900 on a 720-pixel screen becomes wrap-content with a
     * minimum of 720 and is moved into a ScrollView; a height of 600 changes nothing.
     */
    protected void setupLayout() {
        GameSettings app = getApp();

        ViewGroup frameView = (ViewGroup)findView(R.id.topLayout);
        if (frameView != null) {
            ViewGroup.LayoutParams lp = frameView.getLayoutParams();

            int height = lp.height;

            if (app.isLandscapeDefault()) {
                // landscape mode

                int screenHeight = app.getScreenHeight();
                if (height > screenHeight) {
                    // Assumes the top layout's params are FrameLayout params, which holds when its
                    // parent is a FrameLayout.
                    FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)lp;
                    lp1.gravity = Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL;
                    lp = lp1;

                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    frameView.setLayoutParams(lp);

                    frameView.setMinimumHeight(screenHeight);

                    if (scrollView == null) {
                        scrollView = new ScrollView(getContext());

                        ViewParent viewParent = frameView.getParent();
                        if (viewParent instanceof FrameLayout) {
                            FrameLayout vg = (FrameLayout)viewParent;
                            // Removes every child of the parent, not only frameView, before
                            // inserting the scroll view that now holds frameView.
                            vg.removeAllViews();
                            scrollView.addView(frameView);
                            vg.addView(scrollView);
                        }
                    }
                }
            }
        }
    }

    private void loadLevels() {
        LevelList levelList = getApp().getLevelDatabase().getLevelList();
        levels = levelList.getItems();

        // Normalizes the stored current level id through the level list, then looks up its index;
        // a negative index becomes 0, so the first level is selected.
        getApp().setCurrentLevelId(levelList.resolveItemId(getApp().getCurrentLevelId()));
        selectedLevel = Math.max(0, levelList.indexOfItem(getApp().getCurrentLevelId()));

        selectLevelButton = (Button)findView(R.id.selectLevelButton);
        if (selectLevelButton != null) {
            selectLevelButton.setOnClickListener(new SelectLevelClickListener(this));
            // With fewer than two levels there is nothing to choose, so the button is hidden and
            // the field cleared, which makes updateSelectedLevel skip the label update.
            if (levels.size() < 2) {
                selectLevelButton.setVisibility(View.GONE);
                selectLevelButton = null;
            }
            else {
                selectLevelButton.setVisibility(View.VISIBLE);
            }
        }
        updateSelectedLevel();
    }

    protected void updateSelectedLevel() {
        // Requires levels to hold an item at selectedLevel; with an empty list get(0) throws
        // IndexOutOfBoundsException.
        LevelItem lev = (LevelItem)levels.get(selectedLevel);

        // update current selected level
        getApp().setCurrentLevelId(lev.getLevel().getId());
        if (selectLevelButton != null) {
            selectLevelButton.setText(lev.getLabel());
        }
    }

    protected void showLevelDialog() {
        final int levelCount = levels.size();
        boolean showMoreLevels = getApp().getLevelDatabase().getLevelList().isAvailable();
        // The extra count 1 adds the "More Levels ..." row only when the level list is available;
        // selectedLevel is passed along with the title.
        LevelListDialog dialog = new LevelListDialog(LevelSelectScreen.this, levelCount, showMoreLevels ? 1 : 0, showMoreLevels);
        dialog.show(getContext(), "Select a Level", selectedLevel);
    }

    protected void openNextActivity() {
        // This activity is finished before the next one starts, and its own class goes along as
        // the "backActivityClass" extra.
        getActivity().finish();

        Intent intent = new Intent(getContext(), getNextActivityClass());
        intent.putExtra("backActivityClass", getActivity().getClass()); //of this activity
        getActivity().startActivity(intent);
    }
}
