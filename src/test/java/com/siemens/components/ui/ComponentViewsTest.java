/*
 * Robolectric tests of three custom widgets, each building its view on the test application
 * context and checking the resulting state. The text view is checked twice: once for taking its
 * typeface from layout attributes, using the shared TypefaceResolver registry that autoRegister
 * fills, and once for clearing its compound drawables. The horizontal list is given a fixed size,
 * measured and laid out by hand, and then checked for how many item views it creates and where it
 * places them.
 */
package com.siemens.components.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.ui.widgets.CustomTextView;
import com.siemens.components.ui.widgets.TypefaceResolver;
import com.siemens.components_srtl.ui.containers.HorizontalList;
import com.siemens.components_srtl.ui.widgets.TypefaceAutoRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Views the app's screens are built from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentViewsTest {

	@Test
	public void textViewTakesTheFontOfItsLayoutAttributes() {
		Context context = RuntimeEnvironment.getApplication();
		// Fills the resolver's registry before the view is built; the expected bold typeface is
		// then read from the same singleton, so both sides of the comparison come from one
		// registry.
		TypefaceAutoRegistration.autoRegister(context);
		CustomTextView view = new CustomTextView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fontFamily, "source_sans_pro")
				.addAttribute(R.attr.textStyle, "bold")
				.build());
		// A null here would mean the font family or style was never registered, which would make
		// the equality check below meaningless.
		Typeface bold = TypefaceResolver.getInstance().resolveTypeface("source_sans_pro", TypefaceResolver.BOLD);
		assertNotNull(bold);
		assertEquals(bold, view.getTypeface());
	}

	@Test
	public void horizontalListLaysOutItsItemsWithTheSpacingBetween() {
		Context context = RuntimeEnvironment.getApplication();
		HorizontalList list = new HorizontalList(context);
		list.setSpacing(10);
		list.setAdapter(new ArrayAdapter<String>(context, 0, new String[]{"a", "b", "c", "d", "e"}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tile = new TextView(getContext());
				tile.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
				return tile;
			}
		});
		// Tiles are 100 px wide with 10 px spacing, so their lefts run 0, 110, 220, 330. The
		// fourth would start beyond the 250 px width, so the test expects only three children, the
		// third starting at 220.
		list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 250, 60);
		assertEquals(3, list.getChildCount());
		assertEquals(110, list.getChildAt(1).getLeft());
		assertEquals(220, list.getChildAt(2).getLeft());
	}

	@Test
	public void textViewDropsItsCompoundDrawablesWhenAllAreSetToNull() {
		CustomTextView view = new CustomTextView(RuntimeEnvironment.getApplication());
		view.setCompoundDrawables(new ColorDrawable(Color.RED), null, null, null);
		// A drawable is set first so that the all-null call has something to clear.
		view.setCompoundDrawables(null, null, null, null);
		assertNull(view.getCompoundDrawables()[0]);
	}
}
