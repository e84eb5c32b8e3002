/*
 * Receives each push broadcast and passes the same intent, extras intact, to the notification
 * service as a wakeful start.
 */
package mobi.lanbeno.pushutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each GCM message on to GCMNotificationIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setClass(context, GCMNotificationIntentService.class));
        // Reports success to the sender of an ordered broadcast once the service is queued.
        setResultCode(Activity.RESULT_OK);
    }
}
