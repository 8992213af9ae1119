package com.siemens.components.tools.general;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Small static helpers for sizes on screen and on disk.
 */
public class ToolBox {

	/**
	 * Converts density-independent pixels to pixels of the context's display.
	 */
	public static float dpToPixels(int dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns a byte count as a readable size, e.g. "1,5 GB" (German decimal comma).
	 */
	public static String getFileSizeParsed(long bytes) {
		// Negative counts also take this branch.
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double size = bytes / 1024.0;
		int unit = 0;
		// Stops at TB, so larger sizes are shown as thousands of TB. E.g. 1,610,612,736 bytes
		// becomes 1572864 KB, then 1536 MB, then "1,5 GB".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.GERMANY, "%.1f %s", size, units[unit]);
	}
}
