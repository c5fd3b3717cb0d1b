/*
 * Holds the game's shared static state and helper functions, used by all the scenes. The helpers
 * map a 700×1000 design layout onto the device screen and build scaled sprites, labels, buttons
 * and frame animations. The file also plays sound effects, times interstitial ads, keeps lives and
 * coins in SharedPreferences, and loads the section and level catalogue from an XML resource.
 * Until init runs, the screen sizes and scale factors are zero, so anything placed or scaled
 * before that gets zero values. parseXml must fill sections before getSection or getLevel is
 * called.
 */
package com.valrorel.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.xmlpull.v1.XmlPullParser;

import pub.connectthedots.R;

public class Global {
	
	public static final float G_ORG_WIDTH = 700;
	public static final float G_ORG_HEIGHT = 1000;
	
	/**
	 * These constants choose how setScale applies the two scale factors.
	 */
	public static final int RATIO_XY = 0;
	public static final int RATIO_X = 1;
	public static final int RATIO_Y = 2;
	public static float G_SHEIGHT = 0;
	public static float G_SWIDTH = 0;
	/**
	 * Multiplies both scale factors in init; 1.0 leaves them unchanged.
	 */
	public static final float g_fscaleR = 1.0f;

	// 缩放比例
	public static	float G_SCALEX = G_SWIDTH / G_ORG_WIDTH;
	/**
	 * Both factors are computed at class load from zero sizes, so they stay 0 until init
	 * recomputes them.
	 */
	public static float G_SCALEY = G_SHEIGHT / G_ORG_HEIGHT;
	public static boolean g_bMusicMute = false;
	public static boolean g_bGameDidStart = false;
	
	public static MainActivity g_aActivity = null;
	public static ChooseScene g_lChooseLayer = null;
	public static GameScene g_lGameLayer = null;
	public static MainScene g_lMainLayer = null;
	public static SectionScene g_lSectionLayer = null;
	public static PurchaseScene g_lPurchaseLayer = null;
	
	public static int UNLOCK_LEVEL = 0;
	public static int g_iLives ;
	public static int g_iCoin = 0;
	public static int g_iTotalLevelForSection;
	public static String lastScene = " ";
	/**
	 * Seconds since the epoch. It starts at 0, so the first canShowInterstitialAd check passes.
	 */
	public static int interstitial_ad_last_shown ;
	public static final boolean interstitial_ad_enabled = true;
	/**
	 * Measured in seconds, to match the epoch-second timestamps compared in canShowInterstitialAd.
	 */
	public static final int interstitial_ad_show_interval = 60 * 10;/* 10 minutes */
	/**
	 * Epoch second from which the next life's 30-minute wait is counted; checkLives and deductLife
	 * move it and save it.
	 */
	public static int lastEarned;
	
	public static SoundEngine g_sSoundEngin = SoundEngine.sharedEngine();
	
	/**
	 * Maps a color string as written in the XML to the color getColor returns; some entries map to
	 * themselves.
	 */
	public static HashMap<String, String> colorMap = new HashMap<String, String>(){{
        put("0xffff33", "0xf37a38");
        put("0x00cc33", "0x00cc33");
        put("0x3399cc", "0xa64ff0");
        put("0xff6666", "0x0a98f3");
        put("0x66ffff", "0xff6666");
        put("0x99ccff", "0x04bfbf");
        put("0xff9999", "0xd5ab17");
        put("0xffcc00", "0xb77d49");
        put("0x66cc00", "0x66cc00");
    }};
    
