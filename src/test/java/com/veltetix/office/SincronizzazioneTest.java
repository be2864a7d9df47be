/*
 * Runs the Sincronizzazione screen against a local OfficeService loaded with route data, logged in
 * as user U1. The upload tests press Aggiorna and wait until the button is enabled again. They
 * then read the toast and the files the office received; a changed remote password must leave
 * nothing received. Inizializza uploads first, then writes the ASO file for the day chosen in the
 * spinner and moves on to Introduzione. The server-time action is read from the AlertDialog that
 * follows the progress dialog.
 */
package com.veltetix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.model.Costanti;
import com.veltetix.moneydro.Introduzione;
import com.veltetix.moneydro.R;
import com.veltetix.moneydro.Sincronizzazione;
import com.veltetix.testsupport.RouteData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import officestandin.OfficeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sincronizzazione against the office: upload of the work, new route for a day, server time. */
@RunWith(RobolectricTestRunner.class)
public class SincronizzazioneTest {
    private OfficeService office;

    @Before
    public void setUp() throws Exception {
        office = OfficeStandIn.start();
        // Points the installed route at this service's base URL.
        RouteData.install(office.baseUrl());
        // LoginPage sets the logged-in user.
        Costanti.curUtente = Costanti.utenti.mUtenti.get("U1");
    }

    @After
    public void tearDown() {
        office.stop();
    }

    @Test
    public void aggiornaUploadsTheWorkAndTheOfficeHoldsIt() throws Exception {
        final Sincronizzazione s = Robolectric.buildActivity(Sincronizzazione.class).setup().get();
        final Button aggiorna = s.findViewById(R.id.ButtonSincronizzazioneAggiorna);
        aggiorna.performClick();
        // The button is enabled again when the upload has ended, whether it succeeded or failed.
        OfficeStandIn.until(() -> aggiorna.isEnabled());
        assertEquals("File lavoro caricato correttamente", ShadowToast.getTextOfLatestToast());
        assertEquals(1, office.receivedWork().size());
        String sent = new String(Files.readAllBytes(office.receivedWork().get(0).toPath()), StandardCharsets.UTF_8);
        // The session code comes from the installed route data, and the work travels
        // entity-escaped inside the XML, hence the &lt; form.
        assertTrue(sent.contains("<SESSIONCODE>S-20261217-01</SESSIONCODE>"));
        assertTrue(sent.contains("&lt;WORK&gt;"));
    }

    @Test
    public void aggiornaWithCredentialsTheOfficeRefusesShowsItsError() throws Exception {
        // Changes the password on the shared user object, so the office refuses the login.
        Costanti.curUtente.remotePWD = "changed";
        final Sincronizzazione s = Robolectric.buildActivity(Sincronizzazione.class).setup().get();
        final Button aggiorna = s.findViewById(R.id.ButtonSincronizzazioneAggiorna);
        aggiorna.performClick();
        OfficeStandIn.until(() -> aggiorna.isEnabled());
        assertEquals("Credenziali non valide", ShadowToast.getTextOfLatestToast());
        // Nothing may be received when the credentials are refused.
        assertEquals(0, office.receivedWork().size());
    }

    @Test
    public void inizializzaUploadsThenLoadsTheChosenDaysRoute() throws Exception {
        final Sincronizzazione s = Robolectric.buildActivity(Sincronizzazione.class).setup().get();
        ((Spinner) s.findViewById(R.id.SpinnerSincronizzazioneSceltaGiorno)).setSelection(2);
        s.findViewById(R.id.ButtonSincronizzazioneInizializza).performClick();
        OfficeStandIn.until(() -> s.isFinishing());
        // Exactly one upload comes before the new route is loaded.
        assertEquals(1, office.receivedWork().size());
        assertEquals(Introduzione.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        String aso = new String(Files.readAllBytes(new File(Costanti.asoFilePath).toPath()), StandardCharsets.UTF_8);
        assertTrue(aso.contains("<GIORNO>MER</GIORNO>"));
    }

    @Test
    public void serverTimeShowsTheDifferenceFromTheOfficeClock() throws Exception {
        final Sincronizzazione s = Robolectric.buildActivity(Sincronizzazione.class).setup().get();
        shadowOf(s).clickMenuItem(0); // the first action on the screen
        // The progress dialog shows first; the answer comes in a plain AlertDialog.
        OfficeStandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The dialog waited for above is the answer dialog, not the progress one.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The pattern accepts 0 or 1 minutes with an optional minus sign; (?s) lets the dots match
        // across line breaks in the message.
        String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // Same clock; a minute boundary may fall between the two readings.
        assertTrue(text, text.matches("(?s).*Differenza= -?[01]minuti.*"));
    }
}
