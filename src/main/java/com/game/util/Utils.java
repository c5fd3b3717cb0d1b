package com.game.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.valrorel.connect.Global;
import com.valrorel.connect.MainActivity;

import java.io.File;
import java.util.ArrayList;

import org.cocos2d.R;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;

public class Utils {
	public static final String TAG = Utils.class.getSimpleName();
	
	/**
	 * Allows call when get the correct resolution
	 */
	public interface NetworkCallback{
		public void call();
	}
	
	/**
	 * Generates the coin button for the menu layer
	 * 
	 * @param target
	 * @return
	 */
	public static CCMenuItemImage setCoinsButton(CCNode target) {
		CCMenuItemImage btn_coin_img = Global.newButton("coin", Global.getX(650f), Global.getY(38.5f), target, "loadPurchaseScene", false, Global.RATIO_Y);
		
		return btn_coin_img;
	}
	
	/**
	 * Generates the coin label for the menu layer
	 * 
	 * @param target
	 * @return
	 */
	public static CCLabel setCoinsLabel(CCNode target) {
		String coins_val = Global.g_iCoin + "";
		CCLabel lbl_coin_count = Global.newLabel(coins_val, "fonts/GarageGothic-Regular.ttf", 28, ccColor3B.ccWHITE, Global.getX(650f), Global.getY(75f), target, 1, Global.RATIO_Y);
		
		return lbl_coin_count;
	}
	
	/**
	 * Updates the coins lbl and coins btn after coins change 
	 * 
	 * @param coins_lbl
	 * @param coins_btn
	 */
	public static void updateCoins(CCLabel coins_lbl, CCMenuItemImage coins_btn) {
		String coins_val = Global.g_iCoin + "";
		coins_lbl.setString(coins_val);
	}
	
	/**
	 * This is a way to transform a cursor into a ContentValue list
	 * 
	 * @param c
	 * @return
	 */
	public static ArrayList<ContentValues> cursorToContentValuesList(Cursor c) {
		ArrayList<ContentValues> retVal = new ArrayList<ContentValues>();
		// An empty cursor yields an empty list. The cursor position is moved, and the cursor is
		// not closed here.
		if (c.moveToFirst()) {
			do {
				ContentValues map = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, map);
				retVal.add(map);
			} while(c.moveToNext());
		}
		
