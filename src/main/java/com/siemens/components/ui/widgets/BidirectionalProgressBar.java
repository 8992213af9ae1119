/*
 * A seek bar that paints its own scaled thumb bitmap and bookmark markers over the standard
 * progress drawable, in one of three modes chosen by setupVOD, setupEPG or setupSound. In VOD mode
 * a bookmark's position is its timestamp. In EPG mode positions are relative to a window that ends
 * at current_time and spans timeshift_window, so checkPointsEPG recomputes positions and prunes
 * the lists whenever the clock moves. onSizeChanged scales the thumb bitmaps that drawThumb later
 * uses; onDraw mirrors the canvas for right-to-left display and onTouchEvent mirrors touch x to
 * match. Key control, entered by Enter or a touch on a focusable bar, makes setProgress ignore
 * outside callers until a confirm reports the value to OnProgressSetListener.
 */
package com.siemens.components.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.tools.datamodel.TimePointItem;
import com.siemens.components.tools.general.Logger;

import java.util.ArrayList;

// TODO: Refactor this!
public class BidirectionalProgressBar extends SeekBar {
    /**
     * Minimum gap, in the same units as timestamps and progress, that the skip methods and
     * validNewBookmark keep between a bookmark and the reference time.
     */
    public final static int BMARK_WINDOW = 10000;
    /**
     * Mode values stored in type; they decide how bookmark positions are computed and which branch
     * the skip and validation methods take.
     */
    public final static int VOD_TYPE = 0;
    public final static int EPG_TYPE = 1;
	public final static int SOUND_TYPE = 2;

    private OnProgressSetListener mOnProgressSetListener;
	private Paint bookmarkPaint;


    private ColorFilter themeColorFilter;

