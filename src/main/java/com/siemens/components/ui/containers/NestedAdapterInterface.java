package com.siemens.components.ui.containers;

/**
 * Adapters of a PagingRecyclerView can implement this to choose the page it starts on.
 */
public interface NestedAdapterInterface {
	/**
	 * Adapter position of the page shown first.
	 */
	int getStartingPosition();
}
