/*
 * Shows the instructions screen: a banner with a back button, a lives display with a countdown, a
 * coin button and the instruction image. Once a second, decreseTime calls Global.checkLives, which
 * may credit and save lives. While lives are not full, the label switches between the lives count
 * and the time to the next life every 10 seconds. The back button pops this scene;
 * loadPurchaseScene pushes a purchase scene on top of it.
 */
package com.valrorel.connect;

import com.game.util.Utils;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class InstructionsScene extends CCColorLayer {
	
	CCLabel coins, m_lbLives;
	CCLabel m_lbTime;
	CCMenuItemImage coin_btn;
	
	public InstructionsScene()
	{
		// Opaque light background given as RGBA.
		super(new ccColor4B(237, 252, 241, 255));
			initVariable();
			createBackground();
	}
	public void initVariable() {
			
	}

	public void createBackground() {
		final CCSprite banner =Global.newSprite("bar", Global.G_SWIDTH/2, Global.getY(28), this, 0,Global.RATIO_Y);
		// Moves the banner so its top edge meets the top of the screen, using the unscaled content
		// height in design units.
		banner.setPosition(Global.G_SWIDTH/2, Global.getY(banner.getContentSize().height/2));
		banner.setColor(ccColor3B.ccc3(222, 94, 124));
		
		final CCMenuItemImage backItem = Global.newButton("back", Global.getX(60.5f), Global.getY(38.5f), this, "onClickPop", false, Global.RATIO_Y);
		Global.newLabel("HOME", "fonts/GarageGothic-Regular.ttf", 28, ccColor3B.ccWHITE, Global.getX(60.5f), Global.getY(75), this, 1, Global.RATIO_Y);
		
		// checkLives credits any lives earned while away before the label text below is built, and
		// returns the seconds until the next life.
		final int time = Global.checkLives();
		
		Global.newSprite("heart", Global.G_SWIDTH/2, Global.getY(38.5f), this, 0, Global.RATIO_Y);
		m_lbLives =  Global.newLabel(Global.g_iLives+(Global.g_iLives>1?" LIVES":" LIFE"), "fonts/GarageGothic-Regular.ttf", 28, ccColor3B.ccWHITE, Global.G_SWIDTH/2, Global.getY(75), this, 1, Global.RATIO_Y);
		// Sits at the same spot as the lives label, and only one of the two is visible at a time;
		// for example, 1400 seconds shows as 23:20.
		m_lbTime = Global.newLabel(String.format("%01d:%02d", time/60, time%60), "fonts/GarageGothic-Regular.ttf", 28, ccColor3B.ccWHITE, Global.G_SWIDTH/2, Global.getY(75), this, 1, Global.RATIO_Y);
		m_lbTime.setVisible(false);
		
		coin_btn = Utils.setCoinsButton(this);
		coins = Utils.setCoinsLabel(this);
		
		final CCSprite instructions = Global.newSprite("instruction", Global.G_SWIDTH/2, Global.G_SHEIGHT/2-50*Global.G_SCALEY, this, 0, Global.RATIO_X);
		// Replaces the width-based scale from newSprite with 1.4 times that factor.
		instructions.setScale(Global.G_SCALEX*1.4f);
		instructions.setColor(ccColor3B.ccBLACK);
		
		final CCMenu menu = CCMenu.menu(backItem, coin_btn);
		menu.setPosition(0, 0);
		addChild(menu, 0);
		
		// Calls decreseTime every second by name, so renaming the method breaks the schedule.
		schedule("decreseTime",1.0f);
		
	}
	
	public void loadPurchaseScene(Object sender) {
		Global.lastScene = "INSTRUCTIONS";
		final CCScene scene = CCScene.node();
		Global.purchase_item = "level";
		scene.addChild(new PurchaseScene());
		CCDirector.sharedDirector().pushScene(scene);
	}
	public void onClickPop(Object sender) {
		Global.FX_BTN();
		CCDirector.sharedDirector().popScene();
	}
	
	public void decreseTime(float dt){
		
		// When lives are full, the labels keep whatever state they were last given.
		if (Global.g_iLives != 5) {
			int time  = Global.checkLives();
			// Integer division picks the ten-second band: 1415 s gives 141, which is odd, so the
			// timer shows; 1405 s gives 140, so the lives count shows.
			if (Math.floor(time / 10) % 2 == 1) {
				m_lbLives.setVisible(false);
				m_lbTime.setVisible(true);
			} else {
				m_lbLives.setVisible(true);
				m_lbTime.setVisible(false);
			}
			
			m_lbLives.setString(Global.g_iLives + (Global.g_iLives > 1 ? " LIVES" : " LIFE"));
			// Covers the tick in which checkLives fills the last life: the count is shown and the
			// timer is hidden.
			if (Global.g_iLives == 5){
				m_lbTime.setString("Full");
				m_lbLives.setVisible(true);
				m_lbTime.setVisible(false);
			}
			else
				m_lbTime.setString(String.format("%01d:%02d", time/60, time%60));
		}
	}
	
}
