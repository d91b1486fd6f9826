package com.belratix;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

/**
 * This service listens for Android system notifications and forwards them to the Unity environment.
 */
public class S8DeviceUtilsService extends Service
{
    // Target name for callback communication from Android environment to Unity
    private static String _targetObjectName;

    // Callbacks registered by onCreate, kept so that onDestroy can unregister them
    private ComponentCallbacks2 componentCallbacks;

    /**
     * This is a usual service function that returns null in our case
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Clients can only start this service, never bind to it.
        return null;
    }

    /**
     * This function receives system notifications
     */
    @Override
    public void onCreate() {
        // Registered on the service's own context when the service is created. A repeated
        // StartService on a running service does not run onCreate again, so this happens once per
        // service instance.
        componentCallbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // In our case we are interested in the TRIM_MEMORY_RUNNING_LOW event only.
                // Level will be 10 in this case. Just send it back to Unity.
                if (level == TRIM_MEMORY_RUNNING_LOW) {
                    // The target name is read at each callback, so the latest StartService call
                    // decides which Unity object receives the warning. Other trim levels are
                    // dropped.
                    UnityPlayer.UnitySendMessage(_targetObjectName, "OnApplicationDidReceiveMemoryWarning",
                            String.valueOf(level));
                }
            }

            // This method and onLowMemory are empty because the interface requires them but they
            // are not used.
            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        };

        registerComponentCallbacks(componentCallbacks);
    }

    /**
     * Stops the notifications when the service is destroyed
     */
    @Override
    public void onDestroy() {
        unregisterComponentCallbacks(componentCallbacks);
    }

    /**
     * Starts listening to system messages.
     * @param sourceActivity - this is the activity instance
     * @param targetObjectName - this is the Unity game object name that receives the notifications
     */
    public static void StartService(Activity sourceActivity, String targetObjectName) {

        // Keep the target object name for further notifications
        _targetObjectName = targetObjectName;

        // The name is stored before the service starts, so it is already set when onCreate
        // registers the callbacks.
        Intent myIntent = new Intent(sourceActivity, S8DeviceUtilsService.class);
        sourceActivity.startService(myIntent);
    }
}
