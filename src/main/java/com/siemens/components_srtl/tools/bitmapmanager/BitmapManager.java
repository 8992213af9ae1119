/*
 * Lets callers create the shared BitmapManager instance through this subclass, either with their
 * own placeholder and ratio or with defaults.
 */
package com.siemens.components_srtl.tools.bitmapmanager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.siemens.ComponentLibrary.R;

@SuppressLint("NewApi")
public class BitmapManager extends com.siemens.components.tools.bitmapmanager.BitmapManager {
    private BitmapManager(Context context, int placeholderId, int ratioMaxMemory) {
        super(context, placeholderId, ratioMaxMemory);
    }

    public static void initialize(Context context, int placeholderDrawable, int ratioMemory) {
        // Only the first call creates the instance; later calls leave it unchanged, whatever their
        // arguments.
        if (instance == null) {
            instance = new BitmapManager(context, placeholderDrawable, ratioMemory);
        }
    }

    public static void initialize(Context context) {
        initialize(context, R.drawable.progress_animation_drawable, 6);
    }
}
