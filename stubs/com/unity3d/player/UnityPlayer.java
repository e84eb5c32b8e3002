// Stand-in for Unity's engine class: only the activity that Unity's scripts run in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
