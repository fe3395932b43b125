/*
 * Draws a bar in the app colour from the left edge whose width follows progress over max.
 * setLevels stores both values and requests a redraw.
 */
package cn.com.garrania.www.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.garrania.www.R;

/**
 * 网页加载进度细线
 */
public class WebLineView extends View {
    private final Paint paint = new Paint();
    private int progress;
    private int max = 100;

    public WebLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.appColor));
    }

    public void setLevels(int progress, int max) {
        this.progress = progress;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width scales with progress over max: progress 30 of max 100 on a 400-pixel view
        // fills 120 pixels. max must not be zero.
        canvas.drawRect(0, 0, getWidth() * (float) progress / max, getHeight(), paint);
    }
}
