/*
 * Plots two series, money and volume, as dotted lines over a shared row of x labels. Each series
 * is scaled to its own maximum, so both fill the plot height. onDraw places fixed pixel margins,
 * draws both axes, draws as many labels as fit without overlap, then passes each series to
 * drawSeries with the same horizontal step.
 */
package cn.com.garrania.www.myviews.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * 折线图：按横轴标签画出金额与气量两条折线
 */
public class LineChartView extends View {
    private final List<String> xLabels;
    private final List<Double> money;
    private final List<Double> volume;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint moneyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint volumePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * scaleWidth sets the label text size and the money line width. The three lists are kept by
     * reference and read on every draw, and point i of each series sits above label i.
     */
    public LineChartView(Context context, float scaleWidth, float scaleHeight, List<String> xLabels,
                         List<Double> money, List<Double> volume) {
        super(context);
        this.xLabels = xLabels;
        this.money = money;
        this.volume = volume;
        axisPaint.setColor(Color.GRAY);
        axisPaint.setTextSize(20 * scaleWidth);
        axisPaint.setTextAlign(Paint.Align.CENTER);
        moneyPaint.setColor(Color.parseColor("#FF7A00"));
        moneyPaint.setStrokeWidth(3 * scaleWidth);
        volumePaint.setColor(Color.parseColor("#1E88E5"));
        volumePaint.setStrokeWidth(3 * scaleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The margins are fixed pixels: 40 on the left, right and bottom and 20 at the top. Labels
        // are drawn 30 pixels below the axis.
        float left = 40, bottom = getHeight() - 40, top = 20, right = getWidth() - 40;
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawLine(left, top, left, bottom, axisPaint);
        int n = xLabels.size();
        // The axes are drawn even when there are no labels, but no series is drawn then.
        if (n == 0) {
            return;
        }
        // With one label the step is 0, so every point sits on the y axis. For example, a width of
        // 480 with 5 labels gives (440 - 40) / 4 = 100 pixels between points.
        float step = n > 1 ? (right - left) / (n - 1) : 0;
        float shownTo = 0;
        for (int i = 0; i < n; i++) {
            // A label that would run into the one before it is left out.
            float width = axisPaint.measureText(xLabels.get(i));
            // A label is drawn only if its left edge lies past shownTo, the right edge of the last
            // drawn label plus 4. With step 50 and 60-pixel labels: label 0 (left edge 10) is
            // drawn and sets shownTo to 74, label 1 (left edge 60) is skipped, and label 2 (left
            // edge 110) is drawn. A first label 80 pixels or wider is skipped as well.
            if (left + i * step - width / 2 > shownTo) {
                canvas.drawText(xLabels.get(i), left + i * step, bottom + 30, axisPaint);
                shownTo = left + i * step + width / 2 + 4;
            }
        }
        drawSeries(canvas, money, moneyPaint, left, top, bottom, step);
        drawSeries(canvas, volume, volumePaint, left, top, bottom, step);
    }

    private void drawSeries(Canvas canvas, List<Double> values, Paint paint, float left, float top,
                            float bottom, float step) {
        // max starts at 0, so a series that is all zero or negative falls back to 1 rather than
        // dividing by zero.
        double max = 0;
        for (Double v : values) {
            max = Math.max(max, v);
        }
        if (max <= 0) {
            max = 1;
        }
        float prevX = 0, prevY = 0;
        for (int i = 0; i < values.size(); i++) {
            float x = left + i * step;
            // 0 maps to the axis and max to the top. With top 20, bottom 360 and max 50, a value
            // of 25 lands at 360 - 340 * 25 / 50 = 190. Negative values fall below the axis.
            float y = (float) (bottom - (bottom - top) * values.get(i) / max);
            canvas.drawCircle(x, y, 4, paint);
            // The first point gets only a dot; each later point also gets a segment back to the
            // one before.
            if (i > 0) {
                canvas.drawLine(prevX, prevY, x, y, paint);
            }
            prevX = x;
            prevY = y;
        }
    }
}
