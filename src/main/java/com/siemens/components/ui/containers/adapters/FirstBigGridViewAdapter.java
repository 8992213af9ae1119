/*
 * Feeds a grid in which the first asset appears enlarged. Once setSizes gives a positive column
 * count, the adapter adds three cells: that asset's poster is cut into a top half at position 0
 * and a bottom half at position columns, each two cells wide, with positions 1 and columns+1
 * hidden to leave room. All other grid positions are shifted back onto the list, and getItem and
 * getView share this mapping. With no column count it is a plain one-cell-per-asset adapter.
 */
package com.siemens.components.ui.containers.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter that shows the first item enlarged over two columns, its poster split between two rows.
 */
public class FirstBigGridViewAdapter extends BaseAdapter {
    ArrayList<AssetHolder> list;
    int resource;
    Context context;
    /**
     * columns stays 0 until setSizes is called, and 0 keeps the plain layout; width and height are
     * one poster's size, padding the height of the spacer under it.
     */
    int text_id, img_id, margin_id, columns, padding, width, height;
    /**
     * Bottom half of the first asset's poster, cut on the first getView of position 0 in the big
     * layout and shown at position columns.
     */
    Bitmap cutFirstImage;

    public FirstBigGridViewAdapter(ArrayList<AssetHolder> list, int resource, Context context, int text_id, int img_id, int margin_id) {
        this.list = list;
        cutFirstImage = null;
        this.resource = resource;
        this.context = context;
        this.text_id = text_id;
        this.img_id = img_id;
        this.margin_id = margin_id;
        columns = padding = width = height = 0;
    }

    @Override
    public int getCount() {
        // In the big layout one asset takes four cells (two halves and two hidden cells), hence
        // three more than the list size; 10 assets give 13 cells.
        return columns > 0 ? list.size() + 3 : list.size();
    }

    @Override
    public Object getItem(int position) {
        if (columns > 0) {
            // Uses the same mapping as getView; with 4 columns, position 4 gives asset 0,
            // positions 1 and 5 give null, 2 and 3 give assets 1 and 2, and 6 gives asset 3.
            if (position == columns)
                position = 0;
            else if (position == 1 || position == columns + 1)
                return null;
            else if (position > 0)
                position = position > columns + 1 ? position - 3 : position - 1;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A positive column count switches on the big first cell, and the notify makes the grid read
     * the count grown by three.
     */
    public void setSizes(int columns, int padding, int width, int height) {
        this.columns = columns;
        this.padding = padding;
        this.height = height;
        this.width = width;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PosterViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, parent, false);
            holder = new PosterViewHolder();
            holder.name = (TextView) v.findViewById(text_id);
            holder.poster = (ImageView) v.findViewById(img_id);
            holder.margin = (LinearLayout) v.findViewById(margin_id);
            // The inflated layout must have a LinearLayout root whose first child is the
            // RelativeLayout holding the poster.
            holder.cont = (RelativeLayout) ((LinearLayout) v).getChildAt(0);
            holder.position = position;
            v.setTag(holder);
        } else {
            holder = (PosterViewHolder) v.getTag();
        }
        boolean secondHalf = false;
        LinearLayout.LayoutParams params = null;
        int w = width, h = height, padding = this.padding, nameVisibility = View.VISIBLE;
        // The first poster is split only once: the asset's own poster is replaced by its top half,
        // and the null check on cutFirstImage keeps later passes from cutting that half again.
        if ((position == 0) && (list.get(0) != null) && (cutFirstImage == null) && (columns > 0)) {
            AssetHolder a = list.get(0);
            if (a.poster != null) {
                cutFirstImage = Bitmap.createBitmap(a.poster, 0, a.poster.getHeight() / 2, a.poster.getWidth(), a.poster.getHeight() / 2);
                a.poster = Bitmap.createBitmap(a.poster, 0, 0, a.poster.getWidth(), a.poster.getHeight() / 2);
            }
        }
        if (columns > 0) {
            if (position == 0) {
                // The top half spans two cells plus the gap between them and also takes the gap
                // below it, so its spacer height is 0 and its name is hidden.
                w = width * 2 + this.padding;
                h = height + this.padding;
                padding = 0;
                nameVisibility = View.GONE;
            } else if (position == columns) {
                // The bottom half is as wide as the top half and shows asset 0 with its name and
                // normal spacer.
                w = width * 2 + padding;
                h = height;
                secondHalf = true;
                position = 0;
            } else if (position == 1 || position == columns + 1) {
                // The cells beside each wide half are hidden, leaving their column to that half.
                v.setVisibility(View.GONE);
                return v;
            } else {
                // Past the second row's hidden cell, three extra cells come before the position,
                // otherwise one.
                position = position > columns + 1 ? position - 3 : position - 1;
            }
            if (params == null)
                params = new LinearLayout.LayoutParams(w, h);
            holder.cont.setLayoutParams(params);
            // The grid cell takes the computed width and wraps its height.
            v.setLayoutParams(new AbsListView.LayoutParams(params.width, LinearLayout.LayoutParams.WRAP_CONTENT));
            v.setVisibility(View.VISIBLE);
            holder.name.setVisibility(nameVisibility);
            holder.poster.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
            holder.margin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding));
        }
        // The holder records the list index, not the grid position, so both halves of the first
        // asset record 0.
        if (position != holder.position) {
            holder.position = position;
            v.setTag(holder);
        }
        AssetHolder a = list.get(position);

        if (a != null) {
            holder.name.setText(a.name);
            holder.poster.setScaleType(ImageView.ScaleType.FIT_XY);
            // secondHalf is only set for position columns, which shows the cut bottom half instead
            // of the asset's top half.
            if (!secondHalf)
                holder.poster.setImageBitmap(a.poster);
            else
                holder.poster.setImageBitmap(cutFirstImage);
        }
        return v;
    }

    /**
     * Child views of one cell, stored as the view tag so a reused view skips the lookups; position
     * is -1 until getView sets it.
     */
    public static class PosterViewHolder {
        TextView name = null;
        ImageView poster = null;
        LinearLayout margin = null;
        RelativeLayout cont = null;
        public int position = -1;
    }

    /**
     * For the first asset, poster is replaced by its top half on the first big-layout pass.
     */
    public static class AssetHolder {
        public String name;
        public Bitmap poster;
    }
}
