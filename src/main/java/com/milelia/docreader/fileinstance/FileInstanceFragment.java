/*
 * Shows the file list in a RecyclerView, laid out as a single column or as a grid depending on the
 * column-count argument read in onCreate. onCreateView attaches an adapter that starts on the
 * shared FileInstanceContent.ITEMS list. loadData later swaps in a new list and refreshes the
 * whole view.
 */
package com.milelia.docreader.fileinstance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milelia.docreader.R;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class FileInstanceFragment extends Fragment {
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 unless arguments are supplied; getInt returns 0 when the key is absent, which also
     * leads to the linear layout.
     */
    private int mColumnCount = 1;
    FileInstanceRecyclerViewAdapter fileInstanceRecyclerViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Set the adapter
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // The adapter is created only when the inflated root is a RecyclerView.
            fileInstanceRecyclerViewAdapter = new FileInstanceRecyclerViewAdapter(FileInstanceContent.ITEMS, getActivity());
            recyclerView.setAdapter(fileInstanceRecyclerViewAdapter);
        }
        return view;
    }

    public void loadData(List<FileInstanceContent.FileInstance> listData) {
        // Must be called after onCreateView has created the adapter, because before that the field
        // is null; the full data-set change redraws every row.
        fileInstanceRecyclerViewAdapter.setData(listData);
        fileInstanceRecyclerViewAdapter.notifyDataSetChanged();
    }

}
