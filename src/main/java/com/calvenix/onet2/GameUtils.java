/*
 * Static helpers for the game screens. They look up coin amounts and level size values, render a
 * drawable resource into a Bitmap, read display metrics, and turn a level JSON object into a
 * campaign MapItem. They also read asset files as text (loadCampaign parses campaign.json into a
 * JSONArray), build leaderboard titles, start AsyncTasks, check whether a package is installed,
 * and open the how-to-play web page. Most helpers catch their own exceptions and return a default
 * value instead of throwing.
 */
package com.calvenix.onet2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calvenix.onet2.database.LevelData;
import com.calvenix.onet2.map.MapItem;

public class GameUtils {

	/**
	 * Maps fixed item ids to coin amounts; an unknown or null id gives 0, because
	 * "coin_x".equals(null) is false.
	 */
	public static int getCoinPrice(String item_id) {
		int result = 0;
		if ("coin_1".equals(item_id)) {
			result = 300;
		} else if ("coin_2".equals(item_id)) {
			result = 500;
		} else if ("coin_3".equals(item_id)) {
			result = 1100;
		} else if ("coin_4".equals(item_id)) {
			result = 3600;
		} else if ("coin_5".equals(item_id)) {
			result = 6500;
		} else if ("coin_6".equals(item_id)) {
			result = 15000;
		}
		return result;
	}

	public static Bitmap drawableToBitmap(Context context , int id) {

		Drawable temp = ContextCompat.getDrawable(context, id);

		if (Build.VERSION.SDK_INT < 21)
		{
			// Below API 21 the drawable is wrapped and mutated, so its state is no longer shared
			// with other users of the same resource.
			temp = DrawableCompat.wrap(temp).mutate();
		}

		// The bitmap takes the drawable's intrinsic size; if that size is not positive (for
		// example -1 for a plain color), createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(temp.getIntrinsicWidth(), temp.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		// The bounds cover the whole bitmap, so the drawable is scaled to fill it.
		temp.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		temp.draw(canvas);

		return bitmap;
	}

	public static DisplayMetrics getDisplayMetrics(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();

		act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm;
	}

	public static MapItem parseLevelConfig(JSONObject config) {
		MapItem result = new MapItem();

		// A missing key or wrong JSON type is caught and printed. Fields set before the failing
		// key keep their values, and the rest stay as new MapItem left them.
		try {
			// Marks this as a campaign map; getModeTitle maps this type value to the campaign
			// title.
			result.type = LevelData.TYPE_CAMPAIGN;
			result.gameLevel = config.getInt("game_level");
			result.horizontalSize = config.getInt("horizontal_size");
			result.verticalSize = config.getInt("vertical_size");
			result.moveTileStyle = config.getInt("move_tile_style");
			// The tile type count is read from the "animal_size" key.
			result.tileTypeCount = config.getInt("animal_size");
			result.timeLimit = config.getInt("time_total");
			
			// This read still matters: a config without theme_index throws here, and the theme
			// assignment below is skipped.
			int theme_index = config.getInt("theme_index");
			
			// The theme comes from the player data (the theme selected in the shop), not from the config.
			result.themeIndex = MainApp.getPlayerData().getSelectedTheme();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String safeToString(int number) {
		String temp;
		try {
			temp = String.valueOf(number);
		} catch (Exception e) {
			temp = "1";
			e.printStackTrace();
		}

		return temp;
	}

	/**
	 * Campaign type ignores stage. TYPE_CHALLENGE type picks a difficulty title by stage. Any other
	 * combination returns an empty string.
	 */
	public static String getModeTitle(Context context, int type, int stage) {
		String result = "";

		// -1 means no title found, and the string lookup happens only when the id has changed.
		int resId = -1;
		if (type == LevelData.TYPE_CAMPAIGN) {
			resId = R.string.leaderboard_campaign;
		} else if (type == LevelData.TYPE_CHALLENGE) {
				if (stage == LevelData.STAGE_EASY) {
					resId = R.string.leaderboard_challenge_easy;
				} else if (stage == LevelData.STAGE_MEDIUM) {
					resId = R.string.leaderboard_challenge_medium;
				} else if (stage == LevelData.STAGE_HARD) {
					resId = R.string.leaderboard_challenge_hard;
				}
		}

		if (resId != -1) {
			result = context.getString(resId);
		}

		return result;
	}
	
	/**
	 * Reads the whole asset as UTF-8 in 1024-char chunks. On an IOException it returns whatever
	 * was read so far, which may be an empty string.
	 */
	public static String readAssetText(Context context, String filename) {
		Writer output = new StringWriter();
		InputStream inputStream = null;

		try {
			long startLoadStream = System.currentTimeMillis();
			inputStream = context.getAssets().open(filename);
			
			// The time logged under the "AssetLoad" tag covers only opening the stream, not
			// reading it.
			long endLoadStream = System.currentTimeMillis();
			Log.d("AssetLoad", "load input" + (endLoadStream - startLoadStream));
			
			char[] buffer = new char[1024];
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// If open failed, inputStream is still null and this throws a
				// NullPointerException, which the catch below absorbs.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return output.toString();
	}

	/**
	 * Returns null when the text is not a valid JSON array, for example the empty string from a
	 * failed read.
	 */
	public static JSONArray loadCampaign(Context act) {
		String s = readAssetText(act, "campaign.json");
		JSONArray arr = null;
		try {
			arr = new JSONArray(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task, P... arguments) {
		// From Honeycomb on, tasks go to the shared thread pool so they can run in parallel; older
		// releases fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arguments);
		} else {
			task.execute(arguments);
		}
	}
	

	public static boolean isPackageInstalled(Activity activity, String packagename) {

		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// gives the false result.
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	//lấy density của màn hình điện thoại
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	// value for level index 1..14, 10 for any other index
	public static int getSizeForLevel(int level){
		// Example: level 5 gives 70.
		switch (level) {
			case 1:
				return 5;
			case 2:
				return 15;
			case 3:
				return 30;
			case 4:
				return 50;
			case 5:
				return 70;
			case 6:
				return 80;
			case 7:
				return 100;
			case 8:
				return 200;
			case 9:
				return 300;
			case 10:
				return 500;
			case 11:
				return 600;
			case 12:
				return 700;
			case 13:
				return 1000;
			case 14:
				return 1200;
		}
		return 10;
	}
	//kiểm tra level map
	public static int findSizeLevel(int size) {
		// A linear inverse of getSizeForLevel over 1..14; for example, size 70 gives 5. Size 10
		// gives -1, because no level in 1..14 maps to 10.
		for (int i = 1; i <= 14; i++) {
			if (GameUtils.getSizeForLevel(i) == size)
				return i;
		}
		return -1; // Not found
	}

	// opens the how-to-play link in the user's language
	public static boolean openHowToPlay(Context context){
		// Stays false unless startActivityForResult returns without throwing.
		boolean isDone = false;
		try {
			// context must be an Activity for the cast below; otherwise a ClassCastException is
			// caught and false is returned. The language is a code from Locale, such as "en".
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String language = Locale.getDefault().getLanguage();
			intent.setData(Uri.parse(context.getString(R.string.link_how_to_play) + "?lang=" + language));
			((Activity)context).startActivityForResult(intent, 324);
			isDone = true;
		}catch (ActivityNotFoundException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return isDone;
	}

}
