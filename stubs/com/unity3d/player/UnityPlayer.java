// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage goes to a replaceable receiver and is printed.
package com.unity3d.player;

public class UnityPlayer {
    /** Gets each message the plug-in sends to the game. */
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    public static Receiver receiver;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        Receiver r = receiver;
        if (r != null) r.onMessage(gameObject, method, message);
    }
}
