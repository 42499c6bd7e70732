// Stand-in for the Unity engine's UnityPlayerActivity: the host activity the game runs in, here without an engine.
package com.unity3d.player;

import androidx.fragment.app.FragmentActivity;

public class UnityPlayerActivity extends FragmentActivity {
}
