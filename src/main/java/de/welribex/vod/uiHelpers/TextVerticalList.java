/*
 * Turns a list of tiles into a vertical column of text items, one per tile, in list order. For
 * each tile it reads the alt text, the first image string and the skin set. The skins decide
 * between a red button and a centred SrtlTextView, and then set font size, bold/italic, underline
 * and height. Each item gets a TileOnClickHandler for its tile, and getView returns the column.
 */
package de.welribex.vod.uiHelpers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.siemens.components.ui.widgets.TypefaceResolver;
import com.siemens.components_srtl.ui.widgets.SrtlButton;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TileImage;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TextVerticalList {

    public static final String DESIGN_STYLE = "structured";

    /**
     * These skin names are matched exactly, with case sensitivity, against the strings a tile
     * lists in its skins.
     */
    public static final String SKIN_ITALIC = "italic";
    public static final String SKIN_BOLD = "bold";
    public static final String SKIN_UNDERLINE = "underline";
    public static final String SKIN_BIG_FONT = "big";
    public static final String SKIN_RED_BUTTON = "red_button";

    private LinearLayout mView;

    public TextVerticalList(MainActivity activity, String contentBandGuId, String title, ArrayList<Tile> tiles) {
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        // The vertical padding comes from dimension resources and is truncated to whole pixels by
        // the int cast.
        mView.setPadding(0, (int) activity.getResources().getDimension(R.dimen.content_band_container_margin_up), 0,
                (int) activity.getResources().getDimension(R.dimen.content_band_container_margin_down));

        for (Tile tile : tiles) {
            String text = extractText(tile);
            String image = extractImage(tile);
            Set<String> skins = extractSkins(tile);

            TextView textView;
            if (skins.contains(SKIN_RED_BUTTON)) {
                // The red button is built through a themed context so the RedButton style applies.
                // Plain text items are centred within their own bounds instead.
                textView = new SrtlButton(new ContextThemeWrapper(activity, R.style.libsrtl_RedButton), null, 0);
            } else {
                textView = new SrtlTextView(activity);
                textView.setGravity(Gravity.CENTER);
            }

            textView.setText(text);

            setTextDrawable(activity, image, textView);
            setTextSkins(activity, skins, textView);
            textView.setOnClickListener(new TileOnClickHandler(activity, tile));
            mView.addView(textView);

            // This is called after addView on purpose. The LinearLayout gives the child its
            // LinearLayout.LayoutParams when it is added; before that, getLayoutParams has nothing
            // to cast or modify.
            setTextLayoutParams(activity, skins, textView);
        }
    }

    private void setTextLayoutParams(MainActivity activity, Set<String> skins, TextView textView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // Red buttons get a fixed pixel height and everything else wraps its content. Width always
        // wraps, and each item is centred horizontally in the column.
        if (skins.contains(SKIN_RED_BUTTON)) {
            layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.libsrtl_redbutton_height);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams);
    }

    private void setTextDrawable(MainActivity activity, String image, TextView textView) {
        // Only values starting with "drawable:" are handled. For "drawable:icon_star", the name
        // "icon_star" is looked up as a drawable in the app package. Any other image string leaves
        // the view's drawables unchanged.
        if (image != null && image.startsWith("drawable:")) {
            String drawableName = image.substring("drawable:".length());
            int imageResourceId = activity.getResources().getIdentifier(drawableName, "drawable",
                    activity.getPackageName());
            // unknown drawable names leave the text without a drawable
            Drawable drawable = imageResourceId == 0 ? null : ContextCompat.getDrawable(activity, imageResourceId);
            // The drawable goes on the left at its intrinsic size; the top, right and bottom slots
            // are set to null.
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * This is public and static so other code can apply the same skins to its own TextView.
     */
    public static void setTextSkins(MainActivity activity, Set<String> skins, TextView textView) {
        float textSize;
        if (skins.contains(SKIN_BIG_FONT)) {
            textSize = activity.getResources().getDimension(R.dimen.text_size_big);
        } else {
            textSize = activity.getResources().getDimension(R.dimen.text_size_default);
        }
        // The pixel unit is used because getDimension already returns pixels; passing the value as
        // sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The flags combine: bold alone gives Typeface.BOLD (1), italic alone gives ITALIC (2),
        // both give BOLD|ITALIC (3), and none gives NORMAL (0).
        int fontStyleFlags = 0;
        if (skins.contains(SKIN_BOLD)) {
            fontStyleFlags = fontStyleFlags | Typeface.BOLD;
        }
        if (skins.contains(SKIN_ITALIC)) {
            fontStyleFlags = fontStyleFlags | Typeface.ITALIC;
        }
        Typeface typeface = TypefaceResolver.getInstance().resolveTypeface("source_sans_pro",
                fontStyleFlags);
        textView.setTypeface(typeface);

        // The underline flag is only ever added here, never cleared.
        if (skins.contains(SKIN_UNDERLINE)) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    private static String extractText(Tile tile) {
        // Null alt text becomes "", so setText always receives a string.
        return tile.getAltText() == null ? "" : tile.getAltText();
    }

    private static String extractImage(Tile tile) {
        if (tile.getImages() != null && tile.getImages().size() != 0) {
            // Returns the first non-null image string, skipping images whose value is null.
            // Returns null when there are no images or none has a value.
            for (TileImage tileImage : tile.getImages()) {
                String image = tileImage.getImage();
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    private static Set<String> extractSkins(Tile tile) {
        // Copying into a HashSet turns a null skin list into an empty set, so callers can use
        // contains without null checks.
        Set<String> set = new HashSet<String>();
        if (tile.getSkins() != null) {
            set.addAll(tile.getSkins());
        }
        return set;
    }

    public View getView() {
        return mView;
    }
}
