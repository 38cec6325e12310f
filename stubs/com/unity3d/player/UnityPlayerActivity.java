// Stand-in for Unity's launch activity, which is not available here: it only makes itself
// the current activity, as Unity's player does when the game starts.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike Unity's activity, it creates no player view and forwards no lifecycle or input events,
 * and finishing it leaves currentActivity pointing at it.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
