/*
 * Draws a filled diamond in one color, sized to the view's shorter side and centered along the
 * longer side. onSizeChanged rebuilds the path on every size change. onDraw only paints that path,
 * and setColor swaps the paint color and requests a redraw.
 */
package com.alvotec.dadw.ui.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

	private final Paint paint = new Paint();
	private int color;
	private final Path path;

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The diamond starts black until setColor is called.
		paint.setColor(color = Color.rgb(0, 0, 0));
		path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		float w = width, h = height;
		path.reset();
		// For a 100x200 view the diamond spans x 0..100 and y 50..150, centered at (50,100).
		if (w < h) {
			path.moveTo(0, h / 2);
			path.lineTo(w / 2, h / 2 + w / 2);
			path.lineTo(w, h / 2);
			path.lineTo(w / 2, h / 2 - w / 2);
			path.lineTo(0, h / 2);
		} else {
			path.moveTo(w / 2, 0);
			path.lineTo(w / 2 + h / 2, h / 2);
			path.lineTo(w / 2, h);
			path.lineTo(w / 2 - h / 2, h / 2);
			path.lineTo(w / 2, 0);
		}
		path.close();
	}

	public void setColor(int c) {
		color = c;
		paint.setColor(c);
		invalidate();
	}
}
