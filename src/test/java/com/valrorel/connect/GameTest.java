package com.valrorel.connect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.Session;
import com.game.util.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import syncserver.SyncServer;

/** Starts the game as Android does and drives it with touches on its View, as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    static {
        // Synchronizer reads the address once, when it is loaded.
        Config.sync_url = SyncServer.start();
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected View view;

    @Before
    public void startGame() {
        Global.sections = new ArrayList<SectionModel>();
        Global.numOfLevels = Global.numOfStars = Global.numOfLevelsComplete = 0;
        Global.g_bMusicMute = Global.removedLife = false;
        Global.g_sSoundEngin.setEffectsVolume(1);
        Dialog.opened.clear();
        FbActivity.isLoggedIn = false;
        Session.setActiveSession(null);
        Config.setAccessToken("");
        Config.interstitial_ad_last_shown = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        view = (View) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** A sync that a login started ends first, so that its reply reaches no later test. */
    @After
    public void stopGame() throws InterruptedException {
        awaitSync();
        controller.pause().stop().destroy();
    }

    /** The sync is an AsyncTask on the serial executor: a task queued after it runs once it ends. */
    protected static void awaitSync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle(0);
    }

    /** Closes the game and starts it again, keeping what it saved. */
    protected void restart() throws InterruptedException {
        stopGame();
        startGame();
    }

    /** From the main menu: the first pack, then the level at that row and column of the first page. */
    protected void openLevel(int row, int column) {
        tap("btn_play.png");
        tap(180, 176);
        tap(64.3f + column * 57.86f, 161.9f + row * 70.4f);
    }

    /** Joins each colour of the first level of the first pack, one drag per colour (6 moves). */
    protected void solveFirstLevel() {
        for (float[] path : FIRST_LEVEL) drag(path);
    }

    protected static final float[][] FIRST_LEVEL = {
        {108, 401, 180, 401, 180, 473, 108, 473, 36, 473},
        {108, 257, 36, 257, 36, 185, 108, 185},
        {324, 257, 324, 329, 324, 401, 324, 473, 252, 473, 252, 401, 252, 329},
        {180, 185, 252, 185, 324, 185},
        {252, 257, 180, 257, 180, 329},
        {36, 401, 36, 329, 108, 329}};

    protected static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Presses at the first point, moves through the others and lifts at the last. */
    protected void drag(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    protected static CCNode layer() {
        return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
    }

    /** Screen pixels (origin top left) of a node's centre. */
    protected static float[] onScreen(CCNode node) {
        CGPoint at = CCMenu.scenePosition(node);
        return new float[] {at.x, CCDirector.sharedDirector().winSize().height - at.y};
    }

    protected static boolean shown(CCNode node) {
        return CCMenu.isShown(node) && node.getOpacity() > 0;
    }

    /** Everything shown on the running scene, in drawing order. */
    protected static List<CCNode> shownNodes() {
        List<CCNode> nodes = new ArrayList<CCNode>();
        collect(CCDirector.sharedDirector().getRunningScene(), nodes);
        return nodes;
    }

    private static void collect(CCNode node, List<CCNode> nodes) {
        if (!node.getVisible() || node.getOpacity() == 0) return;
        nodes.add(node);
        for (CCNode child : node.getChildren()) collect(child, nodes);
    }

    /** The shown menu item drawn with that image, the front-most when there are several. */
    protected static CCMenuItem item(String image) {
        CCMenuItem found = null;
        for (CCNode node : shownNodes()) if (node instanceof CCMenuItem && node.toString().equals(image)) found = (CCMenuItem) node;
        if (found == null) throw new AssertionError("No " + image + " shown");
        return found;
    }

    protected void tap(String image) {
        float[] at = onScreen(item(image));
        tap(at[0], at[1]);
    }

    protected static List<String> labels() {
        List<String> texts = new ArrayList<String>();
        for (CCNode node : shownNodes()) if (node instanceof CCLabel) texts.add(((CCLabel) node).getString());
        return texts;
    }
}
