/*
 * Robolectric tests for the push path. A RECEIVE broadcast reaches GcmBroadcastReceiver, which
 * starts GCMNotificationIntentService under a wake lock. The handle helper then runs that
 * service's onHandleIntent directly and reads back notification 1. Other cases cover a missing
 * title, the deleted-messages type, and the manifest's signature-level C2D_MESSAGE permission.
 */
package mobi.lanbeno.pushutils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.PowerManager;

import java.util.Arrays;

import mobi.lanbeno.worldmafiaslots_la.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Notification handle(Intent intent) {
		// Calls onHandleIntent on the test thread, bypassing the IntentService queue, so the
		// notification exists when handle returns.
		Robolectric.setupService(GCMNotificationIntentService.class).onHandleIntent(intent);
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
	}

	private static String extra(Notification n, String key) {
		return n.extras.getCharSequence(key).toString();
	}

	@Test
	public void aPushMessageIsPostedUnderAWakeLock() {
		// Sends the GCM RECEIVE action with the package name as category, so the test goes through
		// the receiver rather than starting the service itself.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("title", "Jackpot").putExtra("message", "Come back and spin"));
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// startWakefulService acquired this lock; handling the started intent must release it,
		// which the last assertion checks.
		assertTrue(lock.isHeld());

		Notification n = handle(started);
		assertEquals("Jackpot", extra(n, Notification.EXTRA_TITLE));
		assertEquals("Come back and spin", extra(n, Notification.EXTRA_TEXT));
		assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()),
				n.getSmallIcon().getResId());
		assertFalse(lock.isHeld());
	}

	@Test
	public void aPushMessageWithoutATitleIsPostedWithAnEmptyOne() {
		// With no message_type extra the type reads as a plain message, and a missing title shows
		// as an empty string.
		Notification n = handle(new Intent().putExtra("message", "Come back and spin"));
		assertEquals("", extra(n, Notification.EXTRA_TITLE));
		assertEquals("Come back and spin", extra(n, Notification.EXTRA_TEXT));
	}

	@Test
	public void deletedMessagesPostTheExtrasWithAnEmptyTitle() {
		Notification n = handle(new Intent().putExtra("message_type", "deleted_messages"));
		assertEquals("", extra(n, Notification.EXTRA_TITLE));
		// The text ends with Bundle.toString of the extras, so only its prefix is fixed.
		assertTrue(extra(n, Notification.EXTRA_TEXT).startsWith("Deleted messages on server: Bundle["));
	}

	@Test
	public void theAppDeclaresAndUsesThePushPermission() throws Exception {
		PackageManager pm = app.getPackageManager();
		PermissionInfo info = pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
		// Signature protection lets only apps signed with the same key hold this permission.
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
		assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
				.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
	}
}
