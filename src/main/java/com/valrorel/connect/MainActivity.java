/*
 * Builds the screen as a FrameLayout that holds the game's View with a bottom ad banner over it,
 * and gives that View to the cocos2d director. It then loads saved lives, coins and unlock
 * progress into Global, starts billing setup and runs MainScene as the first scene. The lifecycle
 * callbacks pass pause, resume and end on to the shared director. The "LineFlow.info" preferences
 * file is state shared across methods: onCreate reads LIVES, COIN and lastEarned from it,
 * showAdOrRateUs reads and writes "rated", and onClickCoin writes COIN back after a purchase.
 */
package com.valrorel.connect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.game.util.Config;
import com.game.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

/**
 * The game's start: the cocos2d View with the ad banner over it, the saved lives, coins and
 * unlocks, then the main menu.
 */
public class MainActivity extends FbActivity {
	public AdView adView;
	private InterstitialAd interstitial;
	private IabHelper billing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.g_aActivity = this;

		View view = new View(this);
		adView = new AdView(this);
		// The banner starts hidden even though an ad is requested for it below.
		adView.setVisibility(android.view.View.GONE);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(view);
		// As the second child it is drawn above the game View, spanning the full width at its own
		// height, pinned to the bottom edge.
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);
		adView.loadAd(new AdRequest.Builder().build());
		interstitial = new InterstitialAd(this);
		// The interstitial is requested here so that showAdOrRateUs can show it at once when
		// isLoaded is true.
		interstitial.loadAd(new AdRequest.Builder().build());

		// The View is attached to the director before any scene is run on it at the end of
		// onCreate.
		CCDirector.sharedDirector().attachInView(view);
		Global.init();

		SharedPreferences _sharedPref = getSharedPreferences("LineFlow.info", MODE_PRIVATE);
		// On a first start nothing is saved, so the player begins with 5 lives and 0 coins; the
		// unlock level comes from a separate "Game.info" file.
		Global.g_iLives = _sharedPref.getInt("LIVES", 5);
		Global.g_iCoin = _sharedPref.getInt("COIN", 0);
		Global.lastEarned = _sharedPref.getInt("lastEarned", 0);
		Global.UNLOCK_LEVEL = getSharedPreferences("Game.info", MODE_PRIVATE).getInt("UNLOCK", 0);

		Config.LoadConfigs();
		// The shortcut helper records "shortcut_added" in these preferences, so a later start
		// sends no new shortcut broadcasts.
		Utils.addShortcut(this, _sharedPref, _sharedPref.edit());

		billing = new IabHelper(this, Global.PUBLIC_KEY);
		// Setup runs asynchronously, and its listener only logs the result message.
		billing.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabHelper.IabResult result) {
				Log.d("devlog", "Billing setup: " + result.getMessage());
			}
		});

		CCScene scene = CCScene.node();
		scene.addChild(new MainScene());
		CCDirector.sharedDirector().runWithScene(scene);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The game loop is paused together with the activity and resumed in onResume.
		CCDirector.sharedDirector().pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		CCDirector.sharedDirector().resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CCDirector.sharedDirector().end();
	}

	@Override
	protected void setSessionView(boolean loggedIn) {
		// The main menu layer held in Global must already exist when the session changes, because
		// it is used here without a check.
		if (loggedIn) {
			Global.g_lMainLayer.showLoggedIn();
		} else {
			Global.g_lMainLayer.showLoggedOut();
		}
	}

	/**
	 * Called at the start of a level: an interstitial once per Config interval, else on every 10th
	 * level a request to rate the game until the player agrees.
	 */
	public void showAdOrRateUs(final int level) {
		// The check and any dialog or ad run on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// A due interstitial takes priority, so the rate prompt is considered only when no
				// ad is due. For example, at level 20, with no ad due and "rated" unset, the
				// prompt shows; at level 15 nothing shows.
				if (Config.interstitial_ad_enabled && Config.canShowInterstitialAd()) {
					if (interstitial.isLoaded()) {
						interstitial.show();
						Config.setInterstitialAdShown();
					}
					// A new ad is requested whether or not one was shown, so an unloaded ad gets
					// another try.
					interstitial.loadAd(new AdRequest.Builder().build());
				} else if (level % 10 == 0 && !getSharedPreferences("LineFlow.info", MODE_PRIVATE).getBoolean("rated", false)) {
					confirm("RATE US", "Enjoying " + Config.app_name + "? Please rate it in the store.", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only YES stores "rated"; NO leaves it unset, so the prompt returns
							// on the next tenth level.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								getSharedPreferences("LineFlow.info", MODE_PRIVATE).edit().putBoolean("rated", true).commit();
								Utils.openMarketPage(MainActivity.this);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * The first call of an attempt costs a life. The button retries the level while lives remain,
	 * else offers to buy more.
	 */
	public void showMovesAlert(final String msg, int type) {
		runOnUiThread(new Runnable() {
			public void run() {
				// removedLife stays true after the first deduction, so repeated alerts in one
				// attempt cost one life; with 0 lives nothing is deducted.
				if (!Global.removedLife && Global.g_iLives > 0) {
					Global.deductLife();
					Global.removedLife = true;
				}
				// This is read after any deduction above, so it reflects the count that deduction
				// left.
				final boolean retry = Global.g_iLives > 0;
				new AlertDialog.Builder(MainActivity.this)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(retry ? "RETRY" : "OUT OF LIVES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (retry) {
									Global.g_lGameLayer.restartGame();
								} else {
									Global.g_lGameLayer.purchaseLivesDialog();
								}
							}
						}).show();
			}
		});
	}

	/**
	 * YES and NO share one listener, which tells them apart by the which argument (BUTTON_POSITIVE
	 * or BUTTON_NEGATIVE).
	 */
	public void confirm(final String title, final String msg, final DialogInterface.OnClickListener listener) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton("YES", listener)
						.setNegativeButton("NO", listener)
						.show();
			}
		});
	}

	/**
	 * Buys the coin pack of that size; a paid purchase credits and saves the coins.
	 */
	public void onClickCoin(final int coins) {
		String sku;
		// Any amount other than 100, 400, 800 or 1800 buys the 5000 pack.
		switch (coins) {
		case 100: sku = Global.SKU_100_COIN; break;
		case 400: sku = Global.SKU_400_COIN; break;
		case 800: sku = Global.SKU_800_COIN; break;
		case 1800: sku = Global.SKU_1800_COIN; break;
		default: sku = Global.SKU_5000_COIN; break;
		}
		// 10001 is the request code the purchase flow is launched with.
		billing.launchPurchaseFlow(this, sku, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabHelper.IabResult result, IabHelper.Purchase purchase) {
				if (result.isSuccess()) {
					Global.g_iCoin += coins;
					// The balance is committed at once, so the next onCreate reads it back from
					// COIN.
					getSharedPreferences("LineFlow.info", MODE_PRIVATE).edit().putInt("COIN", Global.g_iCoin).commit();
					// The purchase layer is refreshed so that it shows the new balance.
					Global.g_lPurchaseLayer.onRefresh();
				} else {
					Toast.makeText(MainActivity.this, "Purchase not completed: " + result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
