/*
 * Builds the home menu layer on a pale green background with a logo, play, help, sound and
 * Facebook buttons, then records itself in Global.g_lMainLayer. The Facebook toggle and the name
 * label show the login state: showLoggedIn and showLoggedOut change the toggle image, the label
 * and the positions. The login callback calls them again when it returns. Play and help push new
 * scenes on top of this one, so popping them returns here.
 */
package com.valrorel.connect;

import android.util.Log;

import com.game.util.FacebookUser;
import com.game.util.Utils;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class MainScene extends CCColorLayer{
	CCMenuItemImage coin_btn,m_mAbout,m_mInstruction,m_mPlay,m_mFacebook;
	CCMenuItemToggle musicItem;
	CCMenuItemToggle m_mConnect;
	CCLabel coins,m_lbLives,m_lbTime;
	CCLabel lbl_name,lbl_connect;
	CCMenu menu;
	
	public MainScene(){
		super(new ccColor4B(237, 252, 241, 255));
		initVariable();
		createBackground();
		// Registered only after createBackground has finished, so anything reaching the layer
		// through Global finds every child already built.
		Global.g_lMainLayer =  this;
	}
	
	public void initVariable(){
	}
	
	public void createBackground(){
		// The interval is seconds per frame, so 1/20.0 asks for 20 frames per second; the 20.0
		// keeps the division in floating point, since 1/20 would be 0.
		CCDirector.sharedDirector().setAnimationInterval(1/20.0);
		
		Global.newSprite("logo", Global.G_SWIDTH/2, Global.getY(195), this, 0, Global.RATIO_Y);
		
		musicItem = Global.newToggleButton("sound_ico", Global.getX(65), Global.getY(940), this, "onClickMusic", false, Global.RATIO_Y);
		
		m_mPlay = Global.newButton("play", Global.G_SWIDTH/2, Global.getY(500), this, "onClickPlay", false, Global.RATIO_Y);
		
		m_mInstruction = Global.newButton("help", Global.getX(635), Global.getY(940), this, "onClickInstruction", false, Global.RATIO_Y);
		
		m_mConnect = Global.newToggleButton("facebook", Global.G_SWIDTH/2,Global.getY(725), this, "onClickConnect", false, Global.RATIO_Y);
		// Created with a single space at three quarters of the width; showLoggedIn later sets the
		// real text and position, and showLoggedOut hides it.
		lbl_name = Global.newLabel(" ","fonts/GarageGothic-Regular.ttf", 60,ccColor3B.ccBLACK, Global.G_SWIDTH/4*3, Global.getY(725), this, 1, Global.RATIO_Y);
		if(FbActivity.isLoggedIn){
			showLoggedIn();
		}else{
			showLoggedOut();
		}
		menu = CCMenu.menu(m_mPlay,m_mInstruction,m_mConnect,musicItem);
		// A CCMenu centres itself by default, so moving it to the origin makes each item's
		// position count directly in layer coordinates.
		menu.setPosition(0f, 0f);
		addChild(menu,0 );
		Global.parseXml();
	}
	
	public void decreseTime(float _time){
		// Runs only while lives are below the maximum of 5; checkLives returns the seconds left,
		// and if it brings lives back to 5 the timer reads "Full", otherwise for example 125
		// seconds shows "2:05".
		Utils.updateCoins(coins, coin_btn);
		if(Global.g_iLives != 5){
			int time = Global.checkLives(); 
			m_lbLives.setString(""+Global.g_iLives);
			if(Global.g_iLives == 5) {
				m_lbTime.setString("Full");
			}else{
				m_lbTime.setString(String.format("%01d:%02d", time / 60, time % 60));
			}
		}
	}
	
	public void onReset(){
	}
	
	public void onClickPlay(Object sender){
		Global.FX_BTN();
		CCScene scene = CCScene.node();
		scene.addChild(new SectionScene());
		CCDirector.sharedDirector().pushScene(scene);
	}
	
	public void onClickInstruction(Object sender){
		Global.FX_BTN();

		CCScene scene = CCScene.node();
		scene.addChild(new InstructionsScene());
	    CCDirector.sharedDirector().pushScene(scene);
	}
	
	public void onClickConnect(Object sender){

		if(m_mConnect.selectedIndex()==1){
			FbActivity fb =((FbActivity)CCDirector.sharedDirector().getActivity());
			fb.logout();
		}else{
			// Keeps the toggle in its logged-out image (index 1) until the login callback decides
			// which state to draw.
			m_mConnect.setSelectedIndex(1);
			FbActivity fb =((FbActivity)CCDirector.sharedDirector().getActivity());
			fb.login(new FbActivity.LoginCallback() {
				
				@Override
				public void call() {
					if(FbActivity.isLoggedIn){
						showLoggedIn();
					}else{
						showLoggedOut();
					}
				}
			});
		}
	}
	public void loadPurchaseScene (Object sender){
		CCScene scene = CCScene.node();
		// Set before the PurchaseScene is built, so the new scene sees "level" when it is created.
		Global.purchase_item = "level";
		scene.addChild(new PurchaseScene());
		
	    CCDirector.sharedDirector().pushScene(scene);
	}
	
	public void showLoggedIn(){
		Log.e("", "showLoggedIn");
		String name = FacebookUser.getFirstName();
		// An empty first name leaves the view untouched.
		if(name.length() >=1){
		float offset = 0f;
		// From 10 characters on, the label shifts left and the button right by the same offset to
		// make room. From 15 on, the name is cut to 12 characters plus "...", so a 16-character
		// name shows as 15 characters.
		if (name.length()>= 10){
			offset = Global.getX(40f);
		}
		if (name.length()>= 15){
			name =  name.substring(0, 12)+"...";
		}
		lbl_name.setVisible(true);
		lbl_name.setString(name);
		lbl_name.setPosition(Global.G_SWIDTH/2 - offset, Global.getY(725));
		
		m_mConnect.setSelectedIndex(0);
		m_mConnect.setPosition(Global.G_SWIDTH/4*3 +offset , m_mConnect.getPosition().y);
		}
	}
	
	public void showLoggedOut(){
		lbl_name.setVisible(false);
		m_mConnect.setSelectedIndex(1);
		m_mConnect.setPosition(Global.G_SWIDTH/2, m_mConnect.getPosition().y);
		
	}
	
	public void onClickMusic(Object sender){
		// The effects volume follows the flag (0 when muted, 1 otherwise), and the toggle image
		// index matches it. The click sound plays after the change, so it uses the new volume.
		Global.g_bMusicMute =! Global.g_bMusicMute;
		if (Global.g_bMusicMute){
			Global.g_sSoundEngin.setEffectsVolume(0);
			musicItem.setSelectedIndex(1);
		}
		else{
			musicItem.setSelectedIndex(0);
			Global.g_sSoundEngin.setEffectsVolume(1);
		}
		Global.FX_BTN();
	}
	
}
