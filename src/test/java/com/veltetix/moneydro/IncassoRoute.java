package com.veltetix.moneydro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.veltetix.data.locali.ColLocali;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.filemanager.ReadWorkFIle;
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
        // Costanti's paths are fixed when the class first loads in the sandbox; keep the storage
        // the framework (FileProvider) sees on the same folder in every later test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(Costanti.folderPath).getParentFile().toPath());
        FileUtils.deleteQuietly(new File(Costanti.folderPath));
        // each test is a fresh start of the app: ReadWorkFIle keeps what it read in statics
        ReadWorkFIle.Locali = new ColLocali();
        ReadWorkFIle.Movimentazioni = new ColMovimentazioni();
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

    /** Clicks the row whose item satisfies the test, with a bound row view as a real tap would give. */
    static void click(android.widget.ListView list, java.util.function.Predicate<Object> row) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (row.test(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        assertNotNull("no such row", null);
    }

    static void clickKey(android.widget.ListView list, String key) {
        click(list, o -> o instanceof com.veltetix.core.Item.EntryItem && key.equals(((com.veltetix.core.Item.EntryItem) o).key));
    }
}
