/*
 * Checks the main menu after launch and after a restart with saved values, the level data in
 * Global, the sound toggle, the help screen with its shop link, and the analytics calls on start
 * and stop. effects() and images() are shared with PlayTest: one counts SoundEngine log lines, the
 * other lists the toString of each shown node.
 */
package com.valrorel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Start, the sound toggle, help, analytics, and the level data. */
public class StartTest extends GameTest {
    static int effects(String name) {
        int count = 0;
        // Matching is by prefix, so effects("sound1") also counts lines such as "sound1 at volume
        // 1.0".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SoundEngine")) if (item.msg.startsWith("effect " + name)) count++;
        return count;
    }

    static List<String> images() {
        List<String> images = new ArrayList<String>();
        for (CCNode node : shownNodes()) images.add(node.toString());
        return images;
    }

    @Test
    public void startShowsMainMenuWithSavedState() throws Exception {
        assertTrue(layer() instanceof MainScene);
        assertTrue(images().containsAll(List.of("logo.png", "btn_play.png", "btn_help.png", "btn_facebook_off.png", "btn_sound_ico_on.png")));
        // With no saved lives the game starts at 5.
        assertEquals(5, Global.g_iLives);

        int now = (int) (System.currentTimeMillis() / 1000);
        activity.getSharedPreferences("LineFlow.info", 0).edit().putInt("LIVES", 3).putInt("COIN", 250).putInt("lastEarned", now).commit();
        activity.getSharedPreferences("Game.info", 0).edit().putInt("UNLOCK", 2).putInt("0-4", 2).commit();
        // restart() makes the game read both preference files again: lives, coins and lastEarned
        // from LineFlow.info, and the unlock index and per-level stars from Game.info.
        restart();
        assertEquals(3, Global.g_iLives);
        assertEquals(250, Global.g_iCoin);
        assertEquals(now, Global.lastEarned);
        assertEquals(2, Global.UNLOCK_LEVEL);
        // The 2 stars saved under "0-4" become that level's stars and the totals, 2 stars and 1
        // level complete.
        assertEquals(2, Global.getLevel(0, 4).stars);
        assertEquals(2, Global.numOfStars);
        assertEquals(1, Global.numOfLevelsComplete);
    }

    @Test
    public void levelDataHasSixPacks() {
        assertEquals(6, Global.sections.size());
        assertEquals(61, Global.numOfLevels);
        int[] unlocks = {0, 3, 6, 10, 15, 20};
        // Each pack opens at this many completed levels, so pack 1 needs 3 and pack 2 needs 6.
        for (int i = 0; i < 6; i++) assertEquals(unlocks[i], Global.getSection(i).unlock);
        SectionModel first = Global.getSection(0);
        assertEquals("Starter", first.title);
        assertEquals("0xf37a38", first.color);
        // The first pack holds 31 of the 61 levels, and its first level has n = 5 and 12 dots.
        assertEquals(31, first.levels.size());
        LevelModel level = first.getLevel(0);
        assertEquals(5, level.n);
        assertEquals(12, level.getDots().size());
        DotModel dot = level.getDots().get(0);
        assertEquals(3, dot.x);
        assertEquals(1, dot.y);
        assertEquals(0, dot.color);
    }

    @Test
    public void soundToggleMutesEffects() {
        tap("btn_sound_ico_on.png");
        assertTrue(Global.g_bMusicMute);
        // item() finds the swapped icon, so the toggle changed its image.
        item("btn_sound_ico_off.png");
        int before = effects("sound1");
        tap("btn_play.png");
        assertTrue(layer() instanceof SectionScene);
        // While muted, tapping play adds no sound1 effect.
        assertEquals(before, effects("sound1"));

        tap("btn_back.png");
        tap("btn_sound_ico_off.png");
        assertFalse(Global.g_bMusicMute);
        item("btn_sound_ico_on.png");
        // Unmuting plays sound1 once at full volume, 1.0.
        assertEquals(before + 1, effects("sound1 at volume 1.0"));
    }

    @Test
    public void helpShowsInstructionsAndShop() {
        tap("btn_help.png");
        assertTrue(layer() instanceof InstructionsScene);
        assertTrue(images().contains("instruction.png"));
        assertTrue(labels().contains("5 LIVES"));
        tap("btn_coin.png");
        assertTrue(layer() instanceof PurchaseScene);
        assertTrue(labels().contains("INSTRUCTIONS"));
        tap("btn_back.png");
        assertTrue(layer() instanceof InstructionsScene);
        tap("btn_back.png");
        assertTrue(layer() instanceof MainScene);
    }

    @Test
    public void analyticsSeesStartAndStop() {
        // Pausing then stopping logs one start and one stop for MainActivity; start and resume
        // afterwards return the activity to running.
        controller.pause().stop();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) messages.add(item.msg);
        assertEquals(List.of("activityStart MainActivity", "activityStop MainActivity"), messages);
        controller.start().resume();
    }
}
