package mobi.lanbeno;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationRecieverTest {
	/**
	 * One hour in milliseconds, used by unlock to backdate lastGame by whole hours.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	private Activity unity;
	private SharedPreferences prefs;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		unity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		// The preferences file the receiver writes to; the tests read and rewrite its keys
		// directly.
		prefs = unity.getSharedPreferences("SlotNotificationData", 0);
		alarms = shadowOf(unity.getSystemService(AlarmManager.class));
		notifications = shadowOf(unity.getSystemService(NotificationManager.class));
	}

	private void schedule(String image) {
		// The 60 is a delay in seconds, so the alarm test expects it at elapsedRealtime plus 60000
		// ms.
		new NotificationReciever().startTimerNotification(image, "Spin again", "Free coins wait", 60, unity);
	}

	private void fireAlarm() {
		// Peeking leaves the alarm in place; idling then delivers the resulting broadcast to the
		// receiver.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(getMainLooper()).idle();
	}

	private void unlock(long hoursSinceLastGame) {
		schedule("app_icon");
		// Runs after schedule, which stamps lastGame with the current time. For example, 24 moves
		// it 86,400,000 ms into the past.
		prefs.edit().putLong("lastGame", System.currentTimeMillis() - hoursSinceLastGame * HOUR).commit();
		userPresent();
	}

	private void userPresent() {
		unity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(getMainLooper()).idle();
	}

	private void assertReminderShown() {
		Notification n = notifications.getNotification(1);
		assertEquals(unity.getResources().getIdentifier("app_icon", "drawable", unity.getPackageName()), n.icon);
		assertEquals("Spin again", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Free coins wait", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The reminder must cancel itself when tapped and open the Unity activity.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void startTimerNotificationSavesTheReminderAndSetsTheAlarm() {
		long now = SystemClock.elapsedRealtime();
		schedule("app_icon");

		assertEquals("app_icon", prefs.getString("image", null));
		assertEquals("Spin again", prefs.getString("titleText", null));
		assertEquals("Free coins wait", prefs.getString("text", null));
		assertTrue(prefs.contains("lastGame"));
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(now + 60000, alarm.getTriggerAtMs());
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		assertEquals(NotificationReciever.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// getNextScheduledAlarm removes what it returns, so null here proves exactly one alarm was
		// set.
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void theAlarmShowsTheSavedReminder() {
		schedule("app_icon");
		fireAlarm();
		assertReminderShown();
	}

	@Test
	public void anImageWithNoDrawablePostsNothing() {
		schedule("no_such_image");
		fireAlarm();
		// A name with no drawable resource leaves nothing posted.
		assertEquals(0, notifications.size());
	}

	@Test
	public void clearTimerNotificationCancelsTheNotificationAndTheAlarm() {
		schedule("app_icon");
		fireAlarm();
		new NotificationReciever().clearTimerNotification(unity);

		assertEquals(0, notifications.size());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void unlockRemindsOnlyAfterADayAway() {
		// A first unlock with no saved reminder only records lastGame.
		userPresent();
		assertTrue(prefs.contains("lastGame"));
		assertEquals(0, notifications.size());

		// 23 hours is under the one-day threshold and 24 reaches it; showing the reminder also
		// resets lastGame to about now.
		unlock(23);
		assertEquals(0, notifications.size());

		long before = System.currentTimeMillis();
		unlock(24);
		assertReminderShown();
		assertTrue(prefs.getLong("lastGame", 0) >= before);
	}
}
