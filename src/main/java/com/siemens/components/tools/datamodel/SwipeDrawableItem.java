package com.siemens.components.tools.datamodel;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A drawable with the position and size at which the swipe layer draws it. A position of -10000 or
 * less means the drawable follows the finger instead of a fixed place.
 */
public class SwipeDrawableItem implements Serializable {

	/**
	 * A fixed id keeps serialized items readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -3120417768245580923L;

	/**
	 * Drawable is not Serializable, so it is skipped; after deserialization getDrawable returns
	 * null.
	 */
	private transient Drawable drawable;
	private int posX;
	private int posY;
	private int width;
	private int height;

	public SwipeDrawableItem(Drawable drawable, int posX, int posY, int width, int height) {
		this.drawable = drawable;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
