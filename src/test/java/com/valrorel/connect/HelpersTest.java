/*
 * Checks the helpers in Dialogs in both forms: as support DialogFragments on a separate
 * FragmentActivity's manager, and as AlertDialogs on the game activity. It also covers the network
 * and login gates, the launcher shortcut that is sent at start, and the bitmap, cursor and file
 * helpers in Utils. Dialog checks compare the shown text with string resources, press a button and
 * assert that the dialog closed. Callbacks append to calls in order, and each test asserts the
 * whole list at the end, so a callback that should not run shows up as an extra entry.
 */
package com.valrorel.connect;

import static org.junit.Assert.*;
import static android.content.DialogInterface.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static pub.connectthedots.R.string.*;

import android.app.AlertDialog;
import android.content.*;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.*;
import android.support.v4.app.*;

import com.game.util.Dialogs;
import com.game.util.Utils;

import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import pub.connectthedots.R;

/** Dialog, network, shortcut, bitmap, cursor and file helpers. */
public class HelpersTest extends GameTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit creates a new instance per test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    private static FragmentManager fragmentManager() {
        // A fresh FragmentActivity supplies a support FragmentManager for the fragment dialogs.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    private static DialogFragment fragment(FragmentManager fm, String tag) {
        // Showing or dismissing a dialog fragment is a pending transaction; running the pending
        // work first makes the lookup see the current state, so a closed dialog gives null.
        fm.executePendingTransactions();
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    private static List<Boolean> plainAndRetryShown(DialogFragment dialog) {
        // The result is [true, false] for the plain message and [false, true] for the retry
        // message.
        return List.of(dialog.getView().findViewById(R.id.no_network_msg).isShown(),
                dialog.getView().findViewById(R.id.no_network_msg_retry).isShown());
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    /** The latest alert dialog; it must show this title and message. */
    private AlertDialog alert(int title, int message) {
        AlertDialog alert = getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // Text is compared with getString values, so the checks follow the string resources.
        assertEquals(text(title), shadowOf(alert).getTitle().toString());
        assertEquals(text(message), shadowOf(alert).getMessage().toString());
        return alert;
    }

    /** Checks the button label, presses it and checks the dialog closes. */
    private void press(AlertDialog alert, int button, int label) {
        // The label is checked first, so that pressing a button with the wrong text fails.
        assertEquals(text(label), alert.getButton(button).getText().toString());
        alert.getButton(button).performClick();
        idle(0);
        assertFalse(alert.isShowing());
    }

    @Test
    public void networkFragmentShowsPlainOrRetryMessageAndCloses() {
        FragmentManager fm = fragmentManager();
        Dialogs.networkDialog(fm);
        // Both forms of the network dialog use the tag "network".
        DialogFragment plain = fragment(fm, "network");
        assertEquals(List.of(true, false), plainAndRetryShown(plain));
        click(plain, R.id.close_btn);
        assertNull(fragment(fm, "network"));

        Dialogs.networkDialog(fm, true);
        assertEquals(List.of(false, true), plainAndRetryShown(fragment(fm, "network")));
    }

    @Test
    public void loginAndLogoutFragmentsCallListenerThenClose() {
        FragmentManager fm = fragmentManager();
        Dialogs.loginDialog(fm, () -> calls.add("closed login"));
        // Close removes the dialog without calling the listener: "closed login" never reaches
        // calls.
        click(fragment(fm, "login"), R.id.close_btn);
        assertNull(fragment(fm, "login"));
        // The listener reads its own dialog's state, and "login true" shows that it runs while the
        // dialog is still showing, before it closes.
        Dialogs.loginDialog(fm, () -> calls.add("login " + fragment(fm, "login").getDialog().isShowing()));
        click(fragment(fm, "login"), R.id.login_btn);
        assertNull(fragment(fm, "login"));
        Dialogs.logoutDialog(fm, () -> calls.add("logout " + fragment(fm, "logout").getDialog().isShowing()));
        click(fragment(fm, "logout"), R.id.logout_btn);
        assertNull(fragment(fm, "logout"));
        assertEquals(List.of("login true", "logout true"), calls);
    }

    @Test
    public void alertDialogsShowTheirStringsAndButtonsAct() {
        Dialogs.newNetworkDialog(activity);
        // The network alert has a single neutral Close button.
        press(alert(no_network_title, no_network_msg), BUTTON_NEUTRAL, close);
        Dialogs.newNetworkDialog(activity, true);
        alert(no_network_title, no_network_msg_retry);

        Dialogs.newLoginDialog(activity, () -> calls.add("cancelled login"));
        // The negative button, labelled with logout_cancel, closes the alert without calling the
        // listener, so "cancelled login" is absent from the final list.
        press(alert(login_title, login_desc), BUTTON_NEGATIVE, logout_cancel);
        Dialogs.newLoginDialog(activity, () -> calls.add("login"));
        press(alert(login_title, login_desc), BUTTON_POSITIVE, login);
        Dialogs.newLogoutDialog(activity, () -> calls.add("logout"));
        press(alert(logout_title, logout_desc), BUTTON_POSITIVE, logout);
        assertEquals(List.of("login", "logout"), calls);
    }

    @Test
    public void requireNetworkCallsBackOnlineElseShowsRetry() {
        FragmentManager fm = fragmentManager();
        // The test device starts online, so both gates call back at once and show nothing.
        Utils.newRequireNetwork(activity, () -> calls.add("activity"));
        Utils.requireNetwork(fm, activity, () -> calls.add("fragments"));
        assertNull(getLatestAlertDialog());
        assertNull(fragment(fm, "network"));

        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // With no active network, the gate shows the retry alert and does not call back.
        connectivity.setActiveNetworkInfo(null);
        Utils.newRequireNetwork(activity, () -> calls.add("activity"));
        alert(no_network_title, no_network_msg_retry);
        // A network that is present but disconnected also counts as offline, and the fragment form
        // shows its retry message.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Utils.requireNetwork(fm, activity, () -> calls.add("fragments"));
        assertEquals(List.of(false, true), plainAndRetryShown(fragment(fm, "network")));
        // Only the two online calls ran.
        assertEquals(List.of("activity", "fragments"), calls);
    }

    @Test
    public void requireLoginAsksThenLogsInAndCallsBack() {
        // While logged out, the login alert is shown; after pressing login and running the looper
        // for a second, the callback sees isLoggedIn already true.
        activity.requireLogin(() -> calls.add("logged in " + FbActivity.isLoggedIn));
        AlertDialog dialog = alert(login_title, login_desc);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(FbActivity.isLoggedIn);
        activity.requireLogin(() -> calls.add("already logged in"));
        // Once logged in, the callback runs directly, and no new dialog replaces the earlier one.
        assertSame(dialog, getLatestAlertDialog());
        assertEquals(List.of("logged in true", "already logged in"), calls);
    }

    @Test
    public void startedGameAddsItsShortcutOnce() {
        ShadowApplication application = shadowOf(activity.getApplication());
        List<Intent> sent = application.getBroadcastIntents();
        // The start sends an uninstall broadcast and then an install broadcast, both named with
        // the app_name string.
        assertEquals(2, sent.size());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
        Intent install = sent.get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        for (Intent intent : sent) assertEquals(text(app_name), intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent start = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut opens MainActivity.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("pub.connectthedots:drawable/ic_launcher", icon.resourceName);

        SharedPreferences prefs = activity.getSharedPreferences("LineFlow.info", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("shortcut_added", false));
        // With "shortcut_added" already saved, a second call sends nothing.
        Utils.addShortcut(activity, prefs, prefs.edit());
        assertEquals(2, application.getBroadcastIntents().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void curveImageIsACopyWithTransparentCorners() {
        int blue = 0xff3366cc;
        Bitmap source = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(blue);
        Bitmap curved = Utils.GetCurveImage(source);
        assertEquals(List.of(20, 30), List.of(curved.getWidth(), curved.getHeight()));
        // The alpha byte is 0 in all four corners, while the centre and the middle of the left
        // edge keep the source colour.
        for (int x : new int[] {0, 19}) for (int y : new int[] {0, 29}) assertEquals(0, curved.getPixel(x, y) >>> 24);
        assertEquals(blue, curved.getPixel(10, 15));
        assertEquals(blue, curved.getPixel(0, 15));
        // The source is unchanged, so the curved image is a separate bitmap.
        assertEquals(blue, source.getPixel(0, 0));
    }

    @Test
    public void cursorRowsBecomeContentValues() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "stars"});
        // A cursor with no rows gives an empty list.
        assertTrue(Utils.cursorToContentValuesList(cursor).isEmpty());
        cursor.addRow(List.of("first", 3));
        cursor.addRow(List.of("second", 1));
        List<ContentValues> rows = Utils.cursorToContentValuesList(cursor);
        cursor.close();
        assertEquals(2, rows.size());
        assertEquals("first", rows.get(0).getAsString("name"));
        // Each row becomes one ContentValues keyed by column name, with the number still readable
        // as an Integer.
        assertEquals(Integer.valueOf(1), rows.get(1).getAsInteger("stars"));
    }

    private static String kind(String path) {
        // The three predicates are joined into one string, so a single assertion checks them
        // together.
        return "file=" + Utils.isFile(path) + " dir=" + Utils.isDir(path) + " either=" + Utils.isFileOrDir(path);
    }

    @Test
    public void fileAndPathHelpersDoWhatTheirCommentsSay() throws Exception {
        // The package directory is the parent of the files directory, with a trailing slash.
        assertEquals(activity.getFilesDir().getParent() + "/", Utils.getPackageDir(activity));
        assertEquals(List.of("c.png", "c.png", "b"),
                List.of(Utils.extractFileName("a/b/c.png"), Utils.extractFileName("c.png"), Utils.extractFileName("a/b/")));
        assertEquals(List.of("a/b/", "", "a/"),
                List.of(Utils.extractDir("a/b/c.png"), Utils.extractDir("c.png"), Utils.extractDir("a/b/")));

        String file = folder.newFile("c.png").getPath(), nested = folder.getRoot() + "/x/y";
        assertEquals("file=true dir=false either=true", kind(file));
        // A path that does not exist is neither a file nor a directory.
        assertEquals("file=false dir=false either=false", kind(nested));
        assertTrue(Utils.mkDirs(nested));
        assertEquals("file=false dir=true either=true", kind(nested));
        // mkDirs returns false when the directories already exist.
        assertFalse(Utils.mkDirs(nested));
    }
}
