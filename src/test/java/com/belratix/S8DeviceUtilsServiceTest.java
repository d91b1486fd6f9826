package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class S8DeviceUtilsServiceTest {
    @Test
    public void runningLowReachesTheLatestTargetAndOtherLevelsAreDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        S8DeviceUtilsService.StartService(activity, "First");
        S8DeviceUtilsService.StartService(activity, "Latest");
        Intent intent = shadowOf(activity).getNextStartedService();
        assertNull(Robolectric.buildService(S8DeviceUtilsService.class, intent).create().get().onBind(intent));

        // The stand-in for Unity's player prints each message it is sent.
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Autoflush puts each println in the buffer at once, and the finally block restores the
        // real stream even when an assertion fails.
        System.setOut(new PrintStream(sent, true));
        try {
            activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
            // The critical trim level is more severe than running-low, yet it must send nothing.
            assertEquals("", sent.toString());
            activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        } finally {
            System.setOut(out);
        }
        // trim drops the line ending that println adds, and the trim level arrives as its integer
        // value.
        assertEquals("UnitySendMessage Latest.OnApplicationDidReceiveMemoryWarning(10)", sent.toString().trim());
    }
}
