package com.siemens.components.ui.containers.interfaces;

import android.view.View;

/**
 * This interface provides method which is used by an adapter for items removal.
 * Implementation should remove item from it's model (adapter source) and notify adapter about data  change via {@link android.widget.BaseAdapter#notifyDataSetChanged()}
 */
public interface IRemovableItemsAdapterComponent {

    /**
     * Implementation should remove item from it's model (adapter source) and notify adapter about data  change via {@link android.widget.BaseAdapter#notifyDataSetChanged()}
     * @param pos - position of the removed item
     * @param item - removed item view
     * @param data - data used by view (same as {@link android.widget.Adapter#getItem(int)})
     * @return true if removal was made successfully
     */
    boolean onItemRemove(int pos, View item, Object data);
}