    public static String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzLXhK53OSIPoc6UVl7NXTQXig6pazdPvyGw9HNSktDWdzEtiVcWKZo2tXFWYCxawGkWxBJPgnAsJD2swQXCyijQPQdr0q2KIK9FvT8kpa6YSXR78Mzm48pb1REPn5O5cAXnDyAmQ2Td/wV3RhS1JyJ63PInBfDHZDCg/x3KbDmC58ZGC+Lvp/zd5Rl1GNIgrIU7ZpzUSWRxco86fbOwOjt7jj+FYEiEFG6yjQe1v4x7HFIeAeCBK5rG2Z+3CVWeUFN/JJArTKli7byCd9T1Qzeq1rXSVbFw1YfQ3qtFJTlbMb26z8bKkbPKvHeuNRCbgZaWRrBzeMfREsCy2cZCCHwIDAQAB";
	public static String SKU_100_COIN = "c100";
	public static String SKU_400_COIN = "c400";
	public static String SKU_800_COIN = "c800";
	public static String SKU_1800_COIN = "c1800";
	public static String SKU_5000_COIN = "c5000";
    public static String purchase_item;
    public static boolean removedLife;
	
	/**
	 * Filled by parseXml in document order; a section's list index is the first number in its
	 * stars preference key.
	 */
	public static List<SectionModel> sections = new ArrayList<SectionModel>();
	/**
	 * These three totals are accumulated while parsing and are zeroed only by a reload.
	 */
	public static int numOfLevelsComplete = 0;
	public static int numOfLevels = 0;
	public static int numOfStars = 0;
	
	public static SectionModel getSection(int sec){
		return sections.get(sec);
	}
	
	/**
	 * An index outside the list makes List.get throw rather than return null.
	 */
	public static LevelModel getLevel(int sec, int lvl){
		SectionModel section = getSection(sec);
		if(section==null) return null;
		else
			return section.levels.get(lvl);
	}
	
	/**
	 * Scales a design x to screen pixels: on a 1400-wide screen, getX(350) gives 700.
	 */
	public static float getX(float x){
		float fx = G_SWIDTH*x/G_ORG_WIDTH;
		return fx;
	}
	
	/**
	 * Design y is measured from the top, but cocos2d y grows upward, so the value is flipped: on a
	 * 2000-high screen, getY(28) gives 2000 - 56 = 1944.
	 */
	public static float getY(float y){
		float fy = G_SHEIGHT - G_SHEIGHT*y/G_ORG_HEIGHT;
		return fy;
	}
	
	/// 生成Sprite
	public static CCSprite newSprite(String name, float x, float y, CCNode target, int zOrder, int nRatio  ){		
		
		// The name is given without extension; ".png" is appended here.
		final CCSprite sprite = CCSprite.sprite(name + ".png");
		// Only the sprite's size is scaled; the x and y given are used as screen coordinates as
		// they stand.
		setScale(sprite, nRatio);  
		
		// 设置位置
		sprite.setPosition(CGPoint.ccp(x, y));
		
		// 加入到场景中
		target.addChild(sprite, zOrder);
		
		return sprite;
	}
	
	public static CCLabel newLabel(String text, String fontName,  int fontsize, ccColor3B color, float x, float y, CCNode target, int zOrder, int nRatio)
	{

		final CCLabel label = CCLabel.makeLabel(text, fontName, fontsize);
		
		label.setPosition(x, y);
		
		label.setColor(color);
		
		setScale(label, nRatio);

		target.addChild(label,zOrder);
		
		return label;
	}
	
	public static CCLabel newLabel(String text, String fontName,  int fontsize, ccColor3B color, float x, float y, CCNode target, int zOrder, int nRatio, float w, float h, CCLabel.TextAlignment align)
	{
		// The w by h box and the alignment set the text area before the node is scaled.
		final CCLabel label = CCLabel.makeLabel(text, CGSize.make(w, h), align, fontName, fontsize);
		
		label.setPosition(x, y);
		
		label.setColor(color);
		
		setScale(label, nRatio);

		target.addChild(label,zOrder);
		
		return label;
	}
	
	/**
	 * Unlike newSprite, the item is not added to target; target and selector name the method
	 * called on tap, and callers put the item into a CCMenu.
	 */
	public static CCMenuItemImage newButton(String btnName,  float x,  float y,  CCNode target,  String selector,  boolean isOneImage, int nRatio) {
		CCMenuItemImage item;

		if (isOneImage)
			item = CCMenuItemImage.item("btn_" + btnName + ".png", "btn_" + btnName + ".png", target, selector);
		else
			item = CCMenuItemImage.item("btn_" + btnName +".png", "btn_" + btnName + "_pressed.png", target, selector);

		setScale(item, nRatio);
		item.setPosition(x, y);
	
		return item;
	}

