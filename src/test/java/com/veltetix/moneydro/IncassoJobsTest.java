package com.veltetix.moneydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.veltetix.model.Costanti;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT") // the app formats amounts with the Italian decimal comma
public class IncassoJobsTest {

    @Before
    public void route() throws Exception {
        IncassoRoute.install();
    }

    /** J3: with no new route Introduzione reads the saved files and opens LoginPage. */
    private LoginPage reloadSavedData() throws Exception {
        Introduzione intro = Robolectric.buildActivity(Introduzione.class).setup().get();
        Intent next = IncassoRoute.nextStarted(intro);
        assertEquals(LoginPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginPage.class, next).setup().get();
    }

    @Test
    public void j3ReloadSavedDataOpensLogin() throws Exception {
        LoginPage login = reloadSavedData();
        assertEquals("Bar Centrale", Costanti.listaLocali.mCol.get(101L).Nome);
        assertTrue(new File(Costanti.folderBackupPath + "bck.lst").exists());
        assertEquals("ROSSI", ((Spinner) login.findViewById(R.id.spinnerEsattore)).getSelectedItem());
        assertEquals("AB123CD", ((Spinner) login.findViewById(R.id.spinnerAutomezzo)).getSelectedItem());
    }

    @Test
    public void j4LogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        LoginPage login = reloadSavedData();
        ((EditText) login.findViewById(R.id.EditKmIniziali)).setText("1200");
        ((EditText) login.findViewById(R.id.pinEditText)).setText("9999");
        ((Button) login.findViewById(R.id.buttonLogIn)).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("il pin inserito non"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.pinEditText)).setText("1234");
        ((Button) login.findViewById(R.id.buttonLogIn)).performClick();
        assertEquals(MainMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String work = IncassoRoute.work();
        assertTrue(work, work.contains("<CURESATTORE>1</CURESATTORE>") && work.contains("<CURMEZZO>1</CURMEZZO>"));
        String log = FileUtils.readFileToString(new File(Costanti.PrintFolder + "TR_1.xml"), "UTF-8");
        assertTrue(log, log.contains("45.07") && log.contains("7.68"));
    }
}
