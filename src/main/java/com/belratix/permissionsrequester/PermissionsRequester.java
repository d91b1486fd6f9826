package com.belratix.permissionsrequester;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class incapsulates processing of runtime permissions introduced in Android Marshmallow.
 */
public class PermissionsRequester implements ActivityCompat.OnRequestPermissionsResultCallback
{
    // Just a constant for the permissions result
    private static final int PERMISSIONS_REQUEST_CODE = 101;

    // We need this to get parent's context
    private Context context;

    // Listener that is used to notify the caller that the permissions were granted.
    private PermissionsResultsListener resultsListener;

    // helper function to check if we are working on Android M or higher.
    private boolean isAndroidMOrHigher() {
        // M is API level 23, where runtime permissions begin.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     *  A constructor that takes the context as an argument
     * @param context is a mandatory argument
     */
    public PermissionsRequester(Context context, PermissionsResultsListener listener) {
        // requestPermissions casts this context to Activity, so any other Context type fails there
        // with a ClassCastException.
        this.context = context;
        resultsListener = listener;
    }

    // This is a simple function that basically checks if we have permissions are granted to us or not.
    public boolean hasPermissions(String[] permissionsToCheck) {

        // If this is pre-Android M, permissions are not dangerous
        // so we have access to all of them.
        if (!isAndroidMOrHigher()) {
            // On these versions the result is true whatever the array holds.
            return true;
        }

        // An empty array yields true. The loop stops at the first permission that is not granted.
        boolean permissionResult = true;
        for (String permission: permissionsToCheck) {
            int currentResult = ActivityCompat.checkSelfPermission(context, permission);
            if (currentResult != PackageManager.PERMISSION_GRANTED) {
                permissionResult = false;
                break;
            }
        }

        return permissionResult;
    }

    // Function that tests whether we have to show permission rationale to user or not.
    // It depends either on application configuration and platform implementation or
    // on whether a user has already granted the permission or denied it.
    public boolean shouldShowPermissionRationale(Activity hostActivity, String[] neededPermissions) {

        // It checks permissions via activity.
        // return false if the permission is denied and the user checked
        //        "Never ask again" when prompted last time.
        // return true if the permission is denied and the user did not check
        //        "Never ask again" when prompted last time.
        boolean rationaleNeeded = false;
        // An empty array yields false. Otherwise the result is true if any permission needs a
        // rationale.
        for (String pName:neededPermissions) {
            rationaleNeeded = ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, pName);

            // Stop at the first permission that needs a rationale
            if (rationaleNeeded) {
                break;
            }
        }

        return rationaleNeeded;
    }

    // Processes request permissions.
    // The results are delivered via the listener. Does nothing on pre-Android M versions.
    public void requestPermissions(final String[] requestPermissions, final String permissionPopupMessage) {

        // Permissions are not marked as dangerous on all pre-Android M versions
        if (!isAndroidMOrHigher()) {
            // On pre-M versions the listener is never called.
            return;
        }

        // We will be working with the hosting Activity in all the operations
        final Activity activity = (Activity)context;

        // The fragment receives the permission results and forwards them to this requester.
        final PermissionFragment fragment = new PermissionFragment();
        // Results from the fragment reach this requester and then resultsListener.
        fragment.requester = this;

        // All the view operations must come from UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Add our fragment to the activity internally
                FragmentManager fm = activity.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Each call adds a new fragment under the same tag; it removes itself once its
                // request is answered. The fragment has no view, so it only receives permission
                // results.
                ft.add(fragment, "perm_fragment");
                ft.commit();
                // Attach the fragment now, so that it can make the request that follows.
                fm.executePendingTransactions();
            }
        });

        // If any permission needs a rationale, the request is made only after the user taps OK in
        // the dialog.
        if (shouldShowPermissionRationale(activity, requestPermissions)) {
            // Show an explanation to the user *asynchronously*
            // -- don't block this thread waiting for the user's
            // response! After the user sees the explanation, try again to request
            // the permission.

            // Show AlertDialog with OK or Cancel buttons
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Create and show the dialog.
                    new AlertDialog.Builder(activity)
                            .setMessage(permissionPopupMessage)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog. No request is made, so the
                                // listener is not notified.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Show default permissions Allow/Deny dialog
                                    fragment.requestPermissions(requestPermissions, PERMISSIONS_REQUEST_CODE);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create().show();
                }
            });
        } else {
            // No explanation needed, we can request the permission, on the UI thread once the
            // fragment is attached.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.requestPermissions(requestPermissions, PERMISSIONS_REQUEST_CODE);
                }
            });
        }
    }

    // Callback from the fragment. If it matches our request code then we just notify the listener.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other request codes are ignored, and a null listener drops the result.
        if (requestCode == PERMISSIONS_REQUEST_CODE && resultsListener != null) {
            resultsListener.onRequestPermissionsResult(new DataContainer(permissions, grantResults));
        }
    }

    // Class that is used to provide the request/grant result.
    // It is passed to PermissionResultsListener.onRequestPermissionsResult(..) callback.
    public class DataContainer {
        /**
         * requested[i] pairs with statuses[i]. Each status is PackageManager.PERMISSION_GRANTED or
         * PERMISSION_DENIED.
         */
        public String[] requested;
        public int[] statuses;

        /**
         * The arrays are kept as references, not copies. This is an inner class, so it needs an
         * enclosing PermissionsRequester.
         */
        public DataContainer(String[] requested, int[] statuses) {
            this.requested = requested;
            this.statuses = statuses;
        }
    }

    // Listener class for resulting permission status.
    public interface PermissionsResultsListener {
        // This method is called after the requested permissions were actually granted or denied by the User.
        // It is after the default Allow/Deny dialog displayed by the platform.
        void onRequestPermissionsResult(DataContainer response);
    }

    // Fragment whose onRequestPermissionsResult is called after the user decides to allow or deny permissions.
    public static class PermissionFragment extends Fragment {

        /**
         * This is set by requestPermissions right after the fragment is constructed.
         */
        public PermissionsRequester requester;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            // The default view is kept, so the fragment has no UI.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Forwards the result to the requester
        @Override
        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The request is answered, so this fragment is no longer needed
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
