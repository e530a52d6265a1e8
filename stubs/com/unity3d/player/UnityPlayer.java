// Stand-in for Unity's player class, which Unity's Android build provides; only what DiskUtils reads.
package com.unity3d.player;

import android.app.Activity;

/**
 * Nothing here sets currentActivity; it stays null until a caller assigns it, as the tests do.
 */
public class UnityPlayer {
    /** The activity that runs the game; Unity's player sets it. */
    public static Activity currentActivity;
}
