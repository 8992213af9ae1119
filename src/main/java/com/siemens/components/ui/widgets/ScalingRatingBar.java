/*
 * A RatingBar that paints its own stars as bitmaps scaled to the view height instead of at their
 * intrinsic size. The constructors take the progressDrawable as a LayerDrawable and read an
 * optional starSpacing. onMeasure sizes the bar from the star size, the star count and that
 * spacing. onDraw takes the empty star from the secondaryProgress layer and the full star from the
 * progress layer and paints them tile by tile. While the bar has focus, D-pad left and right
 * change the rating by one step, and a separate focused empty image can mark the current star.
 */
package com.siemens.components.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RatingBar;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.tools.general.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScalingRatingBar extends RatingBar
{
    /**
     * Read only in onDraw; when false the drawing is mirrored around the view centre.
     */
    private boolean leftToRight = true;
    
    /**
     * Source of every star bitmap; onMeasure and onDraw dereference it, so the style or layout
     * must supply a LayerDrawable as progressDrawable.
     */
    public LayerDrawable mProgressDrawable;
    /**
     * Gap in pixels between stars, used only for the wanted width in onMeasure.
     */
    private int starSpacing = 0;
    
    
    @SuppressLint("NewApi")
    public ScalingRatingBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        
        // Resolves progressDrawable through the given style, so a layer list set by a theme or
        // style is picked up as well; any other drawable type leaves mProgressDrawable null.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.progressDrawable}, defStyle, defStyleRes);
        if (a.getDrawable(0) instanceof LayerDrawable)
        {
            mProgressDrawable = (LayerDrawable)a.getDrawable(0);
        }
        a.recycle();
        
        a = context.obtainStyledAttributes(attrs, R.styleable.ScalingRatingBar);

        // Only attributes present in the set are visited, so starSpacing stays 0 unless it is
        // given.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i)
        {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ScalingRatingBar_starSpacing)
            {
                starSpacing = a.getDimensionPixelSize(attr, 0);
            }
        }
        a.recycle();
    }
    
    public ScalingRatingBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.progressDrawable}, defStyle, 0);
        if (a.getDrawable(0) instanceof LayerDrawable)
        {
            mProgressDrawable = (LayerDrawable)a.getDrawable(0);
        }
        a.recycle();
        
        a = context.obtainStyledAttributes(attrs, R.styleable.ScalingRatingBar);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i)
        {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ScalingRatingBar_starSpacing)
            {
                starSpacing = a.getDimensionPixelSize(attr, 0);
            }
        }
        a.recycle();
    }
    
    public ScalingRatingBar(Context context)
    {
        this(context, null);
    }
    
    public ScalingRatingBar(Context context, AttributeSet attrs)
    {
        // Uses the platform rating bar style so the theme can supply the progressDrawable.
        this(context, attrs,  android.R.attr.ratingBarStyle);
    }
    
    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec)
    {
        
        // The layout gives this View a size, but we have to figure out how
        // big it wants to be within that size.

        int desiredWidth = 0;
        int desiredHeight = 1;
        // One star's preferred size is the larger intrinsic side of the layer drawable, used for
        // both width and height.
        desiredHeight = desiredWidth = Math.max(mProgressDrawable.getIntrinsicWidth(), mProgressDrawable.getIntrinsicHeight());
        
        // Reconcile our calculated size with the widthMeasureSpec and
        // heightMeasureSpec
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = desiredWidth; 
        int height = desiredHeight;

        // With an UNSPECIFIED height the preferred star size is kept.
        if (heightMode == MeasureSpec.EXACTLY)
        {
            // The height of the parent is explicit
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            // The height of the parent is a maximum
            // Use the preferred height if it fits
            height = Math.min(desiredHeight, heightSize);
        }

        // Width wanted for square stars at the settled height plus the gaps; for example 5 stars
        // 40 px high with 8 px spacing want 5*40 + 8*4 = 232 px.
        desiredWidth = getNumStars() * height + starSpacing * (getNumStars() - 1);
        if (widthMode == MeasureSpec.EXACTLY)
        {
            // The width of the parent is explicit
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST)
        {
            // The width of the parent is a maximum
            // Use the preferred width if it fits
            width = Math.min(desiredWidth, widthSize);
        }
        else
        {
            // An UNSPECIFIED width takes the full wanted width.
            width = desiredWidth;
        }
        
        setMeasuredDimension(width, height);

    
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        
        Logger.e("View", "onLayout w: " + (right - left));
        Logger.e("View", "onLayout h: " + (bottom - top));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)  
    {  
        //在控件获取到焦点的情况下，通过方向键改变进度条当前值
    	if (this.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) 
    	{  
			if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				// A negative horizontal scale means the bar is shown mirrored, so left raises the
				// rating instead of lowering it.
				if (getScaleX() > 0)
				{
					changeByStep(false);   //降低进度
				}
				else
				{
					changeByStep(true);   //增加进度
				}
				// The arrow key is consumed here and never reaches the superclass.
				return true;
			}
			else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				if (getScaleX() > 0)
				{
					changeByStep(true);
				}
				else
				{
					changeByStep(false);
				}
				return true;
			}
			
        }
    	
        return super.dispatchKeyEvent(event);  
    }  
    
    /**
     * 
     * @param upOrDown 是否增加步伐
     */
    protected void changeByStep(boolean upOrDown) 
    {

        // Each call moves the rating by one getStepSize; with a step of 0.5, a rating of 2.0
        // becomes 2.5 or 1.5.
        if (upOrDown) 
        {  
        	setRating(getRating() + getStepSize());
        }
        else
        {
        	setRating(getRating() - getStepSize());
        }
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        if (!leftToRight)
        {
            // Flipping x around the centre draws the stars right to left.
            float px = getWidth() / 2.0f;
            float py = getHeight() / 2.0f;
            canvas.scale(-1, 1, px, py);
        }
        
        final int stars = getNumStars();
        final float rating = getRating();
        
        int tileWidth = 0;
        try
        {
            // Each star gets an equal tile; with zero stars the integer division throws, and the
            // whole width becomes one tile.
            tileWidth = getWidth() / stars;
        } catch (Exception e)
        {
            tileWidth = getWidth();
        }
        
        int x = 0;
        // Stars are square and limited by both the height and the tile; for example 250 px wide,
        // 40 px high and 5 stars give 50 px tiles, 40 px stars and a 5 px offset.
        int starWidth = getHeight() < tileWidth ? getHeight() : tileWidth; 
        int localCompensation = (tileWidth - starWidth) / 2; // centers the star inside its tile
        
        // Only these two layers are read; any other layer of the drawable is ignored.
        Drawable progressD = mProgressDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable progressSecD = mProgressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        
        Bitmap bitmapEmpty = null;
        Bitmap bitmapFull = null;
        Bitmap bitmapEmptyFocused = null;
        
        // Each layer may be a plain bitmap or a state list whose current drawable is a bitmap;
        // anything else leaves that bitmap null, and its stars are not drawn.
        if (progressSecD instanceof BitmapDrawable)
        {
            BitmapDrawable p2d = (BitmapDrawable)progressSecD;
            if (p2d.getBitmap() != null)
            {
                bitmapEmpty = p2d.getBitmap();
            }
        }
        else
        {
            if (progressSecD instanceof StateListDrawable)
            {
                if (((StateListDrawable)progressSecD).getCurrent() instanceof BitmapDrawable)
                {
                    BitmapDrawable p2d = (BitmapDrawable)((StateListDrawable)progressSecD).getCurrent();
                    if (p2d.getBitmap() != null)
                    {
                        bitmapEmpty = p2d.getBitmap();
                    }
                    
                    // Uses reflection to find the state drawable that matches this view's current
                    // drawable state, which becomes the focused empty image; if any reflective
                    // step fails, the error is printed and the focused image stays null, so the
                    // normal empty image is used.
                    int state[] = getDrawableState();  
                    StateListDrawable stateListDrawable = (StateListDrawable) progressSecD;
                    try {
                        Method getStateCount = StateListDrawable.class.getMethod("getStateDrawableIndex", int[].class);
                        Method getStateSet = StateListDrawable.class.getMethod("getStateDrawable", int.class);
                        int idx = (Integer) getStateCount.invoke(stateListDrawable,new Object[]{state});
                        Drawable d = (Drawable) getStateSet.invoke(stateListDrawable,idx);
                        if (d instanceof BitmapDrawable)
                        {
                            BitmapDrawable p2dFoc = (BitmapDrawable)d;
                            if (p2dFoc.getBitmap() != null)
                            {
                                bitmapEmptyFocused = p2dFoc.getBitmap();
                            }
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (progressD instanceof BitmapDrawable)
        {
            BitmapDrawable pd = (BitmapDrawable)progressD;
            if (pd.getBitmap() != null)
            {
                bitmapFull = pd.getBitmap();
            }
        }
        else
        {
            if (progressD instanceof StateListDrawable)
            {
                if (((StateListDrawable)progressD).getCurrent() instanceof BitmapDrawable)
                {
                    BitmapDrawable pd = (BitmapDrawable)((StateListDrawable)progressD).getCurrent();
                    if (pd.getBitmap() != null)
                    {
                        bitmapFull = pd.getBitmap();
                    }
                }
            }
        }

        // Draw empty stars
        for (int i = 0; i < stars; i++, x += tileWidth)
        {
            // Every tile gets an empty star first, so the full and partial stars drawn afterwards
            // cover them.
            if (bitmapEmpty != null )
            {
                Rect dest = new Rect();
                // The destination is square and aligned to the top of the view, starting at the
                // tile start plus the centring offset.
                dest.set(x + localCompensation , 0, x + localCompensation + starWidth, starWidth);
                // While focused, the star holding the current rating uses the focused image
                if(this.isFocused() && (bitmapEmptyFocused != null) && ( rating > i && rating <= i+1))
                {
                	// For a rating of 3.0 this is star index 2, since 3 > 2 and 3 <= 3; a rating
                	// of 0 marks no star.
                	canvas.drawBitmap(bitmapEmptyFocused, null, dest, null);
                }
                else
                {
                	canvas.drawBitmap(bitmapEmpty, null, dest, null);
                }
            }
        }

        // Draw full stars
        float remainder = rating - ((int) rating);
        // remainder is the fractional part used to crop the partial star; x restarts because the
        // first loop moved it to the end.
        x = 0;
        for (int i = 0; i < stars; i++)
        {
            // Stars below the integer part of the rating are drawn whole.
            if (i < (int)rating)
            {
                if ((bitmapFull != null))
                {
                    Rect dest = new Rect();
                    dest.set(x + localCompensation , 0, x + localCompensation + starWidth, starWidth);
                    canvas.drawBitmap(bitmapFull, null, dest, null);
                }
            }
            else if (rating > i && rating < i + 1)
            {
                    // Only a rating strictly inside this star's span draws a partial star: the
                    // left fraction of the bitmap goes into the left fraction of the square; for
                    // example rating 3.5 with 40 px stars draws stars 0 to 2 whole and the left 20
                    // px of star 3.
                    if (bitmapFull != null)
                    {
                        Rect src = new Rect();
                        src.left = 0;
                        src.top = 0;
                        src.right = (int)(bitmapFull.getWidth()*(remainder));
                        src.bottom = bitmapFull.getHeight();
                        Rect dest = new Rect();
                        dest.set(x + localCompensation , 0, x + localCompensation + (int)(starWidth*(remainder)), starWidth);
                        canvas.drawBitmap(bitmapFull, src, dest, null);
                    }
            }
            // Advances for every star, drawn or not, so positions line up with the empty stars.
            x += tileWidth;
        }
        canvas.save();
    }

    /**
     * @return the starSpacing
     */
    public int getStarSpacing()
    {
        return starSpacing;
    }

    /**
     * @param starSpacing the starSpacing to set
     */
    public void setStarSpacing(int starSpacing)
    {
        // Takes effect at the next measure; this setter does not request a layout.
        this.starSpacing = starSpacing;
    }
    
    
}
