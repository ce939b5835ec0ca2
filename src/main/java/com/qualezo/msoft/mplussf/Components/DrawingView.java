package com.qualezo.msoft.mplussf.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A signature pad: the strokes drawn with a finger are painted with the given Paint on a white
 * background. What is drawn is part of the view's drawing, so a drawing-cache capture of the view
 * or of a layout holding it includes the signature.
 */
public class DrawingView extends View {
    private final Paint paint;
    private final Path path = new Path();

    public DrawingView(Context context, Paint paint) {
        super(context);
        this.paint = paint;
        setBackgroundColor(Color.WHITE);
        // Added to its layout without layout params, so it asks for a usable height itself.
        setMinimumHeight((int) (150 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A scrolling parent must not take the stroke over.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
