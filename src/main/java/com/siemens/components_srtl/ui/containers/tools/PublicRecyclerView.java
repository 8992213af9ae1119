package com.siemens.components_srtl.ui.containers.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of a grid content band that carries the band's number of rows, which the
 * scroll views around it use to size it.
 */
public class PublicRecyclerView extends RecyclerView {

    /**
     * Starts at one row. The field is public so the scroll views around the band can read and set
     * it directly.
     */
    public int numberOfRows = 1;

    public PublicRecyclerView(Context context) {
        super(context);
    }

    public PublicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
