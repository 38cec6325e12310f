// Stand-in for Unity's player, which is not available here: only the member that this code reads.
package com.unity3d.player;

import android.app.Activity;

/**
 * Holds only the static currentActivity field that Unity's player also exposes; nothing here
 * renders or runs a game.
 */
public class UnityPlayer {
    /** The game's activity, set by UnityPlayerActivity as Unity's player does. */
    public static Activity currentActivity;
}
