/*
 * Drives the packs screen through taps, drags and direct calls to SectionScene.onClickUnlock, then
 * checks labels, scene types, the coin and unlock globals and the two preference files the game
 * saves to. Each test starts at the main menu and reaches the packs list by tapping btn_play.png.
 * PlayTest reuses dialogs() to count the in-game Dialog by title.
 */
package com.valrorel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/** Packs, unlocking a pack for coins, the in-game yes/no Dialog, and the rules under them. */
public class PacksTest extends GameTest {
    /**
     * Counts Dialog children of the current layer whose key equals the title, so a test can tell
     * one open dialog from a repeated or closed one.
     */
    static int dialogs(String title) {
        int count = 0;
        for (CCNode node : layer().getChildren()) if (node instanceof Dialog && ((Dialog) node).key.equals(title)) count++;
        return count;
    }

    @Test
    public void packsListScrollAndOpen() {
        tap("btn_play.png");
        assertTrue(layer() instanceof SectionScene);
        // "0 / 183" counts stars out of 61 levels times 3 and "0 / 61" counts levels done; with
        // none complete, pack 1 still needs all 3 completions its threshold asks for.
        assertTrue(labels().containsAll(java.util.List.of("STARTER", "HARD", "0 / 183", "0 / 61", "Complete 3 more levels to unlock")));
        assertFalse(labels().contains("EXPERT"));

        // Only part of the list fits: EXPERT is off screen until the list scrolls down, and
        // STARTER leaves when it does; an 80-unit drag scrolls it the same way.
        tap("btn_down.png");
        assertTrue(labels().contains("EXPERT"));
        assertFalse(labels().contains("STARTER"));
        tap("btn_up.png");
        assertTrue(labels().contains("STARTER"));
        drag(180, 500, 180, 420);
        assertTrue(labels().contains("EXPERT"));
        drag(180, 420, 180, 500);
        assertTrue(labels().contains("STARTER"));

        // 180,259 is the pack that packsUnlockByCompletedLevels opens as section 1; it is still
        // locked here, so the tap leaves the packs list in place, while 180,176 opens a level
        // chooser.
        tap(180, 259);
        assertTrue(layer() instanceof SectionScene);
        tap(180, 176);
        assertTrue(layer() instanceof ChooseScene);
        tap("btn_back.png");
        assertTrue(layer() instanceof SectionScene);
        tap("btn_back.png");
        assertTrue(layer() instanceof MainScene);
    }

    @Test
    public void swipeThresholdOnPacks() {
        tap("btn_play.png");
        SectionScene packs = (SectionScene) layer();
        drag(180, 500, 180, 460);
        // A 40-unit drag stays under the 50-pixel threshold, so the offset stays 0; a 60-unit drag
        // moves it one step, and 60 units back returns it.
        assertEquals(0, packs.m_iButtonOffset);
        // The threshold is 78 reference units: 50 px on this screen.
        drag(180, 500, 180, 440);
        assertEquals(1, packs.m_iButtonOffset);
        drag(180, 200, 180, 260);
        assertEquals(0, packs.m_iButtonOffset);
        // A swipe that lifts in the header band does not eat the next tap.
        drag(100, 300, 200, 300, 200, 40);
        tap(180, 176);
        assertTrue(layer() instanceof ChooseScene);
    }

    @Test
    public void unlockPackForCoins() {
        // With 150 coins and a 100-coin price the unlock goes through and leaves 150 - 100 = 50.
        Global.g_iCoin = 150;
        tap("btn_play.png");
        SectionScene packs = (SectionScene) layer();
        // The second call must not add a second UNLOCK PACK dialog while one is open.
        packs.onClickUnlock(null);
        packs.onClickUnlock(null);
        assertEquals(1, dialogs("UNLOCK PACK"));
        assertTrue(labels().contains("Do you want to unlock this pack? (100 Coins) "));
        tap("btn_yes.png");
        assertEquals(0, dialogs("UNLOCK PACK"));
        // The new coins and unlock index are written at once to LineFlow.info and Game.info, not
        // only held in Global.
        assertEquals(50, Global.g_iCoin);
        assertEquals(1, Global.UNLOCK_LEVEL);
        assertEquals(50, activity.getSharedPreferences("LineFlow.info", 0).getInt("COIN", 0));
        assertEquals(1, activity.getSharedPreferences("Game.info", 0).getInt("UNLOCK", 0));
        // Opacity 0 hides pack 1's lock label, and three LOCKED labels remain in view.
        assertEquals(0, packs.m_lbUnlock[1].getOpacity());
        assertEquals(3, Collections.frequency(labels(), "LOCKED"));
        tap(180, 259);
        assertTrue(layer() instanceof ChooseScene);

        tap("btn_back.png");
        // With 50 coins, under the 100 price, yes spends nothing and offers the coin shop instead,
        // whose yes opens PurchaseScene.
        packs.onClickUnlock(null);
        tap("btn_yes.png");
        assertEquals(50, Global.g_iCoin);
        assertEquals(1, dialogs("PURCHASE COINS"));
        tap("btn_yes.png");
        assertTrue(layer() instanceof PurchaseScene);
    }

    @Test
    public void dialogNoClosesAndTitleCanOpenAgain() {
        tap("btn_play.png");
        SectionScene packs = (SectionScene) layer();
        packs.onClickUnlock(null);
        // No closes the dialog without spending, so coins stay at their starting 0.
        tap("btn_no.png");
        assertEquals(0, dialogs("UNLOCK PACK"));
        assertEquals(0, Global.g_iCoin);
        // Once closed, the same title can open again, so the one-per-title rule covers only open
        // dialogs.
        packs.onClickUnlock(null);
        assertEquals(1, dialogs("UNLOCK PACK"));
    }

    @Test
    public void packsUnlockByCompletedLevels() throws Exception {
        // Game.info keys of the form section-level mark those levels done; restart() is needed so
        // the game reads the new values.
        for (String key : new String[] {"0-0", "0-1", "0-2"}) activity.getSharedPreferences("Game.info", 0).edit().putInt(key, 1).commit();
        restart();
        tap("btn_play.png");
        // Three completions meet pack 1's threshold of 3 (StartTest lists 0, 3, 6, ...), so pack 1
        // opens, and pack 2, which needs 6, reports 6 - 3 = 3 more.
        assertEquals(1, Global.UNLOCK_LEVEL);
        SectionScene packs = (SectionScene) layer();
        assertEquals(0, packs.m_lbUnlock[1].getOpacity());
        assertEquals(255, packs.m_lbUnlock[2].getOpacity());
        assertEquals("Complete 3 more levels to unlock", packs.m_lbUnlockDetail[2].getString());
        tap(180, 259);
        assertTrue(layer() instanceof ChooseScene);
        assertEquals(1, ((ChooseScene) layer()).m_iSectionNum);
    }
}