    /**
     * Placeholder images set during field initialisation until setupThumbs, setupBmarkDrawables or
     * setupSound replace them; each must be a BitmapDrawable or the cast throws.
     */
    BitmapDrawable thumb_drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.null_drawable);
    BitmapDrawable thumb_drawable_focused = (BitmapDrawable)getResources().getDrawable(R.drawable.null_drawable);
    BitmapDrawable thumb_drawable_selected = (BitmapDrawable)getResources().getDrawable(R.drawable.null_drawable);
    BitmapDrawable bmark_drawable_before_thumb = (BitmapDrawable)getResources().getDrawable(R.drawable.null_drawable);
    BitmapDrawable bmark_drawable_after_thumb = (BitmapDrawable)getResources().getDrawable(R.drawable.null_drawable);
    float centerFraction = (float)0.54285717f;
    int thumbPadding=0;

    /**
     * Filled by onSizeChanged; drawThumb paints nothing while thumb_drawable_scaled is still null.
     */
    Bitmap thumb_drawable_scaled =null;
    Bitmap thumb_drawable_focused_scaled =null;
    Bitmap thumb_drawable_selected_scaled =null;

    private int type= VOD_TYPE;
	
    /**
     * timepoints holds every kept bookmark for lookups; timepointsDraw holds the ones to paint.
     * After setBookmarks in VOD mode both refer to the same list, while checkPointsEPG builds two
     * separate lists.
     */
    private ArrayList<TimePointItem> timepoints= new ArrayList<TimePointItem>();
    private ArrayList<TimePointItem> timepointsDraw= new ArrayList<TimePointItem>();
    /**
     * A bookmark's EPG position is timestamp + timeshift_window - current_time, so a timestamp
     * equal to current_time lands at max and one at current_time - timeshift_window lands at 0.
     */
    private long current_time=0;
    private long timeshift_window=0;

    private boolean leftToRight=true;

    /**
     * -1 keeps the progress drawable at its own height; 0 or more is a percentage of the inner
     * height, applied in onSizeChanged, and makes onMeasure ignore the intrinsic height.
     */
    private int mProgressBarHeightPercent = -1;
    
    //key control if activated
 	private boolean mIsKeyControlActivated = false;


    public BidirectionalProgressBar(Context context)
    {
        super(context);
        // Each constructor passes its attributes to initialize, so progressBarHeightPercent is
        // read whichever constructor the inflater uses.
        initialize(context, null, 0);
    }

    public BidirectionalProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public BidirectionalProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);

    }
    /******************************** Getter/Setter **********************************/

    //key control if activated
 	public boolean isKeyControlActivated() {
 		return mIsKeyControlActivated;
 	}

 	public void setOnProgressSetListener(OnProgressSetListener onProgressSetListener) {
 		mOnProgressSetListener = onProgressSetListener;
 	}
    

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

	public Paint getBookmarkPaint() {
		return bookmarkPaint;
	}

	public void setBookmarkPaint(Paint bookmarkPaint) {
		this.bookmarkPaint = bookmarkPaint;
	}

    public long getCurrent_time() {
        return current_time;
    }

    /**
     * Moving the clock shifts every EPG position and may drop bookmarks that left the window, so
     * checkPointsEPG runs before the redraw.
     */
    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
        checkPointsEPG();
        invalidate();
    }

    public long getTimeshift_window() {
        return timeshift_window;
    }

    public void setTimeshift_window(long timeshift_window) {
        this.timeshift_window = timeshift_window;
    }

    public boolean isLeftToRight() {
        return leftToRight;
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }
	
    public ArrayList<TimePointItem> getBookmarks(){
        return timepoints;
    }

    /**
     * A bookmark whose timestamp equals an existing one is ignored. For EPG, timestamp 950000,
     * window 100000 and current_time 1000000 give position 50000, and checkPointsEPG then decides
     * whether it is painted. SOUND_TYPE adds nothing, and no redraw is requested here.
     */
    public void addBookmark(TimePointItem bookmark){
        boolean add=true;
        for (int i=0;i<timepoints.size();i++){
            if (bookmark.get_timestamp()==timepoints.get(i).get_timestamp()){
                add =false;
            }
        }
        if (add) {
            switch (type) {
                case VOD_TYPE: {
                    bookmark.set_position(bookmark.get_timestamp());
                    timepoints.add(bookmark);
                    break;
                }
                case EPG_TYPE: {
                    bookmark.set_position(bookmark.get_timestamp() + timeshift_window - current_time);
                    timepoints.add(bookmark);
                    checkPointsEPG();
                    break;
                }
            }
        }
    }

    /**
     * Removes only the first entry with a matching timestamp; in EPG mode the separate draw list
     * is rebuilt only when checkPointsEPG next runs.
     */
    public void removeBookmark(TimePointItem bookmark){

        for (int i=0;i<timepoints.size();i++) {
            if (bookmark.get_timestamp() == timepoints.get(i).get_timestamp()) {
                timepoints.remove(i);
                break;
            }
        }
    }

    /**
     * Replaces the list and writes positions into the caller's items. VOD keeps timestamps
     * strictly between 0 and getMax(), so setMax must come first, as in setupVOD. EPG keeps items
     * after the window start and positions those before current_time. For SOUND_TYPE no case
     * matches and the list stays empty.
     */
    public void setBookmarks(ArrayList<TimePointItem> bookmarks){
        timepoints= new ArrayList<TimePointItem>();
        switch (type){
            case VOD_TYPE:
                for (int i=0;i<bookmarks.size();i++){
                    if (bookmarks.get(i).get_timestamp()>0 && bookmarks.get(i).get_timestamp()<getMax()){
                        bookmarks.get(i).set_position(bookmarks.get(i).get_timestamp());
                        timepoints.add(bookmarks.get(i));
                    }
                }
                timepointsDraw=timepoints;
                break;
            case EPG_TYPE:
                for (int i=0;i<bookmarks.size();i++){
                    if (bookmarks.get(i).get_timestamp()>current_time-timeshift_window){
                        if (bookmarks.get(i).get_timestamp()<current_time) {
                            bookmarks.get(i).set_position(bookmarks.get(i).get_timestamp() - current_time + timeshift_window);
                        }
                        timepoints.add(bookmarks.get(i));
                    }
                }
                checkPointsEPG();
                break;
        }
    }
	
    /**
     * With current_time 1000000 and window 100000: timestamp 920000 is kept, positioned at 20000
     * and painted; 1005000 is kept but not painted; 880000 is dropped from timepoints for good.
     */
    private void checkPointsEPG(){
        if (timepoints!=null) {
            ArrayList<TimePointItem> bookmarks = new ArrayList<TimePointItem>();
            ArrayList<TimePointItem> bookmarksDraw = new ArrayList<TimePointItem>();

            for (int i = 0; i < timepoints.size(); i++) {
                if (timepoints.get(i).get_timestamp() > current_time - timeshift_window) {
                    bookmarks.add(timepoints.get(i));
                    if (timepoints.get(i).get_timestamp() < current_time) {
                        timepoints.get(i).set_position(timepoints.get(i).get_timestamp() + timeshift_window - current_time);
                        bookmarksDraw.add(timepoints.get(i));
                    }
                }
            }
            timepoints = bookmarks;
            timepointsDraw = bookmarksDraw;
        }
    }

    /**
     * Order matters: type, window and current_time are set before setBookmarks reads them, and
     * setMax precedes setProgress so the tshift progress is not clamped to an older max. Max and
     * progress both equal the window, placing the thumb at the live edge unless key control makes
     * setProgress a no-op.
     */
    public void setupEPG(ArrayList<TimePointItem> points, long tshift, long curr_time,
                         boolean ltr, StateListDrawable thumbStateListDrawable, int lThumbPadding,
                         StateListDrawable bMarkStateList, float lCenterFranction){
        type=EPG_TYPE;
        timeshift_window=tshift;
        setMax((int)tshift);
        setProgress((int)tshift);
        current_time=curr_time;
        leftToRight=ltr;
        setupThumbs(thumbStateListDrawable);
        thumbPadding=lThumbPadding;
        setBookmarks(points);
        setupBmarkDrawables(bMarkStateList);
        centerFraction=lCenterFranction;
    }

    /**
     * setMax runs before setBookmarks because the VOD filter compares each timestamp with
     * getMax().
     */
    public void setupVOD(ArrayList<TimePointItem> points, long duration,
                         boolean ltr, StateListDrawable thumbStateListDrawable, int lThumbPadding,
                         StateListDrawable bMarkStateList, float lCenterFranction){
        type=VOD_TYPE;
        setMax((int)duration);
        leftToRight=ltr;
        setupThumbs(thumbStateListDrawable);
        thumbPadding=lThumbPadding;
        setBookmarks(points);
        setupBmarkDrawables(bMarkStateList);
        centerFraction=lCenterFranction;
    }

	/**
	 * Volume mode has no bookmarks, draws left to right, uses one marker image on both sides of
	 * the thumb, and reuses the focused image as the selected thumb, so key control looks the same
	 * as focus.
	 */
	public void setupSound(long volumeMax,BitmapDrawable thumb, BitmapDrawable thumbFocused,
						   BitmapDrawable bMarkImg){
		type=SOUND_TYPE;
		setMax((int)volumeMax);
		leftToRight=true;

		setupThumbs(thumb, thumbFocused, thumbFocused);
		setBookmarks(new ArrayList<TimePointItem>());
		bmark_drawable_before_thumb=bMarkImg;
		bmark_drawable_after_thumb=bMarkImg;
		thumb_drawable_focused=thumbFocused;
	}

    public void setupThumbs(BitmapDrawable thumb, BitmapDrawable thumbFocused, BitmapDrawable thumbSelected){
        thumb_drawable=thumb;
        thumb_drawable_focused=thumbFocused;
        thumb_drawable_selected=thumbSelected;
    }

    /**
     * Takes the image for the list's current state as the normal thumb, then switches the list to
     * focused and then selected to pick those images; the passed list is left in the selected
     * state.
     */
    public void setupThumbs(StateListDrawable thumbStateListDrawable){
        thumb_drawable = (BitmapDrawable)thumbStateListDrawable.getCurrent();
        thumbStateListDrawable.setState(View.FOCUSED_STATE_SET);
        thumb_drawable_focused = (BitmapDrawable)thumbStateListDrawable.getCurrent();
        thumbStateListDrawable.setState(View.SELECTED_STATE_SET);
        thumb_drawable_selected = (BitmapDrawable)thumbStateListDrawable.getCurrent();
    }

    /**
     * The image for the list's current state is used for markers ahead of the thumb; the selected
     * state image for markers the thumb has passed.
     */
    public void setupBmarkDrawables( StateListDrawable bMarkStateList){
        bmark_drawable_after_thumb = (BitmapDrawable)bMarkStateList.getCurrent();
        bMarkStateList.setState(View.SELECTED_STATE_SET);
        bmark_drawable_before_thumb = (BitmapDrawable)bMarkStateList.getCurrent();
    }

    public void initialize(Context context, AttributeSet attrs, int defStyle)
    {

        bookmarkPaint=new Paint();
        bookmarkPaint.setColor(Color.YELLOW);
        bookmarkPaint.setStyle(Style.STROKE);

        // The framework thumb is set to the placeholder resource; the thumb seen on screen is the
        // bitmap drawThumb paints.
        setThumb(getResources()
                .getDrawable(R.drawable.null_drawable));



        // The finally block recycles the TypedArray even if reading the attribute throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BidirectionalProgressBar, defStyle, 0);
        try {
            mProgressBarHeightPercent = a.getInteger(R.styleable.BidirectionalProgressBar_progressBarHeightPercent, -1);
        } finally {
            a.recycle();
        }
    }

    public int getProgressBarHeightPercent() {
		return mProgressBarHeightPercent;
	}

	public void setProgressBarHeightPercent(int progressBarHeightPercent) {
		mProgressBarHeightPercent = progressBarHeightPercent;
	}

    @Override
    public void onDraw(Canvas canvas)
    {

        // Scaling before super.onDraw flips the progress drawable, markers and thumb together
        // around the centre.
        if(!leftToRight)
        {
            float px= (float)getWidth() / 2.f;
            float py= (float)getHeight() / 2.f;
            canvas.scale(-1,1,px,py);
        }

        super.onDraw(canvas);
        // Inner width used to map a position to x as paddingLeft + width * position / max.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        // Markers are painted first so the thumb sits on top of them.
        drawBookmarks(canvas, width);

        drawThumb(canvas, width);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;

        int height;
        // getDefaultSize returns the spec size for exact and at-most specs, so this intrinsic size
        // plus padding only counts when the spec is unspecified.
        Drawable d = getProgressDrawable();
        width = d.getIntrinsicWidth();
        height = d.getIntrinsicHeight();
        // set height to 0 if needed
        if (mProgressBarHeightPercent >= 0) {
        	height = 0;
        } 
        width += getPaddingLeft()+getPaddingRight();
        height += getPaddingTop()+getPaddingBottom();
        setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), getDefaultSize(height,heightMeasureSpec));
    }

    @Override
	protected void onSizeChanged(final int w, final int h,final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int actualHeight = h-getPaddingTop()-getPaddingBottom();
        final int actualWidth = w-getPaddingLeft()-getPaddingRight();
        //get scaled thumb drawables
        final int finalThumbHeight = actualHeight - thumbPadding * 2;
        final int thumbHeight = (finalThumbHeight*3)/4;
        final int thumbWidth = (thumb_drawable.getBitmap().getWidth()*thumbHeight)/thumb_drawable.getBitmap().getHeight();
        thumb_drawable_scaled = Bitmap.createScaledBitmap(thumb_drawable.getBitmap(),thumbWidth,thumbHeight,true);
        thumb_drawable_focused_scaled = Bitmap.createScaledBitmap(thumb_drawable_focused.getBitmap(), thumbWidth, thumbHeight, true);
		thumb_drawable_selected_scaled = Bitmap.createScaledBitmap(thumb_drawable_selected.getBitmap(), thumbWidth, thumbHeight, true);
		//set bounds of progressbar, if necessary
        if (mProgressBarHeightPercent >= 0) {
            // Centres the track vertically: 50 percent of an inner height of 40 gives height 20,
            // top 10 and bottom 30.
            int pHeight = (mProgressBarHeightPercent * actualHeight) / 100;
            int pBottom = (actualHeight + pHeight) / 2;
            int pTop = (actualHeight - pHeight) / 2;
            getProgressDrawable().setBounds(0, pTop, actualWidth, pBottom);
        }
    }

	private void drawThumb(Canvas canvas, int width) {
		if (thumb_drawable_scaled != null) {
		    Bitmap bitmap;
		    //selected thumb while focused with key control active, focused thumb while only focused
		    if(isFocused() && mIsKeyControlActivated) {
			    bitmap=thumb_drawable_selected_scaled;
		    } else if(isFocused()) {
		    	bitmap=thumb_drawable_focused_scaled;
		    } else{
		        bitmap=thumb_drawable_scaled;
		    }
		    // Centres the thumb on the progress fraction: width 400, paddingLeft 10, progress 250
		    // of 1000 and an 18 wide bitmap give 10 + 100 - 9 = 101.
		    float posLeft = width*((float)getProgress() / getMax()) + getPaddingLeft()- (float) (bitmap.getWidth()/2.0);
		    final int heightOfUnstretchedThumb = bitmap.getHeight();
		    //Get the vertical center of the Parent height, but with the offset given by the padding
		    float verticalCenterOfParent = ((float)getHeight()/2.0f) - getPaddingTop();
		    float posTop = verticalCenterOfParent - (float)(heightOfUnstretchedThumb/2);
		    canvas.drawBitmap(bitmap, Math.round(posLeft), Math.round(posTop), null);
		}
	}

	private void drawBookmarks(Canvas canvas, int width) {
		if (timepointsDraw!=null){
		    Paint paint = null;
		    for (TimePointItem timePoint: timepointsDraw){
		        Bitmap bitmap;
		        // Markers strictly behind progress use the before image and, when themeColorFilter
		        // is set, a paint carrying that filter.
		        if (getProgress()>timePoint.get_position()) {
					bitmap= bmark_drawable_before_thumb.getBitmap();
		            if (themeColorFilter != null) {
		                paint = new Paint();
						paint.setColorFilter(themeColorFilter);
		            }
		        } else {
					bitmap= bmark_drawable_after_thumb.getBitmap();
		        }
		        // Same mapping as the thumb, but from the bookmark's position, not its timestamp.
		        float posLeft = width*((float)timePoint.get_position() / getMax()) + getPaddingLeft()
		                      - (float) (bitmap.getWidth()/2.0);
				final int heightOfUnstretchedThumb = bitmap.getHeight();
                Logger.log("View", "drawBookmarks heightOfUnstretchedThumb=" + heightOfUnstretchedThumb);
		        float verticalCenterOfParent = ((float)getHeight()/2.0f) - getPaddingTop();
		        float posTop = verticalCenterOfParent - (float)(heightOfUnstretchedThumb/2);
		        canvas.drawBitmap(bitmap, Math.round(posLeft), Math.round(posTop), paint);

		    }

		}
	}
    
    
    
    
    
    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
     Logger.log("View", "onTouchEvent: " + event.getAction());

    	 // A touch on a focusable bar takes focus and enters key control; it ends on focus loss or
    	 // a confirm.
    	 if (isFocusable()){
			 requestFocus();
			 mIsKeyControlActivated = true;
		 }
    	 invalidate();

     if(!leftToRight) {
        // Mirrors x so the superclass maps the touch onto the flipped drawing.
        event.setLocation(getWidth() - event.getX(), event.getY());
     }
     return super.onTouchEvent(event);
    }


    /**
     * Turns progress into a timestamp, equal to it in VOD and window start plus progress in EPG.
     * SOUND_TYPE gets a new empty item.
     */
    public TimePointItem skipToLeftPoint(){
        switch (type){
            case VOD_TYPE:
                return this.getVODTimepoint(getProgress());
            case EPG_TYPE:
                return this.getVODTimepoint(current_time - timeshift_window + getProgress());
        }
        return new TimePointItem();

    }

    /**
     * Picks the latest bookmark more than BMARK_WINDOW behind: progress 60000 with bookmarks at
     * 20000, 45000 and 55000 gives threshold 50000 and returns 45000. If none qualifies the result
     * has timestamp and position 0, and only timestamps above 0 can win.
     */
    private TimePointItem getVODTimepoint(long progress) {
        TimePointItem candidate_vod= new TimePointItem();
        candidate_vod.set_position(0);
        candidate_vod.set_timestamp(0);
        for (TimePointItem tpi : timepoints) {
            Logger.log("View", "skipToLeftPoint");
            Logger.log("View", "skipToLeftPoint timestamp i = " + tpi.get_timestamp());
            Logger.log("View", "skipToLeftPoint progress = " + progress);
            if (tpi.get_timestamp() < progress - BMARK_WINDOW
                    && tpi.get_timestamp() > candidate_vod.get_timestamp()){
                candidate_vod= tpi;
                Logger.log("View", "skipToLeftPoint found");
            }
        }
        return candidate_vod;
    }


    /**
     * Returns the earliest bookmark more than BMARK_WINDOW ahead of the thumb. The fallback is an
     * item at max in VOD, and in EPG an item with timestamp current_time and position max, the
     * live edge; bookmarks at or past the fallback timestamp never win.
     */
    public TimePointItem skipToRightPoint(){
        TimePointItem new_position = new TimePointItem();

        switch (type){
            case VOD_TYPE:
                TimePointItem candidate_vod= new TimePointItem();
                candidate_vod.set_position(getMax());
                candidate_vod.set_timestamp(getMax());
                for (int i=0; i<timepoints.size();i++){
                    if (timepoints.get(i).get_timestamp()> getProgress()+BMARK_WINDOW
                            && timepoints.get(i).get_timestamp()<candidate_vod.get_timestamp()){
                        candidate_vod= timepoints.get(i);
                    }
                }
                new_position= candidate_vod;
                break;
            case EPG_TYPE:
                TimePointItem candidate = new TimePointItem();
                candidate.set_position(getMax());
                candidate.set_timestamp(current_time);
                for (int i=0; i<timepoints.size();i++){
                    if (timepoints.get(i).get_timestamp()>current_time-timeshift_window+getProgress()+BMARK_WINDOW
                            && timepoints.get(i).get_timestamp()<candidate.get_timestamp()){
                        candidate= timepoints.get(i);
                    }
                }
                new_position= candidate;
                break;
        }
        if(new_position.get_position()<getMax()) {

        }
        return new_position;
    }

    /**
     * EPG only: the latest bookmark of type "epg_event" lying more than BMARK_WINDOW behind the
     * playback timestamp, else an item with position 1 and timestamp 0. Every bookmark needs a
     * non-null get_type() for the equals call.
     */
    public TimePointItem skipToStartoverPoint(){
        TimePointItem new_position = new TimePointItem();

        switch (type){
            case EPG_TYPE:
                TimePointItem candidate = new TimePointItem();
                Logger.d("startover", "curr: " + current_time + ", window: " + timeshift_window);
                candidate.set_position(1);
                candidate.set_timestamp(0);
                for (int i=0; i<timepoints.size();i++){
                    Logger.log("View", "skipToStartoverPoint index = " + i);
                    Logger.log("View", "skipToStartoverPoint type = " + timepoints.get(i).get_type());
                    if (timepoints.get(i).get_timestamp()+BMARK_WINDOW<current_time-timeshift_window+getProgress()
                            && timepoints.get(i).get_timestamp()>candidate.get_timestamp()
                            && timepoints.get(i).get_type().equals("epg_event")){
                        candidate= timepoints.get(i);
                    }
                }
                new_position= candidate;
                break;
        }
        if(new_position.get_position()>0) {

        }
        Logger.d("startover", "selected pos: " + new_position.get_position());
        return new_position;
    }


    /**
     * Rejects times outside the range (VOD 0 to max, EPG window start to current_time, both
     * inclusive) or strictly within BMARK_WINDOW of a bookmark: with one at 30000, 39999 fails and
     * 40000 passes. Any other type always fails.
     */
    public boolean validNewBookmark(long time){
        switch (type){
            case VOD_TYPE:
                if (time<0 || time>getMax()){
                    return false;
                }
                for (int i=0;i<timepoints.size();i++){
                    if(timepoints.get(i).get_timestamp()+BMARK_WINDOW>time
                            && timepoints.get(i).get_timestamp()-BMARK_WINDOW<time){
                        return false;
                    }
                }
                break;
            case EPG_TYPE:
                if (time< current_time- timeshift_window
                        || time>current_time){
                    return false;
                }
                for (int i=0;i<timepoints.size();i++){
                    if(timepoints.get(i).get_timestamp()+BMARK_WINDOW>time
                            && timepoints.get(i).get_timestamp()-BMARK_WINDOW<time){
                        return false;
                    }
                }
                break;
            default:
               return false;
        }
        return true;
    }

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		Logger.log("View", "onFocusChanged: " + gainFocus);
		
		// Losing focus leaves key control without telling the listener, and the redraw swaps the
		// thumb image.
		if (!gainFocus) {
			mIsKeyControlActivated = false;
			invalidate();
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.log("View", "onKeyDown: " + keyCode);

		// Left and right are consumed only in key control; otherwise false is returned so the keys
		// go on to other handlers.
		boolean handled = true;
		// The first Enter or centre press enters key control; the next one confirms.
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (!mIsKeyControlActivated) {
				mIsKeyControlActivated = true;
				invalidate();
			} else {
				confirmProgressFromKeyboard();
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (mIsKeyControlActivated) {
				Logger.log("View", "onKeyDown moving left");
				// Each step is clamped to the range 0 to max.
				setProgressFromKeyboard(Math.max(getProgress() - getKeySeekValue(), 0));
			} else {
				handled = false;
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (mIsKeyControlActivated) {
				Logger.log("View", "onKeyDown moving right");
				setProgressFromKeyboard(Math.min(getProgress() + getKeySeekValue(), getMax()));
			} else {
				handled = false;
			}
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in key control confirms the moved value rather than going to the superclass.
			if (mIsKeyControlActivated) {
				confirmProgressFromKeyboard();
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		// Callers cannot move the thumb while the user seeks with keys; setProgressFromKeyboard
		// calls the superclass directly to get past this.
		if (mIsKeyControlActivated) {
			Logger.log("View", "setProgress mIsKeyControlActivated = true");

			return;
		}
		super.setProgress(progress);
	}
	
	// Sets the progress even while key control is active
	protected void setProgressFromKeyboard(int progress) {
		super.setProgress(progress);
	}
	
	/**
	 * Key step is 1% of max, but at least 10000, or at least 1 for SOUND_TYPE. For example, max
	 * 3,600,000 gives 36,000 and max 500,000 gives 10,000.
	 */
	protected int getKeySeekValue()
	{
		if (type == SOUND_TYPE) {
			return Math.max(1, getMax() / 100);
		}
		return Math.max(10000, getMax() / 100);
	}
	
	/**
	 * Key control ends before the listener runs, so setProgress calls made from the callback take
	 * effect.
	 */
	protected void confirmProgressFromKeyboard() { 
		mIsKeyControlActivated = false;
	   	invalidate();
		
		if (mOnProgressSetListener != null) {
			mOnProgressSetListener.onProgressSet(getProgress());
		}
	}

	/**
	 * Also kept so drawBookmarks can tint markers behind the thumb. The progress drawable must be
	 * a LayerDrawable with at least three layers, or the cast or index lookup throws.
	 */
	public void setColorFilter(final ColorFilter colorFilter) {
		themeColorFilter = colorFilter;
		// Applies the filter to the third layer of the progress drawable.
		((LayerDrawable) getProgressDrawable()).getDrawable(2).setColorFilter(colorFilter);
	}

	/**
	 * Called only from confirmProgressFromKeyboard, with the progress at confirm time.
	 */
	public interface OnProgressSetListener {
		void onProgressSet(int progress);
	}
}
