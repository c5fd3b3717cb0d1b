/*
 * Covers lives regained over time, the coin shop over the billing helper, the confirm dialog
 * leading to the shop, banner and interstitial ads, the rate prompt and the store-page fallback.
 * Timing rests on epoch seconds from now(), compared with Global.lastEarned and
 * Config.interstitial_ad_last_shown. Effects are read back from Robolectric's log, toast, dialog
 * and started-intent records, with logged() counting log lines by exact text.
 */
package com.valrorel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.game.util.Config;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Lives, the coin shop, ads and rating. */
public class ShopTest extends GameTest {
    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(message)) count++;
        return count;
    }

    @Test
    public void livesComeBackAndHeaderCountsDown() {
        Global.g_iLives = 3;
        // One full 1800-second interval has passed, so 3 lives become 4, and 1800 - 1785 = 15
        // seconds remain, shown as 0:1x.
        Global.lastEarned = now() - 1800 - 1785;
        tap("btn_help.png");
        InstructionsScene help = (InstructionsScene) layer();
        assertEquals(4, Global.g_iLives);
        assertEquals("4 LIVES", help.m_lbLives.getString());
        assertTrue(help.m_lbTime.getString().matches("0:1\\d"));
        // A second later the test expects the time to show and the lives label to hide, and after
        // lastEarned moves, the reverse.
        idle(1);
        assertTrue(help.m_lbTime.getVisible());
        assertFalse(help.m_lbLives.getVisible());
        Global.lastEarned += 10;
        idle(1);
        assertFalse(help.m_lbTime.getVisible());
        assertTrue(labels().contains("4 LIVES"));
        // Three more intervals would give 4 + 3 = 7, but lives stop at 5, lastEarned moves to now
        // and the header reads Full.
        Global.lastEarned -= 3 * 1800;
        idle(1);
        assertEquals(5, Global.g_iLives);
        assertEquals(now(), Global.lastEarned, 1);
        assertEquals("Full", help.m_lbTime.getString());
        assertTrue(labels().contains("5 LIVES"));
        // With lives full, checkLives answers the whole 1800-second interval.
        assertEquals(1800, Global.checkLives());
    }

    @Test
    public void coinShopAnswersUnpaidUnlessPaid() {
        tap("btn_help.png");
        tap("btn_coin.png");
        assertTrue(List.of("btn_coins_100.png", "btn_coins_400.png", "btn_coins_800.png", "btn_coins_1800.png", "btn_coins_5000.png").stream().allMatch(image -> item(image) != null));
        // The billing helper cancels unless told otherwise: coins stay 0, a toast gives the reason
        // and the helper logs the cancel.
        tap("btn_coins_100.png");
        assertEquals(0, Global.g_iCoin);
        assertEquals("Purchase not completed: User canceled", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logged("IabHelper", "purchase c100: cancelled"));

        // This makes only the next purchase pay: 400 coins are added, saved and shown, then the
        // 800 pack is cancelled again and coins stay 400.
        IabHelper.payNextPurchase();
        tap("btn_coins_400.png");
        assertEquals(400, Global.g_iCoin);
        assertEquals(400, activity.getSharedPreferences("LineFlow.info", 0).getInt("COIN", 0));
        assertTrue(labels().containsAll(List.of("400", "Coin: 400")));
        tap("btn_coins_800.png");
        assertEquals(400, Global.g_iCoin);
    }

    @Test
    public void confirmDialogOffersTheShop() {
        PurchaseScene.confirmDialog("level");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button leaves the main menu in place and the positive one opens the shop;
        // idle(0) runs the work each click posts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(layer() instanceof MainScene);
        PurchaseScene.confirmDialog("level");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(layer() instanceof PurchaseScene);
    }

    @Test
    public void bannerDuringPlayAndInterstitialByInterval() {
        openLevel(0, 0);
        // Opening a level shows the banner and one interstitial and stamps the show time; leaving
        // the level hides the banner.
        assertEquals(android.view.View.VISIBLE, activity.adView.getVisibility());
        assertEquals(1, logged("InterstitialAd", "interstitial shown"));
        assertEquals(now(), Config.interstitial_ad_last_shown, 1);
        tap("btn_back.png");
        assertEquals(android.view.View.GONE, activity.adView.getVisibility());

        tap(64, 162);
        // Reopening within the interval shows no new interstitial; backdating the stamp by one
        // interval lets the next open show a second one.
        assertEquals(1, logged("InterstitialAd", "interstitial shown"));
        Config.interstitial_ad_last_shown = now() - Config.interstitial_ad_show_interval;
        tap("btn_back.png");
        tap(64, 162);
        assertEquals(2, logged("InterstitialAd", "interstitial shown"));
    }

    @Test
    public void tenthLevelAsksToRateAndOpensStore() {
        Config.setInterstitialAdShown();
        // Pack 1, level 4 is level index 9, the tenth, which brings up the RATE US prompt.
        openLevel(1, 4);
        assertEquals(9, ((GameScene) layer()).m_iLevelNum);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("RATE US", shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the store's market address and saves rated as true.
        assertEquals("market://details?id=pub.connectthedots", store.getDataString());
        assertTrue(activity.getSharedPreferences("LineFlow.info", 0).getBoolean("rated", false));

        // Clearing the shadow's dialogs lets the last assert see that no rate prompt opens once
        // rated.
        ShadowAlertDialog.reset();
        tap("btn_back.png");
        // Four button steps of 57.86 right of the first button at 64.
        tap(64 + 4 * 57.86f, 232.3f);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storePageFallsBackToWebThenToast() {
        // With checkActivities on, Robolectric starts no intent that no activity resolves, so the
        // market link fails and the toast is shown.
        shadowOf(activity.getApplication()).checkActivities(true);
        com.game.util.Utils.openMarketPage(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not open Google Play, please install the market app.", ShadowToast.getTextOfLatestToast());
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=pub.connectthedots"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        // Once the web store address resolves, the second call starts an intent.
        com.game.util.Utils.openMarketPage(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
