package com.veltetix.moneydro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.veltetix.model.Costanti;
import com.veltetix.testsupport.RouteData;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** Route data and screen stepping for the incasso tests. */
final class IncassoRoute {

    /** The office route (testsupport.RouteData) split into MoneyStuff/ on a clean storage. */
    static void install() throws IOException {
        FileUtils.deleteQuietly(new File(Costanti.folderPath));
        RouteData.install("http://127.0.0.1/");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ; // the LoginPage started after the split is not under test here
    }

    static String work() throws IOException {
        return FileUtils.readFileToString(new File(Costanti.workFilePath), "UTF-8");
    }

    /** Runs the main looper (and waits for the screen's worker threads) until the activity starts another screen. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(10);
        }
        assertNotNull("no screen started by " + activity.getClass().getSimpleName(), null);
        return null;
    }
}
