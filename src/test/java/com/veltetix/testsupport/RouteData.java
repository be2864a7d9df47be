package com.veltetix.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltetix.model.Costanti;
import com.veltetix.moneydro.Introduzione;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: installs the route of stubs/office/data/route.aso on the emulated external storage
 * (Costanti.folderPath, i.e. MoneyStuff/) the way the app does after a download: the route is written
 * to giroLavoro.aso and Introduzione splits it with DividiFile (data.lst, locali.lst, work.lst, Print/...).
 * Afterwards Costanti holds users, vehicles, venues and gateway, and LoginPage can be started
 * (the LoginPage intent Introduzione started is cleared from the started-activities queue).
 */
public final class RouteData {

    /** The route file of the office stand-in's data folder. */
    public static final File ROUTE = new File("stubs/office/data/route.aso");
    /** Users of the route: code, PIN, remote id and remote password, and the gateway site key. */
    public static final String USER = "ROSSI", PIN = "1234", REMID = "rossi", REMPWD = "pw-rossi";
    public static final String TECH = "NERI", SITE_KEY = "SK-OFFICE-1";

    private RouteData() {
    }

    /** The route text with the gateway URL (must end in "/") and the day filled in. */
    public static String text(String gatewayUrl, String day) throws IOException {
        String aso = new String(Files.readAllBytes(ROUTE.toPath()), StandardCharsets.UTF_8);
        return aso.replace("@GATEWAY@", gatewayUrl).replace("@GIORNO@", day);
    }

    /** Writes the route as giroLavoro.aso and runs Introduzione until it has split it. */
    public static void install(String gatewayUrl) throws IOException {
        new File(Costanti.folderPath).mkdirs();
        Files.write(new File(Costanti.asoFilePath).toPath(),
                text(gatewayUrl, "LUN").getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(Introduzione.class).setup();
        awaitSplit();
    }

    /** Waits for Introduzione's split thread; the aso file is deleted when it has finished. */
    public static void awaitSplit() {
        File aso = new File(Costanti.asoFilePath);
        long end = System.currentTimeMillis() + 30000;
        while (aso.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Introduzione has started LoginPage; tests look at what their own screens start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
