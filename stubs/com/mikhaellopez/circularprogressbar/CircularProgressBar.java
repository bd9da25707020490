// Stand-in for the com.mikhaellopez:circularprogressbar widget (Maven Central serves it only as a Kotlin AAR without setColor): holds progress and colour, draws a ring.
package com.mikhaellopez.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressBar extends View {
    public float progress;
    public int color = Color.GRAY;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressWithAnimation(float progress) {
        // The new value is set at once and redrawn with no animation, unlike the library widget,
        // which animates to it.
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, 0, 360, false, paint);
        paint.setColor(color);
        canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, -90, progress * 3.6f, false, paint);
    }
}
