/*
 * Binds FileInstance items to rows of the file list, each showing the title, a type icon and the
 * modification date. The adapter holds a reference to the list it is given rather than a copy.
 * setData replaces that reference without notifying, so FileInstanceFragment.loadData follows it
 * with notifyDataSetChanged. Clicking a row looks up the item at the row's position and passes its
 * path and lower-cased title to the ListFileActivity that created the adapter.
 */
package com.milelia.docreader.fileinstance;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milelia.docreader.ListFileActivity;
import com.milelia.docreader.R;

import java.util.Date;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link FileInstanceContent.FileInstance}.
 */
public class FileInstanceRecyclerViewAdapter extends RecyclerView.Adapter<FileInstanceRecyclerViewAdapter.ViewHolder> {
    public String TAG = FileInstanceRecyclerViewAdapter.class.getCanonicalName();

    private List<FileInstanceContent.FileInstance> mValues;
    private Context mContext;

    /**
     * The context must be a ListFileActivity, since row clicks cast it to that type; it also
     * supplies the icon drawables.
     */
    public FileInstanceRecyclerViewAdapter(List<FileInstanceContent.FileInstance> items, Activity context) {
        mValues = items;
        mContext = context;
    }

    void setData(List<FileInstanceContent.FileInstance> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        String title = mValues.get(position).title;
        holder.mTitle.setText(title);
        // dateModified is read as epoch milliseconds; the default of 0 displays as the epoch
        // start, formatted by Date.toString in the device's time zone.
        Date date = new Date();
        date.setTime(mValues.get(position).dateModified);

        Drawable icon = null;
        // The icon is chosen by the case-insensitive suffix of the title, so "Report.PDF" gets the
        // PDF icon and .docx and .doc share one icon; other titles leave the ImageView unchanged.
        if (title.toLowerCase().endsWith(ListFileActivity.EXT_PDF)) {
            icon = mContext.getResources().getDrawable(R.drawable.pdf_96);
        } else if (title.toLowerCase().endsWith(ListFileActivity.EXT_DOCX) || title.toLowerCase().endsWith(ListFileActivity.EXT_DOC)) {
            icon = mContext.getResources().getDrawable(R.drawable.docx_96);
        } else if (title.toLowerCase().endsWith(ListFileActivity.EXT_TXT)) {
            icon = mContext.getResources().getDrawable(R.drawable.txt_96);
        }
        if (icon != null) {
            holder.mIcon.setImageDrawable(icon);
        }
        holder.mDateModified.setText(date.toString());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView mTitle;
        public final TextView mDateModified;
        public ImageView mIcon;
        public FileInstanceContent.FileInstance mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.item_title);
            mDateModified = view.findViewById(R.id.date_modified);
            mIcon = view.findViewById(R.id.icon);
            mView.setOnClickListener(this);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitle.getText() + "'";
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes into mValues, so the lookup relies on the displayed rows
            // matching the list currently held.
            int position = getLayoutPosition();
            String path = mValues.get(position).path;
            String title = mValues.get(position).title;
            // The title is lower-cased before it is passed on, so handleFile sees its extension in
            // lower case.
            title = title.toLowerCase();
            Log.d(TAG, "path = " + path);
            ((ListFileActivity) mContext).handleFile(path, title);
        }

    }
}
