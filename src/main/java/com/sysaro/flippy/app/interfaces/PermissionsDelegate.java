/*
 * Checks, requests and interprets runtime permissions for the camera and for external storage on
 * behalf of one Activity. The has methods read the current grant state, and the request methods
 * open the system prompt, each permission group under its own request code. Android returns the
 * answer to the Activity's onRequestPermissionsResult. resultGranted and resultGrantedStorage take
 * that callback's arguments, match them by code and permission name, and show a long Toast on
 * denial.
 */
package com.sysaro.flippy.app.interfaces;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionsDelegate {
    /**
     * Camera code, echoed back with the result; resultGranted returns false for any other code.
     */
    private static final int REQUEST_CODE = 10;

    /**
     * Storage code; resultGrantedStorage returns false for any other code.
     */
    private static final int STORAGE_REQUEST_CODE = 200;

    private final Activity activity;

    public PermissionsDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean hasCameraPermission() {
        int permissionCheckResult =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        return permissionCheckResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only if both write and read external storage are granted; either one missing gives
     * false.
     */
    public boolean hasStragePermission() {
        int permissionCheckResult =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionCheckResult2 =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionCheckResult == PackageManager.PERMISSION_GRANTED
                && permissionCheckResult2 == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.CAMERA},
                REQUEST_CODE);
    }

    /**
     * Read comes before write; resultGrantedStorage checks permissions and grantResults at indexes
     * 0 and 1 in this same order.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                STORAGE_REQUEST_CODE);
    }

    /**
     * True only for a camera-code result whose first entry is CAMERA and was granted. A denial
     * shows a Toast, while another code or an empty grantResults returns false without one.
     */
    public boolean resultGranted(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = false;
        if (requestCode == REQUEST_CODE && grantResults.length >= 1) {
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (!permissionGranted) {
                    Toast.makeText(activity, "Grant camera permission to proceed", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

        return permissionGranted;
    }

    public boolean resultGrantedStorage(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = false;
        if (requestCode == STORAGE_REQUEST_CODE && grantResults.length >= 1) {
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both must be granted: for example, read granted with write denied gives false
                // and shows the Toast.
                permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (!permissionGranted) {
                    Toast.makeText(activity, "Grant storage permission to proceed", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

        return permissionGranted;
    }
}
