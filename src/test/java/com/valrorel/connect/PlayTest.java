/*
 * Plays the first level through the GameTest gestures and checks the board arrays, the move and
 * pipe labels, the end screen, lives, saved stars and pack unlocks. The board is read through
 * GameScene.m_iCheckColor, where -1 marks an empty cell and other values are colour indexes.
 * Running out of moves raises an Android AlertDialog that press() answers, while the out-of-lives
 * offer uses the in-game Dialog counted by PacksTest.dialogs.
 */
package com.valrorel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.util.Collections;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drawing pipes, level complete, out of moves, and the rules under them. */
public class PlayTest extends GameTest {
    GameScene game() {
        return (GameScene) layer();
    }

    static GameEndScene endScreen(GameScene game) {
        // Returns the first GameEndScene child, or null if none is shown.
        for (CCNode node : game.getChildren()) if (node instanceof GameEndScene) return (GameEndScene) node;
        return null;
    }

    SharedPreferences game_info() {
        return activity.getSharedPreferences("Game.info", 0);
    }

    @Test
    public void drawCutAndStopPipes() {
        openLevel(0, 0);
        GameScene game = game();
        // The asserts pair x 36, 108, 180 with first index 0, 1, 2 and y 257, 329, 401, 473 with
        // second index 1 to 4, one cell per 72 units; this drag puts colour 0 in [2][3] and counts
        // one move of 8.
        drag(108, 401, 180, 401);
        assertEquals(0, game.m_iCheckColor[2][3]);
        assertEquals("1/8", game.m_lbMoves.getString());
        assertEquals("8%", game.m_lbPipe.getString());
        // Continuing from the pipe's end carries colour 0 on through [0][4].
        drag(180, 401, 180, 473, 108, 473, 36, 473);
        assertEquals(0, game.m_iCheckColor[0][4]);

        // Touching a pipe cell cuts the pipe after it, and the cut cell is counted once.
        tap(180, 401);
        assertEquals("8%", game.m_lbPipe.getString());
        assertEquals(0, game.m_iCheckColor[2][3]);
        assertEquals(-1, game.m_iCheckColor[2][4]);
        assertEquals(-1, game.m_iCheckColor[0][4]);
        assertNull(game.getChildByTag(204));
        assertTrue(game.getChildByTag(10204).getVisible());
        // The cutting tap counts as a move, so moves go from 1 to 2.
        assertEquals("2/8", game.m_lbMoves.getString());

        // Another colour crossing the pipe cuts it there; another colour's dot stops the drag.
        drag(180, 329, 180, 401, 108, 401);
        // Colour 4 now holds [2][3], while colour 0 keeps [1][3] and reaches just one of its dots.
        assertEquals(4, game.m_iCheckColor[2][3]);
        assertEquals(0, game.m_iCheckColor[1][3]);
        assertEquals(1, game.m_iDotsOnLine[0]);
        assertEquals("12%", game.m_lbPipe.getString());
        assertEquals("3/8", game.m_lbMoves.getString());
    }

    @Test
    public void completeLevelShowsStarsAndSaves() {
        openLevel(0, 0);
        GameScene game = game();
        // The count is read before solving so that only the effect played at completion is
        // counted.
        int before = StartTest.effects("achievement");
        solveFirstLevel();
        assertTrue(game.game_complete);
        assertEquals(before + 1, StartTest.effects("achievement"));
        // Six moves earn all three stars, stored under "0-0" (pack 0, level 0) in Game.info and
        // added to the totals.
        assertTrue(labels().containsAll(java.util.List.of("LEVEL COMPLETE", "YOU COMPLETED THE LEVEL IN 6 MOVES", "PLEASE LOGIN TO SAVE YOUR PROGRESS")));
        assertEquals(3, Collections.frequency(StartTest.images(), "star.png"));
        assertEquals(3, game_info().getInt("0-0", 0));
        assertEquals(3, Global.numOfStars);
        assertEquals(1, Global.numOfLevelsComplete);

        tap("btn_restart.png");
        // Restart builds a new GameScene on level 0 rather than clearing the old one.
        assertNotSame(game, layer());
        assertEquals(0, game().m_iLevelNum);
        tap("btn_back.png");
        openLevelAgainAndFinish("btn_next.png");
        assertEquals(1, game().m_iLevelNum);
        tap("btn_back.png");
        openLevelAgainAndFinish("btn_menu.png");
        assertTrue(layer() instanceof ChooseScene);
        // The chooser shows 3 of 183 stars (61 levels times 3) and a 3-star image on the first
        // level button; the packs list then shows 1 of 61 levels done.
        assertEquals("3 / 183", ((ChooseScene) layer()).m_lbStars.getString());
        assertEquals("btn_levels_3.png", ((ChooseScene) layer()).btns.getChildByTag(0).toString());
        tap("btn_back.png");
        assertEquals("1 / 61", ((SectionScene) layer()).m_lbLevels.getString());
    }

    void openLevelAgainAndFinish(String button) {
        // 64,162 is the first level's button in the chooser, as the level 1 that btn_next opens
        // after it shows.
        tap(64, 162);
        solveFirstLevel();
        tap(button);
    }

