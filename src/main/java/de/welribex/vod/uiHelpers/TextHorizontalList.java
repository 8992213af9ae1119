/*
 * Builds a one-line text band from a list of tiles. The first tile numbered 0 supplies a lead-in
 * text, and every tile with another number becomes a clickable phrase in a comma-separated run.
 * The constructor splits the tiles, inflates the band layout, colours it for the current user
 * type, and then builds the styled text. Tapping a phrase hands its tile to a new
 * TileOnClickHandler, and getView returns the finished band.
 */
package de.welribex.vod.uiHelpers;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.siemens.playoutsdk.datamodel.Filter;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.filters.AbstractFilter;
import com.siemens.playoutsdk.general.Logger;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;

import java.util.ArrayList;

public class TextHorizontalList {
    public static final String CONTENT_BAND_TYPE = "txt_band";

    private static final String TAG = "TextHorizontalList";

    private LayoutInflater mInflater;
    private MainActivity mMainActivity;
    private String mTitle;
    private String mContentBandGUID;

    private ArrayList<Tile> mTiles;
    private ArrayList<Filter> mFilers;
    private ArrayList<Tile> mTilesNoZeroTile;

    private View.OnClickListener mOnClickListener;
    private View mView;
    private AbstractFilter mSelectedFilter;
    private TextView mText;

    private Tile mZeroTile;

    public TextHorizontalList(MainActivity mainActivity, String uuid, String title, ArrayList<Tile> tiles,
            View.OnClickListener list, ArrayList<Filter> filters) {
        this.mMainActivity = mainActivity;
        this.mContentBandGUID = uuid;
        this.mTitle = title;
        this.mTiles = tiles;
        // Both derived values are computed before setupText, which reads mZeroTile. If several
        // tiles have number 0, only the first supplies the lead-in, and all of them are left out
        // of the clickable list.
        this.mTilesNoZeroTile = getTileListWithoutZeroTile();
        this.mZeroTile = getZeroTile();
        this.mOnClickListener = list;
        this.mFilers = filters;

        mInflater = (LayoutInflater) WelribexApplication.getGlobalAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mView = mInflater.inflate(R.layout.text_band, null, false);

        // The checks run in order and later matches overwrite earlier colours. A parent user
        // therefore wins over a school child or offline mode, and those win over a pre-school
        // child.
        if (FragmentNavigationManager.isCurrentUserPreSchoolChild()) {
            setUIAccordingToUser(R.color.libsrtl_primary_very_light_blue, R.color.libsrtl_contentband_title);
        }
        if (FragmentNavigationManager.isCurrentUserSchoolChild() || FragmentNavigationManager.isOnOfflineMode()) {
            setUIAccordingToUser(R.color.libsrtl_primary_violet, R.color.libsrtl_contentband_title);
        }
        if (FragmentNavigationManager.isCurrentUserParent()) {
            setUIAccordingToUser(R.color.libsrtl_topbar_parent_bg_top, R.color.libsrtl_contentband_title);
        }
        
        // This runs last because it looks up the text view inside the inflated mView.
        setupText();
    }

    private ArrayList<Tile> getTileListWithoutZeroTile() {
        ArrayList<Tile> tileList = new ArrayList<Tile>();

        for (Tile tile : mTiles) {
            // Keeps every tile whose number is not 0, in the original order.
            if (tile.getNumberInt() != 0) {
                tileList.add(tile);
            }
        }
        return tileList;
    }

    private Tile getZeroTile() {
        for (Tile tile : mTiles) {
            if (tile.getNumberInt() == 0) {
                return tile;
            }
        }
        return null;
    }

    private void setUIAccordingToUser(int backColor, int textColor) {
        // Colours are given as resource ids and resolved here. The cast requires the text_band
        // view in this layout to be an SrtlTextView.
        mView.setBackgroundColor(mMainActivity.getResources().getColor(backColor));
        ((SrtlTextView) mView.findViewById(R.id.text_band)).setTextColor(mMainActivity.getResources().getColor(
                textColor));
    }

    private void setupText() {
        mText = (TextView) mView.findViewById(R.id.text_band);
        // LinkMovementMethod is what routes taps to the ClickableSpans added below; without it the
        // phrases would not react to taps.
        mText.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder text = new SpannableStringBuilder();

        if (mZeroTile != null && mZeroTile.getAltText() != null) {
            text.append(mZeroTile.getAltText());
        }

        // The lead-in gets the plain style, while the tile phrases below get the quoted style, so
        // the two look different.
        text.setSpan(new TextAppearanceSpan(mMainActivity, R.style.text_sorry_style), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        boolean first = true;
        // Example: lead-in "No hits for" with tiles "cat" and "dog" gives "No hits for cat, dog ".
        // Each tile adds a leading space, a comma goes only between tiles, and one space closes
        // the text. Only " cat" and " dog" are clickable.
        for (final Tile tile : getTileListWithoutZeroTile()) {

            if (!first) {
                int startCommon = text.length();
                text.append(",");
                text.setSpan(new TextAppearanceSpan(mMainActivity, R.style.text_sorry_style), startCommon,
                        text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            first = false;

            int start = text.length();
            text.append(" " + tile.getAltText());
            int end = text.length();

            // The tile is captured as final, so each span opens its own tile.
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View textView) {
                    Logger.log(TAG, "ClickableSpan.onClick query = " + tile.getAltText());

                    // use main onclick handler
                    TileOnClickHandler onClick = new TileOnClickHandler(mMainActivity, tile);
                    onClick.performOnClickAction();
                }

                // Because this does not call super, ClickableSpan's default link colouring is
                // skipped as well, and the TextAppearanceSpan alone sets the look.
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            };

            text.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The quoted style covers exactly the clickable range, marking the tappable words
            // apart from the commas and the lead-in.
            text.setSpan(new TextAppearanceSpan(mMainActivity, R.style.text_sorry_quoted_style), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Adds a trailing space at the end of list
        int startPoint = text.length();
        text.append(" ");
        text.setSpan(new TextAppearanceSpan(mMainActivity, R.style.text_sorry_style), startPoint, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mText.setText(text);
    }

    public View getView() {
        return mView;
    }

}
