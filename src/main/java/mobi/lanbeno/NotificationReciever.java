/*
 * Posts a local notification built from a title, a text and a drawable name stored in the
 * "SlotNotificationData" preferences. startTimerNotification saves those values and a "lastGame"
 * timestamp, then schedules an alarm that broadcasts back to onReceive. clearTimerNotification
 * removes the posted notification and cancels that alarm. When the broadcast is
 * ACTION_USER_PRESENT, a notification is posted only if at least 24 hours have passed since the
 * stored timestamp, which is then reset.
 */
package mobi.lanbeno;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Date;

public class NotificationReciever extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		//			show the notification.
		SharedPreferences prefs =  context.getSharedPreferences("SlotNotificationData", Context.MODE_PRIVATE);
		String image = prefs.getString("image", "");
		String title = prefs.getString("titleText", "");
		String text = prefs.getString("text", "");
		
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
		{
			Date curDate = new Date();
			long curMillis = curDate.getTime();
			long preMillis = prefs.getLong("lastGame", curMillis);
			
			// if we just installed it, postpone notification for a day
			if (preMillis == curMillis)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastGame", curMillis);
				editor.commit();
				
				return;
			}
			
			// Integer division truncates to whole hours: a gap of 23.9 hours gives 23 and returns,
			// while 24.0 passes.
			if ((curMillis - preMillis)/(1000*60*60) < 24)
			{
				return;
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("lastGame", curMillis);
			editor.commit();
		}

		// getIdentifier returns 0 for an unknown or empty name, such as when nothing was stored
		// yet, so no notification is posted.
		int img_id = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
		
		if (img_id != 0)
		{
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notif = new Notification(img_id, text /*mTickerText*/, System.currentTimeMillis());
			Intent _intent = new Intent(context, UnityPlayerNativeActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, _intent, PendingIntent.FLAG_ONE_SHOT);
			notif.flags = notif.flags | Notification.FLAG_AUTO_CANCEL;
			notif.setLatestEventInfo(context, title, text, contentIntent);
			notif.defaults = Notification.DEFAULT_ALL;
			// ID 1 is the same one clearTimerNotification cancels, and a newer post replaces an
			// older one.
			nm.notify(1, notif);
		}
	}
	
	public void startTimerNotification(String image, String titleText, String text, int seconds, Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("SlotNotificationData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("image", image);
		editor.putString("titleText", titleText);
		editor.putString("text", text);
		Date curDate = new Date();
		long curMillis = curDate.getTime();
		editor.putLong("lastGame", curMillis);
		editor.commit();

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReciever.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		int time = seconds * 1000; 
		
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, 0, pendingIntent);
		
	}
	
	public void clearTimerNotification(Context context)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
		
		AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(UnityPlayer.currentActivity, NotificationReciever.class);
		// This intent and request code 0 match the ones used when scheduling, so cancel finds that
		// alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, intent, 0);
		alarmManager.cancel(pendingIntent);
	}
}
