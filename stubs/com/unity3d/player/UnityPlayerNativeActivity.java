// Stand-in for Unity's activity: once created it becomes UnityPlayer.currentActivity, as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creates no player or view, unlike Unity's activity.
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
