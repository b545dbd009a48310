/*
 * Robolectric tests for three pieces: the web lecture player, the VideoPlayer view and
 * ItemPickerSheet. The web tests open the player for lecture 31 of course 12. They feed it the
 * page's script messages by calling the "Android" JavaScript bridge through reflection, then check
 * the course_card.php requests it makes and the "update-lecture" broadcasts it sends. The video
 * test gives ShadowMediaPlayer a 100-second media entry, creates the surface by hand and moves the
 * looper clock forward to reach a bookmark. The picker tests show the sheet, check its rows and
 * the bold preselected item, and follow the choice to a lambda listener, or to the hosting
 * activity after it is recreated.
 */
package core.pelviria.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.pelviria.utils.AppUtils;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private final LmsServer lms = new LmsServer();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // A user id and token are stored in preferences the way a logged-in session would hold
        // them.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1").commit();
        // Each test instance has its own list, so the broadcast count starts at zero in every
        // test.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("update-lecture"));
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** The lecture player as the course opens it, 30 s into a lecture already watched. */
    private ActivityController<WebsiteViewLollipopPreventFF> openLecture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebsiteViewLollipopPreventFF.class)
                .putExtra("url", AppUtils.baseUrl + "lectures/31/player").putExtra("course_id", 12).putExtra("lecture_id", 31)
                .putExtra("nolecture", "Cold Calling").putExtra("progress", 30000).putExtra("lecture_type", "limelight");
        return Robolectric.buildActivity(WebsiteViewLollipopPreventFF.class, intent).setup();
    }

    private static ShadowWebView web(ActivityController<WebsiteViewLollipopPreventFF> player) {
        return shadowOf((WebView) player.get().findViewById(R.id.lollipop_webview));
    }

    /** What the lecture page's script tells the app through its "Android" bridge. */
    private static void page(ShadowWebView web, String message) throws Exception {
        // Returns whatever object the player added to the WebView under the name "Android".
        Object bridge = web.getJavascriptInterface("Android");
        // getDeclaredMethod finds only methods declared on the bridge's own class, not inherited
        // ones, and setAccessible lets a non-public method be called; any exception it throws
        // comes back wrapped in InvocationTargetException.
        Method handleMessage = bridge.getClass().getDeclaredMethod("handleMessage", String.class);
        handleMessage.setAccessible(true);
        handleMessage.invoke(bridge, message);
    }

    @Test
    public void webLectureReportsProgressOnPauseAndEndsTheStepOnStop() throws Exception {
        lms.answer("/mobile/course_card.php?action=set_lecture_progress", "{\"progress\":25}");
        lms.answer("/mobile/course_card.php?action=end_step_attempt", "{\"completed\":true}");
        ActivityController<WebsiteViewLollipopPreventFF> player = openLecture();
        ShadowWebView web = web(player);
        assertEquals("Cold Calling", player.get().getSupportActionBar().getTitle().toString());
        assertEquals(AppUtils.baseUrl + "lectures/31/player", web.getLastLoadedUrl());

        // Times in these messages are in milliseconds: a 120-second lecture, then a position of 31
        // seconds.
        page(web, "duration:120000");
        page(web, "time:31000");
        // Pausing is what makes the player report progress; the test waits for the broadcast that
        // follows the reply.
        player.pause();
        LmsServer.await(() -> broadcasts.size() == 1);

        HttpUrl sent = lms.last("/mobile/course_card.php").getRequestUrl();
        assertEquals("31", sent.queryParameter("lectureId"));
        assertEquals("12", sent.queryParameter("courseId"));
        // Seconds are sent as doubles: 31000 ms becomes 31.0 and 120000 ms becomes 120.0.
        assertEquals("31.0", sent.queryParameter("time"));
        assertEquals("120.0", sent.queryParameter("duration"));
        // 31 / 120 = 0.2583..., so the percentage starts with 25.8 whatever digits follow.
        assertTrue(sent.queryParameter("percentage").startsWith("25.8"));
        assertNotNull(broadcasts.get(0).getSerializableExtra("progressObject"));

        player.stop();
        // Stopping evaluates a script on the page; the test completes its callback with "null",
        // and only after that does the end_step_attempt request appear.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        LmsServer.await(() -> lms.last("/mobile/course_card.php").getRequestUrl().queryParameter("action").equals("end_step_attempt"));
        assertEquals("31", lms.last("/mobile/course_card.php").getRequestUrl().queryParameter("lectureId"));
        // The WebView is expected to be destroyed once the player stops.
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void playingOnCountsAsWatchedButSkippingAheadJumpsBack() throws Exception {
        ShadowWebView web = web(openLecture());
        page(web, "duration:120000");

        // From the opening progress of 30 s, a move to 32 s is close enough to count as normal
        // playback, so no script is run.
        page(web, "time:32000");
        assertNull(web.getLastEvaluatedJavascript());
        page(web, "time:36000");
        // A jump from 32 s to 36 s counts as skipping ahead, so the page is told to seek back to
        // 32 s, the last accepted position.
        assertEquals("try{ LimelightPlayer.doSeekToSecond(32); }catch(_pelviria_err8){}", web.getLastEvaluatedJavascript());
    }

    @Test
    public void videoPlaysStopsAtItsBookmarkAndPlaysOnFromThere() {
        String url = "https://videos.example/intro.mp4";
        // The player shadow knows this url as 100,000 ms long and prepares it with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100_000, 0));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoPlayer video = new VideoPlayer(activity, null);
        activity.setContentView(video);
        List<String> events = new ArrayList<>();
        video.setPlayerListener(new VideoPlayer.PlayerListener() {
            public void onBookmarkReached(int bookmarkIndex) { events.add("bookmark " + bookmarkIndex); }
            public void onMediaError(int error) { events.add("error " + error); }
            public void onPlaybackStarted(int currentProgress) { events.add("started " + currentProgress); }
            public void onPlaybackPaused(int currentProgress) { events.add("paused " + currentProgress); }
            public void onPlaybackCompleted() { events.add("completed"); }
            public void onEnterFullScreen() { }
            public void onExitFullScreen() { }
            public boolean isSeekAllowed() { return false; }
            public void onUserSeek(int seconds) { }
        });
        // One bookmark at 5 seconds, reported below as bookmark index 0.
        video.setBookmarks(Arrays.asList(5));
        video.setDataSource(url);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(R.id.fI)).getFakeSurfaceHolder();
        // The fake holder does not call surfaceCreated itself, so every registered callback is
        // called by hand to let playback start.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        // 100,000 ms is 100 s, which is 1 minute 40 seconds, shown as 01:40.
        assertEquals("01:40", ((TextView) video.findViewById(R.id.my)).getText().toString());

        // Six seconds of clock pass: playback starts at 0, pauses on reaching the 5 s bookmark,
        // and the bookmark event follows the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("started 0", "paused 5", "bookmark 0"), events);
        assertEquals("00:05", ((TextView) video.findViewById(R.id.ry)).getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.jx).getVisibility());

        video.findViewById(R.id.jx).performClick();
        // Tapping that view plays on from the bookmark, so the fourth event reports a start at 5.
        assertEquals("started 5", events.get(3));
        assertTrue(video.isPlaying2());
    }

    @Test
    public void itemPickerShowsTheItemsAndHandsBackTheChosenOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        ItemPickerSheet sheet = ItemPickerSheet.newInstance((value, pos, tag) -> chosen.add(value + " " + pos),
                new ArrayList<>(Arrays.asList("Small", "Medium", "Large")), 1);
        sheet.show(activity.getSupportFragmentManager(), "picker");
        // show() commits the fragment transaction asynchronously; idling the looper runs it so the
        // view exists.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout items = sheet.getView().findViewById(R.id.item_container);
        assertEquals(3, items.getChildCount());
        assertEquals("Medium", ((TextView) items.getChildAt(1)).getText().toString());
        // The preselected row is marked by a bold typeface.
        assertEquals(Typeface.BOLD, ((TextView) items.getChildAt(1)).getTypeface().getStyle());
        items.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The listener gets the value and its position, and choosing an item dismisses the sheet,
        // so the tag no longer finds it.
        assertEquals(Arrays.asList("Large 2"), chosen);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("picker"));
    }

    /** A screen that hears the picker's choice itself. */
    public static class PickerHost extends AppCompatActivity implements ItemPickerSheet.OnItemSelectedListener {
        /**
         * Choices are stored on the activity instance, so after recreate() they are read from
         * host.get(), the new instance.
         */
        final List<String> chosen = new ArrayList<>();

        @Override
        public void onItemSelected(String value, int pos, String tag) {
            chosen.add(value + " " + pos);
        }
    }

    @Test
    public void itemPickerKeepsItsItemsAndHostAfterRotation() {
        ActivityController<PickerHost> host = Robolectric.buildActivity(PickerHost.class).setup();
        // The activity itself is passed as the listener, so the sheet has to reach the recreated
        // activity for the choice to arrive.
        ItemPickerSheet.newInstance(host.get(), new ArrayList<>(Arrays.asList("Small", "Medium", "Large")), 1)
                .show(host.get().getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new one; the sheet is restored by the new
        // fragment manager under the same tag.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout items = host.get().getSupportFragmentManager().findFragmentByTag("picker").getView().findViewById(R.id.item_container);
        // Still bold after recreation, so the item list and the selected index survive the
        // rebuild.
        assertEquals(Typeface.BOLD, ((TextView) items.getChildAt(1)).getTypeface().getStyle());
        items.getChildAt(2).performClick();
        // No looper idle is needed here because performClick runs the click listener
        // synchronously.
        assertEquals(Arrays.asList("Large 2"), host.get().chosen);
    }
}
