/*
 * Each positive value gets value/sum×360 degrees, and the sum counts only positive values: values
 * 1, 3 and -2 give slices of 90 and 270 degrees, and the -2 is skipped.
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.limc.androidcharts.entity.TitleValueColorEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the limc Android charts library (a chart-view library, not served): a pie of the
 * given values, each slice in its colour, clockwise from twelve o'clock, inside a circle border.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<TitleValueColorEntity> data = new ArrayList<TitleValueColorEntity>();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<TitleValueColorEntity> data) {
        this.data = data == null ? new ArrayList<TitleValueColorEntity>() : data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getResources().getDisplayMetrics().density;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2 * stroke;
        if (radius <= 0) {
            return;
        }
        RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        float sum = 0;
        for (TitleValueColorEntity e : data) {
            sum += Math.max(0, e.getValue());
        }
        paint.setStyle(Paint.Style.FILL);
        float start = -90;
        for (TitleValueColorEntity e : data) {
            if (sum > 0 && e.getValue() > 0) {
                float sweep = e.getValue() / sum * 360;
                paint.setColor(e.getColor());
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
    }
}
