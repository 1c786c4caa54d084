/*
 * Maps the two numeric resource requests of the settings screen to this app's about string and raw
 * about text, and maps any other request to 0.
 */
package app.game;

import net.dalrezo.android.R;
import net.dalrezo.android.ui.ValueMapper;

/**
 * The resources SettingsActivity.showAbout asks for: 262144 the about string, 196608 the raw about
 * text.
 */
class AboutMapper extends ValueMapper {

    @Override
    public int mapValue(int value) {
        switch (value) {
            case 262144:
                return R.string.about;
            case 196608:
                return R.raw.about;
        }
        return 0;
    }
}
