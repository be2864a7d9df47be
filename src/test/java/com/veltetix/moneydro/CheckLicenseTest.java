/*
 * Runs CheckLicense against a LicenseServerStandIn started before each test and stopped after it.
 * The server's url is stored in the "MyPref" preferences under LICENSE_SERVER_URL, the key the
 * licence check reads. Each test begins with no licence file. It then either types a code and
 * presses the check button, or first writes an activated licence file and lets the start-up check
 * run. Outcomes are polled with waitFor, which idles the main looper between tries so that posted
 * dialogs and activity starts take place.
 */
package com.veltetix.moneydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.veltetix.model.Costanti;

import java.io.File;
import java.util.concurrent.Callable;

import licensestandin.LicenseServerStandIn;
import licenseserver.License;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The licence check at start against the stand-in, which always refuses. */
@RunWith(RobolectricTestRunner.class)
public class CheckLicenseTest {

    private LicenseServerStandIn standIn;
    private File licence;

    @Before
    public void startStandIn() throws Exception {
        standIn = new LicenseServerStandIn(0);
        standIn.start();
        // commit writes synchronously, so the url is stored before the activity is built and reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("LICENSE_SERVER_URL", standIn.url()).commit();
        licence = new File(Costanti.folderPath + "License/license.xml");
        licence.getParentFile().mkdirs();
        // Deleting the file makes every test start with no stored licence, whatever an earlier
        // test left there.
        licence.delete();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private static <T> T waitFor(Callable<T> what) throws Exception {
        // Up to 500 tries 20 ms apart, so about ten seconds pass before the test fails with "timed
        // out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = what.call();
            if (got != null) return got;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aCompanyCodeTypedInIsRefusedAndTheScreenStays() throws Exception {
        final CheckLicense activity = Robolectric.buildActivity(CheckLicense.class).setup().get();
        EditText code = activity.findViewById(R.id.editLicense);
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText("ABC123");
        activity.findViewById(R.id.buttonCheckLicense).performClick();

        // A dialog counts only while it is showing, because getLatestDialog can also return one
        // that has already been dismissed.
        AlertDialog alert = waitFor(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        });
        assertEquals("Licenza non valida", shadowOf(alert).getMessage().toString());
        // Exactly one request reached the server, and the refusal leaves the screen in place with
        // no licence file written.
        assertEquals(1, standIn.served());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(licence.exists());
    }

    @Test
    public void aStoredLicenceIsRefusedAtStartAndEndsOnLicenseKO() throws Exception {
        License lic = new License();
        lic.type = License.TYPE_LICENSE_NORMAL;
        lic.status = License.STATUS_ACTIVATED;
        lic.PNR = "ABC123";
        lic.setTiming(License.TIMING_UNLIMITED, 0);
        // The file must exist before the activity is built, since the check reads it while the
        // activity is set up.
        assertTrue(lic.saveToFile(licence.getPath()));

        final CheckLicense activity = Robolectric.buildActivity(CheckLicense.class).setup().get();
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(LicenseKO.class.getName(), next.getComponent().getClassName());
        License saved = new License();
        assertTrue(saved.xmlParse(licence.getPath()));
        // The server's INVALID answer was applied and saved to the file as status disabled and
        // token INVALID, as checkLicenseOnLine does.
        assertEquals(License.STATUS_DISABLED, saved.status);
        assertEquals("INVALID", saved.token);
    }
}
