/*
 * A focusable tile layout built from a poster layout, with an optional footer description and an
 * optional colored strip along its bottom. setDescriptionResource inflates the footer and applies
 * the current ShowInfoMode: the footer is always shown, hidden, or shown only while the tile has
 * focus. The mode must be set, directly or from a TileOverlays presentation rule, before that
 * call. fillText and fillImage fill child views by id. displayOverlay hands the tile to a Tile
 * that can decorate it.
 */
package com.siemens.components_srtl.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.ComponentLibrarySRTL.R;
import com.siemens.components.tools.bitmapmanager.BitmapManager;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TileImage;
import com.siemens.playoutsdk.datamodel.contentband.TileOverlays;

public class TileDrawable extends RelativeLayout {
    /**
     * Presentation-rule strings recognised by setShowInfoMode(TileOverlays), compared ignoring
     * case.
     */
    public static String ALLWAYS_XML = "Always visible";
    public static String ONFOCUS_XML = "on hover";

    /**
     * Strip height in pixels, since LayoutParams sizes are pixels.
     */
    private static int UNDERLINE_COLOR_HEIGHT = 8;

    private ShowInfoMode showInfoMode = ShowInfoMode.NEVER;
    private View underlineView = null;

    public enum ShowInfoMode {
        ALLWAYS, NEVER, ONFOCUS;
    }

    public interface TileDisplayOverlay {
        void displayOverlay(TileDrawable tile);
    }

    public TileDrawable(Context context) {
        super(context);
        init();
    }

    public TileDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TileDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tile_drawable_poster, this, true);

        // Focus in touch mode lets a tap give the tile focus, which the ONFOCUS mode depends on.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private View descriptionView;

    public View setDescriptionResource(int resourceId) {
        View descriptionView = null;

        // The previous footer is removed first, so repeated calls swap the footer rather than
        // stacking them.
        if(this.descriptionView != null ) {
            removeView(this.descriptionView);
        }

        LayoutInflater.from(getContext()).inflate(resourceId, this, true);

        // The inflated layout must contain a poster_item_footer view; if none is found the method
        // logs, returns null and leaves the mode unapplied.
        this.descriptionView = findViewById(R.id.poster_item_footer);
        if (this.descriptionView == null) {
            Logger.log("TileDrawable", "description View was not found");
            return descriptionView;
        }
        descriptionView = this.descriptionView;

         RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) this.descriptionView.getLayoutParams();
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.descriptionView.setLayoutParams(relativeParams);

        showDescription();

        return descriptionView;
    }

    private void showDescription() {
        // NEVER and ONFOCUS both start hidden; INVISIBLE keeps the footer's space in the layout.
        if( showInfoMode == ShowInfoMode.ALLWAYS) {
            showDescription(true);
        }else {
            showDescription(false);
        }

        if( showInfoMode == ShowInfoMode.ONFOCUS){
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch continue to normal handling after focus is
                    // requested.
                    requestFocus();
                    return false;
                }
            });

            this.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    showDescription(hasFocus);
                }
            });
        }
    }

    public void setUnderline(int color) {

        if (this.underlineView != null) {
            this.underlineView.setBackgroundColor(color);
        } else {

            // The first call creates a full-width strip pinned to the bottom; later calls only
            // recolor it.
            this.underlineView = new View(getContext());

            if (this.underlineView != null) {
                this.underlineView.setBackgroundColor(color);
            }

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UNDERLINE_COLOR_HEIGHT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(this.underlineView, relativeParams);

            // The strip shares the bottom edge with the footer and is raised so it draws above it;
            // requestLayout and invalidate make the new order show.
            this.underlineView.bringToFront();
            requestLayout();
            invalidate();
        }
    }

    public ShowInfoMode getShowInfoMode() {
        return showInfoMode;
    }

    public void setShowInfoMode(ShowInfoMode showInfoMode) {
        this.showInfoMode = showInfoMode;
    }


    public void setShowInfoMode(TileOverlays tileOverlays) {

        if(tileOverlays == null){
            return;
        }

        String presentationRule = tileOverlays.getPresentation_rule();
        // Null overlays or an empty rule leave the mode unchanged; an unrecognised rule selects
        // NEVER.
        if( presentationRule == null || presentationRule.isEmpty() ){
            return;
        }

        if( presentationRule.equalsIgnoreCase(ALLWAYS_XML) ) {
            setShowInfoMode(TileDrawable.ShowInfoMode.ALLWAYS);
        }else if( presentationRule.equalsIgnoreCase(ONFOCUS_XML) ) {
            setShowInfoMode(TileDrawable.ShowInfoMode.ONFOCUS);
        }else {
            setShowInfoMode(TileDrawable.ShowInfoMode.NEVER);
        }
    }

    private void showDescription( boolean isVisible){
        this.descriptionView.setVisibility(isVisible?View.VISIBLE: View.INVISIBLE);

        // The strip is raised again on each visibility change so it stays above the footer.
        if( this.underlineView != null ) {
            this.underlineView.bringToFront();
            requestLayout();
            invalidate();
        }
    }

    public void displayOverlay(Tile tile){
        if (tile instanceof TileDisplayOverlay){
            ((TileDisplayOverlay)tile).displayOverlay(this);
        }
    }

    public void fillText(int resourceId, String text){
        TextView textView;
        textView =  (TextView)findViewById(resourceId);
        fillText(textView, text );
    }

    private void fillText(TextView textView, String text){

        // Null or empty text leaves the view untouched, so a hidden view stays hidden.
        if( text != null && !text.isEmpty() ){
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public void fillImage(int resourceId, int placeholderId, TileImage tileImage) {

        ImageView imageView;
        imageView =  (ImageView)findViewById(resourceId);
        fillImage(imageView, placeholderId, tileImage);
    }

     private void fillImage(ImageView imageView, int placeholderId, TileImage tileImage) {

        // The bitmap arrives later, through BitmapManager's asynchronous load; tileImage is
        // dereferenced and must not be null.
        if( imageView != null ) {
            BitmapManager.getInstance().asyncLoadToImageView(tileImage.getImage(), imageView);
        }
    }
}
