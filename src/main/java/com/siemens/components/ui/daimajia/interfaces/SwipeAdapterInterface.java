/*
 * Declares one method that maps an item position to an int id.
 */
package com.siemens.components.ui.daimajia.interfaces;

public interface SwipeAdapterInterface {
	int getSwipeLayoutResourceId(int position);
}
