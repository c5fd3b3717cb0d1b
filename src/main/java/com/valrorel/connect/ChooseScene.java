/*
 * Builds the level-select layer for one section: a colored top bar with star and level totals, a
 * grid of level buttons five per row and six rows per page, pages placed one screen width apart,
 * and a row of page dots. The constructor builds everything through createBackground and then
 * stores itself in Global.g_lChooseLayer. Tapping a button pushes a GameScene; the arrow buttons
 * call slide, which moves the whole button menu by whole screen widths and moves the highlight
 * circle to the matching dot. onReset updates the coin and lives labels and then calls onRefresh,
 * which swaps each button's images to match its current star count.
 */
package com.valrorel.connect;

import android.view.MotionEvent;

import com.game.util.Utils;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemFont;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class ChooseScene extends CCColorLayer {
// Vars
CCLabel m_lbStars, m_lbLevels, m_lbLives, m_lbTime;
/**
 * m_iCurrentLevel is added to a button tag to get the level to start; m_iCurrentPocition is the
 * visible page, kept between 0 and page_count - 1 by slide.
 */
int m_iLevelCnt, m_iCurrentLevel = 0, m_iSectionNum, m_iCurrentPocition = 0;
CCSprite m_sClickedSprite;
/**
 * btns holds only level buttons and their number labels so they slide together; menu holds the
 * fixed controls and the page dots.
 */
CCMenu btns, menu;
CCMenuItemImage left_btn, right_btn, coin_btn;
CCLabel coins;
// number of level pages (30 levels each)
int page_count = 0;

public ChooseScene(int section) {
    super(new ccColor4B(237, 252, 241, 255));
    m_iSectionNum = section;
    createBackground();
    Global.g_lChooseLayer = this;

    this.setIsTouchEnabled(true);
}

public void createBackground() {
    //----------------------------------- Level Pocket section range bar -----------------------------------
    Global.g_iTotalLevelForSection = Global.sections.get(m_iSectionNum).levels.size();
    m_iLevelCnt = Global.sections.get(m_iSectionNum).levels.size();

    CCSprite bar = Global.newSprite("bar", Global.G_SWIDTH / 2, Global.getY(28f), this, 0, Global.RATIO_Y);
    bar.setPosition(Global.G_SWIDTH / 2, Global.getY(bar.getContentSize().height / 2));
    String color_str = Global.sections.get(m_iSectionNum).color;
    // Reads hex pairs at offsets 2, 4 and 6 and skips the first two characters, so "FF1E90C8"
    // gives red 30, green 144, blue 200; a string shorter than eight characters makes substring
    // throw.
    ccColor3B color = ccColor3B.ccc3(cvtHexToInt(color_str.substring(2,4)), cvtHexToInt(color_str.substring(4,6)), cvtHexToInt(color_str.substring(6,8)));
    bar.setColor(color);

    CCMenuItemImage item;
    item = Global.newButton("back", Global.getX(60.5f), Global.getY(70f), this, "onClickPop", false, Global.RATIO_Y);
    Global.newLabel("PACKS", "fonts/GarageGothic-Regular.ttf", 32, ccColor3B.ccWHITE, Global.getX(60.5f), Global.getY(30f), this, 1, Global.RATIO_Y);

    // checkLives returns seconds, shown as m:ss, so 125 becomes "2:05".
    int time = Global.checkLives();
    CCSprite heart = Global.newSprite("heart", Global.G_SWIDTH / 2, Global.getY(38.5f), this, 0, Global.RATIO_Y);

    // Any count of 1 or less gets the singular "LIFE".
    m_lbLives = Global.newLabel(String.valueOf(Global.g_iLives) + (Global.g_iLives > 1 ? " LIVES" : " LIFE"), "fonts/GarageGothic-Regular.ttf", 28, ccColor3B.ccWHITE, Global.G_SWIDTH / 2, Global.getY(75f), this, 1, Global.RATIO_Y);
    m_lbTime = Global.newLabel(String.format("%01d:%02d", time / 60, time % 60), "fonts/GarageGothic-Regular.ttf", 28, ccColor3B.ccWHITE, Global.G_SWIDTH / 2, Global.getY(75f), this, 1, Global.RATIO_Y);
    // The lives, timer, coin and heart items start hidden; decreseTime later switches between the
    // lives and timer labels.
    m_lbTime.setVisible(false);

    coin_btn = Utils.setCoinsButton(this);
    coins = Utils.setCoinsLabel(this);
    coin_btn.setVisible(false);
    coins.setVisible(false);

    m_lbLives.setVisible(false);
    heart.setVisible(false);

    // The maximum is three stars per level across Global.numOfLevels, not only this section.
    m_lbStars = Global.newLabel(String.valueOf(Global.numOfStars) + " / " + (Global.numOfLevels * 3), "fonts/GarageGothic-Regular.ttf", 48, ccColor3B.ccWHITE, Global.G_SWIDTH / 2, Global.getY(70f), this, 1, Global.RATIO_Y, Global.G_SWIDTH / 4, 50, CCLabel.TextAlignment.CENTER);
    Global.newLabel("STARS", "fonts/GarageGothic-Regular.ttf", 32, ccColor3B.ccWHITE, Global.G_SWIDTH / 2, Global.getY(30f), this, 1, Global.RATIO_Y);

    m_lbLevels = Global.newLabel(String.valueOf(Global.numOfLevelsComplete) + " / " + (Global.numOfLevels), "fonts/GarageGothic-Regular.ttf", 48, ccColor3B.ccWHITE, Global.getX(610f), Global.getY(70f), this, 1, Global.RATIO_Y, Global.G_SWIDTH / 4, 50, CCLabel.TextAlignment.CENTER);
    Global.newLabel("LEVELS", "fonts/GarageGothic-Regular.ttf", 32, ccColor3B.ccWHITE, Global.getX(610f), Global.getY(30f), this, 1, Global.RATIO_Y);

    //----------------------------------- Level Pocket range bar -----------------------------------

    // Level Number Buttons
    page_count = (int) Math.ceil(m_iLevelCnt / 30f);

    // page_count is the level count over 30 rounded up, so 45 levels give 2 pages and 30 give 1.
    left_btn = Global.newButton("left", Global.getX(40f), Global.getY(515f), this, "slideLeft", false, Global.RATIO_X);
    // Hidden because the view starts on page 0.
    left_btn.setVisible(false);
    right_btn = Global.newButton("right", Global.getX(660f), Global.getY(515f), this, "slideRight", false, Global.RATIO_X);

    // With a single page there is nowhere to slide right.
    if (page_count < 2) {
        right_btn.setVisible(false);
    }
    // The page dots are added to this menu later, one per page.
    menu = CCMenu.menu(item, coin_btn, left_btn, right_btn);
    menu.setPosition(0, 0);
    this.addChild(menu, 0);

    btns = CCMenu.menu();
    btns.setPosition(0, 0);
    this.addChild(btns, 7);

    // Level pagination control
    m_sClickedSprite = Global.newSprite("circle", 0, 0, this, 3, Global.RATIO_X);
    m_sClickedSprite.setColor(ccColor3B.ccc3(94, 172, 222));
    // The smaller axis scale keeps the circle round on screens with uneven scale.
    m_sClickedSprite.setScale(Math.min(Global.G_SCALEX, Global.G_SCALEY));

    
    CCMenuItemImage container = null;
    int i, j, k;
    float content_height = 110f * Global.G_SCALEY;
    float offset_x = Global.getX(125f);
    float offset_y = Global.getY(253f);
    float x = offset_x;
    float y = offset_y;
    for (i = 0; i < page_count; i++) {
        for (j = 0; j < 6; j++) {
            // Each row restarts at the left edge of page i, offset by i screen widths.
            x = i * Global.G_SWIDTH + Global.getX(125f);

            for (k = 0; k < 5; k++) {
                // For example page 1, row 2, column 3 gives 30 + 10 + 3 = 43, labelled "44".
                int index = i * 30 + j * 5 + k;
                // The break leaves only the column loop; later rows of the last page also break on
                // their first column.
                if (index >= m_iLevelCnt)
                    break;
                // m_iCurrentLevel is still 0 here, so this reads level index directly.
                int stars = Global.sections.get(m_iSectionNum).levels.get(m_iCurrentLevel+index).stars;
                // buttons
                container = CCMenuItemImage.item("btn_levels_" + stars + ".png", "btn_levels_" + stars + "_pressed.png", this, "onClickLevel");
                Global.setScale(container, Global.RATIO_X);
                container.setPosition(x, y);
                // The tag is the level index, read back by onClickLevel and by getChildByTag in
                // onRefresh.
                container.setTag(index);
                btns.addChild(container);

                // level number label
                CCMenuItemFont.setFontName("fonts/GarageGothic-Regular.ttf");
                // Level numbers from 100 upward use a smaller font to fit the button.
                CCMenuItemFont.setFontSize(index < 99 ? 50 : 40);
                CCMenuItemFont label = CCMenuItemFont.item(String.format("%d", index + 1), this, null);
                // Buttons with stars get the number raised 10 scaled units.
                label.setPosition(x, y + (stars == 0 ? 0 : 10) * Global.G_SCALEY);
                label.setColor(ccColor3B.ccWHITE);
                Global.setScale(label, Global.RATIO_X);
                btns.addChild(label, 5);
                // next position
                x +=  112.5 * Global.G_SCALEX;

            }
            // Rows step downward by content_height.
            y -= content_height;
        }
        // Each page starts its rows at the same top y.
        y = offset_y;

        // Dots are 50 scaled units apart and centered: with width 720, scale 1 and 3 pages, the
        // first sits at (720 - 100) / 2 = 310, then 360 and 410.
        container = Global.newButton("circle", (Global.G_SWIDTH - (page_count - 1) * 50f * Global.G_SCALEX) / 2 + i * 50f * Global.G_SCALEX, Global.getY(940f), this, null, true, Global.RATIO_X);
        container.setColor(ccColor3B.ccc3(94, 172, 222));

        container.setScale(Math.min(Global.G_SCALEX, Global.G_SCALEY));
        // The 10000 offset keeps dot tags apart from level tags, and onClickCircle subtracts it to
        // get the page.
        container.setTag(i + 10000);
        // The highlight starts on the first page's dot.
        if (i == 0)
            m_sClickedSprite.setPosition(container.getPosition());
        menu.addChild(container);
    }
}

public void onClickPop(Object sender) {
    Global.FX_BTN();
    // The section layer refreshes before the pop and resets after it.
    Global.g_lSectionLayer.onRefresh();
    CCDirector.sharedDirector().popScene();
    Global.g_lSectionLayer.onReset();
}

public void onClickMusic(Object sender) {
    Global.FX_BTN();
    // Only the sound effects volume follows the mute flag.
    Global.g_bMusicMute = !Global.g_bMusicMute;

    if (Global.g_bMusicMute) {
        Global.g_sSoundEngin.setEffectsVolume(0);
    } else {
        Global.g_sSoundEngin.setEffectsVolume(1);
    }
}

public void onClickLevel(Object sender) {
    Global.FX_BTN();
    CCMenuItemImage item = (CCMenuItemImage) sender;

    // push Game Scene
    CCScene game = CCScene.node();

    // The level started is m_iCurrentLevel plus the button tag.
    game.addChild(new GameScene(m_iSectionNum, m_iCurrentLevel + item.getTag()));
    CCDirector.sharedDirector().pushScene(game);
}


public void purchaseLives(Object sender) {
    // The sender's parent is the dialog's menu and its grandparent the Dialog, so removing it
    // closes the dialog.
    CCLayer lyr = (CCLayer)((CCMenuItemImage) sender).getParent().getParent();
    lyr.removeSelf();

    // Lives cost 50 coins; with fewer, a second dialog offers the purchase screen.
    if (Global.g_iCoin >= 50)
        Global.puchaseLives();
    else {
        new Dialog("PURCHASE COINS", new String[]{"Would you like to buy more coins?"}, "purchaseScene", "closeDialog", this);
    }

}

public void purchaseScene(Object sender) {
    // lastScene and purchase_item are set before PurchaseScene is built.
    Global.lastScene = "LEVELS";
    CCLayer lyr = (CCLayer)((CCMenuItemImage) sender).getParent().getParent();
    lyr.removeSelf();

    CCScene scene = CCScene.node();
    Global.purchase_item = "level";
    scene.addChild(new PurchaseScene());
    CCDirector.sharedDirector().pushScene(scene);
}

public void closeDialog(Object sender) {
    CCLayer lyr = (CCLayer)((CCMenuItemImage) sender).getParent().getParent();
    lyr.removeSelf();
}

public void onClickCircle(Object sender) {
    Global.FX_BTN();
    CCMenuItemImage item = (CCMenuItemImage) sender;
    m_sClickedSprite.setPosition(item.getPosition());
    // For tag 10002 the page is 2, so m_iCurrentLevel becomes 60.
    m_iCurrentLevel = (item.getTag() - 10000) * 30;
    onReset();
}

public void slideLeft(Object sender) {
    Global.FX_BTN();
    // Sliding left shows the previous page, so it sends "swipe_right".
    slide("swipe_right");
}

public void slideRight(Object sender) {
    Global.FX_BTN();
    slide("swipe_left");
}

public void slide(String direction) {
    // direction is compared by reference, so it must be one of the literal constants passed by
    // slideLeft and slideRight.
    if (direction == "swipe_left" && m_iCurrentPocition < page_count - 1) {
        m_iCurrentPocition++;
        left_btn.setVisible(true);
        if (m_iCurrentPocition == page_count - 1)
            right_btn.setVisible(false);
    }
    else if (direction == "swipe_right" && m_iCurrentPocition > 0) {
        m_iCurrentPocition--;
        right_btn.setVisible(true);
        if (m_iCurrentPocition == 0)
            left_btn.setVisible(false);
    }

    // The menu moves to minus page times screen width, so page 2 at width 720 goes to -1440; it
    // runs even when the page did not change.
    CCMoveTo action = CCMoveTo.action(0.2f, CGPoint.ccp(Global.G_SWIDTH * -m_iCurrentPocition, 0));
    btns.runAction(action);

    // Same formula as the dot placement, so the circle lands on the current page's dot.
    float x = (Global.G_SWIDTH - (page_count - 1) * 50f * Global.G_SCALEX) / 2 + m_iCurrentPocition * 50f * Global.G_SCALEX;
    CCMoveTo action2 = CCMoveTo.action(0.2f, CGPoint.ccp(x, Global.getY(940f)));
    m_sClickedSprite.runAction(action2);
}

public void onReset() {
    Utils.updateCoins(coins, coin_btn);

    int time = Global.checkLives();
    m_lbLives.setString(String.valueOf(Global.g_iLives) + (Global.g_iLives > 1 ? " LIVES" : " LIFE"));
    // Five lives counts as full, so the timer shows "Full".
    if (Global.g_iLives == 5)
        m_lbTime.setString("Full");
    else
        m_lbTime.setString(String.format("%01d:%02d", time / 60, time % 60));
    onRefresh();
}

public void onRefresh() {
    m_lbStars.setString(String.valueOf(Global.numOfStars) + " / " + (Global.numOfLevels * 3));
    m_lbLevels.setString(String.valueOf(Global.numOfLevelsComplete) + " / " + (Global.numOfLevels));

    for (int i = 0; i < page_count; i++) {
        for (int j = 0; j < 6; j++) {
            for (int k = 0; k < 5; k++) {
                int index = i * 30 + j * 5 + k;
                if (index >= m_iLevelCnt)
                    break;
                int stars = Global.sections.get(m_iSectionNum).levels.get(index).stars;
                // buttons
                CCMenuItemImage item = (CCMenuItemImage) btns.getChildByTag(index);
                // Both states get the unpressed image for the current star count.
                item.setNormalImage(CCSprite.sprite("btn_levels_" + stars + ".png"));
                item.setSelectedImage(CCSprite.sprite("btn_levels_" + stars + ".png"));
            }
        }
    }
}

public void decreseTime(float dt) {
    Utils.updateCoins(coins, coin_btn);
    if (Global.g_iLives != 5) {
        int time = Global.checkLives();
        // Integer division of time by 10 makes the labels swap every ten seconds: 125 gives 12,
        // showing lives, and 135 gives 13, showing the timer.
        if (Math.floor(time / 10) % 2 == 1){
            m_lbLives.setVisible(false);
            m_lbTime.setVisible(true);
        }
        else {
            m_lbLives.setVisible(true);
            m_lbTime.setVisible(false);
        }

        m_lbLives.setString(String.valueOf(Global.g_iLives) + (Global.g_iLives > 1 ? " LIVES" : " LIFE"));
        if (Global.g_iLives == 5) {
            m_lbTime.setString("Full");
            m_lbLives.setVisible(true);
            m_lbTime.setVisible(false);
        }
        else
            m_lbTime.setString(String.format("%01d:%02d", time / 60, time % 60));
        // onReset rewrites both labels and rebuilds every button image on each call.
        onReset();
    }
}

/**
 * Opens the purchase screen directly, with no dialog to close.
 */
public void loadPurchaseScene(Object sender) {
    Global.lastScene = "LEVELS";
    CCScene scene = CCScene.node();
    Global.purchase_item = "level";
    scene.addChild(new PurchaseScene());
    CCDirector.sharedDirector().pushScene(scene);
}

public int cvtHexToInt(String hex) {
    // Integer.valueOf throws NumberFormatException for a string that is not hex.
    return Integer.valueOf(hex, 16);
}

/**
 * These touch handlers only pass events to the base class.
 */
@Override
public boolean ccTouchesBegan(MotionEvent event) {
    return super.ccTouchesBegan(event);
}

@Override
public boolean ccTouchesEnded(MotionEvent event) {
    return super.ccTouchesEnded(event);
}

@Override
public boolean ccTouchesMoved(MotionEvent event) {
    return super.ccTouchesMoved(event);
}
}
