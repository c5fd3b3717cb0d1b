/*
 * Level-complete overlay built entirely in its constructor: it dims the screen, places menu
 * buttons whose handlers are named selectors on the parent node, shows the move count and one to
 * three stars, attaches itself to the parent, publishes an Open Graph "complete" action on the UI
 * thread and saves progress. When FbActivity.isLoggedIn is false it uses a taller background, adds
 * a login prompt and button, and shifts the rest of the content. saveInfo keeps the best star
 * count per level in preferences and updates shared counters in Global.
 */
package com.valrorel.connect;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class GameEndScene extends CCLayer {
    int m_iLevelNum;
    int m_iSecNum;
    int m_iStarCnt;

    CCMenuItemImage m_mNext;
    CCMenuItemImage m_mRestart;
    CCMenuItemImage m_mBackMenu;
    CCMenu menu;

    int m_iMoves;
    int m_iLen;
    
    /**
     * par is both the parent this layer attaches to and the target whose methods the buttons
     * invoke by name; optimum_moves drives the star count.
     */
    public GameEndScene(int lvl, int sec, int moves, int optimum_moves, CCNode par)
    {
        m_iLevelNum = lvl;
        m_iSecNum = sec;
        float dshift = 0.0f;
        float dshift_stars = 0.0f;
        
        String sbg = "end_back";
        
        // total BG
        CCColorLayer bg = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 150), Global.G_SWIDTH, Global.G_SHEIGHT);
        bg.setPosition(0, 0);
        addChild(bg);
        
        CCMenuItemImage facebook = null;
        
        if (!FbActivity.isLoggedIn) {
        	sbg = "end_back_long";
        	
        	// FB LOGIN TEXT
            Global.newLabel("PLEASE LOGIN TO SAVE YOUR PROGRESS", "fonts/GarageGothic-Regular.ttf", 32, ccColor3B.ccWHITE, 
            		Global.G_SWIDTH / 2, Global.getY(645.0f) + dshift, this, 5, Global.RATIO_X, Global.G_SWIDTH, 40, CCLabel.TextAlignment.CENTER);

            // FB LOGIN BUTTON
    		facebook = Global.newButton("facebook_w", Global.G_SWIDTH / 2, Global.getY(725.0f) + dshift, par, "onClickConnect", false, Global.RATIO_X);
    		
    		// Computed after the login label and button are placed, so those use no shift while
    		// everything below moves by 125 design units scaled, e.g. 125 pixels at a scale of
    		// 1.0.
    		dshift = 125.0f * Global.G_SCALEX;
    		dshift_stars = 100.0f * Global.G_SCALEX;
        }
        
        // BG
        Global.newSprite(sbg, Global.G_SWIDTH / 2.0f, Global.G_SHEIGHT / 2.0f, this, 1, Global.RATIO_Y);
        
        // MENU NEXT RESTART BUTTONS
        m_mBackMenu  = Global.newButton("menu", Global.G_SWIDTH / 2 - Global.getX(150.0f), Global.getY(650.0f) + dshift, par, "onClickPop", false, Global.RATIO_X);
        m_mNext = Global.newButton("next", Global.G_SWIDTH / 2, Global.getY(650.0f) + dshift, par, "onClickNext", false, Global.RATIO_X);
        m_mRestart = Global.newButton("restart", Global.G_SWIDTH / 2 + Global.getX(150.0f), Global.getY(650.0f) + dshift, par, "onClickRestart", false, Global.RATIO_X);
        m_mBackMenu.setScale(0.75f * Global.G_SCALEX);
        m_mNext.setScale(0.75f * Global.G_SCALEX);
        m_mRestart.setScale(0.75f * Global.G_SCALEX);
        menu = CCMenu.menu(m_mNext, m_mRestart, m_mBackMenu);
        
        if (!FbActivity.isLoggedIn) {
        	// Adding the button to the same menu makes it receive touches; it is null when logged
        	// in, hence the same guard as above.
        	menu.addChild(facebook);
        }
        
        menu.setPosition(0, 0);
        addChild(menu, 6);
        
        // TEXTS
        Global.newLabel("LEVEL COMPLETE", "fonts/GarageGothic-Regular.ttf", 110, ccColor3B.ccWHITE, 
        		Global.G_SWIDTH / 2, Global.G_SHEIGHT / 2 + dshift, this, 5, Global.RATIO_X, Global.G_ORG_WIDTH, 110, CCLabel.TextAlignment.CENTER);
        CCLabel moves_label = CCLabel.makeLabel("YOU COMPLETED THE LEVEL IN " + moves + " MOVES", CGSize.make(Global.G_SWIDTH, 40), CCLabel.TextAlignment.CENTER,
        		"fonts/GarageGothic-Regular.ttf", 40.0f);
        moves_label.setPosition(Global.G_SWIDTH / 2, Global.getY(570.0f) + dshift);
        moves_label.setColor(ccColor3B.ccWHITE);
        Global.setScale(moves_label, Global.RATIO_X);
        addChild(moves_label, 5);
        
        float y = Global.getY(425.0f) + dshift_stars;
        
        // STARS
        if (moves == optimum_moves - 2) // 3 stars
        {
            Global.newSprite("star", Global.G_SWIDTH / 2 - Global.getX(121.0f), y, this, 4, Global.RATIO_X);
            CCSprite middle_star = Global.newSprite("star", Global.G_SWIDTH / 2, y, this, 4, Global.RATIO_X);
            Global.newSprite("star", Global.G_SWIDTH / 2 + Global.getX(121.0f), y, this, 4, Global.RATIO_X);
            // The middle of three stars is drawn larger than the two beside it.
            middle_star.setScale(1.4f * Global.G_SCALEX);
            m_iStarCnt = 3;
        }
        else if (moves == optimum_moves - 1) // 2 stars
        {
            Global.newSprite("star", Global.G_SWIDTH / 2 - Global.getX(60.0f), y, this, 4, Global.RATIO_X);
            Global.newSprite("star", Global.G_SWIDTH / 2 + Global.getX(60.0f), y, this, 4, Global.RATIO_X);
            m_iStarCnt = 2;
        }
        else // 1 star
        {
            Global.newSprite("star", Global.G_SWIDTH / 2, y, this, 4, Global.RATIO_X);
            m_iStarCnt = 1;
        }
        
        setPosition(0, 0);
        // z-order 16 draws the overlay above the parent's other children.
        par.addChild(this, 16);
        
        // Posted to the UI thread because the SDK call runs outside the game thread; the object is
        // the section title plus the 1-based level, e.g. level index 0 gives "title:1".
        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	((FbActivity)CCDirector.sharedDirector().getActivity()).publishOGAction("complete", Global.sections.get(m_iSecNum).title + ":" + (m_iLevelNum+1));
            }
        });
        
        // Must come after m_iStarCnt is set, since saveInfo stores it.
        saveInfo();
    }

    public void saveInfo() {

        SharedPreferences _sharedPref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Game.info", Context.MODE_PRIVATE);
        // Key per level as section-level, e.g. section 2, level 5 gives "2-5".
        final String infoStr = "%d-%d";
        SharedPreferences.Editor editor = _sharedPref.edit();
        int prevCnt = _sharedPref.getInt(String.format(infoStr, m_iSecNum, m_iLevelNum), 0);
        // Stores the better of old and new, so replaying with fewer stars never lowers it: stored
        // 3 and new 1 keeps 3.
        editor.putInt(String.format(infoStr, m_iSecNum, m_iLevelNum), (prevCnt > m_iStarCnt ? prevCnt : m_iStarCnt));

        editor.commit();
        
        // An in-memory star count of 0 marks a first completion; this must run before the stars
        // field is updated below or it would never match.
        if(Global.sections.get(m_iSecNum).levels.get(m_iLevelNum).stars == 0) {
        	Global.numOfLevelsComplete++;
        }
        
        for(int i = 0; i < Global.sections.size(); i++) {
        	// Raises UNLOCK_LEVEL by one for each section index above it whose unlock threshold is
        	// met; with UNLOCK_LEVEL 0 and sections 1 and 2 both met, it ends at 2.
        	if((Global.sections.get(i).unlock - Global.numOfLevelsComplete <= 0) && (Global.UNLOCK_LEVEL < i)) {
        		Global.UNLOCK_LEVEL++;
        	}
        }
        // Only the improvement is added: stored 1 and new 3 adds 2 to the total.
        if (m_iStarCnt > prevCnt) {
        	Global.numOfStars += m_iStarCnt - prevCnt;
        }
        Global.sections.get(m_iSecNum).levels.get(m_iLevelNum).stars = prevCnt > m_iStarCnt ? prevCnt : m_iStarCnt;

        // A second preferences file keeps a running score raised by the same improvement; cnt is
        // clamped at zero so a worse replay writes nothing.
        _sharedPref = CCDirector.sharedDirector().getActivity().getSharedPreferences("LineFlow.info", Context.MODE_PRIVATE);
        int cur_score = _sharedPref.getInt("score", 0);
        int cnt = ((m_iStarCnt - prevCnt) > 0 ? (m_iStarCnt - prevCnt) : 0);
        if (cnt > 0)
        {
            editor = _sharedPref.edit();
            editor.putInt("score", cur_score + cnt);
            editor.commit();
        }
        
    }
    
}
