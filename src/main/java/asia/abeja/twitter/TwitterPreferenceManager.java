/*
 * Persists one Twitter account's id, screen name, token and secret in a private SharedPreferences
 * file, with a "status" flag marking that a login was saved. The getters fall back to empty
 * strings or 0 when nothing is stored, so keyExists is the check for a saved login.
 * resetPreference removes every key that savePreference writes.
 */
package asia.abeja.twitter;

import android.content.Context;
import android.content.SharedPreferences;

public class TwitterPreferenceManager {
	/**
	 * Name of the preference file, shared by every method here; changing it leaves earlier stored
	 * logins unread.
	 */
	public static final String PREFERENCE_NAME = "Twitter_seting";
	public static final String USER_ID = "user_id";
	public static final String SCREEN_NAME = "screen_name";
	public static final String TOKEN = "token";
	public static final String TOKEN_SECRET = "token_secret";
	
	public static void savePreference(
			Context context,
			long user_id,
			String screen_name,
			String token,
			String token_secret){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =pref.edit();
		editor.putLong(USER_ID,user_id);
		editor.putString(SCREEN_NAME,screen_name);
		editor.putString(TOKEN,token);
		editor.putString(TOKEN_SECRET,token_secret);
		// keyExists reads this flag, and it is written in the same commit as the account values.
		editor.putBoolean("status",true);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}
	
	public static String getScreenName(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		String res = pref.getString(SCREEN_NAME, "");
		return res;
	}
	
	public static String getToken(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		String res = pref.getString(TOKEN, "");
		return res;
	}
	
	public static String getTokenSecret(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		String res = pref.getString(TOKEN_SECRET, "");
		return res;
	}
	
	public static Long getUserId(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		// Yields 0 when no id is stored, boxed into a Long.
		Long res = pref.getLong(USER_ID,0);
		return res;
	}
	
	public static Boolean keyExists(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		Boolean isExist= pref.getBoolean("status",false);
		return isExist;
	}
	
	public static void resetPreference(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =pref.edit();
		editor.remove(USER_ID);
		editor.remove(SCREEN_NAME);
		editor.remove(TOKEN);
		editor.remove(TOKEN_SECRET);
		// Removing status makes keyExists return false again.
		editor.remove("status");
		editor.commit();
	}
}