	public static CCMenuItemImage newButton1(String normalImage,  String pressedImage,  float x,  float y,  CCNode target,  String selector,  int nRatio) {
		CCMenuItemImage item;

		// normalImage is passed a second time, as the third image.
		item = CCMenuItemImage.item(normalImage, pressedImage, normalImage, target, selector);

		setScale(item, nRatio);
		item.setPosition(x, y);
	
		return item;
	}

	public static CCMenuItemToggle newToggleButton(String btnName,  float x,  float y,  CCNode target,  String selector,  boolean isOneImage, int nRatio) {
		final CCMenuItemImage itemOff;
		final CCMenuItemImage itemOn;

		if (isOneImage) {
			// The image set is picked once, from the mute flag at creation time; changing
			// g_bMusicMute later does not swap these images.
			if (g_bMusicMute) {
				itemOff = CCMenuItemImage.item("btn_" + btnName + "_normal.png", "btn_" + btnName + "_normal.png");
				itemOn = CCMenuItemImage.item("btn_" + btnName + "_pressed.png", "btn_" + btnName + "_pressed.png");
			} else {
				itemOn = CCMenuItemImage.item("btn_" + btnName + "_on.png", "btn_" + btnName + "_on.png");
				itemOff = CCMenuItemImage.item("btn_" + btnName + "_off.png", "btn_" + btnName + "_off.png");
			}
		} else {
			itemOn = CCMenuItemImage.item("btn_" +btnName + "_on.png", "btn_" + btnName + "_on_pressed.png");
			itemOff = CCMenuItemImage.item("btn_" +btnName + "_off.png", "btn_" + btnName + "_off_pressed.png");
		}

		// itemOn goes first, so the toggle starts showing the on image.
		CCMenuItemToggle item = CCMenuItemToggle.item(target, selector, itemOn, itemOff);
		setScale(item, nRatio);
		item.setPosition(x, y);
		return item;
	}

	public static CCSpriteFrame getSpriteFromAnimation(CCAnimation animation, int index){
		ArrayList<CCSpriteFrame> frames = animation.frames();
		// An index outside the animation's frame list makes the get throw.
		return frames.get(index);
	}
	
	// 设置缩放
	public static void setScale(CCNode node, int nRatio)
	{
		// Any nRatio other than the three constants leaves the node's scale untouched.
		if(nRatio == RATIO_XY )
		{
			node.setScaleX(G_SCALEX);
			node.setScaleY(G_SCALEY);
		}
		else if(nRatio == RATIO_X )
		{
			// RATIO_X and RATIO_Y scale uniformly and keep the aspect ratio: on a 1400×1500
			// screen, RATIO_X scales by 2 and RATIO_Y by 1.5.
			node.setScale(G_SCALEX);
		}
		else if(nRatio == RATIO_Y )
		{
			node.setScale(G_SCALEY);
		}
	}

	public static void init() {
		G_SWIDTH = CCDirector.sharedDirector().winSize().width;
		G_SHEIGHT = CCDirector.sharedDirector().winSize().height;
		G_SCALEX = G_SWIDTH * g_fscaleR / G_ORG_WIDTH;
		G_SCALEY = G_SHEIGHT * g_fscaleR / G_ORG_HEIGHT;
	}
		
	public static CCAnimation newAnimation(String sName, int nStartNum, int nFrameNum, boolean isAscending, float fDelayPerUnit) {
		// Frame files are named sName plus the number zero-padded to four digits, for numbers
		// below 100.
		CCAnimation aniFrame =  CCAnimation.animation("ani", fDelayPerUnit);
		
		if(isAscending)
		{
			for (int i = nStartNum; i < nStartNum + nFrameNum; i++) {
				// For example, frame 3 loads sName0003.png and frame 12 loads sName0012.png.
				if (i < 10)
					aniFrame.addFrame(sName + "000" + i + ".png");
				else
					aniFrame.addFrame(sName + "00" + i + ".png");
			}
		}
		else
		{
			// Same frames in reverse: a start of 1 and a count of 3 adds frames 3, 2, 1.
			for (int i = nStartNum + nFrameNum - 1;  i >= nStartNum; i--) {
				if (i < 10)
					aniFrame.addFrame(sName + "000" + i + ".png");
				else
					aniFrame.addFrame(sName + "00" + i + ".png");
			}
		}
		
		return aniFrame;
	}
	
