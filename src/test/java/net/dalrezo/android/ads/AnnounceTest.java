package net.dalrezo.android.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import announce.AnnounceServer;
import app.game.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import net.dalrezo.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The announce jobs against the stand-in server on the app's server_url port (8642): the cache
 * filled at start, the game-over banner, the popup and the interstitial before the overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {
    static final String LINK = "market://details?id=app.game";
    private AnnounceServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("app_base_version", "20").putString("timer_api", "0").commit();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    /** Launches the app (onStart runs AdManager.check) and waits for its downloader thread. */
    private static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof AnnounceDownloader); i++)
            Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Plays a round to its end (Start, score 120) and returns the overlay banner's image view. */
    private static ImageView gameOver(MainActivity activity) {
        activity.findViewById(R.id.startGameButton).performClick();
        activity.getGame().getLevelDatabase().submitScore(120);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Score: 120", ((TextView)activity.findViewById(R.id.scoreText)).getText().toString());
        ViewGroup container = activity.findViewById(R.id.bannerContainer);
        return (ImageView)((ViewGroup)container.getChildAt(0)).getChildAt(0);
    }

    private static File cacheDir() {
        return RuntimeEnvironment.getApplication().getDir("dalrezo_announce_cache_1", Context.MODE_PRIVATE);
    }

    private static GameState savedStatus() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(cacheDir(), "status.dat")))) {
            return (GameState)in.readObject();
        }
    }

    private static void assertDefaultBanner(ImageView banner) {
        assertEquals(R.drawable.announce_banner_default_l, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startFillsTheCacheFromTheServer() throws Exception {
        server = AnnounceServer.start(AnnounceServer.DEFAULT_PORT);
        launch();
        String[] files = cacheDir().list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"announce.plist", "banner1.png", "status.dat"}, files);
        Bitmap banner = BitmapFactory.decodeFile(new File(cacheDir(), "banner1.png").getPath());
        assertEquals(320, banner.getWidth());
        assertEquals(50, banner.getHeight());
        // the next check waits for the plist's refresh interval, 600 s
        GameState status = savedStatus();
        assertEquals(600, status.duration - status.timestamp, 5);
        assertEquals("stub-interstitial", status.values.get("admobInterstitialAdPublisherId"));
    }

    @Test
    public void gameOverShowsTheDownloadedBannerAndItsClickOpensTheLink() throws Exception {
        server = AnnounceServer.start(AnnounceServer.DEFAULT_PORT);
        MainActivity activity = launch();
        ImageView banner = gameOver(activity);
        Bitmap bitmap = ((BitmapDrawable)banner.getDrawable()).getBitmap();
        assertEquals(new File(cacheDir(), "banner1.png").getPath(), shadowOf(bitmap).getCreatedFromPath());
        assertEquals(320, bitmap.getWidth());
        banner.performClick();
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverDownShowsTheDefaultBannerWithoutInterstitial() throws Exception {
        MainActivity activity = launch();
        assertDefaultBanner(gameOver(activity));
        assertFalse(prefs.contains("am_interstitial_ad_shown_at"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void popupShowsOnceForItsUidAndItsButtonOpensTheLink() throws Exception {
        server = AnnounceServer.start(AnnounceServer.DEFAULT_PORT);
        MainActivity activity = launch();
        gameOver(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("News", shadowOf(dialog).getTitle().toString());
        assertEquals("A new level waits for you.", shadowOf(dialog).getMessage().toString());
        assertEquals("Open", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        // the next start reads the shown uid back from status.dat
        ShadowAlertDialog.reset();
        gameOver(launch());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void roundOverShowsTheInterstitialBeforeTheOverlay() throws Exception {
        server = AnnounceServer.start(AnnounceServer.DEFAULT_PORT);
        MainActivity activity = launch();
        long before = System.currentTimeMillis();
        gameOver(activity);   // asserts the overlay, the action run once the ad closed
        long shownAt = Long.parseLong(prefs.getString("am_interstitial_ad_shown_at", "0"));
        assertTrue(before <= shownAt && shownAt <= System.currentTimeMillis());
    }

    @Test
    public void bannerWhoseCrcDoesNotMatchItsRevisionIsNotKept() throws Exception {
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", AnnounceServer.DEFAULT_PORT), 0);
        bad.createContext("/cmd/", ex -> {
            byte[] body = (ex.getRequestURI().getPath().equals("/cmd/announce") ? "<plist version=\"1.0\"><array>"
                + "<array><string>HCIt</string><integer>600</integer><integer>60</integer></array>"
                + "<array><string>Fi</string><string>b.png</string><string>b.png</string><integer>1</integer></array>"
                + "<array><string>UB</string><integer>0</integer><integer>0</integer><string>b.png</string></array>"
                + "</array></plist>" : "not the file of revision 1").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        try {
            MainActivity activity = launch();
            assertArrayEquals(new String[] {"status.dat"}, cacheDir().list());
            GameState status = savedStatus();
            assertEquals(60, status.duration - status.timestamp, 5);   // retried after the check interval
            assertDefaultBanner(gameOver(activity));
        } finally {
            bad.stop(0);
        }
    }
}
