/*
 * Drives the route's message screens. The list first shows the single message from the route. It
 * then writes one message with no venue, restarts the app so the list is read back from the saved
 * file, and writes a second message tied to venue 101. The test checks the XML in the message file
 * after each save, the sent-messages view and its detail screen, and that a new editor opens
 * empty. Screens are reached through the helpers `menu`, `next`, `tap`, `idle` and `await`, each
 * started from the one before it.
 */
package com.veltetix.moneydro;

import static com.veltetix.moneydro.FieldRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.model.Costanti;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void route() throws Exception {
        // Runs before each test so that the route data and a logged-in user exist before any
        // screen is built.
        loggedIn();
    }

    /** "New message", answering the venue question with the given button. */
    private static ListaUniversaleMessaggi askNew(ListaUniversaleMessaggi list, int button) {
        // The insert button asks whether the message concerns a venue. The positive button leads
        // to the venue list and the negative one goes straight to the editor.
        list.findViewById(R.id.ButtonInsertMov).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return list;
    }

    private static String write(NewMessage m, String text) throws Exception {
        ((EditText) m.findViewById(R.id.NewMessageTextEditText)).setText(text);
        m.findViewById(R.id.ButtonSalvaMessaggio).performClick();
        // Returns the whole message file after the save, so callers check the new entry together
        // with any entries already in the file.
        return new String(Files.readAllBytes(new File(Costanti.msgFilePath).toPath()), "UTF-8");
    }

    @Test
    public void routeMessagesAreReadAndNewOnesWrittenWithAndWithoutVenue() throws Exception {
        ListaUniversaleMessaggi list = next(menu(10), ListaUniversaleMessaggi.class);
        // One message comes with the route.
        assertEquals(1, ((ListView) list.findViewById(R.id.ListaMovimentazioni)).getAdapter().getCount());

        NewMessage plain = next(askNew(list, AlertDialog.BUTTON_NEGATIVE), NewMessage.class);
        assertEquals("Nessun Locale selezionato", ((TextView) plain.findViewById(R.id.TestoNomeLocaleNewMessage)).getText());
        String file = write(plain, "Serve carta scontrini");
        // Without a venue, the new entry is stored with IDLOC 0, straight after its text.
        assertTrue(file, file.matches("(?s).*Serve carta scontrini</TEXT>\\s*<IDLOC>0<.*"));
        assertTrue(file, file.contains("<TIPO>Normale</TIPO>"));
        next(plain, ListaUniversaleMessaggi.class);
        // Clearing the in-memory messages makes the list after restart come from the saved file.
        // It now counts 2: the route's message and the new one.
        Costanti.messaggi = null; // the app restarted on its saved data, no new route
        Introduzione restart = Robolectric.buildActivity(Introduzione.class).setup().get();
        await(() -> shadowOf(restart).peekNextStartedActivity() != null);
        list = Robolectric.buildActivity(ListaUniversaleMessaggi.class).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.ListaMovimentazioni)).getAdapter().getCount());

        ListaLocali_Simple venues = next(askNew(list, AlertDialog.BUTTON_POSITIVE), ListaLocali_Simple.class);
        tap((ListView) venues.findViewById(R.id.ListaLocaliGen), 0);
        // Tapping the first venue loads it asynchronously, so the test waits until `curLocale` is
        // venue 101 before it continues.
        await(() -> Costanti.curLocale != null && Costanti.curLocale.IdDb == 101);
        NewMessage withVenue = next(venues, NewMessage.class);
        assertEquals("Bar Centrale", ((TextView) withVenue.findViewById(R.id.TestoNomeLocaleNewMessage)).getText());
        file = write(withVenue, "Bar chiuso");
        assertTrue(file, file.matches("(?s).*Bar chiuso</TEXT>\\s*<IDLOC>101<.*"));
        // The file now holds three <MS> entries: the route's message and the two written here.
        assertEquals(file, 3, count(file, "<MS>"));

        Costanti.msgChoice = 1; // sent messages, as Message's menu chooses
        MessageList sent = Robolectric.buildActivity(MessageList.class).setup().get();
        ListView rows = sent.findViewById(R.id.messageMenu);
        // Row 1 of the sent list is the message with a venue. Its subtitle is the text and its
        // title starts with today's date.
        assertEquals("Bar chiuso", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.subtitleHPP)).getText());
        String sentOn = ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.titleHpp)).getText().toString();
        assertTrue(sentOn, sentOn.startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd ").format(new java.util.Date())));
        tap(rows, 1);
        MessageDetail detail = next(sent, MessageDetail.class);
        assertEquals("Bar chiuso", ((EditText) detail.findViewById(R.id.EditDettagioMessaggio)).getText().toString());
        NewMessage another = next(askNew(list, AlertDialog.BUTTON_NEGATIVE), NewMessage.class);
        // A second new message opens with an empty text field, so nothing from the previous
        // message is carried over.
        assertEquals("", ((EditText) another.findViewById(R.id.NewMessageTextEditText)).getText().toString());
    }
}
