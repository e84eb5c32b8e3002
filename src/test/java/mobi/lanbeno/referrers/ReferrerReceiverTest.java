/*
 * Robolectric tests that send an install-referrer broadcast while the Unity activity exists, then
 * read the result back through ReferrerReceiver's static getter.
 */
package mobi.lanbeno.referrers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
	private Activity unity;

	@Before
	public void setUp() {
		unity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
	}

	private void install(Intent referrer) {
		unity.sendBroadcast(referrer.setAction("com.android.vending.INSTALL_REFERRER"));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void theInstallReferrerIsKeptForUnity() {
		install(new Intent().putExtra("referrer", "utm_source=ads").putExtra("sub2", "b").putExtra("other", "x"));
		// Only the referrer and sub2 extras are kept, written as JSON in that order; the extra
		// named other is dropped.
		assertEquals("{\"referrer\":\"utm_source=ads\",\"sub2\":\"b\"}", ReferrerReceiver.getReferrer());
	}

	@Test
	public void aReferrerWithNoneOfTheKeysIsKeptAsAnEmptyObject() {
		// Before any referrer arrives the getter returns an empty string, while a referrer with
		// none of the known keys gives {}.
		assertEquals("", ReferrerReceiver.getReferrer());
		install(new Intent().putExtra("other", "x"));
		assertEquals("{}", ReferrerReceiver.getReferrer());
	}
}
