package com.siemens.components.ui.containers.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 *         this adapter is used for endless galleries/grids
 */
public class EndlessAdapter extends BaseAdapter {

    private final Adapter mSourceAdapter;

    public EndlessAdapter(Adapter source) {
        super();
        this.mSourceAdapter = source;
    }

    @Override
    public int getCount() {
        // Reports an effectively endless count while the source has items so the gallery or grid
        // can keep scrolling; positions wrap back onto the source items.
        return mSourceAdapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return mSourceAdapter.getItem(getSourcePosition(position));
    }

    @Override
    public long getItemId(int position) {
        return mSourceAdapter.getItemId(getSourcePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mSourceAdapter.getView(getSourcePosition(position), convertView, parent);
    }

    /**
     * Maps a virtual position onto the source by modulo, e.g. position 7 with 3 source items gives
     * 1; an empty source yields 0.
     */
    public int getSourcePosition(int position) {
        return mSourceAdapter.getCount() == 0 ? 0 : position % mSourceAdapter.getCount();
    }
}