    @Test
    public void starsByMovesAndBestKept() {
        openLevel(0, 0);
        // Seven moves: a colour is left and taken up again later.
        drag(108, 257, 36, 257);
        solveFirstLevel();
        assertEquals(7, game().m_iMovesCnt);
        // Seven moves, one past the six that gave three stars, give two.
        assertEquals(2, endScreen(game()).m_iStarCnt);
        assertEquals(2, Collections.frequency(StartTest.images(), "star.png"));
        tap("btn_restart.png");
        // Two more taps push the count past seven for one star, yet the saved best stays 2, and
        // numOfStars follows the best.
        tap(108, 257);
        tap(324, 257);
        solveFirstLevel();
        assertEquals(1, endScreen(game()).m_iStarCnt);
        assertEquals(2, game_info().getInt("0-0", 0));
        assertEquals(2, Global.numOfStars);
        tap("btn_restart.png");
        // A six-move run raises the best and numOfStars to 3, while the completed-level count
        // stays 1 for the same level.
        solveFirstLevel();
        assertEquals(3, game_info().getInt("0-0", 0));
        assertEquals(3, Global.numOfStars);
        assertEquals(1, Global.numOfLevelsComplete);
    }

    @Test
    public void lastCellWins() {
        openLevel(0, 0);
        // Draws the first five pipes of FIRST_LEVEL, then the last one in two drags; the level
        // completes only after the second.
        for (int i = 0; i < 5; i++) drag(FIRST_LEVEL[i]);
        drag(36, 401, 36, 329);
        assertFalse(game().game_complete);
        drag(36, 329, 108, 329);
        assertTrue(game().game_complete);
    }

    @Test
    public void completingLevelsUnlocksNextPack() throws Exception {
        // Two stored completions plus this one make 3, pack 1's threshold, so UNLOCK_LEVEL rises
        // when the level ends, without a restart.
        game_info().edit().putInt("0-1", 1).putInt("0-2", 1).commit();
        restart();
        openLevel(0, 0);
        assertEquals(0, Global.UNLOCK_LEVEL);
        solveFirstLevel();
        assertEquals(1, Global.UNLOCK_LEVEL);
    }

    @Test
    public void loginFromLevelCompleteRebuildsIt() {
        openLevel(0, 0);
        solveFirstLevel();
        tap("btn_facebook_w.png");
        // idle(0) lets the login callback run; the end screen is rebuilt once, so its title
        // appears a single time and the login prompt is gone.
        idle(0);
        assertTrue(FbActivity.isLoggedIn);
        assertFalse(labels().contains("PLEASE LOGIN TO SAVE YOUR PROGRESS"));
        assertEquals(1, Collections.frequency(labels(), "LEVEL COMPLETE"));
    }

    void runOutOfMoves() {
        // Nine taps alternating between two cells, one more than the allowance of 8 shown in
        // "1/8".
        for (int i = 0; i < 9; i++) tap(108, i % 2 == 0 ? 401 : 257);
    }

    static void press(String text) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button reads RETRY while lives remain and OUT OF LIVES at zero.
        assertEquals("YOU RAN OUT OF MOVES", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        assertEquals(text, alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 0.3 seconds lets the scene change that the click starts finish.
        idle(0.3);
    }

    @Test
    public void outOfMovesCostsOneLifeAnAttempt() {
        openLevel(0, 0);
        GameScene game = game();
        runOutOfMoves();
        // Running out costs one life, 5 to 4, and a later tap in the same attempt costs none.
        assertEquals(4, Global.g_iLives);
        tap(108, 257);
        assertEquals(4, Global.g_iLives);
        // Past the allowance, a new colour's dot starts no pipe from the last touched cell.
        drag(180, 185, 180, 257);
        assertEquals(-1, game.m_iCheckColor[2][1]);
        // The lost life is saved to LineFlow.info straight away.
        assertEquals(4, activity.getSharedPreferences("LineFlow.info", 0).getInt("LIVES", 0));
        press("RETRY");
        // RETRY builds a new scene at 0 moves; running out again costs a second life, 4 to 3.
        assertNotSame(game, layer());
        assertEquals(0, game().m_iMovesCnt);
        runOutOfMoves();
        assertEquals(3, Global.g_iLives);
    }

    @Test
    public void outOfLivesBuysLivesOrOffersCoins() {
        Global.g_iLives = 1;
        // Setting lastEarned to now keeps a life from coming back during the test.
        Global.lastEarned = (int) (System.currentTimeMillis() / 1000);
        openLevel(0, 0);
        runOutOfMoves();
        assertEquals(0, Global.g_iLives);
        press("OUT OF LIVES");
        assertEquals(1, PacksTest.dialogs("OUT OF LIVES"));
        tap("btn_yes.png");
        assertEquals(1, PacksTest.dialogs("PURCHASE COINS"));
        tap("btn_yes.png");
        assertTrue(layer() instanceof PurchaseScene);

        tap("btn_back.png");
        Global.g_iCoin = 60;
        tap(64, 162);
        runOutOfMoves();
        press("OUT OF LIVES");
        tap("btn_yes.png");
        // With 60 coins, yes refills lives to 5 for 50 coins, leaving 60 - 50 = 10, and restarts
        // the level at 0 moves.
        assertEquals(5, Global.g_iLives);
        assertEquals(10, Global.g_iCoin);
        assertEquals(0, game().m_iMovesCnt);
    }
}
