/*
 * Declares operations to open or close swipe items by position or layout, to list the open
 * positions and layouts, and to read or set an Attributes.Mode.
 */
package com.siemens.components.ui.daimajia.interfaces;

import com.siemens.components.ui.daimajia.SwipeLayout;
import com.siemens.components.ui.daimajia.util.Attributes;

import java.util.List;

public interface SwipeItemMangerInterface {
	public void openItem(int position);
	public void closeItem(int position);
	/**
	 * Closes every open item other than the given layout.
	 */
	public void closeAllExcept(SwipeLayout layout);
	public void closeAllItems();
	public List<Integer> getOpenItems();
	public List<SwipeLayout> getOpenLayouts();
	public void removeShownLayouts(SwipeLayout layout);
	public boolean isOpen(int position);
	public Attributes.Mode getMode();
	public void setMode(Attributes.Mode mode);
}
