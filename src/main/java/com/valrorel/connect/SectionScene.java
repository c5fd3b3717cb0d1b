/*
 * Builds a scrolling section-select screen with a header (stars, levels, and hidden lives, timer
 * and coin widgets) and one tinted button per entry in Global.sections. Each row is dimmed by a
 * black overlay and "LOCKED" text until it counts as unlocked. Five rows show at a time:
 * onClickDown and onClickUp, also reached through slide, shift every row by one row pitch and set
 * visibility from m_iButtonOffset. Lock state comes from Global.UNLOCK_LEVEL and
 * Global.numOfLevelsComplete. unlockLevel spends 100 coins, saves coins and unlock index to
 * SharedPreferences, then onRefresh clears the new section's overlay. A section tap pushes
 * ChooseScene only for indices at or below Global.UNLOCK_LEVEL.
 */
package com.valrorel.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.util.Utils;

import java.util.Locale;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class SectionScene extends CCColorLayer {
	
    CCMenu menu; // Up, Down, Back, coins and unlock buttons.
    /**
     * Row pitch in design units, set to 130 in createBackground; scrolling moves rows by this
     * value times Global.G_SCALEY.
     */
    int height_and_padding;
    CCMenuItemImage m_mUp, m_mDown , coin_btn;
    
	CCColorLayer[] m_lColorLayer = new CCColorLayer[100];
	/**
	 * Indexed by section position. Each button's tag is set to its index so onClickSection can map
	 * a tap back to its section.
	 */
	CCMenuItemImage[] m_mSection = new CCMenuItemImage[100];
	CCLabel[] m_lbTitle = new CCLabel[100];
	CCLabel[] m_lbSubTitle = new CCLabel[100];
	CCLabel m_lbStars, m_lbLevels, m_lbLives,m_lbTime,coins ;
	CCLabel[] m_lbTitleSh = new CCLabel[100];
	CCLabel[] m_lbSubTitleSh = new CCLabel[100];
	CCLayer unlock;
	
	/**
	 * Index of the topmost visible row. The scroll methods keep it between 0 and sections.size() -
	 * 5, and a row i is shown when offset <= i < offset + 5.
	 */
	int m_iButtonOffset = 0;
	
    // Unlock Stuff
    CCSprite[] m_sUnlockSprite = new CCSprite[30];
    /**
     * These lock arrays have 30 slots, so createBackground can only fill rows for up to 30 entries
     * in Global.sections.
     */
    CCSprite[] m_lColorForUnlock = new CCSprite[30];
    CCLabel[] m_lbUnlock = new CCLabel[30];
    CCLabel[] m_lbUnlockDetail = new CCLabel[30];
    CCMenuItemImage[] m_mUnlock = new CCMenuItemImage[30];
    /**
     * Snapshot of the unlock index taken when the layer is built; onRefresh compares
     * Global.UNLOCK_LEVEL against it to detect a newly unlocked section and then updates it.
     */
    int m_iUnlockLevel = Global.UNLOCK_LEVEL;
	
	public SectionScene() {
		super(new ccColor4B(237, 252, 241, 255));
		
		// All nodes are created here, so the arrays and labels that the other methods use exist as
		// soon as construction finishes.
		createBackground();
	}
	
	public void createBackground()
	{
		// Set page title
		CCSprite bar = Global.newSprite("bar", Global.G_SWIDTH / 2f, Global.getY(28f), this, 0, Global.RATIO_Y);
		// The bar is re-placed using its own content height, so its vertical position follows the
		// image size rather than the fixed 28 used at creation.
		bar.setPosition(Global.G_SWIDTH / 2f, Global.getY(bar.getContentSize().height/2f));
		bar.setColor(ccColor3B.ccc3(222, 94, 124));
		
		// Back Button
		CCMenuItemImage backItem = Global.newButton("back", Global.getX(60.5f),  Global.getY(70f), this, "onClickPop", false, Global.RATIO_Y);
		Global.newLabel("HOME", "fonts/GarageGothic-Regular.ttf", 32, ccColor3B.ccWHITE, Global.getX(60.5f), Global.getY(30f), this, 1, Global.RATIO_Y);
		
		
		// check lives
		int time = Global.checkLives();
		
		// Lives and timer labels
		CCSprite heart = Global.newSprite("heart", Global.G_SWIDTH / 2f, Global.getY(38.5f), this,0, Global.RATIO_Y);
		m_lbLives = Global.newLabel(Global.g_iLives + ((Global.g_iLives>1) ? " LIVES" : " LIFE"), "fonts/GarageGothic-Regular.ttf", 28,ccColor3B.ccWHITE, Global.G_SWIDTH / 2f, Global.getY(75f), this, 1, Global.RATIO_Y);
		m_lbTime = Global.newLabel(String.format("%01d:%02d", time/60,(time%60)), "fonts/GarageGothic-Regular.ttf", 28,ccColor3B.ccWHITE, Global.G_SWIDTH / 2f, Global.getY(75f), this, 1, Global.RATIO_Y);
		m_lbTime.setVisible(false);
		
        coin_btn=Utils.setCoinsButton(this);
        coins=Utils.setCoinsLabel(this);
        // Coins, lives and timer start hidden; decreseTime later decides whether the lives label
        // or the timer shows.
        coin_btn.setVisible(false);
        coins.setVisible(false);
		m_lbLives.setVisible(false);
		// Show stars
		m_lbStars = Global.newLabel(Global.numOfStars + " / " + (Global.numOfLevels*3), "fonts/GarageGothic-Regular.ttf", 48,ccColor3B.ccWHITE, Global.G_SWIDTH / 2f, Global.getY(70f), this, 1, Global.RATIO_Y, Global.G_SWIDTH / 4.0f, 50.0f, CCLabel.TextAlignment.CENTER);
		Global.newLabel("STARS", "fonts/GarageGothic-Regular.ttf", 32, ccColor3B.ccWHITE, Global.G_SWIDTH / 2f, Global.getY(30f), this, 1, Global.RATIO_Y);
		
		m_lbLevels = Global.newLabel(Global.numOfLevelsComplete + " / " + Global.numOfLevels, "fonts/GarageGothic-Regular.ttf", 48,ccColor3B.ccWHITE, Global.getX(610f), Global.getY(70f), this, 1, Global.RATIO_Y, Global.G_SWIDTH / 4.0f, 50.0f, CCLabel.TextAlignment.CENTER);
		Global.newLabel("LEVELS", "fonts/GarageGothic-Regular.ttf", 32, ccColor3B.ccWHITE, Global.getX(610f), Global.getY(30f), this, 1, Global.RATIO_Y);
		
		heart.setVisible(false);
		
		// Up and Down
		m_mUp = Global.newButton("up", Global.G_SWIDTH / 2f, Global.getY(170f), this, "onClickUp", false, Global.RATIO_Y);
		m_mUp.setVisible(false);
		m_mDown = Global.newButton("down", Global.G_SWIDTH / 2f, Global.getY(920f), this, "onClickDown", false, Global.RATIO_Y);
		
		// The arrows, back button and coin button share one menu at z 3, drawn above the section
		// menu at z 2.
		menu = CCMenu.menu(m_mUp, m_mDown, backItem,coin_btn);
		menu.setPosition(0f, 0f);
		addChild(menu, 3);
		
		CCMenu sectionMenu = CCMenu.menu();
		sectionMenu.setPosition(0f, 0f);
		addChild(sectionMenu, 2);
		height_and_padding = 130;
		// Create menu
		int start_pos = 275;
		// Counts rows that pass the unlock test below; used afterwards to raise
		// Global.UNLOCK_LEVEL.
		int unlock_level = 0;
		for(int i = 0; i < Global.sections.size(); i++)
		{
			// Add Button
			m_mSection[i] = Global.newButton("sections", Global.G_SWIDTH / 2f, Global.getY(height_and_padding*i + start_pos), this, "onClickSection", false, Global.RATIO_Y);
			
			// Set color
			String color = Global.sections.get(i).color;
			// Characters 2–3, 4–5 and 6–7 are read as red, green and blue hex pairs, e.g. "FF8000"
			// there gives (255, 128, 0). The string needs at least 8 characters or substring
			// throws.
			ccColor3B rgb = ccColor3B.ccc3(cvtHexToInt(color.substring(2,4)), cvtHexToInt(color.substring(4,6)),  cvtHexToInt(color.substring(6,8)));
			m_mSection[i].setColor(rgb);
			m_mSection[i].setTag(i);
			
			sectionMenu.addChild(m_mSection[i], 1);
			
			// Add Text
			m_lbTitle[i] = Global.newLabel(Global.sections.get(i).title.toUpperCase(Locale.US), "fonts/GarageGothic-Regular.ttf", 75, ccColor3B.ccWHITE, Global.G_SWIDTH / 2f, Global.getY(height_and_padding*i + 260), this, 2, Global.RATIO_Y, 500.0f, 75.0f, CCLabel.TextAlignment.CENTER);
			m_lbSubTitle[i] = Global.newLabel(Global.sections.get(i).subtitle, "fonts/GarageGothic-Regular.ttf", 30, ccColor3B.ccWHITE, Global.G_SWIDTH / 2f, Global.getY(height_and_padding*i + 305), this, 2, Global.RATIO_Y, 500.0f, 30.0f, CCLabel.TextAlignment.CENTER);
			
            // Add Lock sprite
            m_sUnlockSprite[i] = Global.newSprite("lock",0f, 0f, this, 3, Global.RATIO_Y);
            // Places the lock near the left edge of the row: button center x minus half the button
            // width plus 30, passed through Global.getX.
            m_sUnlockSprite[i].setPosition(m_mSection[i].getPosition().x - Global.getX((m_mSection[i].getContentSize().width/2f-30f)),  
                    Global.getY(height_and_padding*i + 275));
            
            // Color the lock
            m_lColorForUnlock[i] = Global.newSprite("sections", Global.G_SWIDTH / 2f, Global.getY(height_and_padding*i + start_pos), this, 2, Global.RATIO_Y);
            m_lColorForUnlock[i].setColor(ccColor3B.ccBLACK);
            m_lColorForUnlock[i].setOpacity(150);
            
            // Add Text          
            m_lbUnlock[i] = Global.newLabel("LOCKED", "fonts/GarageGothic-Regular.ttf", 70, ccColor3B.ccWHITE, Global.G_SWIDTH / 2f, Global.getY(height_and_padding*i + 260), this, 3, Global.RATIO_Y);
            // Shows how many more completions are needed, e.g. unlock 10 with 4 completed gives
            // "Complete 6 more levels to unlock".
            m_lbUnlockDetail[i] = Global.newLabel("Complete " + (Global.sections.get(i).unlock - Global.numOfLevelsComplete) + " more levels to unlock", "fonts/GarageGothic-Regular.ttf", 30, ccColor3B.ccWHITE, Global.G_SWIDTH / 2f, Global.getY(height_and_padding*i + 305), this, 3, Global.RATIO_Y, 500.0f, 30.0f, CCLabel.TextAlignment.CENTER);
            
            // Add Button
            m_mUnlock[i] = Global.newButton("unlock", Global.getX(550f), Global.getY(height_and_padding*i + 275), this, "onClickUnlock", false, Global.RATIO_X);
            // Every unlock button starts hidden and disabled. Rows other than UNLOCK_LEVEL + 1
            // also get opacity 0, so only the next-to-unlock button keeps full opacity. These
            // buttons join the main menu at z 10.
            m_mUnlock[i].setIsEnabled(false);
            m_mUnlock[i].setVisible(false);
            if (Global.UNLOCK_LEVEL+1!=i) {
            	m_mUnlock[i].setIsEnabled(false);
            	m_mUnlock[i].setOpacity(0);
            	m_mUnlock[i].setVisible(false);
            } 
            menu.addChild(m_mUnlock[i],10);
			
			// Check the show layers
             if (i >= 5) {
                m_mSection[i].setVisible(false);
                m_lbTitle[i].setVisible(false);
                m_lbSubTitle[i].setVisible(false);
                
                m_sUnlockSprite[i].setVisible(false);
                m_lColorForUnlock[i].setVisible(false);
                m_lbUnlock[i].setVisible(false);
                m_lbUnlockDetail[i].setVisible(false);
            }
            
            // Check if it's unlocked or not
            if (i <= Global.UNLOCK_LEVEL || Global.sections.get(i).unlock - Global.numOfLevelsComplete <= 0) {
            	m_sUnlockSprite[i].setOpacity(0);
            	m_lColorForUnlock[i].setOpacity(0);
            	m_lbUnlock[i].setOpacity(0);
            	m_lbUnlockDetail[i].setOpacity(0);
            	unlock_level++;
            }
		}
		
		// With rows unlocked from 0 upward, unlock_level - 1 is the highest unlocked index, e.g.
		// rows 0 to 2 give 2. Math.max stops the stored value from dropping, including when
		// nothing passes and this yields -1.
		Global.UNLOCK_LEVEL = Math.max(unlock_level-1, Global.UNLOCK_LEVEL);
		
		// Publishes this layer through Global so other code can reach it.
		Global.g_lSectionLayer = this;
	}
	
	
	public void onClickUnlock(Object sender)
	{
		// Show message when the player tries to unlock a level
		new Dialog("UNLOCK PACK", new String[] {"Do you want to unlock this pack? (100 Coins)"}, "unlockLevel", "closeDialog", this);
	}
	
	public void closeDialog(Object sender)
	{
		// Walks two parents up from the pressed item, through its menu, to the dialog layer and
		// removes it.
		CCLayer dialog = (CCLayer) ((CCMenuItemImage) sender).getParent().getParent();
		dialog.removeSelf();
	}
	
	public void unlockLevel(Object sender)
	{
		// unlock the level here
		CCLayer dialog = (CCLayer) ((CCMenuItemImage) sender).getParent().getParent();
		// The dialog is removed before the coin check, so the purchase prompt below replaces it
		// instead of stacking on it.
		dialog.removeSelf();
		// Unlocking costs a flat 100 coins and advances the purchased range by exactly one
		// section.
		if (Global.g_iCoin>=100) {
	        Global.g_iCoin-=100;
	        Global.UNLOCK_LEVEL++;
	        
			// Coins are stored under "COIN" in "LineFlow.info" and the unlock index under "UNLOCK"
			// in "Game.info". commit writes synchronously before the screen refreshes.
			SharedPreferences _sharedPref = CCDirector.sharedDirector().getActivity().getSharedPreferences( "LineFlow.info", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = _sharedPref.edit();
			editor.putInt("COIN", Global.g_iCoin);
			editor.commit();
			
			SharedPreferences _sharedPrefGame = CCDirector.sharedDirector().getActivity().getSharedPreferences( "Game.info", Context.MODE_PRIVATE );
			SharedPreferences.Editor editorGame = _sharedPrefGame.edit();
			editorGame.putInt("UNLOCK", Global.UNLOCK_LEVEL);
			editorGame.commit();
			
	        // Refreshes the labels and clears the overlay of the section that just became
	        // unlocked.
	        onRefresh();
	        
		}else{
			new Dialog("PURCHASE COINS", new String[] {"Would you like to buy more coins?"}, "purchaseScene", "closeDialog", this);
		}
		
	}
	
	 public void purchaseScene(Object sender)
		{
			// Records where the purchase screen came from. pushScene keeps this layer on the stack
			// so it can be returned to.
			Global.lastScene = "LEVELS";
			
			// Close the dialog
			CCLayer dialog = (CCLayer) ((CCMenuItemImage) sender).getParent().getParent();
			dialog.removeSelf();
			
			CCScene scene = CCScene.node();
			Global.purchase_item = "level";
			scene.addChild(new PurchaseScene());
			CCDirector.sharedDirector().pushScene(scene);
		}
	 
	 public void loadPurchaseScene(Object sender)
		{
			// Same as purchaseScene but without a dialog to close, and it tags the origin as
			// "PACKS".
			Global.lastScene = "PACKS";
			CCScene scene = CCScene.node();
			Global.purchase_item = "level";
			scene.addChild(new PurchaseScene());
			CCDirector.sharedDirector().pushScene(scene);
		}
	
	
	public void onRefresh()
	{
		m_lbStars.setString(Global.numOfStars + " / " + (Global.numOfLevels*3));
		m_lbLevels.setString(Global.numOfLevelsComplete + " / " + Global.numOfLevels);
		
		// Loop through all levels
		int unlock_level = 0;
		for(int i = 0; i < Global.sections.size(); i++)
		{
			// Only the text is rewritten here; the number can reach zero or below once enough
			// levels are complete.
			m_lbUnlockDetail[i].setString("You need to complete " + (Global.sections.get(i).unlock - Global.numOfLevelsComplete) + " levels to unlock");
						
            if (i <= Global.UNLOCK_LEVEL || Global.sections.get(i).unlock - Global.numOfLevelsComplete <= 0) {
            	unlock_level++;
            }
		}
		
		// Hide the lock overlay of a newly unlocked section.
		Global.UNLOCK_LEVEL = Math.max(unlock_level-1, Global.UNLOCK_LEVEL);
		// Only the single index equal to the new Global.UNLOCK_LEVEL has its overlay and unlock
		// button cleared.
		if (Global.UNLOCK_LEVEL != m_iUnlockLevel) {
			m_iUnlockLevel = Global.UNLOCK_LEVEL;
			m_sUnlockSprite[m_iUnlockLevel].setOpacity(0);
			m_lColorForUnlock[m_iUnlockLevel].setOpacity(0);
			m_lbUnlock[m_iUnlockLevel].setOpacity(0);
			m_lbUnlockDetail[m_iUnlockLevel].setOpacity(0);
			
			m_mUnlock[Global.UNLOCK_LEVEL].setVisible(false);
			m_mUnlock[Global.UNLOCK_LEVEL].setIsEnabled(false);
			m_mUnlock[Global.UNLOCK_LEVEL].setOpacity(0);
			
			// The following section's unlock button is raised to full opacity but stays disabled
			// and hidden.
			int next_unlock = Global.UNLOCK_LEVEL+1;
			if (next_unlock < Global.sections.size()) {
				if (next_unlock > m_iButtonOffset && next_unlock < m_iButtonOffset+5) {
					m_mUnlock[next_unlock].setVisible(false);
				}
				m_mUnlock[next_unlock].setIsEnabled(false);
				m_mUnlock[next_unlock].setOpacity(255);
			}
		}
	}
	
	public int cvtHexToInt(String hex)
	{
		// Parses a base-16 string, e.g. "ff" gives 255; characters that are not hex make
		// Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(hex, 16);
	}

	 /**
	  * The float parameter matches a scheduler tick. Coins update every call, but the lives and
	  * timer labels change only while lives are below 5.
	  */
	 public void decreseTime(float dt)
	{
		 Utils.updateCoins(coins, coin_btn);
	     if (Global.g_iLives!=5) {
	    	    int time = Global.checkLives();
	            
	            // Alternate between lives and timer every 10 seconds
	            if((Math.floor(time/10))%2 == 1){
	                m_lbLives.setVisible(false);
	                m_lbTime.setVisible(true);
	            }
	            else{
	                m_lbLives.setVisible(true);
	                m_lbTime.setVisible(false);
	            }
	            
	            m_lbLives.setString(Global.g_iLives + ((Global.g_iLives>1) ? " LIVES" : " LIFE"));
	            // Checked again because the checkLives call above can refill lives to 5.
	            if(Global.g_iLives == 5){
	                m_lbTime.setString("Full");
	                m_lbLives.setVisible(true);
	                m_lbTime.setVisible(false);
	            }
	            else{
	                m_lbTime.setString(String.format("%01d:%02d", time/60,(time%60)));

	            }
	        }	 
	}
	 
	 /**
	  * Refreshes the coin, lives and timer text without changing which label is visible.
	  */
	 public void onReset()
	 {
		 Utils.updateCoins(coins, coin_btn);
		 int time = Global.checkLives();
         
         m_lbLives.setString(Global.g_iLives + ((Global.g_iLives>1) ? " LIVES" : " LIFE"));
         if(Global.g_iLives == 5){
             m_lbTime.setString("Full");
         }
         else{
             m_lbTime.setString(String.format("%01d:%02d", time/60,(time%60)));

         }
	 }
	
	public void onClickPop(Object sender)
	{
		Global.FX_BTN();
		// The main layer is refreshed before the pop so it shows current values when it returns to
		// the top.
		Global.g_lMainLayer.onReset();
		CCDirector.sharedDirector().popScene();
	}
	
	public void onClickMusic(Object sender)
	{
		Global.FX_BTN();
		// Set the variable
		Global.g_bMusicMute = !Global.g_bMusicMute;
		
		if (Global.g_bMusicMute) {
			Global.g_sSoundEngin.setEffectsVolume(0f);
		} else {
			Global.g_sSoundEngin.setEffectsVolume(1f);
		}
	}
	
	/**
	 * Scrolls the list up by one row. With 7 sections, offset 0 becomes 1. From offset 1, 1 + 5
	 * equals size - 1, so Down is hidden and offset becomes 2. At offset 2, 2 + 5 equals size and
	 * nothing happens.
	 */
	public void onClickDown(Object sender)
	{
		Global.FX_BTN();
		// Update button position
		if(m_iButtonOffset+5 != Global.sections.size())
		{
			// Move Up
			if (m_iButtonOffset+5 == Global.sections.size()-1) {
				m_mDown.setVisible(false);
			}
			
			m_mUp.setVisible(true);
			
			// Update the offset
			m_iButtonOffset += 1;
			
			for(int i = 0; i < Global.sections.size(); i++)
			{
				if (i >= m_iButtonOffset && i < m_iButtonOffset+5) {
					m_mSection[i].setVisible(true);
					m_lbTitle[i].setVisible(true);
					m_lbSubTitle[i].setVisible(true);
					m_sUnlockSprite[i].setVisible(true);
		            m_lColorForUnlock[i].setVisible(true);
		            m_lbUnlock[i].setVisible(true);
		            m_lbUnlockDetail[i].setVisible(true);
		            // Unlock buttons are hidden for every row during a scroll, visible window or
		            // not.
		            m_mUnlock[i].setVisible(false);
				} else {
					m_mSection[i].setVisible(false);
					m_lbTitle[i].setVisible(false);
					m_lbSubTitle[i].setVisible(false);
					m_sUnlockSprite[i].setVisible(false);
		            m_lColorForUnlock[i].setVisible(false);
		            m_lbUnlock[i].setVisible(false);
		            m_lbUnlockDetail[i].setVisible(false);
		            m_mUnlock[i].setVisible(false);
				}
				// Every row moves, shown or hidden, so spacing stays fixed and rows are already in
				// place when they enter the window. Adding y moves a node up in cocos2d
				// coordinates.
				m_mSection[i].setPosition(CGPoint.ccpAdd(m_mSection[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lbTitle[i].setPosition(CGPoint.ccpAdd(m_lbTitle[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lbSubTitle[i].setPosition(CGPoint.ccpAdd(m_lbSubTitle[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				
				m_sUnlockSprite[i].setPosition(CGPoint.ccpAdd(m_sUnlockSprite[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lColorForUnlock[i].setPosition(CGPoint.ccpAdd(m_lColorForUnlock[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lbUnlock[i].setPosition(CGPoint.ccpAdd(m_lbUnlock[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lbUnlockDetail[i].setPosition(CGPoint.ccpAdd(m_lbUnlockDetail[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_mUnlock[i].setPosition(CGPoint.ccpAdd(m_mUnlock[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
			}
		}
		
	}
	
	/**
	 * Mirror of onClickDown: moves every row down one pitch and decreases the offset, hiding Up
	 * when it reaches 0.
	 */
	public void onClickUp(Object sender)
	{
		Global.FX_BTN();
		// Update button position 
		if(m_iButtonOffset != 0)
		{
			// Move Down
			if (m_iButtonOffset == 1) {
				m_mUp.setVisible(false);
			}
			
			m_mDown.setVisible(true);
			
			// Update the offset
			m_iButtonOffset -= 1;
			
			for(int i = 0; i < Global.sections.size(); i++)
			{
				if (i >= m_iButtonOffset && i < m_iButtonOffset+5) {
					m_mSection[i].setVisible(true);
					m_lbTitle[i].setVisible(true);
					m_lbSubTitle[i].setVisible(true);
					
					m_sUnlockSprite[i].setVisible(true);
		            m_lColorForUnlock[i].setVisible(true);
		            m_lbUnlock[i].setVisible(true);
		            m_lbUnlockDetail[i].setVisible(true);
		            m_mUnlock[i].setVisible(false);
				} else {
					m_mSection[i].setVisible(false);
					m_lbTitle[i].setVisible(false);
					m_lbSubTitle[i].setVisible(false);
					
					m_sUnlockSprite[i].setVisible(false);
		            m_lColorForUnlock[i].setVisible(false);
		            m_lbUnlock[i].setVisible(false);
		            m_lbUnlockDetail[i].setVisible(false);
		            m_mUnlock[i].setVisible(false);
				}
				
				m_mSection[i].setPosition(CGPoint.ccpSub(m_mSection[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lbTitle[i].setPosition(CGPoint.ccpSub(m_lbTitle[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lbSubTitle[i].setPosition(CGPoint.ccpSub(m_lbSubTitle[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_sUnlockSprite[i].setPosition(CGPoint.ccpSub(m_sUnlockSprite[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lColorForUnlock[i].setPosition(CGPoint.ccpSub(m_lColorForUnlock[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lbUnlock[i].setPosition(CGPoint.ccpSub(m_lbUnlock[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_lbUnlockDetail[i].setPosition(CGPoint.ccpSub(m_lbUnlockDetail[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));
				m_mUnlock[i].setPosition(CGPoint.ccpSub(m_mUnlock[i].getPosition() , CGPoint.ccp(0f, (height_and_padding * Global.G_SCALEY))));

			}
		}
	}
	
	public void onClickSection(Object sender)
	{
		Global.FX_BTN();
		CCMenuItemImage item = (CCMenuItemImage)sender;
		// The tag is the section index set in createBackground; a locked section plays the click
		// sound but opens nothing.
		int sec = item.getTag();
		
		// Check if it's unlocked or not
		if (sec <= Global.UNLOCK_LEVEL) {
			CCScene scene = CCScene.node();
			scene.addChild(new ChooseScene(sec));
			CCDirector.sharedDirector().pushScene(scene);
		}
	}
	
	 public void slide(String direction) {
	        
	       // A swipe up reveals lower rows, like the Down arrow, and a swipe down acts like Up.
	       // Any other string is ignored, and the direction is passed as an unused sender.
	       if("swipe_up".equals(direction))
	       {
	    	   onClickDown(direction);
	       }
	       else if("swipe_down".equals(direction))
	       {
	    	   onClickUp(direction);
	       }
	   }
}
