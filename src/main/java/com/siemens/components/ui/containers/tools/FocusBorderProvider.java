/*
 * Builds border backgrounds for views. The plain border is a stroke of one color. The focused
 * border's color runs from the unfocused color at the outer edges to the focused color further in,
 * made by multiplying a horizontal and a vertical gradient. applyFocusBorderBackground installs
 * both borders on a view as a state list, and getFocusedBorderBackground renders the focused one
 * into a bitmap the size of a laid-out view.
 */
package com.siemens.components.ui.containers.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.View;

import com.siemens.components.tools.general.Logger;

public class FocusBorderProvider {
	
	/**
     * sets a background with a gradient border when focused or hovered and a plain border otherwise
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    public static void applyFocusBorderBackground(
    	View cont, 
    	final int focusable_padding,
    	final int unfocused_color,
    	final int focused_color) {

		// Drawn in software because the focused border composes two gradient shaders, which
		// hardware rendering does not support on many platform releases.
		cont.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		StateListDrawable background = new StateListDrawable();
		
		ShapeDrawable forfocused = getFocusBorderBackground(focusable_padding, unfocused_color, focused_color);
		// A state list uses the first entry that matches, so the focused and hovered entries must
		// come before the empty-state default added below, which matches every state.
		background.addState(new int [] { android.R.attr.state_focused }, forfocused);
		
		// The hovered state exists only from Ice Cream Sandwich on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			background.addState(new int [] { android.R.attr.state_hovered }, forfocused);
		}
		
		ShapeDrawable forDefault = new ShapeDrawable(new RectShape());
		forDefault.getPaint().setStyle(Paint.Style.STROKE);
		forDefault.getPaint().setColor(unfocused_color);
		// Same doubled stroke as the focused border, so both bands are equally wide.
		forDefault.getPaint().setStrokeWidth(focusable_padding*2);
		background.addState(new int [] { }, forDefault);		
 
		// setBackground is only available from Jelly Bean on; older releases need
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			cont.setBackgroundDrawable(background);
		} else {
			cont.setBackground(background);
		}
	}


    public static ShapeDrawable getFocusBorderBackground(
    	final int focusable_padding,
    	final int unfocused_color,
    	final int focused_color) {

		//we make square
		ShapeDrawable forfocused = new ShapeDrawable(new RectShape());
		forfocused.getPaint().setStyle(Paint.Style.STROKE);

		//stroke is centered on the edge, so its width is focusable_padding*2
		forfocused.getPaint().setStrokeWidth(focusable_padding*2);

		// resize runs whenever the drawable's bounds change, so the stops are recomputed from the
		// real size.
		ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {

			@Override
			public Shader resize(int width, int height) {

				// gradient stops sit at 90% of the padding, relative to each side
				double paddingRatio = (double) focusable_padding / width;
				// Padding 10 on a width of 200 gives a ratio of 0.05 and stops at 0.045 and 0.955,
				// so the full focused color starts 9 pixels in from each side.
				float cc = (float) (0.9 * paddingRatio);

				Logger.log("FocusableContainer.applyBackground", "padding: " + focusable_padding + " width: " + width + " leftPos: " + cc);

				LinearGradient leftright = new LinearGradient(0, 
						height/2f, 
						width,
						height/2f,
						new int [] {
							unfocused_color,
							focused_color, 
							focused_color, 
							unfocused_color},
						new float [] {
								0f,
								cc,
								1f-cc,
								1f
							},
						Shader.TileMode.REPEAT
					);
				
				// Same stops for the vertical gradient, taken against the height.
				paddingRatio = (double) focusable_padding / height;
				cc = (float) (0.9 * paddingRatio);

				Logger.log("FocusableContainer.applyBackground", "padding: " + focusable_padding + " height: " + height + " topPos: " + cc);

				LinearGradient updown = new LinearGradient(
						width/2f, 
						0, 
						width/2f, 
						height,
						new int [] {
								unfocused_color,
								focused_color, 
								focused_color, 
								unfocused_color},
						new float [] {
								0f,
								cc,
								1f-cc, 
								1f
						},
						Shader.TileMode.REPEAT
					);

				// The two gradients' colors are multiplied per pixel, so the blend toward the
				// unfocused color shows along all four sides.
				return new ComposeShader(leftright, updown, PorterDuff.Mode.MULTIPLY);
			}
		};

		forfocused.setShaderFactory(sf);

		return forfocused;
	}
    

    
    public static Bitmap getFocusedBorderBackground(
        	View cont, 
        	final int focusable_padding,
        	final int unfocused_color,
        	final int focused_color) {
    	// The view must already be laid out, since a bitmap needs a positive width and height.
    	Bitmap bitmap = Bitmap.createBitmap(cont.getWidth(), cont.getHeight(), Bitmap.Config.ARGB_8888);

        ShapeDrawable forfocused = getFocusBorderBackground(focusable_padding, unfocused_color, focused_color);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds calls the shader factory with the bitmap's size before drawing.
        forfocused.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

		forfocused.draw(canvas);

    	return bitmap;
    }
}
