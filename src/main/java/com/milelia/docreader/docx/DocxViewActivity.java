/*
 * Renders a .docx file as native Android views. onCreate reads the path from the launching intent,
 * opens the package with Apache POI and hands each top-level body element to parseElement in
 * document order. parseElement sends paragraphs to handleParagraph, which builds an HtmlTextView
 * from the runs' bold, italic and underline, and tables to handleTable, which builds a
 * horizontally scrollable TableLayout of plain cell text. Both handlers append their view to the
 * docxView LinearLayout, so the screen order follows the body order. Once parsing ends the package
 * is reverted, whether or not it succeeded, and a failure to open ends in a short toast.
 */
package com.milelia.docreader.docx;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.milelia.docreader.ListFileActivity;
import com.milelia.docreader.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.InvalidOperationException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class DocxViewActivity extends AppCompatActivity {
    String TAG = DocxViewActivity.class.getCanonicalName();
    /**
     * Vertical container that every parsed element is appended to; it is set in onCreate before
     * any parsing, which the handlers need because they call addView on it.
     */
    LinearLayout docxView;
    String filePath = "";

    static {
        // Points POI's StAX factory lookups at the Aalto parser classes; as a static initializer
        // this runs when the class loads, before onCreate opens any document.
        System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docx_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        docxView = findViewById(R.id.docxView);

        // The launching intent must carry extras with the path under KEY_FILE_PATH; without extras
        // getExtras() returns null and this line throws.
        filePath = getIntent().getExtras().getString(ListFileActivity.KEY_FILE_PATH);
        Log.d(TAG, "onCreate : path = " + filePath);
        File file = new File(filePath);
        getSupportActionBar().setTitle(file.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing file is only logged, leaving the content area empty under the titled toolbar.
        if (file.exists()) {
            OPCPackage opcPackage = null;
            try {
                opcPackage = OPCPackage.open(file);
                XWPFDocument document = new XWPFDocument(opcPackage);
                List<IBodyElement> listElements = document.getBodyElements();
                // Elements are parsed one by one in body order, and level is passed as 0 for every
                // top-level element.
                for (IBodyElement e : listElements) {
                    parseElement(e, 0);
                }
            } catch (InvalidFormatException | IllegalArgumentException | InvalidOperationException | POIXMLException e) {
                e.printStackTrace();
                Toast.makeText(this, "Can't open " + file.getName(), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Log.e(TAG, "can't read " + filePath, e);
                Toast.makeText(this, "Can't open " + file.getName(), Toast.LENGTH_SHORT).show();
            } finally {
                // Closes the file without saving: close() would write the package back to it.
                if (opcPackage != null) {
                    opcPackage.revert();
                }
            }

        } else {
            Log.e(TAG, "file does not exist");
        }

    }

    void parseElement(IBodyElement ele, int level) {
        String typeName = ele.getElementType().name();
        // Matches on the lower-cased enum name, so PARAGRAPH becomes "paragraph"; any other
        // element type, such as a content control, only produces a toast and a log line.
        switch (typeName.toLowerCase()) {
            case "paragraph":
                XWPFParagraph p = (XWPFParagraph) ele;
                handleParagraph(p);
                break;
            case "table":
                XWPFTable table = (XWPFTable) ele;
                handleTable(table);
                break;
            default:
                Toast.makeText(this, "unhandled type of element = " + typeName, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "name = " + typeName);
                break;
        }
    }

    void handleTable(XWPFTable table) {
        // Wrapping the table in a HorizontalScrollView lets wide tables scroll sideways instead of
        // being squeezed to the screen width.
        HorizontalScrollView view = new HorizontalScrollView(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(param);

        TableLayout t = new TableLayout(this);
        int n;
        int row_index = 0;
        for (XWPFTableRow row : table.getRows()) {
            // The cell count is read for each row, so rows with different numbers of cells produce
            // TableRows of different lengths.
            n = row.getTableCells().size();

            TableRow tRow = new TableRow(this);
            TableLayout.LayoutParams tRowParam = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds a 2-pixel gap above each row.
            tRowParam.setMargins(0, 2, 0, 0);
            tRow.setLayoutParams(tRowParam);

            for (int i = 0; i < n; i++) {
                // Only the cell's plain text is shown; run formatting inside cells is not carried
                // over.
                String text = row.getCell(i).getText();

                TextView tv = new TextView(this);
                tv.setText(text);
                // first row is shown as the header
                if (row_index == 0) {
                    tv.setTypeface(null, Typeface.BOLD);
                }
                tRow.addView(tv);
            }
            row_index++;
            t.addView(tRow);
        }
        view.addView(t);
        docxView.addView(view);
    }

    void handleParagraph(XWPFParagraph p) {
        // The paragraph's spacing-before value is applied as the view's left margin in pixels.
        int leftMargin = p.getSpacingBefore();
        HtmlTextView textView = new HtmlTextView(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(leftMargin, 0, 0, 0);
        textView.setLayoutParams(param);
        String style = p.getStyle();
        List<XWPFRun> runList = p.getRuns();
        Log.d(TAG, "num runs = " + runList.size());
        String text = "";
        // Each run is HTML-escaped and then wrapped, so a bold, italic, underlined run "a<b"
        // becomes "<u><i><b>a&lt;b</b></i></u>"; the results are concatenated in run order.
        for (XWPFRun r : runList) {
            String s = TextUtils.htmlEncode(r.text());
            if (r.isBold()) {
                s = "<b>" + s + "</b>";
            }
            if (r.isItalic()) {
                s = "<i>" + s + "</i>";
            }
            // Highlighting is not tracked per run: any highlighted run gives the whole paragraph
            // view the highlight background.
            if (r.isHighlighted()) {
                textView.setBackgroundColor(getResources().getColor(R.color.highLightColor));
            }
            String color = r.getColor();

            Log.d(TAG, "color = " + color);
            int underLine = r.getUnderline().getValue();
            // Any underline pattern other than NONE, such as double or wavy, is rendered as a
            // plain <u> underline.
            if (UnderlinePatterns.NONE.getValue() != underLine) {
                s = "<u>" + s + "</u>";
            }
            text = text + s;
        }
        // Style ids are compared lower-cased. A styled paragraph starts at 14 sp, Heading1 raises
        // it to 18 and Heading2 to 16, and ListParagraph gets a " * " bullet prefix. An unstyled
        // paragraph keeps the view's default size.
        if (style != null) {
            textView.setTextSize(14);
            switch (style.toLowerCase()) {
                case "heading1":
                    textView.setTextSize(18);
                    break;
                case "heading2":
                    textView.setTextSize(16);
                    break;
                case "listparagraph":
                    text = " * " + text;
                    break;
                default:
                    break;
            }
        }

        Spanned sText = Html.fromHtml(text);
        Log.d(TAG, "text = " + text);
        Log.d(TAG, sText.toString());
        // The run text is HTML-escaped above, so only the added tags are parsed as markup.
        textView.setHtml(text);
        // Selectable text lets the user copy from each paragraph separately.
        textView.setTextIsSelectable(true);

        p.getBorderLeft();
        p.getBorderBottom();
        docxView.addView(textView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pdf, menu);

        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back to the list as the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, so no selection falls through to the default
        // handling.
        return true;
    }
}
