package com.valrorel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level pages, and the swipe rules of View on the levels screen. */
public class LevelsTest extends GameTest {
    ChooseScene openFirstPack() {
        tap("btn_play.png");
        tap(180, 176);
        return (ChooseScene) layer();
    }

    static void assertPage(ChooseScene levels, int page) {
        idle(0.3);
        assertEquals(page, levels.m_iCurrentPocition);
        assertEquals(-360 * page, levels.btns.getPosition().x, 0.01);
        assertEquals(page == 0 ? 167 : 193, onScreen(levels.m_sClickedSprite)[0], 1);
        assertEquals(page > 0, levels.left_btn.getVisible());
        assertEquals(page == 0, levels.right_btn.getVisible());
    }

    @Test
    public void pagesByButtonsAndSwipes() {
        ChooseScene levels = openFirstPack();
        assertTrue(item("btn_levels_0.png") != null);
        assertPage(levels, 0);
        tap("btn_right.png");
        assertPage(levels, 1);
        tap(64, 162);
        assertEquals(30, ((GameScene) layer()).m_iLevelNum);
        tap("btn_back.png");
        assertTrue(layer() == levels);

        drag(100, 300, 200, 300);
        assertPage(levels, 0);
        drag(200, 300, 100, 300);
        assertPage(levels, 1);
        tap("btn_left.png");
        assertPage(levels, 0);
    }

    @Test
    public void swipeRules() {
        ChooseScene levels = openFirstPack();
        drag(200, 338, 185, 338);
        assertPage(levels, 0);
        // The header band passes touches on without swiping.
        drag(200, 60, 100, 60);
        assertPage(levels, 0);
        // One slide a gesture, and a swipe that starts on a level opens nothing.
        drag(122, 162, 92, 162, 152, 162);
        assertPage(levels, 1);
        assertTrue(layer() == levels);
        // A swipe that lifts in the header band still ends its gesture.
        drag(100, 300, 100, 200, 100, 40);
        drag(100, 300, 200, 300);
        assertPage(levels, 0);
    }
}
