package mobi.lanbeno.referrers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This BroadcastReceiver receives the referrer broadcast, grabs the "referrer"
 * and "sub1".."sub3" extras as JSON, and persists it to SharedPreferences.
 */

public class ReferrerReceiver extends BroadcastReceiver {

  private static final String TAG = "PushUtils"; 
  public static final String REFERRER_KEY = "REFERRER_KEY"; 

  @Override
  public void onReceive(Context context, Intent intent) {
	  Bundle b=  intent.getExtras();
	  JSONObject json = new JSONObject();
	  try
	  {
		  // Only the keys present are copied, so a broadcast with none of them stores "{}".
		  if(b.containsKey("referrer")) json.put("referrer",b.getString("referrer"));
		  if(b.containsKey("sub1")) json.put("sub1", b.getString("sub1"));
		  if(b.containsKey("sub2")) json.put("sub2", b.getString("sub2"));
		  if(b.containsKey("sub3")) json.put("sub3", b.getString("sub3"));
	  } catch (JSONException e) {
			e.printStackTrace();
	  }
    String referrerString = json.toString();
    // Each broadcast overwrites the previously stored value.
    storeReferrer(context, referrerString);
    Log.w(TAG, "Referrer is: "+referrerString);
  }

  /**
   * Stores referrer data in SharedPreferences.
   * 
   * @param context
   *          the Context to retrieve the SharedPreferences from
   * @param referrerString
   *          the referrer String to be stored in SharedPreferences
   */
  private static void storeReferrer(Context context, String referrerString) {
    // The store name is the package name plus "_referrerStore". getReferrer must derive the same
    // name to read it back.
    SharedPreferences prefs = context.getSharedPreferences(
    		context.getApplicationContext().getPackageName()+"_referrerStore", Context.MODE_PRIVATE);
    Log.i(TAG,"Saving referrerString = " + referrerString);
    prefs.edit().putString(ReferrerReceiver.REFERRER_KEY, referrerString).commit();
  }

  /**
   * Gets the stored referrer String from SharedPreferences of the current
   * Unity activity.
   * 
   * @return the referrer String stored in SharedPreferences, or an empty String
   *         if the referrer is not set or can't be found
   */
  public static String getReferrer() {
	  // Reads through the current Unity activity, so this works only while one exists.
	  Context context= UnityPlayer.currentActivity;
    SharedPreferences prefs = 
      context.getSharedPreferences(context.getPackageName()+"_referrerStore", Context.MODE_PRIVATE);
    String referrerString = prefs.getString(ReferrerReceiver.REFERRER_KEY, "");
    // A missing key already gives "", so this branch only adds the log line.
    if (TextUtils.isEmpty(referrerString)) {
      Log.i(TAG,"referrerString not found.");
      referrerString = "";
    }

    return referrerString;
  }
}
