/*
 * Tests the permission requester against Robolectric's platform: the all-granted check, the
 * any-needs-rationale check and a full request cycle. Every answer that reaches the listener is
 * appended to heard, so its size counts deliveries across the cycle. answerAndCheck plays
 * Android's part by replying to the request activity that was started, and clickOnDialog plays the
 * user's part on the rationale dialog.
 */
package com.belratix.permissionsrequester;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRequesterTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final int[] ANSWER = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

    private Activity activity;
    /**
     * The list is shared by setUp's listener and the checks, and JUnit makes a new instance for
     * each test, so every test starts with it empty.
     */
    private final List<PermissionsRequester.DataContainer> heard = new ArrayList<>();
    private PermissionsRequester requester;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        requester = new PermissionsRequester(activity, heard::add);
    }

    @Test
    public void hasPermissionsOnlyWhenAllAreGranted() {
        assertFalse(requester.hasPermissions(PERMISSIONS));
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS[0]);
        assertFalse(requester.hasPermissions(PERMISSIONS));
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS[1]);
        assertTrue(requester.hasPermissions(PERMISSIONS));
    }

    @Test
    public void rationaleWhenAnyNeedsIt() {
        assertFalse(requester.shouldShowPermissionRationale(activity, PERMISSIONS));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
        assertTrue(requester.shouldShowPermissionRationale(activity, PERMISSIONS));
    }

    @Test
    public void requestReachesThePlatformAndItsAnswerTheListener() throws InterruptedException {
        requester.requestPermissions(PERMISSIONS, "message");
        answerAndCheck(1);

        // This request comes from a thread other than the main one, as Unity's calls would, so the
        // test joins the thread and runs the main looper before expecting the request activity.
        Thread unityThread = new Thread(() -> requester.requestPermissions(PERMISSIONS, "message"));
        unityThread.start();
        unityThread.join();
        ShadowLooper.idleMainLooper();
        answerAndCheck(2);

        // The flag on the first permission alone is enough to bring up the rationale dialog, and
        // it stays set, so the following request shows the dialog again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        requester.requestPermissions(PERMISSIONS, "Why we ask");
        clickOnDialog("Why we ask", DialogInterface.BUTTON_NEGATIVE);
        // Declining the dialog starts no platform request and tells the listener nothing, so heard
        // stays at 2.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, heard.size());

        requester.requestPermissions(PERMISSIONS, "Why we ask");
        clickOnDialog("Why we ask", DialogInterface.BUTTON_POSITIVE);
        answerAndCheck(3);

        // A result with request code 102, delivered directly, must not reach the listener, so
        // heard stays at 3.
        requester.onRequestPermissionsResult(102, PERMISSIONS, ANSWER);
        assertEquals(3, heard.size());
    }

    private void clickOnDialog(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        // The main looper is run after the click, so anything the click schedules has happened
        // before the caller checks.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Checks the platform's request, answers it as Android does and checks what the listener heard.
    private void answerAndCheck(int heardCount) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(PERMISSIONS, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, ANSWER));
        ShadowLooper.idleMainLooper();
        // heardCount is the running total, 1, 2 and then 3 across the cycle, and the newest entry
        // must carry exactly the names and statuses sent back.
        assertEquals(heardCount, heard.size());
        assertArrayEquals(PERMISSIONS, heard.get(heardCount - 1).requested);
        assertArrayEquals(ANSWER, heard.get(heardCount - 1).statuses);
    }
}