		return retVal;
	}
	
	/**
	 * get package folder file location
	 * 
	 * @param c
	 * @return
	 */
	public static String getPackageDir(Context c) {
	    // Parent of getFilesDir() with a trailing "/", so a file name can be appended directly.
	    return c.getFilesDir().getParentFile().getPath() + "/";
	}
	
	/**
	 * This extract the file name from a given url and returns just the file name
	 * 
	 * @param url
	 * @return
	 */
	public static String extractFileName(String url) {
		File file = new File(url);
	    // File drops a trailing separator: "a/b/c.png" gives "c.png" and "a/b/" gives "b".
	    return file.getName();
	}
	
	/**
	 * This extract the dir name from a given path and returns just the dir name
	 * 
	 * @param path
	 * @return
	 */
	public static String extractDir(String path) {
		String fname = extractFileName(path);
		// lastIndexOf cuts at the final occurrence: "img/a.png" gives "img/", a bare "a.png" gives
		// "", and "a/b/" gives "a/".
		int idx = path.lastIndexOf(fname);
	    if(idx >= 0) {
	    	return path.substring(0, idx);
	    }
	    
	    return path;
	}
	
	/**
	 * Checks if the path is a file
	 * 
	 * @param file
	 * @return true if is a file
	 */
	public static boolean isFile(String file) {
		File isFile = new File(file);
	    return isFile.isFile();
	}
	
	/**
	 * Checks if the path is a dir
	 * 
	 * @param dir
	 * @return true if is a dir
	 */
	public static boolean isDir(String dir) {
		 File isDir = new File(dir);
	    return isDir.isDirectory();
	}
	
	/**
	 * Checks if the path is a file or dir
	 * 
	 * @param dir
	 * @return true if is a file or dir
	 */
	public static boolean isFileOrDir(String dir) {
		 // exists() is true for files and directories alike.
		 File isDir = new File(dir);
	    return isDir.exists();
	}
	
	/**
	 * Creates the directory and any missing parents
	 * 
	 * @param path
	 * @return
	 */
	public static boolean mkDirs(String path) {
		File newDir = new File(path);
	    // Returns false when the directory already exists, not only when creation fails.
	    return newDir.mkdirs();
	}
	
	/**
	 * Returns a new bitmap of the same size with 5 px rounded corners. The input bitmap is not
	 * modified.
	 */
	public static Bitmap GetCurveImage(Bitmap bitmap) {
		int w = bitmap.getWidth();
	    int h = bitmap.getHeight();

	    Bitmap curve_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(curve_bitmap);

	    // Under DST_IN only the mask's alpha counts, so this colour never appears in the result.
	    final int color = 0xffff0000;
	    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setColor(color);
	    RectF rectF = new RectF(0f, 0f, w, h);
	    float radius = 5f;
	    canvas.drawRoundRect(rectF, radius, radius, paint);

	    // Keep only the parts of the image covered by the rounded mask
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

	    Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    
	    Canvas canvasResult = new Canvas(result);
	    
	    // Order matters: the image is drawn first as the destination, then the mask as the source
	    // with DST_IN. This keeps image pixels only where the mask is opaque.
	    canvasResult.drawBitmap(bitmap, 0, 0, null);
	    canvasResult.drawBitmap(curve_bitmap, 0, 0, paint);

		return result;
	}
	
	/**
	 * Check to see if network is available
	 * @param context - Context of the application
	 * @return true if a network is available and connected
	 */
	public static boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // A null active network means no connection at all.
	    boolean isConnected = activeNetwork != null &&
	                          activeNetwork.isAvailable() &&
	                          activeNetwork.isConnected();

	    return isConnected;
	}
	
	/**
	 * THis requires an open activity and requires the activity to have a connection
	 * 
	 * @param mContext - open activity
	 * @param networkCb - Give a call back to make sure that the user is allowed to continue
	 */
	public static void newRequireNetwork(Context mContext, NetworkCallback networkCb) {	
		if(isNetwork(mContext)){
			// The callback runs synchronously only when connected, and may be null. Otherwise a
			// dialog is shown, and mContext must be an Activity because of the cast below.
			if(networkCb != null) networkCb.call();
		}else{
			Dialogs.newNetworkDialog((Activity)mContext, true);
		}
	}
	
	/**
	 * This version of require network requires a fragment manager.
	 * 
	 * @param fm - fragment manager
	 * @param mContext - App context
	 * @param networkCb - Give a call back to make sure that the user is allowed to continue
	 */
	public static void requireNetwork(FragmentManager fm, Context mContext, NetworkCallback networkCb) {	
		if(isNetwork(mContext)){
			if(networkCb != null) networkCb.call();
		}else{
			Dialogs.networkDialog(fm, true);
		}
	}
	
	/**
	 * Opens the users market page with the current app
	 * 
	 * @param act Activity that's sending
	 */ 
	public static void openMarketPage(Context act){
		openMarketPage(act, Config.getPackageName());
	}
	/**
	 * Opens a given package name market page
	 * 
	 * @param act Activity that is sending
	 * @param pkg Package to open page for
	 */
	public static void openMarketPage(Context act, String pkg){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		// Tries the market: scheme first, then the Play web page with the same intent, and a toast
		// if both fail.
		if (!openActivity(act, intent)) {
			intent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=" + pkg));
			if (!openActivity(act, intent)) {
				Toast.makeText(act, "Could not open Google Play, please install the market app.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * True only when startActivity did not throw ActivityNotFoundException.
	 */
	private static boolean openActivity(Context activity, Intent intent) {
		boolean started = false;
        try {
                activity.startActivity(intent);
                started = true;
        } catch (ActivityNotFoundException e) {
                    return started;
        }
        return started;
    }
	

    public static void addShortcut(Context context, SharedPreferences pref, SharedPreferences.Editor prefEditor) {
            // The "shortcut_added" flag makes this run once. prefEditor must edit the same
            // preferences as pref, or the flag is never seen.
            if( !pref.getBoolean("shortcut_added", false) )
            {
                Intent shortcutIntent = new Intent(context, MainActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);

                // Remove any existing shortcut before installing a new one
                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));

                addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                context.sendBroadcast(addIntent);

                Intent installIntent = new Intent();
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

                installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, com.msi.utils.R.drawable.ic_launcher));
                // Asks the launcher not to create a second copy, on top of the uninstall broadcast
                // above.
                installIntent.putExtra("duplicate", false);

                installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                context.sendBroadcast(installIntent);

                prefEditor.putBoolean("shortcut_added", true);
                prefEditor.commit();

            }
    }

}
