/*
 * Runs one level of a pipe-connecting grid puzzle: the layer reads the level's dots, draws the
 * board and header, and lets the player drag from a coloured dot to lay a pipe of that colour cell
 * by cell. Each cell is addressed by the code x*100+y. That code is also the tag of the cell's
 * pipe fill, with 10000 added for its background tile and 100000 for the connector into it. The
 * touch handlers update three shared grids (dot colour per cell, pipe colour per cell, ordered
 * cells per colour) through clearDots, which cuts any pipe the new cell crosses and reports how
 * many cells are filled. A move is spent whenever the selected colour changes, and filling every
 * cell opens the end-of-level layer. Next, previous, restart and purchase each pop this scene and
 * push a fresh one.
 */
package com.valrorel.connect;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.game.util.Config;
import com.game.util.Utils;

import java.util.List;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class GameScene extends CCColorLayer {
	static final String GARAGE_FONT = "fonts/GarageGothic-Regular.ttf";

	/**
	 * Cell at the end of the pipe being drawn; clearDots finds the pipe to cut by these fields, so
	 * callers must set them to the new cell before calling it.
	 */
	int m_iCurrentX, m_iCurrentY;
	/**
	 * Move limit and moves spent; a move is spent when the selected colour changes, and going past
	 * the limit blocks the touch.
	 */
	int m_iMaxMoves=0, m_iMovesCnt=0;
	/**
	 * Both indexed [x][y] with -1 for none: m_iBoard holds the colour of the dot on a cell,
	 * m_iCheckColor the colour of the pipe currently covering it.
	 */
	int[][] m_iBoard, m_iCheckColor;
	/**
	 * Per colour, the x*100+y code of the dot the pipe starts from, or -1; clearDots skips colours
	 * still at -1.
	 */
	int[] m_iStartDots;
	int[] dx = { 0, 1, 0, -1 }, dy = { 1, 0, -1, 0 };
	/**
	 * Per colour, the pipe's cells in drawing order as x*100+y codes; the first -1 ends the list.
	 */
	int[][] m_iLine;
	/**
	 * Per colour, the number of cells in the pipe, which is also the index where the next cell is
	 * written.
	 */
	int[] m_iDotsOnLine;
	boolean[][] m_bPlaced;
	/**
	 * Board side in cells from the level; m_iLen sets the cell unit, so a side of 5 splits the
	 * design width into five columns.
	 */
	int m_iLen, m_iDotsCnt;
	CCLabel m_lbTime, m_lbLevels,m_lbLives, m_lbMoves, m_lbPipe,m_lbStars;
	CCSprite progress_bar;
	float progress_bar_x;
	/**
	 * Design-space distance from the top of the screen to the board's top edge, used both to draw
	 * cells and to map touches back to cells.
	 */
	float y_offset=290f;
	String m_sTitle="";
	
	CCMenuItemImage coin_btn;
    CCLabel coins;
	
	/**
	 * Set once every cell is filled; later touches are refused.
	 */
	boolean game_complete=false;
	int m_iSectionNum, m_iLevelNum;
	/**
	 * Colour of the pipe being dragged, or -1 when drags are ignored.
	 */
	int m_iCurrentColor=-1;
	/**
	 * Cell touched at the start of the drag as "x:y"; reaching a dot of the same colour anywhere
	 * else ends the pipe.
	 */
	String start_position="";
	/**
	 * Colours as "0xRRGGBB" strings indexed by colour number; substrings 2-4, 4-6 and 6-8 are
	 * parsed as hex, so "0xed0000" yields 237, 0, 0.
	 */
	String[] allColors = {"0x9d0000","0xed0000","0x73a3f1","0xff6600","0xb9a20b",
			"0xff9900","0x1919b4","0x286ed6","0x00cbcb","0x009595","0xba8b8b","0xb67def",
			"0x9900cc","0xcc46cc","0xfe81c0","0x006a00","0x48ab48","0x56d600","0x888888",
			"0x5b1a9b","0x444444"};
	
	/**
	 * initVariable must run before createBackground, because initBoard writes the dots over the -1
	 * board and the drawing loop treats -1 as an empty cell; the 22 by 22 grids cap the board
	 * size.
	 */
	public GameScene(int sec, int level) {
		super(new ccColor4B(237,252,241,255));
		m_iBoard = new int[22][22];
		m_iCheckColor = new int[22][22];
		m_iStartDots = new int[40];
		
		m_iLine = new int[100][100];
		m_iDotsOnLine=new int[100];
		
		
		m_bPlaced=new boolean[40][1000];
		// Screens whose width-to-height ratio is at least 0.65 place the board 230 design units
		// from the top instead of 290.
		if(Global.G_SWIDTH/Global.G_SHEIGHT>=0.65f) y_offset=230f;
		
		m_iSectionNum = sec;
		m_iLevelNum = level;
		
		initVariable();
		createBackground();
		
		Global.g_lGameLayer = this;
		Global.removedLife = false;
	}

	/**
	 * Resets the 22 by 22 grids and the first 22 entries of each per-colour array to -1 (counts to
	 * 0), which covers every colour index clearDots scans.
	 */
	public void initVariable() {
		setIsTouchEnabled(true);
		
		
		for (int i = 0; i < 22; i++) {
			for (int j = 0; j < 22; j++) {
				m_iBoard[i][j] = -1;
				m_iCheckColor[i][j] = -1;
				m_bPlaced[i][j]=false;
				m_iStartDots[j]=-1;
				m_iDotsOnLine[j]=0;
			}
			for(int j=0;j<100;j++){
				m_iLine[i][j]=-1;
			}
		}
		
	}

	public void createBackground() {
		if(Global.G_SWIDTH/Global.G_SHEIGHT<0.67f) {
			Global.g_aActivity.showAdOrRateUs(m_iLevelNum + 1);
		}
		// The level's n is the board side; the move limit is half the dot count plus two, so 10
		// dots give 7 moves.
		m_iDotsCnt = Global.sections.get(m_iSectionNum).levels.get(m_iLevelNum).n;
		m_iLen = m_iDotsCnt;
		
		m_iMaxMoves = Global.sections.get(m_iSectionNum).levels.get(m_iLevelNum).getDots().size()/2+2;
		
		// Dots must be in m_iBoard before the drawing loop below reads it.
		initBoard();
		if(Config.banner_ad_enabled)
		 Global.g_aActivity.runOnUiThread(new Runnable() {
	 			@Override
	 			public void run() {
	 				Global.g_aActivity.adView.setVisibility(View.VISIBLE);
	 			}
	 		});
		// create background
		CCSprite back = Global.newSprite("bar", Global.G_SWIDTH / 2,
				Global.getY(28), this, 0, Global.RATIO_Y);
		back.setPosition(Global.G_SWIDTH / 2,
				Global.getY(back.getContentSize().height/2 ));
		back.setColor(ccColor3B.ccc3(79, 200, 123));
		CCMenuItemImage back_btn = Global.newButton("back", Global.getX(60.5f), Global.getY(70), this, "onClickPop", false, Global.RATIO_Y);
		Global.newLabel("LEVELS", GARAGE_FONT, 32, ccColor3B.ccWHITE,
				Global.getX(60.5f), Global.getY(30), this, 1, Global.RATIO_Y);

		// number of lives
		int time = Global.checkLives();
		CCSprite heart_icon = Global.newSprite("heart", Global.G_SWIDTH / 2, Global.getY(38.5f), this, 0, Global.RATIO_Y);
	    m_lbLives = Global.newLabel(Global.g_iLives + " "
				+ ((Global.g_iLives > 1) ? "LIVES" : "LIFE"), GARAGE_FONT, 28, ccColor3B.ccWHITE,
				Global.G_SWIDTH / 2, Global.getY(75), this, 1, Global.RATIO_Y);
		
	    // The seconds from checkLives are shown as minutes and seconds, so 125 reads 2:05.
	    m_lbTime = Global.newLabel(String.format("%01d:%02d", time / 60, time % 60),
				GARAGE_FONT, 28, ccColor3B.ccWHITE, Global.G_SWIDTH / 2, Global.getY(75),
				this, 1, Global.RATIO_Y);
		m_lbTime.setVisible(false);
		
		/* add coins bar */
        coin_btn=Utils.setCoinsButton(this);
        coins=Utils.setCoinsLabel(this);
		
		// The coin, lives and timer widgets are built but hidden here; decreseTime can show the
		// lives or time label.
		coin_btn.setVisible(false);
		coins.setVisible(false);
		m_lbLives.setVisible(false);
		heart_icon.setVisible(false);

		
		m_lbStars = Global.newLabel(Global.numOfStars+" / "+(Global.numOfLevels*3), GARAGE_FONT, 48, ccColor3B.ccWHITE,
				Global.G_SWIDTH / 2, Global.getY(70), this, 1, Global.RATIO_Y, Global.G_SWIDTH / 4, 50, CCLabel.TextAlignment.CENTER);
		Global.newLabel("STARS", GARAGE_FONT, 32, ccColor3B.ccWHITE,
				Global.G_SWIDTH / 2, Global.getY(30), this, 1, Global.RATIO_Y);
		
		m_lbLevels = Global.newLabel(Global.numOfLevelsComplete+" / "+Global.numOfLevels, GARAGE_FONT, 48, ccColor3B.ccWHITE,
				Global.getX(610), Global.getY(70), this, 1, Global.RATIO_Y, Global.G_SWIDTH / 4, 50, CCLabel.TextAlignment.CENTER);
		Global.newLabel("LEVELS", GARAGE_FONT, 32, ccColor3B.ccWHITE,
				Global.getX(610), Global.getY(30), this, 1, Global.RATIO_Y);
		
		
	    coin_btn.setIsEnabled(false);
	    addChild(coin_btn,6);

		// create board
		for (int i = 0; i < m_iDotsCnt; i++) {
			for (int j = 0; j < m_iDotsCnt; j++) {
				float unit = Global.G_ORG_WIDTH / m_iLen;
				float x = Global.getX(i * unit + unit / 2);
				float y = getY(j * unit + unit / 2 + y_offset);

				CCSprite tile = Global.newSprite("grid", x, y, this, 1, Global.RATIO_X);
				tile.setColor(ccColor3B.ccc3(208, 230, 216));
				tile.setScale(Global.G_SCALEX / m_iLen * 5);
				tile.setTag(i * 100 + j + 10000);

				// Each dot records itself as its colour's start; of two dots of one colour, the
				// one scanned last (larger i, then j) is kept until a touch replaces it.
				if (m_iBoard[i][j] != -1) {
					m_iStartDots[m_iBoard[i][j]]=i * 100 + j;
					CCSprite sprite = Global.newSprite("large_circle", x, y, this, 2, Global.RATIO_X);
					sprite.setScale(Global.G_SCALEX / m_iLen);
					int r = Integer.valueOf(allColors[m_iBoard[i][j]]
							.substring(2, 4), 16);
					int g = Integer.valueOf(allColors[m_iBoard[i][j]]
							.substring(4, 6), 16);
					int b = Integer.valueOf(allColors[m_iBoard[i][j]]
							.substring(6, 8), 16);
					sprite.setColor(ccColor3B.ccc3(r, g, b));
				}
			}
		}

		
		
		
		
        /* add percent circle */
		m_lbPipe = Global.newLabel("0%", GARAGE_FONT, 40, ccColor3B.ccBLACK, Global.G_SWIDTH / 2, Global.getY(170), this, 10, Global.RATIO_X);
		CCSprite percent_circle = Global.newSprite("percent_circle", Global.G_SWIDTH / 2, Global.getY(170), this, 1, Global.RATIO_X);
		percent_circle.setColor(ccColor3B.ccc3(79, 200, 123));
		
		CCSprite progress = Global.newSprite("progress", Global.G_SWIDTH / 2, Global.getY(215), this, 1, Global.RATIO_X);
		progress.setColor(ccColor3B.ccc3(79, 200, 123));
		progress.setOpacity(100);
		// Left end of the bar's track: its centre minus half its scaled width; clearDots keeps the
		// filling bar's left end here.
		progress_bar_x=progress.getPosition().x-Global.getX(progress.getContentSize().width)/2;
		
		progress_bar = Global.newSprite("progress", Global.G_SWIDTH / 2, Global.getY(215), this, 1, Global.RATIO_X);
		// Starts empty; clearDots scales it to the filled percentage.
		progress_bar.setScaleX(0);
		progress_bar.setColor(ccColor3B.ccc3(79, 200, 123));
		
		/* add moves and level label */
		m_lbMoves = Global.newLabel("0/" + m_iMaxMoves, GARAGE_FONT, 55, ccColor3B.ccBLACK, Global.G_SWIDTH - Global.getX(50), Global.getY(170),
				this, 10, Global.RATIO_X);
		Global.newLabel("MOVES", GARAGE_FONT, 40, ccColor3B.ccBLACK, Global.G_SWIDTH - Global.getX(50), Global.getY(210),
				this, 1, Global.RATIO_X);
		
		Global.newLabel(""+(m_iLevelNum+1), GARAGE_FONT, 55, ccColor3B.ccBLACK, Global.getX(50), Global.getY(170),
				this, 1, Global.RATIO_X);
		Global.newLabel("LEVEL", GARAGE_FONT, 40, ccColor3B.ccBLACK, Global.getX(50), Global.getY(210),
				this, 1, Global.RATIO_X);
		
		// An empty menu at z 5, then the back button in its own menu at z 100, above the board.
		CCMenu menu = CCMenu.menu();
		menu.setPosition(0, 0);
		addChild(menu, 5);
		
		menu = CCMenu.menu(back_btn);
		menu.setPosition(0, 0);
		addChild(menu, 100);
	}
	
	/**
	 * Maps a design-space y measured down from the top to screen y measured up from the bottom,
	 * scaling by the width ratio; y = 0 gives G_SHEIGHT, the top edge.
	 */
	public static float getY(float y){
		float mY = (Global.G_SHEIGHT - Global.G_SWIDTH * y / Global.G_ORG_WIDTH);
		return mY;
	}
	
	public void onClickPop(Object sender) {
		Global.FX_BTN();
		goToMenu(sender);
	}

	/**
	 * Returns to the level chooser, refreshes it and hides the banner on the UI thread, since
	 * Android views must be changed there.
	 */
	public void goToMenu(Object pSender) {
		CCDirector.sharedDirector().popScene();
		Global.g_lChooseLayer.onRefresh();
		if(Config.banner_ad_enabled)
		 Global.g_aActivity.runOnUiThread(new Runnable() {
	 			@Override
	 			public void run() {
	 				Global.g_aActivity.adView.setVisibility(View.GONE);
	 			}
	 		});
	}

	public void onClickMusic(Object pSender) {
		Global.FX_BTN();
		// Only the effect volume is toggled, between 0 and 1.
		Global.g_bMusicMute = !Global.g_bMusicMute;
		if (Global.g_bMusicMute) {
			Global.g_sSoundEngin.setEffectsVolume(0.0f);
		} else {
			Global.g_sSoundEngin.setEffectsVolume(1.0f);
		}
	}

	public void onClickNext(Object pSender) {
		Global.FX_BTN();
		
		CCDirector.sharedDirector().popScene();
		// The last level of a section reloads itself instead of advancing.
		if(m_iLevelNum != Global.g_iTotalLevelForSection - 1)
			m_iLevelNum++;
		
		CCScene scene = CCScene.node();
		scene.addChild(new GameScene(m_iSectionNum, m_iLevelNum));
		CCDirector.sharedDirector().pushScene(scene);
	}

	public void onClickPrev(Object pSender) {
		Global.FX_BTN();

		CCDirector.sharedDirector().popScene();
		// Levels whose index is a multiple of 30 (0, 30, 60) reload themselves; level 31 goes back
		// to 30.
		if (m_iLevelNum % 30 != 0)
			m_iLevelNum--;
		CCScene scene = CCScene.node();
		scene.addChild(new GameScene(m_iSectionNum, m_iLevelNum));
		CCDirector.sharedDirector().pushScene(scene);
	}

	public void onClickRestart(Object pSender) {
		Global.FX_BTN();

		CCDirector.sharedDirector().popScene();

		CCScene scene = CCScene.node();
		scene.addChild(new GameScene(m_iSectionNum, m_iLevelNum));
		CCDirector.sharedDirector().pushScene(scene);
	}

	/**
	 * Each dot's y field is the first board index, which createBackground and the touch handlers
	 * use as the horizontal column.
	 */
	public void initBoard() {
		List<DotModel> d = Global.sections.get(m_iSectionNum).levels.get(
				m_iLevelNum).getDots();
		for (int i = 0; i < d.size(); i++) {
			m_iBoard[d.get(i).y][d.get(i).x] = d.get(i).color;
		}
	}

	/**
	 * Turns a touch in Android view coordinates (y growing downward) into x*100+y of the cell
	 * under it, or -1 above the board; -1 / 100 is 0 and -1 % 100 is -1, which callers catch with
	 * y < 0. Nothing here bounds the result by m_iLen. Example: with 100-pixel cells, a touch 250
	 * pixels from the left and 130 below the board's top gives 2*100+1 = 201.
	 */
	int ccpToPos(float x, float y) {
		if (y - y_offset*Global.G_SCALEX < 0)
			return -1;
		
		float unit = Global.G_ORG_WIDTH/m_iLen;
		float uX = unit * Global.G_SCALEX;
		float uY = unit * Global.G_SCALEX;
		
		int dX = (int) (x / uX);
		int dY = (int) ((y - y_offset*Global.G_SCALEX) / uY);

		return dX * 100 + dY;
	}

	public void loadPurchaseScene(Object sender) {

	}
	
	/**
	 * Scans every colour's pipe, counting its cells until one equals (m_iCurrentX, m_iCurrentY);
	 * that pipe is cut there and its remaining cells are not counted, while uncut pipes count in
	 * full. The new cell (x, y) is then appended to the current colour's pipe, so the count plus
	 * one is the filled-cell total returned and shown as a percentage.
	 */
	public int clearDots(int x, int y){
		int PipeCnt=0;
		for(int i=0;i<22;i++){
			// Colours with no start dot have no pipe to scan.
			if(m_iStartDots[i]==-1) continue;
			
			for(int j=0;j<100;j++){
				if(m_iLine[i][j]==-1) break;
				
				// The cell being entered is already on this pipe; everything from it onwards is
				// removed, which is also how the current pipe is pulled back along itself.
				if(m_iLine[i][j]/100==m_iCurrentX && m_iLine[i][j]%100==m_iCurrentY){
					
					m_iDotsOnLine[i]=j;
					
					while(j<100 && m_iLine[i][j]!=-1){
						
						m_iCheckColor[m_iLine[i][j]/100][m_iLine[i][j]%100] = -1;
						removeChildByTag(m_iLine[i][j], true);
						// The first cell of a pipe has no connector sprite.
						if(j!=0) removeChildByTag(m_iLine[i][j]+100000, true);
						CCNode grid_tile = getChildByTag(m_iLine[i][j]+10000);
						if(grid_tile!=null){
							grid_tile.setVisible(true);
						}
						
						m_iLine[i][j] = -1;
						
						Log.d("","i: "+i+", j: "+j);
						m_bPlaced[i][j]=false;
						j++;
					}
					break;
				}
				PipeCnt++;
			}
		}
		
		// Requires a current colour; the write index is the count left by the cut, so re-entering
		// one's own cell puts it back at the same position.
		m_iCheckColor[x][y] = m_iCurrentColor;
		m_iLine[m_iCurrentColor][m_iDotsOnLine[m_iCurrentColor]] = x*100+y;
		m_iDotsOnLine[m_iCurrentColor]++;
		
		// The integer expression truncates before the float assignment: 12 filled cells of 25 give
		// 48, 1 of 9 gives 11.
		float precent = (PipeCnt + 1) * 100 / (m_iLen*m_iLen);
		m_lbPipe.setString((int) precent + "%");
		// The centre moves by half the scaled width so the bar's left end stays at progress_bar_x.
		progress_bar.setScaleX(Global.G_SCALEX*precent/100);
		progress_bar.setPosition(progress_bar_x + progress_bar.getContentSize().width * Global.G_SCALEX * precent / 100 / 2, progress_bar.getPosition().y);
		return PipeCnt+1;
	}

	public void restartGame() {
		// Waits 0.2 seconds; onRestart unschedules itself so it runs once.
		this.schedule("onRestart", 0.2f);
	}

	public void onRestart(float dt) {
		this.unschedule("onRestart");
		
		Global.removedLife = false;
		CCDirector.sharedDirector().popScene();

		// Replaces this scene with a fresh GameScene of the same level and shows the banner again.
		CCScene scene = CCScene.node();
		scene.addChild(new GameScene(m_iSectionNum, m_iLevelNum));
		CCDirector.sharedDirector().pushScene(scene);
		if(Config.banner_ad_enabled)
		 Global.g_aActivity.runOnUiThread(new Runnable() {
	 			@Override
	 			public void run() {
	 				Global.g_aActivity.adView.setVisibility(View.VISIBLE);
	 			}
	 		});
	}

	public void purchaseLivesDialog(){
		this.schedule("onPurchaseLivesDialog", 0.2f);
	}

	public void onPurchaseLivesDialog(float dt){
		this.unschedule("onPurchaseLivesDialog");
		new Dialog("OUT OF LIVES", new String[]{"Would you like to buy 5 more lives? (50 Coins)"}, "purchaseLives", "closeDialog", this);
	}

	public void purchaseLives(Object sender){
		// The sender's grandparent is the dialog layer, removed before acting.
		CCLayer pDialog = (CCLayer) ((CCMenuItemImage) sender).getParent().getParent();
		pDialog.removeSelf();
		// At least 50 coins buys the lives and restarts at once; otherwise a second dialog offers
		// the coin shop through purchaseScene.
		if(Global.g_iCoin>=50){
			Global.puchaseLives();
			onRestart(0.2f);
		}else{
			new Dialog("PURCHASE COINS", new String[]{"Would you like to buy more coins?"}, "purchaseScene", "closeDialog", this);
		}

	}

	/**
	 * Starts or resumes a pipe at the touched cell, spending a move when its colour differs from
	 * the previous selection. With a limit of 7, touching colours A, B, A spends three moves and
	 * touching A twice spends one; the eighth change shows the out-of-moves alert instead.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if(game_complete)
			return false;
		
		CGPoint convertedLocation = CGPoint.make(event.getX(), event.getY());

		int x = ccpToPos(convertedLocation.x, convertedLocation.y) / 100;
		int y = ccpToPos(convertedLocation.x, convertedLocation.y) % 100;

		if (x < 0 || y < 0)
			return super.ccTouchesBegan(event);
		
		// Recorded before the range checks so ccTouchesMoved can tell the start cell from the far
		// dot.
		start_position = x+":"+y;
		
		int prev_color = m_iCurrentColor;
		// Stays -1 unless a dot or pipe is touched, so later drags are ignored.
		m_iCurrentColor = -1;
		
		if(x < 0 || y < 0 || x>=m_iLen || y>=m_iLen) return super.ccTouchesBegan(event);
		
		if(m_iCheckColor[x][y]==-1){ // if the cell isn't on a pipe
			if(m_iBoard[x][y] == -1) // if it's empty
				return super.ccTouchesBegan(event);
			else {
				m_iCurrentColor = m_iBoard[x][y];
				if(prev_color != m_iCurrentColor)
					m_iMovesCnt++;
				if(m_iMovesCnt>m_iMaxMoves){
					m_iCurrentColor = -1;
					Global.g_aActivity.showMovesAlert("YOU RAN OUT OF MOVES", 0);
					return super.ccTouchesBegan(event);
				}else{
					m_lbMoves.setString(m_iMovesCnt + "/" + m_iMaxMoves);
				}
			}
		}else if(m_iCheckColor[x][y] != m_iCurrentColor && m_iCheckColor[x][y] != prev_color){
			m_iMovesCnt++;
			if(m_iMovesCnt>m_iMaxMoves){
				Global.g_aActivity.showMovesAlert("YOU RAN OUT OF MOVES", 0);
				return super.ccTouchesBegan(event);
			}else{
				m_lbMoves.setString(m_iMovesCnt + "/" + m_iMaxMoves);
			}
			m_iCurrentColor = m_iCheckColor[x][y];
		}else m_iCurrentColor = m_iCheckColor[x][y];
		
		m_bPlaced[x][y]=true;
		int r = Integer.valueOf(allColors[m_iCurrentColor].substring(2, 4), 16);
		int g = Integer.valueOf(allColors[m_iCurrentColor].substring(4, 6), 16);
		int b = Integer.valueOf(allColors[m_iCurrentColor].substring(6, 8), 16);
		
		// Set before clearDots, which finds the cell to cut by these fields.
		m_iCurrentX = x;
		m_iCurrentY = y;

		// Touching a dot that is not its colour's recorded start wipes that colour's whole pipe
		// and resets its count to 0, so the pipe is redrawn from this dot, which becomes the
		// start.
		if(m_iBoard[x][y]!=-1){
			if(m_iStartDots[m_iBoard[x][y]]!=x*100+y){
				m_iDotsOnLine[m_iBoard[x][y]]=0; // set num of dots on line 0
				for(int i=0;i<100;i++){
					if(m_iLine[m_iBoard[x][y]][i]==-1) break;
					m_iCheckColor[m_iLine[m_iBoard[x][y]][i]/100][m_iLine[m_iBoard[x][y]][i]%100] = -1;
					removeChildByTag(m_iLine[m_iBoard[x][y]][i], true);
					if(i!=0) removeChildByTag(m_iLine[m_iBoard[x][y]][i]+100000, true);
					CCNode grid_tile = getChildByTag(m_iLine[m_iBoard[x][y]][i]+10000);
					if(grid_tile!=null){
						grid_tile.setVisible(true);
					}
					
					m_iLine[m_iBoard[x][y]][i] = -1;
					m_bPlaced[m_iBoard[x][y]][i]=false;
				}
			}
			m_iStartDots[m_iBoard[x][y]] = x*100+y;
		}
		
		float unit = Global.G_ORG_WIDTH / m_iLen;
		float uX = Global.getX(x*unit + unit / 2);
		float uY = getY(y*unit + unit / 2 + y_offset);
		
		// Cuts any pipe through this cell, including the current one when a mid-pipe cell is
		// touched, then appends the cell.
		clearDots(x,y);
		CCNode grid_tile = getChildByTag(x*100+y+10000);
		if(grid_tile!=null)
			grid_tile.setVisible(false);
		
		CCSprite fill = Global.newSprite("grid", uX, uY, this, 2, Global.RATIO_X);
		fill.setColor(ccColor3B.ccc3(r, g, b));
		fill.setScale(Global.G_SCALEX / m_iLen * 5);
		fill.setOpacity(100);
		fill.setTag(x*100+y);
		
		int rx=-1, ry=-1;
		boolean is_x=false;
		// With two or more cells, the second-last one is the neighbour to join.
		if(m_iDotsOnLine[m_iCurrentColor]>1){
			rx = m_iLine[m_iCurrentColor][m_iDotsOnLine[m_iCurrentColor]-2]/100;
			ry = m_iLine[m_iCurrentColor][m_iDotsOnLine[m_iCurrentColor]-2]%100;
		}
		
		if(rx!=-1){
			CCSprite sprite = Global.newSprite("line", 0, 0, this, 5, Global.RATIO_X);
			sprite.setColor(ccColor3B.ccc3(r, g, b));
			sprite.setTag(x*100+y+100000);
			sprite.setScale(Global.G_SCALEX / m_iLen * 5);
			// A neighbour one column away gets a horizontal connector; otherwise it is turned 90
			// degrees to join along the row index.
			if (Math.abs(rx - x) == 1) is_x=true;
			
			if(is_x){
				// The connector is centred on the shared edge: x*unit when the neighbour has the
				// lower index, otherwise (x+1)*unit.
				if(x > rx)
					sprite.setPosition(Global.getX(x*unit), uY);
				else sprite.setPosition(Global.getX((x+1)*unit), uY);
			}else {
				sprite.setRotation(90f);
				if(y>ry){
					sprite.setPosition(uX, getY(y*unit + y_offset));
				}else sprite.setPosition(uX, getY((y+1)*unit + y_offset));
			}
		}
		
		Global.FX_BTN();

		return super.ccTouchesBegan(event);
	}

	/**
	 * Extends the current pipe toward the touched cell in the same row or column, one cell at a
	 * time, stopping at a dot of another colour or when the pipe reaches its other dot.
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		
		if(game_complete)
			return false;
		
		CGPoint convertedLocation = CGPoint.make(event.getX(), event.getY());

		int x = ccpToPos(convertedLocation.x, convertedLocation.y) / 100;
		int y = ccpToPos(convertedLocation.x, convertedLocation.y) % 100;

		if (x < 0 || y < 0)
			return super.ccTouchesBegan(event);
		
		if(m_iCurrentColor==-1) return super.ccTouchesMoved(event);
		
		if(x<0 || y<0 || x>=m_iLen || y>=m_iLen)
			return super.ccTouchesMoved(event);
		
		if(x==m_iCurrentX && y==m_iCurrentY) return super.ccTouchesMoved(event);
		// Both coordinates differ only for diagonal targets; straight jumps of any length along
		// one axis are accepted and filled cell by cell.
		if(Math.abs(m_iCurrentX-x)+Math.abs(m_iCurrentY-y)>1 && m_iCurrentX!=x && m_iCurrentY!=y)
			return super.ccTouchesMoved(event);
		
		
		
		// Runs exactly once.
		for(int k=1;k<=1;k++){
			int rx=x,ry=y;
			int nx=m_iCurrentX, ny=m_iCurrentY;
			int d=1;
			// Steps by -1 when the target has the lower index on the differing axis; from (1,2) to
			// (4,2) the walk visits (2,2), (3,2), (4,2).
			if((m_iCurrentX!=rx && nx>rx) || (m_iCurrentY!=ry && ny>ry)) d=-1;
			
			// step cell by cell from the current position towards the touched cell
			while(rx!=nx || ry!=ny){
				boolean is_x=false;
				int x_extra=-1,y_extra=-1;
				
				if(Math.abs(nx-rx) > 0 ) {
					if(d == -1) nx--;
					else nx++;
				}else{
					if(d == -1) ny--;
					else ny++;
				}
				x = nx;
				y = ny;
				
				// Becomes -1 below once the pipe reaches its far dot, ending the walk.
				if(m_iCurrentColor==-1) break;
				
				// A dot of another colour blocks the rest of the walk; cells already drawn stay.
				if(m_iBoard[x][y]!=-1 && m_iBoard[x][y]!=m_iCurrentColor)
					return super.ccTouchesMoved(event);
				
				

				
				
				// Set before clearDots, which cuts pipes at this cell.
				m_iCurrentX = x;
				m_iCurrentY = y;
				
				int PipeCnt=clearDots(x,y);
				
				if(m_iDotsOnLine[m_iCurrentColor]>1){
					x_extra = m_iLine[m_iCurrentColor][m_iDotsOnLine[m_iCurrentColor]-2]/100;
					y_extra = m_iLine[m_iCurrentColor][m_iDotsOnLine[m_iCurrentColor]-2]%100;
				}
				// With a one-cell pipe x_extra stays -1 and no connector is drawn.
				if (Math.abs(x_extra - x) == 1) is_x=true;
				

				m_iCheckColor[x][y] = m_iCurrentColor;
				m_bPlaced[x][y]=true;
				int r = Integer.valueOf(allColors[m_iCheckColor[x][y]].substring(2, 4), 16);
				int g = Integer.valueOf(allColors[m_iCheckColor[x][y]].substring(4, 6), 16);
				int b = Integer.valueOf(allColors[m_iCheckColor[x][y]].substring(6, 8), 16);
				
				float unit = Global.G_ORG_WIDTH / m_iLen;
				float uX = Global.getX(x*unit + unit / 2);
				float uY = getY(y*unit + unit / 2 + y_offset);
				
				CCNode grid_tile = getChildByTag(x*100+y+10000);
				if(grid_tile!=null)
					grid_tile.setVisible(false);
				
				CCSprite fill = Global.newSprite("grid", uX, uY, this, 2, Global.RATIO_X);
				fill.setColor(ccColor3B.ccc3(r, g, b));
				fill.setScale(Global.G_SCALEX / m_iLen * 5);
				fill.setOpacity(100);
				fill.setTag(x*100+y);

				if(x_extra!=-1){
					CCSprite sprite = Global.newSprite("line", 0, 0, this, 5, Global.RATIO_X);
					sprite.setColor(ccColor3B.ccc3(r, g, b));
					sprite.setTag(x*100+y+100000);
					sprite.setScale(Global.G_SCALEX / m_iLen * 5);
					
					if(is_x){
						if(x > x_extra)
							sprite.setPosition(Global.getX(x*unit), uY);
						else sprite.setPosition(Global.getX((x+1)*unit), uY);
					}else {
						sprite.setRotation(90f);
						if(y>y_extra){
							sprite.setPosition(uX, getY(y*unit + y_offset));
						}else sprite.setPosition(uX, getY((y+1)*unit + y_offset));
					}
				}
				
				// Every cell filled: touches are locked and the end layer is built with the moves
				// spent.
				if(PipeCnt == (m_iLen*m_iLen)) {
					Global.FX_COMPLETE();
					game_complete=true;
					
					 m_endLayer=new GameEndScene(m_iLevelNum,m_iSectionNum,m_iMovesCnt, m_iMaxMoves, this);
				}
				// Reaching a dot of this colour other than the touch-start cell finishes the pipe;
				// clearing the colour stops this walk and any further drag.
				if(m_iBoard[x][y]!=-1 && m_iBoard[x][y]==m_iCurrentColor && start_position.equals(x+":"+y)==false){
					
					m_iCurrentColor=-1;
					if(!game_complete)
						Global.FX_BTN();
				}
			}
		}
		
		return super.ccTouchesMoved(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return super.ccTouchesEnded(event);
	}

	@Override
	public void onExit() {
		// Frees child sprites and scheduled callbacks before the base class detaches the layer.
		removeAllChildren(true);
		unscheduleAllSelectors();
		
		super.onExit();
	}
	
	
	/**
	 * While lives are not five, alternates labels every 10 seconds of the refill time: 125 gives
	 * 12, even, so lives show; 135 gives 13, odd, so "2:15" shows. If checkLives brings lives to
	 * five, the lives label shows.
	 */
	public void decreseTime(float d){
		if(Global.g_iLives!=5){
		int time = Global.checkLives();
		if(Math.floor(time/10)%2==1) { // alternate between lives and time every 10 seconds
			m_lbLives.setVisible(false);
			m_lbTime.setVisible(true);
		}else {
			m_lbLives.setVisible(true);
			m_lbTime.setVisible(false);
		}
		m_lbLives.setString(Global.g_iLives + " "+(Global.g_iLives>1?"LIVES":"LIFE"));
		if(Global.g_iLives==5){
			m_lbTime.setString("Full");
			m_lbLives.setVisible(true);
			m_lbTime.setVisible(false);
		}else{
			m_lbTime.setString(String.format("%01d:%02d", time / 60, time % 60));
		}
		}
	}

	/**
	 * Removes the dialog, sets the purchase source to "level", and swaps this scene for the
	 * purchase scene.
	 */
	public void purchaseScene(Object sender){
		CCLayer pDialog = (CCLayer) ((CCMenuItemImage) sender).getParent().getParent();
		pDialog.removeSelf();
		CCScene scene = CCScene.node();

		Global.purchase_item = "level";
		scene.addChild(new PurchaseScene());
		CCDirector.sharedDirector().popScene();
		CCDirector.sharedDirector().pushScene(scene);

	}

	public void closeDialog(Object sender){
		CCLayer pDialog = (CCLayer) ((CCMenuItemImage) sender).getParent().getParent();
		// Removes the dialog holding the pressed button.
		pDialog.removeSelf();
	}
	
	/**
	 * End-of-level layer made when the board fills; reloadEndGame requires it to be set.
	 */
	CCLayer m_endLayer;
	public final void reloadEndGame()
	{
		m_endLayer.removeSelf();
		m_endLayer = null;
		m_endLayer = new GameEndScene(m_iLevelNum, m_iSectionNum, m_iMovesCnt, m_iMaxMoves, this);
	}
	
	/**
	 * After a login attempt, the end layer is rebuilt with the same level and moves only if the
	 * login succeeded.
	 */
	public void onClickConnect(Object object){
		FbActivity act = (FbActivity)CCDirector.sharedDirector().getActivity();
		act.login(new FbActivity.LoginCallback() {
			public void call(){
				if(FbActivity.isLoggedIn){
					reloadEndGame();
				}
			}
		});
	}
}