	 public static void FX_BTN()
	 {
		 // When muted, nothing plays at all.
		 if (!g_bMusicMute) 
	        	g_sSoundEngin.playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(),R.raw.sound1);
	 }
	 public static void FX_COMPLETE()
	 {
		
		 if (!g_bMusicMute) 
	        	g_sSoundEngin.playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(),R.raw.achievement);
	 }	
	 public static void toolEffect(int resId)
	 {
	 }
	 
	 public static boolean canShowInterstitialAd(){
		 if(interstitial_ad_enabled){
			 int current_time = (int) (System.currentTimeMillis() / 1000L);
			 // The ad may show again once at least 600 seconds have passed since
			 // setInterstitialAdShown.
			 return (current_time - interstitial_ad_last_shown >= interstitial_ad_show_interval);
		 }
		 return false;
	 }
	 
	 public static void setInterstitialAdShown(){
	  	 interstitial_ad_last_shown = (int) (System.currentTimeMillis() / 1000L);
	 }
	 
	 public static int checkLives() {
			int waitTime = 1800; //1800 sec = 30 min
			int now = (int)(new Date().getTime()/1000l);
			int spanFromLastEarned = (now - lastEarned);
			// Integer division credits only whole 30-minute periods. lastEarned then advances by
			// exactly those periods instead of jumping to now, so the part-finished wait carries
			// over.
			int lifesToAdd = spanFromLastEarned / waitTime;
			if(lifesToAdd > 0){
				g_iLives += lifesToAdd;
				lastEarned += lifesToAdd*waitTime;
				// Lives are capped at 5. Resetting lastEarned to now makes the return value a full
				// 1800.
				if(g_iLives > 5){
					g_iLives = 5;
					lastEarned = now;
				}
				// Preferences are written only when lives were credited.
				SharedPreferences _sharedPref = CCDirector.sharedDirector().getActivity().getSharedPreferences("LineFlow.info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = _sharedPref.edit();
				editor.putInt("LIVES", g_iLives);
				editor.putInt("lastEarned", lastEarned);
				editor.commit();
			}
			// Seconds until the next life, measured from lastEarned after any credit: a span of
			// 4000 s adds 2 lives and leaves 1800-400 = 1400.
			return waitTime - (now - lastEarned);
		}
	 
	 public static void deductLife(){
		 // While lives were full, lastEarned was not advanced, so it is restarted here and the
		 // first refill comes 30 minutes after this loss.
		 if(g_iLives == 5){
			 lastEarned = (int) (new Date().getTime() / 1000L);
		 }
		 g_iLives--;
		 SharedPreferences _sharedPref = CCDirector.sharedDirector().getActivity().getSharedPreferences("LineFlow.info", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = _sharedPref.edit();
		 editor.putInt("LIVES", g_iLives);
		 editor.putInt("lastEarned", lastEarned);
		 editor.commit();
	 }
	 
	 public static void puchaseLives() {
			// Lives are not capped here; checkLives caps them only on a call that credits at least
			// one life.
			g_iCoin-=50;
			g_iLives+=5;
			SharedPreferences _sharedPref = CCDirector.sharedDirector().getActivity().getSharedPreferences("LineFlow.info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = _sharedPref.edit();
			editor.putInt("LIVES", g_iLives);
			editor.putInt("COIN", g_iCoin);
			editor.commit();
		}
	 
	 public static String getColor(String color){
			// A color with no entry in colorMap is returned unchanged.
			String new_color =  colorMap.get(color);
			if (new_color == null)
				new_color = color;
			return new_color; 
	}
	 
	 	public static void parseXml(){
	 		parseXml(false);
	 	}
	 
	 	public static void parseXml(boolean reload){
	 		
	 		// A reload clears the catalogue and totals so that the size check below parses again.
	 		if(reload){
	 			sections = new ArrayList<SectionModel>();
	 			numOfLevelsComplete = 0;
	 			numOfLevels = 0;
	 			numOfStars = 0;
	 		}
	 		
	 		// Without a reload, a catalogue already loaded makes this call a no-op.
	 		if(sections.size()==0){
	 			Log.d("devlog", "Parse XML");
	 			final SharedPreferences _sharedPref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Game.info", Context.MODE_PRIVATE);
	    		XmlPullParser xpp = null;
	    		// Any exception ends parsing quietly, keeping the sections and levels added up to
	    		// that point.
	    		try {
	    		// Starts at -1 so that the first section tag raises it to index 0, matching the
	    		// section's place in the list.
	    		int i=-1;
	    		 xpp = g_aActivity.getResources().getXml(R.xml.database);
	    		 // This placeholder takes any title, color or similar tags that come before the
	    		 // first section tag; it is never added to sections.
	    		 SectionModel section = new SectionModel();
		         while (xpp.getEventType()!=XmlPullParser.END_DOCUMENT) {
		             if(xpp.getEventType()==XmlPullParser.START_TAG) {
		                
		            	 final String tag = xpp.getName();
			             if (tag.equals( "section")) {
			            	i++; 
			            	section = new SectionModel(); 
			            	sections.add(section);
			             }
			             
			             if (tag.equals( "title")){
			            	 // Steps to the text event inside the element so getText returns the
			            	 // element's content.
			            	 xpp.next();
			            	 section.title = xpp.getText();
			             }
			             
			             if (tag.equals( "subtitle")){
			            	 xpp.next();
			            	 section.subtitle = xpp.getText();
			             }
			             
			             if (tag.equals( "color")){
			            	 xpp.next();
			            	 section.color = getColor(xpp.getText());
			             }
			             
			             if (tag.equals( "unlock")){
			            	 xpp.next();
			            	 // A non-numeric value throws NumberFormatException, which ends the
			            	 // whole parse.
			            	 section.unlock = Integer.valueOf(xpp.getText());
			             }
			             
			             if (tag.equals( "levels")){
			            	
			            	 xpp.next();
			                 int j = 0;
			            	 // Walks events up to the closing levels tag. j counts the levels
			            	 // within this section and gives the second number of the stars key.
			            	 while(!( xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals("levels"))){
			            		 
			            		 if(xpp.getEventType()==XmlPullParser.START_TAG && xpp.getName().equals("level")){
								 		LevelModel level = new LevelModel();
								 		section.levels.add(level);
								 		numOfLevels++;
								 		// The level number is read from the level tag's first
								 		// attribute, whatever its name.
								 		level.n = Integer.valueOf(xpp.getAttributeValue(0));
								 		xpp.next();
								 		// Stars are looked up under "section-level", for example
								 		// "1-3" for the fourth level of the second section, and
								 		// default to 0.
								 		level.stars = _sharedPref.getInt(String.format("%d-%d", i, j), 0);
								 		numOfStars+=level.stars;
								 		// A level counts as complete when it has at least one
								 		// star.
								 		if(level.stars!=0) numOfLevelsComplete++;
								 		level.dots_str = xpp.getText();
								 		j++;
								 	}
			            		 if(xpp.getEventType() == XmlPullParser.END_TAG){
			            			 if(xpp.getName().equals("levels"))
			            				 break;
			            			 else
			            				 xpp.next();
			            		 }
			            		 else 
			            			 xpp.next();
			        		 }
			             }
			
		             }
		             
		             // Advances the outer loop; after the levels loop breaks on its end tag, this
		             // steps past it.
		             xpp.next();
		         }
	    		}catch(Throwable e){
	    			
	    		}
	 		}
	 }
	
}
