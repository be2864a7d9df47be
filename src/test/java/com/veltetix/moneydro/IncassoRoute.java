package com.veltetix.moneydro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.veltetix.model.Costanti;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/** A small saved route in MoneyStuff/ (one collector, one vehicle, one venue with a cash machine and a change machine). */
final class IncassoRoute {

    static final String DATA = "<PARAM><SESSIONCODE>S1</SESSIONCODE>"
            + "<GW><GWI><KEY>1</KEY><ETI>Ufficio</ETI><URL>http://127.0.0.1/</URL><SKEY>K</SKEY></GWI></GW>"
            + "<AU><AUI><ID>7</ID><MOD>Doblo</MOD><TG>AB123CD</TG></AUI></AU>"
            + "<US><USI><ID>12</ID><NOME>Mario Rossi</NOME><CODE>MROSSI</CODE><PIN>1234</PIN><CASSA>0</CASSA>"
            + "<REMID>m</REMID><REMPWD>p</REMPWD><TIPO>E</TIPO><LIC>1</LIC></USI></US>"
            + "<CA><CAI><ID>5</ID><TEXT>Sospeso bar</TEXT><TIPO>SO</TIPO></CAI></CA>"
            + "<GR><GRI><ID>1</ID><TEXT>Centro</TEXT><GIORNO>LUN</GIORNO><ESATTORE>12</ESATTORE><IDSLOC>100</IDSLOC></GRI></GR>"
            + "</PARAM>";

    static final String LOCALI_LIST = "<LOCALI><LL><ID>100</ID><NAPPARECCHI>2</NAPPARECCHI><NOME>Bar Sport</NOME>"
            + "<IND>Via Roma 1</IND><LOCALIITA>Torino</LOCALIITA></LL></LOCALI>";

    static final String LOCALI = "<LOCALI><L><ID>100</ID><NOME>Bar Sport</NOME><IND>Via Roma 1</IND><LOCALIITA>Torino</LOCALIITA>"
            + "<PERNETTO>50</PERNETTO>"
            + "<APP><A><ID>501</ID><NOME>Slot A</NOME><CODE>S1</CODE><CAT>AWP</CAT><IDENT>ID501</IDENT><TP>1</TP><TPINC>1</TPINC><PERDIV>50</PERDIV>"
            + "<CNT><CNTI><TP>C1</TP><OLD>1000</OLD><PZ>1</PZ></CNTI><CNTI><TP>C2</TP><OLD>400</OLD><PZ>1</PZ></CNTI></CNT></A>"
            + "<A><ID>502</ID><NOME>Cambia</NOME><CODE>C1</CODE><CAT>CHA</CAT><IDENT>ID502</IDENT></A></APP></L></LOCALI>";

    static final String WORK = "<WORK><AUTH>I:1|M:1|G:1|A:1|S:1|C:1|</AUTH><ST></ST><CURESATTORE>0</CURESATTORE><CURMEZZO>0</CURMEZZO>"
            + "<CURMEZZOKMS>0</CURMEZZOKMS><CURMEZZOKME>0</CURMEZZOKME><DEVICEVERS></DEVICEVERS>"
            + "<MV></MV><AT></AT><MA></MA><LS></LS><QR></QR><GU></GU><SP></SP><LOCALI></LOCALI></WORK>";

    static void install() throws IOException {
        File root = new File(Costanti.folderPath);
        FileUtils.deleteQuietly(root);
        write(Costanti.dataFilePath, DATA);
        write(Costanti.locListFilePath, LOCALI_LIST);
        write(Costanti.locFilePath, LOCALI);
        write(Costanti.workFilePath, WORK);
        write(Costanti.MagazzinoFilePath, "<MAGAZZINO></MAGAZZINO>");
        for (String empty : new String[]{Costanti.aloFilePath, Costanti.msgFilePath, Costanti.guaFilePath, Costanti.spoFilePath})
            write(empty, "");
    }

    static String work() throws IOException {
        return FileUtils.readFileToString(new File(Costanti.workFilePath), "UTF-8");
    }

    private static void write(String path, String text) throws IOException {
        FileUtils.writeStringToFile(new File(path), text, "UTF-8");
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
