/*
 * Robolectric tests for DocxViewActivity. Each test writes a .docx with Apache POI into a
 * temporary folder, or points at a missing or broken file, and then opens it through an intent
 * that carries the path under ListFileActivity.KEY_FILE_PATH. The assertions cover several
 * behaviours. Each top-level paragraph or table should become one child of the docxView layout, in
 * document order, with sizes, run styles, a bullet prefix and a bold header row. A missing file
 * leaves the body empty, and an unreadable one also shows a toast. The home button finishes the
 * activity.
 */
package com.milelia.docreader.docx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milelia.docreader.ListFileActivity;
import com.milelia.docreader.R;

import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DocxViewActivityTest {
    /**
     * Each test gets a new folder that JUnit deletes afterwards, so files never leak between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setup() runs the full create-start-resume sequence, so the document is already rendered when
     * this returns.
     */
    DocxViewActivity open(File file) {
        Intent intent = new Intent().putExtra(ListFileActivity.KEY_FILE_PATH, file.getAbsolutePath());
        return Robolectric.buildActivity(DocxViewActivity.class, intent).setup().get();
    }

    /**
     * The style is given by ID, and the paragraph holds a single run containing all the text.
     */
    void paragraph(XWPFDocument document, String style, String text) {
        XWPFParagraph p = document.createParagraph();
        p.setStyle(style);
        p.createRun().setText(text);
    }

    @Test
    public void showsParagraphsAndTablesInOrder() throws Exception {
        XWPFDocument document = new XWPFDocument();
        paragraph(document, "Heading1", "Title");
        XWPFParagraph runs = document.createParagraph();
        XWPFRun run = runs.createRun();
        run.setText("B");
        run.setBold(true);
        run = runs.createRun();
        run.setText("I");
        run.setItalic(true);
        run = runs.createRun();
        run.setText("U");
        run.setUnderline(UnderlinePatterns.SINGLE);
        paragraph(document, "Heading2", "Part");
        paragraph(document, "ListParagraph", "item");
        // The table has two rows and one column. Its first row is expected to render bold, as a
        // header.
        XWPFTable table = document.createTable(2, 1);
        table.getRow(0).getCell(0).setText("head");
        table.getRow(1).getCell(0).setText("cell");
        File file = folder.newFile("test.docx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.write(out);
        }

        DocxViewActivity activity = open(file);
        assertEquals("test.docx", activity.getSupportActionBar().getTitle());
        LinearLayout body = activity.findViewById(R.id.docxView);
        // Five children, one per block: heading, styled paragraph, second heading, list item and
        // table.
        assertEquals(5, body.getChildCount());
        TextView title = (TextView) body.getChildAt(0);
        assertEquals("Title", title.getText().toString());
        // getTextSize reports pixels. At Robolectric's default density these equal the sizes set,
        // so Heading1 maps to 18 and Heading2 to 16.
        assertEquals(18f, title.getTextSize(), 0.01);
        Spanned styled = (Spanned) ((TextView) body.getChildAt(1)).getText();
        assertEquals("BIU", styled.toString());
        // Each run keeps its own span range: bold covers [0,1), italic [1,2) and underline only
        // [2,3), so styles must not bleed into the next run.
        assertEquals(Typeface.BOLD, styled.getSpans(0, 1, StyleSpan.class)[0].getStyle());
        assertEquals(Typeface.ITALIC, styled.getSpans(1, 2, StyleSpan.class)[0].getStyle());
        assertEquals(0, styled.getSpans(1, 2, UnderlineSpan.class).length);
        assertEquals(1, styled.getSpans(2, 3, UnderlineSpan.class).length);
        assertEquals(16f, ((TextView) body.getChildAt(2)).getTextSize(), 0.01);
        // A ListParagraph is shown with a "* " prefix. The trim allows leading or trailing
        // whitespace around it.
        assertEquals("* item", ((TextView) body.getChildAt(3)).getText().toString().trim());
        // The table child wraps another view group, and the TableRows sit inside that group's
        // first child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) body.getChildAt(4)).getChildAt(0);
        TextView head = (TextView) ((TableRow) rows.getChildAt(0)).getChildAt(0);
        TextView cell = (TextView) ((TableRow) rows.getChildAt(1)).getChildAt(0);
        assertEquals("head", head.getText().toString());
        assertEquals(Typeface.BOLD, head.getTypeface().getStyle());
        assertEquals("cell", cell.getText().toString());
        assertEquals(Typeface.NORMAL, cell.getTypeface().getStyle());
    }

    @Test
    public void missingFileLeavesTheBodyEmpty() {
        // A missing file is handled without a crash: the title still shows the name and the body
        // gets no views.
        DocxViewActivity activity = open(new File(folder.getRoot(), "gone.docx"));
        assertEquals("gone.docx", activity.getSupportActionBar().getTitle());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.docxView)).getChildCount());
    }

    @Test
    public void unreadableFileShowsAMessage() throws Exception {
        File text = folder.newFile("notes.docx");
        // Plain text is not a zip archive, so the open fails at once.
        Files.write(text.toPath(), "notes".getBytes());
        open(text);
        assertEquals("Can't open notes.docx", ShadowToast.getTextOfLatestToast());

        XWPFDocument document = new XWPFDocument();
        document.createParagraph().createRun().setText("text");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.write(out);
        byte[] bytes = out.toByteArray();
        // Damages the compressed body stored after the entry's name in its local header.
        int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("word/document.xml");
        // Overwrites 40 bytes, from offset at+20 up to at+59, with 0xff.
        Arrays.fill(bytes, at + 20, at + 60, (byte) 0xff);
        File damaged = folder.newFile("damaged.docx");
        Files.write(damaged.toPath(), bytes);
        DocxViewActivity activity = open(damaged);
        assertEquals("Can't open damaged.docx", ShadowToast.getTextOfLatestToast());
        // A parse failure must leave the body with no views at all, not a partly rendered
        // document.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.docxView)).getChildCount());
    }

    @Test
    public void upArrowGoesBack() {
        DocxViewActivity activity = open(new File(folder.getRoot(), "gone.docx"));
        // Also works for a file that failed to load, because the home action does not depend on
        // the document.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
