/*
 * Drives the app under Robolectric from its launcher, ControllaPermessi, through the screens it
 * opens, and prints the visible text of each one. start grants whatever permissions the first
 * screen asked for. It then repeatedly idles the main looper, takes the next started intent that
 * names a component, builds that activity from the intent and prints it. The loop stops when no
 * intent is pending or after ten screens. Each next screen is read from the activity just built,
 * so only intents started by the latest screen are followed.
 */
package com.veltetix.moneydro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host under Robolectric (README: "Start the app"): starts the launcher, grants the
 * permissions it asks for as a user would, and prints what each screen that opens shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(ControllaPermessi.class).setup().get();
        print(activity);
        // Null when the launcher asked for no permissions; in that case no grant and no result
        // callback happen.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("-- granting " + String.join(", ", request.requestedPermissions));
            // The grant is recorded on the application shadow before the callback, so any
            // permission check the activity makes in onRequestPermissionsResult sees the
            // permissions as held.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // The limit of ten stops the loop if screens keep opening one another.
        for (int screens = 0; screens < 10; screens++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, such as the action intent of a permission request, are
            // skipped.
            while (next != null && next.getComponent() == null)
                next = shadowOf(activity).getNextStartedActivity();
            if (next == null)
                break;
            try {
                // An intent naming a class missing from the classpath becomes an
                // IllegalStateException and fails the run.
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "   ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in parentheses, for example "(Code)" for hint
            // Code; any other TextView prints its text, and nothing when that text is empty.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "(" + text.getHint() + ")";
            if (shown.length() > 0)
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
