package com.valrorel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void mainMenuShows() {
        assertTrue(layer() instanceof MainScene);
        item("btn_play.png");
        item("btn_help.png");
        item("btn_facebook_off.png");
        item("btn_sound_ico_on.png");
        assertEquals(6, Global.sections.size());
    }
}
