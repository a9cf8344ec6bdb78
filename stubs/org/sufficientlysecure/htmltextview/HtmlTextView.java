/*
 * Stand-in for html-textview's HtmlTextView, which no registry reachable here serves: a TextView
 * that shows the HTML given to setHtml through android.text.Html.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    /**
     * Only constructor here; the library's also take AttributeSet.
     */
    public HtmlTextView(Context context) {
        super(context);
    }

    public void setHtml(String html) {
        setText(Html.fromHtml(html));
    }
}
