package de.welribex.vod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the screen of an activity shows: its visible texts, the topmost fragment or dialog, a screenshot. */
public final class ScreenReport {

	/**
	 * Only static helpers; never instantiated.
	 */
	private ScreenReport() {
	}

	/** The texts of all shown text views, of the activity and of the dialogs open above it. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		// The activity's texts come first, then each open dialog's, in that order.
		collect(activity.getWindow().getDecorView(), texts);
		for (Dialog dialog : openDialogs(activity))
			collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The texts of the shown text views under the view. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false if the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are dropped and the rest trimmed, so "  Anmelden " is reported as
			// "Anmelden".
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}

	private static List<Dialog> openDialogs(Activity activity) {
		List<Dialog> dialogs = new ArrayList<Dialog>();
		if (activity instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				// A dialog fragment counts only while its dialog exists and is showing. One that
				// is dismissed but still in the manager is left out.
				if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
						&& ((DialogFragment) f).getDialog().isShowing())
					dialogs.add(((DialogFragment) f).getDialog());
			}
		}
		return dialogs;
	}

	/** The class name of the topmost visible fragment (a dialog above all). */
	public static String topFragment(Activity activity) {
		String top = null;
		if (activity instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				// Null entries are skipped. The last visible fragment in the manager's list wins,
				// so a dialog added over the page is the one reported.
				if (f != null && f.isVisible())
					top = f.getClass().getSimpleName();
			}
		}
		return top;
	}

	/** Draws the activity's window and the dialogs above it into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// createBitmap refuses a zero width or height, as for a window not laid out yet, so each
		// side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		for (Dialog dialog : openDialogs(activity)) {
			View d = dialog.getWindow().getDecorView();
			canvas.save();
			// Dialogs are drawn centred: a 1280 wide window and a 600 wide dialog give an x offset
			// of 340.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The shown text view under the root with exactly this text, or null. */
	public static View findText(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched last to first, so among overlapping matches the one drawn on
			// top is found.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The first view of the class at or under the view, or null. */
	public static View findView(View view, Class<?> type) {
		// Unlike findText, this does not check isShown and goes first to last.
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findView(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
