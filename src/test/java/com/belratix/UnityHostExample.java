package com.belratix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belratix.permissionsrequester.PermissionsRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the game's part, the calls that Unity's C# code makes into the plug-in, with
 * Robolectric as Android. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The game starts the memory warning service; Android creates it and signals low memory.
        S8DeviceUtilsService.StartService(activity, "GameManager");
        // The intent that the plug-in started is taken back from Robolectric and used to create
        // the service, as Android would.
        Robolectric.buildService(S8DeviceUtilsService.class, shadowOf(activity).getNextStartedService()).create();
        activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);

        // The game checks two permissions and requests them, with a listener of its own.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // The listener's arrays run in parallel, with statuses[i] answering requested[i], so the
        // loop prints one line per permission.
        PermissionsRequester requester = new PermissionsRequester(activity, response -> {
            for (int i = 0; i < response.requested.length; i++) {
                System.out.println("Listener: " + response.requested[i] + " = "
                        + (response.statuses[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
            }
        });
        // This prints false, because Robolectric grants no permission until it is told to.
        System.out.println("hasPermissions: " + requester.hasPermissions(permissions));
        // No rationale flag is set, so no dialog is shown and the platform's permission request
        // starts at once, which the next step answers.
        requester.requestPermissions(permissions, "The game needs the camera and the microphone.");

        // The user grants the first and denies the second.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        // Running the main looper delivers the answer, and only then does the listener print
        // granted for the camera and denied for the microphone.
        ShadowLooper.idleMainLooper();
    }
}
