/*
 * Shows a modal yes/no dialog: a dimmed full-screen layer, a panel, a title, the messages joined
 * into one label, and two buttons whose callbacks run on target by method name. The dialog
 * attaches itself to target, so callers only construct it, and a callback closes it by removing
 * the button's grandparent. A static map keyed by title stops a second dialog with the same title
 * while one is showing, and onExit frees that title again.
 */
package com.valrorel.connect;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class Dialog extends CCLayer {
CCMenu menu;
CCMenuItemImage confirm_btn, cancel_btn;
int m_iSecNum, m_iLevelNum, m_iLen, m_iStarCnt, m_iMoves;
String key;
/**
 * Shared by every Dialog; an entry exists while a dialog with that title is open.
 */
public static Map<String, Boolean> opened = new HashMap<String, Boolean>();


public Dialog(String title, String msg, String confirm_action, String cancel_action, CCNode target) {
    this(title, new String[]{msg}, confirm_action, cancel_action, target);
}

public Dialog(String title, String[] msgs, String confirm_action, String cancel_action, final CCNode target) {

    key = title;
    if (opened.containsKey(key)) {
        // A duplicate title returns before anything is built, so this object is never added to
        // target.
        return;
    }
    opened.put(title, true);

    float x_center = Global.G_SWIDTH / 2;
    float y_center = Global.G_SHEIGHT / 2;

    // Alpha 150 dims whatever lies beneath.
    CCColorLayer layer = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 150), Global.G_SWIDTH, Global.G_SHEIGHT);
    layer.setPosition(0, 0);
    this.addChild(layer);
    Global.newSprite("dialog", x_center, y_center, this, 1, Global.RATIO_X);

    Global.newLabel(title, "fonts/GarageGothic-Regular.ttf", 120, ccColor3B.ccc3(255, 255, 220), x_center, y_center + 120f * Global.G_SCALEX, this, 3, Global.RATIO_X, 640f * Global.G_SCALEX, 120f * Global.G_SCALEX, CCLabel.TextAlignment.CENTER);
    String _msg = "";
    // Messages are joined with single spaces, leaving a trailing space.
    for (int i = 0; i < msgs.length; i++)
        _msg += msgs[i] + " ";

    Global.newLabel(_msg, "fonts/GarageGothic-Regular.ttf", 50, ccColor3B.ccc3(255, 255, 220), x_center, y_center - 5f * Global.G_SCALEX, this, 3, Global.RATIO_X, Global.G_SWIDTH, 350f * Global.G_SCALEX, CCLabel.TextAlignment.CENTER);

    // The width minus an 80-unit margin is split in thirds: with width 720 and scale 1, yes sits
    // near 253 and no near 467.
    float one_third = (Global.G_SWIDTH - 80f * Global.G_SCALEX) / 3;

    confirm_btn = Global.newButton("yes", one_third + 40f * Global.G_SCALEX, y_center - 100f * Global.G_SCALEX, target, confirm_action, false, Global.RATIO_X);
    cancel_btn = Global.newButton("no", 2 * one_third + 40f * Global.G_SCALEX, y_center - 100f * Global.G_SCALEX, target, cancel_action, false, Global.RATIO_X);

    // Root Menu
    menu = CCMenu.menu(cancel_btn, confirm_btn);
    menu.setPosition(0, 0);
    this.addChild(menu, 3);

    this.setPosition(0, 0);

    // z-order 16 places the dialog above the target's other children.
    target.addChild(this, 16);
}

@Override
public void onExit() {
    // Frees the title so a dialog with it can open again.
    opened.remove(key);
    super.onExit();
}


}
