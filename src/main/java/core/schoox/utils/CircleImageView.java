/*
 * Image view that clips all of its drawing to a rounded rectangle covering the whole view, using
 * one corner radius shared by every instance.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView{
	/**
	 * Static, so changing it affects every instance on its next draw; it is passed as both the x
	 * and y radius, in pixels.
	 */
	public static float cornerRadius = 8.0f;
	Path clipPath = new Path();
	RectF bounds = null;
	
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {  
		// Rebuilt on each draw so the clip follows the view's current size.
		bounds = new RectF(0,0,getWidth(),getHeight());
		// Without the reset, each draw would add another rectangle to the same path.
		clipPath.reset();
		clipPath.addRoundRect(bounds,cornerRadius,cornerRadius,Path.Direction.CW);
	   canvas.clipPath(clipPath);
		 
	   super.onDraw(canvas);  
	}  
}
