/*
 * Stand-in for the Unity player's activity (the Unity engine is not rebuilt here): an Activity and
 * nothing more, so that the plug-in's activity can extend it and run.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's activity, which creates and shows the Unity player.
 */
public class UnityPlayerActivity extends Activity {
}
