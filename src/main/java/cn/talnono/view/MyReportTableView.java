/*
 * Draws a line chart of scores from 0 to 100 on a fixed grid. Labelled lines sit at y 270, 210,
 * 150, 90 and 30, which is 60 px per 25 points. The points given to setPointY are spread evenly
 * from x=60 to eleven twelfths of the view width. setPointY only stores the array, so the new line
 * shows on the next onDraw.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyReportTableView extends View {

	private Paint paint;
	private Float[] pointY;

	public MyReportTableView(Context context) {
		this(context, null);
	}

	public MyReportTableView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.GRAY);
		canvas.drawText("100.0", 20, 30, paint);
		canvas.drawText("75.0", 20, 90, paint);
		canvas.drawText("50.0", 20, 150, paint);
		canvas.drawText("25.0", 20, 210, paint);
		canvas.drawText("0.0", 20, 270, paint);

		// The right edge of the grid; for example, a width of 1200 gives 1100.
		int w = getWidth() * 11 / 12;
		canvas.drawRect(60, 29, w, 270, paint);
		paint.setStrokeWidth(0.8f);
		canvas.drawLine(60, 90, w, 90, paint);
		canvas.drawLine(60, 150, w, 150, paint);
		canvas.drawLine(60, 210, w, 210, paint);

		if (pointY != null) {
			paint.setStrokeWidth(1.5f);
			paint.setColor(Color.BLUE);
			// The horizontal gap between points: w=1100 with 5 points gives (1100-60)/4 = 260. A
			// single point divides by zero, but the loop below then draws nothing.
			Float stepx = (w - 60) / (float) (pointY.length - 1);
			for (int i = 1; i < pointY.length; i++) {
				// Value-to-pixel is 270 - v*2.4, so 100 maps to 30 and 50 maps to 150, which
				// matches the labels.
				canvas.drawLine(60 + stepx * (i - 1), 270 - pointY[i - 1] * 2.4f, 60 + stepx * i, 270 - pointY[i] * 2.4f, paint);
			}
		}
	}

	public Float[] getPointY() {
		return pointY;
	}

	public void setPointY(Float[] pointY) {
		this.pointY = pointY;
	}
}
