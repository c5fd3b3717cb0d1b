/*
 * Tests Facebook login and logout, the applying of server progress, Open Graph and feed posts,
 * request and publish dialog outcomes, and fetched remote config, all against the game that
 * GameTest starts. Graph.posts records every post the game makes, and tests assert on its size and
 * its last entry. Login is done as a player would do it, by tapping the menu toggle and then
 * waiting for the sync task that the login queues. Dialog outcomes are checked through the single
 * toast each one produces.
 */
package com.valrorel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.facebook.Graph;
import com.game.util.Config;
import com.game.util.Dialogs;
import com.game.util.FeedStories;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends GameTest {
    @Before
    public void clearGraph() {
        // Graph.posts is static and would otherwise carry posts from earlier tests into these
        // counts.
        Graph.posts.clear();
    }

    /** Taps the menu's Facebook toggle and waits for the sync that the login starts. */
    private void logIn() throws InterruptedException {
        tap("btn_facebook_off.png");
        // awaitSync makes the test wait until the login's sync reply has been applied.
        awaitSync();
    }

    private static Graph.Post lastPost() {
        // This throws if nothing has been posted yet.
        return Graph.posts.get(Graph.posts.size() - 1);
    }

    /** Opens a dialog, acts on it, and answers the one toast that follows. */
    private static String outcome(Runnable open, Consumer<AlertDialog> act) {
        // The toast count is taken before the dialog opens, so the check below proves that exactly
        // one toast came from this outcome, whose text is then returned.
        int toasts = ShadowToast.shownToastCount();
        open.run();
        // Queued main-looper work runs here so that the dialog exists before getLatestAlertDialog
        // is read.
        idle(0);
        act.accept(ShadowAlertDialog.getLatestAlertDialog());
        idle(0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static Consumer<AlertDialog> press(int button) {
        return dialog -> dialog.getButton(button).performClick();
    }

    @Test
    public void facebookToggleSignsInAndOut() throws Exception {
        // After login, the toggle shows its "on" image and the profile's first name appears as a
        // label.
        logIn();
        assertTrue(FbActivity.isLoggedIn);
        item("btn_facebook_on.png");
        assertTrue(labels().contains("Alex"));

        // Logging out queues no sync, so running the looper once is enough.
        tap("btn_facebook_on.png");
        idle(0);
        assertFalse(FbActivity.isLoggedIn);
        item("btn_facebook_off.png");
        assertFalse(labels().contains("Alex"));
    }

    @Test
    public void loginSavesProfileAndAppliesServerProgress() throws Exception {
        // This acts as another device, uploading progress to the sync server before this device
        // logs in.
        HttpURLConnection otherDevice = (HttpURLConnection) new URL(Config.sync_url).openConnection();
        otherDevice.setDoOutput(true);
        String data = "{\"uid\":100000000000001,\"levels\":{\"0-2\":\"3\",\"9-99\":\"3\"},\"sections\":2}";
        otherDevice.getOutputStream().write(("version=android:1.0&data=" + URLEncoder.encode(data, "UTF-8")).getBytes());
        assertEquals(200, otherDevice.getResponseCode());

        logIn();
        SharedPreferences profile = activity.getSharedPreferences("Facebook.info", 0);
        assertEquals(100000000000001L, profile.getLong("userId", 0));
        assertEquals("Alex", profile.getString("firstName", null));
        assertEquals("Alex Tester", profile.getString("name", null));
        SharedPreferences game = activity.getSharedPreferences("Game.info", 0);
        assertEquals(3, game.getInt("0-2", 0));
        // "0-2" maps to section 0, level 2, and is stored with its 3 stars, while the "9-99" entry
        // is not stored; "sections" becomes the unlock level.
        assertFalse(game.contains("9-99"));
        assertEquals(2, Global.UNLOCK_LEVEL);
        assertEquals(3, Global.sections.get(0).levels.get(2).stars);
    }

    @Test
    public void completingLevelPublishesCompleteAction() throws Exception {
        logIn();
        // This opens the first level of the first pack and joins its colours with six drags.
        openLevel(0, 0);
        solveFirstLevel();
        idle(0);
        assertTrue(labels().contains("LEVEL COMPLETE"));
        assertEquals(1, Graph.posts.size());
        assertEquals("me/YOUR_FB_NAMESPACE:complete", lastPost().path);
        // Exactly one post is made, the complete action, and its level parameter names the pack
        // and level number.
        assertEquals("http://www.studio.example/fb/standalone/142/actions_custom/connect_og_object.php?obj_id=936&v=2&val=Starter:1",
                lastPost().params.getString("level"));
    }

    @Test
    public void openGraphPostsOnlyValidPairsWhileLoggedIn() throws Exception {
        // While logged out, nothing is posted or logged under the Graph tag.
        activity.publishOGAction("score", 42);
        idle(0);
        assertTrue(ShadowLog.getLogsForTag("Graph").isEmpty());

        logIn();
        // A non-numeric score and an unknown action name are both dropped, so only the third call
        // posts, with its value sent as the string "42".
        activity.publishOGAction("score", "x");
        activity.publishOGAction("unknown", 1);
        activity.publishOGAction("score", 42);
        idle(0);
        assertEquals(1, Graph.posts.size());
        assertEquals("me/scores", lastPost().path);
        assertEquals("42", lastPost().params.getString("score"));
    }

    @Test
    public void publishStoryLogsInThenPostsToFeedAndToastsId() throws Exception {
        activity.publishStory(FeedStories.getHighScoreStory(10));
        // Publishing while logged out first shows a login dialog; confirming it logs in, and the
        // story is then posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        awaitSync();
        assertEquals(1, Graph.posts.size());
        assertEquals("me/feed", lastPost().path);
        assertEquals("I just scored 10 in Connect The Dots", lastPost().params.getString("name"));
        // The toast shows the id of the created post.
        assertEquals(lastPost().id, ShadowToast.getTextOfLatestToast());
        // Once logged in, a second story posts without any dialog.
        activity.publishStory(FeedStories.getHighScoreStory(20));
        idle(0);
        assertEquals(2, Graph.posts.size());
    }

    @Test
    public void dialogOutcomesReachTheirToasts() throws Exception {
        Runnable request = () -> Dialogs.sendRequestDialog(activity);
        // Opening the request dialog while logged out gives a "Network Error" toast without any
        // button press.
        assertEquals("Network Error", outcome(request, dialog -> {}));

        logIn();
        Runnable feed = () -> Dialogs.publishStory(activity, FeedStories.getHighScoreStory(10));
        assertEquals("Story Posted!", outcome(feed, press(AlertDialog.BUTTON_POSITIVE)));
        assertEquals("me/feed", lastPost().path);
        // Pressing NO and dismissing with cancel both end in the same toast and post nothing.
        assertEquals("Publish Cancelled", outcome(feed, press(AlertDialog.BUTTON_NEGATIVE)));
        assertEquals("Publish Cancelled", outcome(feed, AlertDialog::cancel));

        assertEquals("Request sent", outcome(request, press(AlertDialog.BUTTON_POSITIVE)));
        assertEquals("me/apprequests", lastPost().path);
        assertEquals("Request cancelled", outcome(request, press(AlertDialog.BUTTON_NEGATIVE)));
        assertEquals("Request cancelled", outcome(request, AlertDialog::cancel));
        // Only the confirmed feed post and the confirmed request were posted.
        assertEquals(2, Graph.posts.size());
    }

    @Test
    public void loginDialogRunsWaitingCallbackOnceAfterSignIn() throws Exception {
        // An array holds the count so that the lambda can change it.
        int[] calls = {0};
        activity.requireLogin(() -> calls[0]++);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof Dialogs.NewLoginDialog && dialog.isShowing());
        // The waiting callback has not run while the dialog is still open.
        assertEquals(0, calls[0]);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        awaitSync();
        assertTrue(FbActivity.isLoggedIn);
        // After sign-in and its sync, the callback has run exactly once.
        assertEquals(1, calls[0]);
    }

    @Test
    public void loadConfigsAppliesFetchedConfigAndKeepsDefaultsWithoutOne() throws Exception {
        // The Config fields are static, so their values are saved here and put back in the finally
        // block.
        boolean interstitial = Config.interstitial_ad_enabled, banner = Config.banner_ad_enabled;
        int interval = Config.interstitial_ad_show_interval, wait = Config.interstitial_ad_show_wait;
        Path file = Files.createTempFile("parse-config", ".json");
        try {
            // With no parse.config property set, the defaults stay: interstitials enabled, with an
            // interval of 180.
            Config.LoadConfigs();
            idle(0);
            assertTrue(Config.interstitial_ad_enabled);
            assertEquals(180, Config.interstitial_ad_show_interval);

            // The fetched file sets only two keys; the wait (60) and the banner flag (true) keep
            // their values.
            Files.write(file, "{\"interstitial_ad_enabled\":false,\"interstitial_ad_show_interval\":30}".getBytes());
            System.setProperty("parse.config", file.toString());
            Config.LoadConfigs();
            idle(0);
            assertFalse(Config.interstitial_ad_enabled);
            assertEquals(30, Config.interstitial_ad_show_interval);
            assertEquals(60, Config.interstitial_ad_show_wait);
            assertTrue(Config.banner_ad_enabled);
        } finally {
            // An empty fetched config replaces the cached one that later starts would apply.
            Files.write(file, "{}".getBytes());
            System.setProperty("parse.config", file.toString());
            Config.LoadConfigs();
            idle(0);
            // The property is cleared and the temp file deleted before the saved fields are
            // restored.
            System.clearProperty("parse.config");
            Files.delete(file);
            Config.interstitial_ad_enabled = interstitial;
            Config.banner_ad_enabled = banner;
            Config.interstitial_ad_show_interval = interval;
            Config.interstitial_ad_show_wait = wait;
        }
    }
}
