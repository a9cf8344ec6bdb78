/*
 * Robolectric tests that build a small tree under the emulated external storage and start
 * ListFileActivity against it. They check three things: the storage permission request, which
 * files appear and with what date text, and what a row click does. Setup collects the visible
 * RecyclerView rows into a map keyed by their title text, and both tests look rows up through that
 * map.
 */
package com.milelia.docreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milelia.docreader.docx.DocxViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListFileActivityTest {
    ListFileActivity activity;
    /**
     * Title text of each row mapped to the row's view, so a test can click or inspect a file by
     * its name.
     */
    Map<String, View> rows = new HashMap<>();
    File docx;

    @Before
    public void listStorage() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "docs").mkdirs();
        docx = new File(storage, "docs/REPORT.DOCX");
        for (String name : new String[]{"docs/REPORT.DOCX", "a.pdf", "notes.txt", "photo.jpg"}) {
            File file = new File(storage, name);
            file.createNewFile();
            // Each file gets a different time, offset by its path length in seconds. For example,
            // "a.pdf" gets +5000 ms, "notes.txt" +9000 ms and "docs/REPORT.DOCX" +16000 ms, so a
            // row showing another file's date would fail.
            file.setLastModified(1600000000000L + name.length() * 1000L);
        }
        // setup() drives the activity through onResume, so the fragment has already received the
        // file list when the rows are read.
        activity = Robolectric.buildActivity(ListFileActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fileList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.item_title)).getText().toString(), row);
        }
    }

    @Test
    public void listsTheDocumentsWithTheirDates() {
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Only three rows appear. photo.jpg fails the suffix check, and REPORT.DOCX is found
        // inside the subfolder despite its upper-case suffix.
        assertEquals(3, rows.size());
        for (String name : new String[]{"docs/REPORT.DOCX", "a.pdf", "notes.txt"}) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            // Rows are keyed by the bare file name, not the relative path, so "docs/REPORT.DOCX"
            // is looked up as "REPORT.DOCX".
            TextView date = rows.get(file.getName()).findViewById(R.id.date_modified);
            assertEquals(new Date(file.lastModified()).toString(), date.getText().toString());
        }
    }

    @Test
    public void opensOnlyADocx() {
        // Clears anything started during setup, so only the click can produce the intent checked
        // next.
        shadowOf(activity).clearNextStartedActivities();
        rows.get("REPORT.DOCX").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocxViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(docx.getAbsolutePath(), started.getStringExtra(ListFileActivity.KEY_FILE_PATH));

        rows.get("a.pdf").performClick();
        // A pdf row starts no activity and falls through to the toast branch.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Can't open a.pdf", ShadowToast.getTextOfLatestToast());
    }
}
