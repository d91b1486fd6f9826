// A plain stand-in for Unity's player, which the game brings and no registry serves: it only
// prints each message that the plug-in sends to a game object. It is left out of the plug-in jar.
package com.unity3d.player;

public class UnityPlayer {
    /**
     * Unity's own method delivers the message to that game object's method; this one delivers
     * nothing.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
