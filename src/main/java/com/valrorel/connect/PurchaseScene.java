/*
 * Shows the coin shop: a coloured top bar with a back button, a lives or refill-timer readout, the
 * coin balance and five coin-pack buttons. Each pack button carries its coin amount as its tag,
 * and onClickCoin passes that amount to Global.g_aActivity. The layer records itself in
 * Global.g_lPurchaseLayer, and onRefresh rereads Global.g_iCoin into the coin labels. A one-second
 * schedule drives decreseTime, and confirmDialog offers to open this scene when coins are short.
 */
package com.valrorel.connect;

import android.content.DialogInterface;
import android.os.Handler;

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

public class PurchaseScene extends CCColorLayer{
	CCLabel coins,m_lbLives,m_lbTime;
	CCLabel coinLabel; 
	CCMenuItemImage coin_btn;
	public PurchaseScene(){
		super(new ccColor4B(237, 252, 241, 255));
		initVariable();
		createBackground();
	}
	
	public void initVariable(){
	}
	
	public void createBackground(){
		CCSprite bar =Global.newSprite("bar", Global.G_SWIDTH/2,Global.getY(28), this, 0, Global.RATIO_Y);
		// Moved again after creation so its y equals half its own content height.
		bar.setPosition(Global.G_SWIDTH/2, Global.getY(bar.getContentSize().height/2));
		bar.setColor(ccColor3B.ccc3(222, 94, 124));
		
		CCMenuItemImage backItem = Global.newButton("back", Global.getX(60.5f), Global.getY(38.5f), this, "onClickPop", false, Global.RATIO_Y);

		Global.newLabel(Global.lastScene, "fonts/GarageGothic-Regular.ttf", 28,ccColor3B.ccWHITE, Global.getX(60.5f), Global.getY(75), this, 1, Global.RATIO_Y);
		
		int time = Global.checkLives();
		Global.newSprite("heart", Global.G_SWIDTH/2,Global.getY(38.5f), this, 0, Global.RATIO_Y);
				
		// One life or fewer uses the singular, so 1 gives "1 LIFE", 0 gives "0 LIFE" and 3 gives
		// "3 LIVES".
		m_lbLives = Global.newLabel((Global.g_iLives + ((Global.g_iLives > 1) ? " LIVES" : " LIFE")), "fonts/GarageGothic-Regular.ttf",28,ccColor3B.ccWHITE, Global.G_SWIDTH/2, Global.getY(75), this, 1, Global.RATIO_Y);
		
		// Placed exactly over the lives label and hidden; decreseTime switches between the two.
		m_lbTime = Global.newLabel(String.format("%01d:%02d", time / 60, time % 60), "fonts/GarageGothic-Regular.ttf", 28,ccColor3B.ccWHITE, Global.G_SWIDTH/2, Global.getY(75), this, 1, Global.RATIO_Y);
		m_lbTime.setVisible(false);
		coin_btn = Utils.setCoinsButton(this);
		coins = Utils.setCoinsLabel(this);
		coinLabel = Global.newLabel("Coin: "+Global.g_iCoin, "fonts/GarageGothic-Regular.ttf", 40, ccColor3B.ccBLACK, Global.G_SWIDTH/2, Global.getY(160), this, 1, Global.RATIO_Y);
		addChild(coin_btn,6);
		int[] list ={100,400,800,1800,5000};
		
		CCMenu menu;
		menu = CCMenu.menu(backItem);
		float offset_y = 250;
		for(int i=0;i<list.length;i++){
			// The divisor is 5 while i only reaches 4, so the top button stops short of
			// G_ORG_HEIGHT. For example, a height of 1250 gives y = 250, 450, 650, 850 and 1050.
			float y = offset_y + (Global.G_ORG_HEIGHT-offset_y)*i/5;
			CCMenuItemImage pack_btn = Global.newButton("coins_"+list[i], Global.G_SWIDTH/2, Global.getY(y), this, "onClickCoin", false, Global.RATIO_Y);
			pack_btn.setScale(Global.G_SCALEY*0.85f);
			// The tag stores the pack's coin amount, which onClickCoin forwards unchanged.
			pack_btn.setTag(list[i]);
			menu.addChild(pack_btn);
		}
		menu.setPosition(0f, 0f);
		addChild(menu,0);
		Global.g_lPurchaseLayer = this;
		// Scheduled after registration, so decreseTime runs about once per second while the layer
		// is running.
		schedule( "decreseTime",1.0f);
	}
	
	public void onClickCoin(Object sender){
		CCMenuItemImage mi =  (CCMenuItemImage)sender;
		Global.g_aActivity.onClickCoin(mi.getTag());
	}
	
	public void loadPurchaseScene (Object sender){
		
	}
	
	public void onClickPop(Object sender){
		Global.FX_BTN();
		CCDirector.sharedDirector().popScene();
	}
	public void onClickMusic(Object sender){
		Global.FX_BTN();
		Global.g_bMusicMute =! Global.g_bMusicMute;
		if (Global.g_bMusicMute)
			Global.g_sSoundEngin.setEffectsVolume(0);
		else
			Global.g_sSoundEngin.setEffectsVolume(1);
	}
	
	public void onRefresh(){
		Utils.updateCoins(coins, coin_btn);
		coinLabel.setString("Coin: "+Global.g_iCoin);
	}
	
	/**
	 * Only the positive button does anything. The new scene is built and pushed inside a Runnable
	 * posted to the activity's main looper, not directly in the listener, and purchase_item is set
	 * to the caller's value first.
	 */
	public static void confirmDialog(final String buying){
		Global.g_aActivity.confirm("", "You do not have enough coins, would like to purchase more?", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					Handler mainHandler = new Handler(CCDirector.sharedDirector().getActivity().getMainLooper());
				    mainHandler.post(new Runnable() {
				    public void run() {
				    	CCScene scene = CCScene.node();
						Global.purchase_item = buying;
						scene.addChild(new PurchaseScene());
					    CCDirector.sharedDirector().pushScene(scene);
				    }});
				}
			}
		});
	}
	
	public void decreseTime(float _time){
		// Nothing changes once lives are full.
		if(Global.g_iLives != 5){
			int time = Global.checkLives(); 
			// alternate between lives and countdown every 10 seconds
			if(Math.floor(time / 10) % 2 ==1){
				m_lbLives.setVisible(false);
				m_lbTime.setVisible(true);
			}else {
				m_lbLives.setVisible(true);
				m_lbTime.setVisible(false);
			}
			m_lbLives.setString(Global.g_iLives + ((Global.g_iLives > 1) ? " LIVES" : " LIFE"));
			// When the refill completes, lives are forced visible whatever the ten-second phase
			// was.
			if(Global.g_iLives == 5) {
				m_lbTime.setString("Full");
				m_lbLives.setVisible(true);
				m_lbTime.setVisible(false);
			}else{
				m_lbTime.setString(String.format("%01d:%02d", time / 60, time % 60));
			}
		}
	}
}
