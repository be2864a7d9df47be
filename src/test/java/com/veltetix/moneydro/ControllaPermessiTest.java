/*
 * Checks that the launcher, ControllaPermessi, requests at least one permission when created,
 * starts nothing after a cancelled result, and starts CheckLicense and finishes itself once the
 * permissions are granted.
 */
package com.veltetix.moneydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ControllaPermessiTest {

    @Test
    public void launcherAsksThePermissionsThenOpensTheLicenceCheck() {
        ControllaPermessi activity = Robolectric.buildActivity(ControllaPermessi.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertTrue(request.requestedPermissions.length > 0);
        // Under Robolectric a permission request also appears as a started intent with this
        // action, so it is taken here before the later checks on what the activity starts next.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());

        // Empty arrays are what the system passes when a request is interrupted, and the launcher
        // must not move on then.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]); // a cancelled request
        assertEquals(null, shadow.getNextStartedActivity());

        int[] granted = new int[request.requestedPermissions.length];
        // The permissions are granted on the application shadow as well as reported in the
        // results, so a direct permission check by the activity also passes.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        for (int i = 0; i < granted.length; i++)
            granted[i] = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(CheckLicense.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
