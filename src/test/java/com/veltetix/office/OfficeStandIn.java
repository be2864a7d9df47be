package com.veltetix.office;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import officestandin.OfficeService;

/** Test support: the office stand-in on a free 127.0.0.1 port, with a fresh store folder. */
final class OfficeStandIn {
    static OfficeService start() throws Exception {
        File store = Files.createTempDirectory("office-store").toFile();
        OfficeService s = new OfficeService(new File("stubs/office/data"), store);
        s.start(0);
        return s;
    }

    /** Runs the main looper until the condition holds (network calls run on the app's own threads). */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
