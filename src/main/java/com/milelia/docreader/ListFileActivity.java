/*
 * Lists every document on external storage and opens the chosen one. onCreate asks for read access
 * to storage, and onResume rebuilds the list each time the screen comes back. To rebuild it,
 * findFiles walks the storage tree depth first and collects matching files into a list, which goes
 * to the FileInstanceFragment in the layout. handleFile receives a path and title and either
 * starts DocxViewActivity with the path as an extra or shows a toast.
 */
package com.milelia.docreader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milelia.docreader.docx.DocxViewActivity;
import com.milelia.docreader.fileinstance.FileInstanceContent;
import com.milelia.docreader.fileinstance.FileInstanceFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListFileActivity extends AppCompatActivity {
    /**
     * findFiles compares these suffixes against a lower-cased file name, so they must stay lower
     * case or they will never match.
     */
    public static final String EXT_PDF = ".pdf";
    public static final String EXT_DOCX = ".docx";
    public static final String EXT_DOC = ".doc";
    public static final String EXT_TXT = ".txt";
    /**
     * Intent extra key that carries the absolute file path to DocxViewActivity; the tests build
     * their intents with the same key.
     */
    public static final String KEY_FILE_PATH = "file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_file);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is arbitrary. The file list does not depend on the result arriving,
            // because onResume lists the files again anyway.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listed again on every resume, so the list is fresh after the permission answer.
        List<FileInstanceContent.FileInstance> list = new ArrayList<>();
        // The walk starts at the storage root and fills a fresh list, so entries are never
        // duplicated across resumes.
        findFiles(Environment.getExternalStorageDirectory(), list);
        FileInstanceFragment fragment = (FileInstanceFragment) getSupportFragmentManager().findFragmentById(R.id.fileList);
        fragment.loadData(list);
    }

    void findFiles(File dir, List<FileInstanceContent.FileInstance> list) {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory can't be read, for example without the
        // permission. The walk then stops at that branch, and the user sees a shorter or empty
        // list rather than an error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only the matching uses the lower-cased name. For example, "REPORT.DOCX" becomes
            // "report.docx" and matches EXT_DOCX, while the item still keeps "REPORT.DOCX".
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findFiles(file, list);
            } else if (name.endsWith(EXT_PDF) || name.endsWith(EXT_DOCX) || name.endsWith(EXT_DOC) || name.endsWith(EXT_TXT)) {
                // Name, absolute path and size in bytes go through the constructor, and the
                // modification time is set on the field afterwards.
                FileInstanceContent.FileInstance item = new FileInstanceContent.FileInstance(file.getName(), file.getAbsolutePath(), file.length());
                item.dateModified = file.lastModified();
                list.add(item);
            }
        }
    }

    /**
     * Opens a .docx in DocxViewActivity; the other listed types have no viewer.
     */
    public void handleFile(String path, String title) {
        if (title.endsWith(EXT_DOCX)) {
            Intent intent = new Intent(this, DocxViewActivity.class);
            intent.putExtra(KEY_FILE_PATH, path);
            startActivity(intent);
        } else {
            // The toast uses the title as given, e.g. "Can't open a.pdf", which the test checks
            // word for word.
            Toast.makeText(this, "Can't open " + title, Toast.LENGTH_SHORT).show();
        }
    }
}
