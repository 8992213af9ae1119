package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

/** Order 12: the logged-in home page, menus and routing, categories, web pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageJobsTest extends AppTestBase {

	@Test
	public void phoneDrawerCategoryAndSorting() throws Exception {
		openParentHome();
		clickText("Menü");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("TEXTS " + texts());
		ScreenReport.screenshot(controller.get(), new File("/tmp/j13-drawer.png"));
		clickText("Filme");
		waitUntil("category Filme", new Callable<Boolean>() {
			public Boolean call() {
				return texts().contains("Filme") && !texts().contains("Neu");
			}
		});
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("TEXTS2 " + texts() + " " + tileGuids("Filme"));
		ScreenReport.screenshot(controller.get(), new File("/tmp/j13-filme.png"));
		Spinner sorting = (Spinner) band("Filme").findViewById(R.id.band_container_sorting);
		for (int i = 0; i < sorting.getCount(); i++)
			System.out.println("SORT " + sorting.getItemAtPosition(i));
		long t = SystemClock.uptimeMillis();
		sorting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sorting.setSelection(1);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		System.out.println("TEXTS3 " + texts() + " " + tileGuids("Filme"));
		for (String r : server.getRequests())
			System.out.println("REQ " + r);
	}

	@Test
	public void tiles() throws Exception {
		openParentHome();
		for (int i = 0; i < 6; i++) {
			tapTile("Entdecken", i);
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Thread.sleep(1500);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			System.out.println("TILE " + i + " " + ScreenReport.topFragment(controller.get()) + " " + texts());
			android.content.Intent next = shadowOf(controller.get()).getNextStartedActivity();
			System.out.println("INTENT " + next);
			controller.get().onBackPressed();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	/** The band (content band or grid) with this title on the screen. */
	private View band(String title) {
		List<View> found = new ArrayList<View>();
		views(controller.get().getWindow().getDecorView(), R.id.band_container_title, found);
		for (View v : found)
			if (title.equals(String.valueOf(((TextView) v).getText())))
				for (View b = v; b.getParent() instanceof View; b = (View) b.getParent())
					if (b.findViewById(R.id.band_container_row) != null)
						return b;
		throw new AssertionError("no band " + title + " in " + texts());
	}

	private static void views(View v, int id, List<View> out) {
		if (v.getId() == id && v.isShown())
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** The title GUIDs of the band's tiles that are laid out, in order. */
	private List<String> tileGuids(String title) {
		RecyclerView row = (RecyclerView) band(title).findViewById(R.id.band_container_row);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			Object tag = row.getChildAt(i).findViewById(R.id.band_my_poster).getTag();
			ids.add(String.valueOf(tag).substring(String.valueOf(tag).lastIndexOf('_') + 1));
		}
		return ids;
	}

	private void tapTile(String title, int position) {
		RecyclerView row = (RecyclerView) band(title).findViewById(R.id.band_container_row);
		row.scrollToPosition(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		row.findViewHolderForAdapterPosition(position).itemView.performClick();
	}
}
