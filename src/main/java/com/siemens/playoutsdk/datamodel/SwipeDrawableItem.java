/*
 * Adds no state to the shared swipe drawable item; its constructor passes the drawable, position
 * and three clip values unchanged to the superclass.
 */
package com.siemens.playoutsdk.datamodel;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class SwipeDrawableItem extends com.siemens.components.tools.datamodel.SwipeDrawableItem implements Serializable {
	
	private static final long serialVersionUID = 1991197055053316529L;

	public SwipeDrawableItem(Drawable drawable, int position, int clip,
			int newClip, int clipRight) {
		super(drawable, position, clip, newClip, clipRight);
	}

}
