package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.limc.androidcharts.entity.ColoredStickEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.ListChartData;

/**
 * STAND-IN for the limc Android charts library (a chart-view library, not served): a stick chart
 * showing displayNumber sticks from displayFrom, each scaled to the value range of the sticks shown
 * (worked out from the data, as the library does by default) and in its own colour, over a grid of
 * latitude (value) and longitude (x) lines with their titles, in a border. The value titles sit in a column of axisYTitleQuadrantWidth on the left or right, the x
 * titles in a row of axisXTitleQuadrantHeight at the bottom or top.
 */
public class ColoredSlipStickChart extends View {

    public static final int AXIS_X_POSITION_BOTTOM = 1;
    public static final int AXIS_X_POSITION_TOP = 2;
    public static final int AXIS_Y_POSITION_LEFT = 4;
    public static final int AXIS_Y_POSITION_RIGHT = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ListChartData<IStickEntity> stickData;
    private boolean dateIsDay;
    private int axisXColor = Color.GRAY, axisYColor = Color.GRAY, borderColor = Color.GRAY;
    private int latitudeColor = Color.LTGRAY, longitudeColor = Color.LTGRAY;
    private int latitudeFontColor = Color.BLACK, longitudeFontColor = Color.BLACK;
    private int latitudeNum = 4, longitudeNum = 3;
    private double maxValue = 100, minValue;
    private int displayFrom, displayNumber = 10;
    private boolean displayLatitude = true, displayLongitude = true;
    private boolean displayLatitudeTitle = true, displayLongitudeTitle = true;
    private float paddingTop, paddingBottom, paddingLeft, paddingRight;
    private float axisYTitleQuadrantWidth = 50, axisXTitleQuadrantHeight = 20;
    private int axisXPosition = AXIS_X_POSITION_BOTTOM, axisYPosition = AXIS_Y_POSITION_LEFT;

    public ColoredSlipStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * true: dates are yyyyMMdd days, titled MM/dd; false: dates are titled as they are.
     */
    public void setDateIsDay(boolean dateIsDay) { this.dateIsDay = dateIsDay; }
    public void setAxisXColor(int color) { axisXColor = color; }
    public void setAxisYColor(int color) { axisYColor = color; }
    public void setLatitudeColor(int color) { latitudeColor = color; }
    public void setLongitudeColor(int color) { longitudeColor = color; }
    public void setBorderColor(int color) { borderColor = color; }
    public void setLatitudeFontColor(int color) { latitudeFontColor = color; }
    public void setLongitudeFontColor(int color) { longitudeFontColor = color; }
    public void setLatitudeNum(int num) { latitudeNum = Math.max(1, num); }
    public void setLongitudeNum(int num) { longitudeNum = num; }
    public void setMaxValue(double value) { maxValue = value; }
    public void setMinValue(double value) { minValue = value; }
    public void setDisplayFrom(int from) { displayFrom = Math.max(0, from); }
    public void setDisplayNumber(int number) { displayNumber = Math.max(1, number); }
    /** Zooming by touch is not stood in for: its bounds are taken and not used. */
    public void setMinDisplayNumber(int number) { }
    public void setZoomBaseLine(int line) { }
    public void setDisplayLatitude(boolean display) { displayLatitude = display; }
    public void setDisplayLongitude(boolean display) { displayLongitude = display; }
    public void setDisplayLatitudeTitle(boolean display) { displayLatitudeTitle = display; }
    public void setDisplayLongitudeTitle(boolean display) { displayLongitudeTitle = display; }
    public void setDataQuadrantPaddingTop(float padding) { paddingTop = padding; }
    public void setDataQuadrantPaddingBottom(float padding) { paddingBottom = padding; }
    public void setDataQuadrantPaddingLeft(float padding) { paddingLeft = padding; }
    public void setDataQuadrantPaddingRight(float padding) { paddingRight = padding; }
    public void setAxisYTitleQuadrantWidth(float width) { axisYTitleQuadrantWidth = width; }
    public void setAxisXTitleQuadrantHeight(float height) { axisXTitleQuadrantHeight = height; }
    public void setAxisXPosition(int position) { axisXPosition = position; }
    public void setAxisYPosition(int position) { axisYPosition = position; }

    public ListChartData<IStickEntity> getStickData() {
        return stickData;
    }

    public void setStickData(ListChartData<IStickEntity> data) {
        stickData = data;
        invalidate();
    }

    private int size() {
        return stickData == null ? 0 : stickData.size();
    }

    private boolean yRight() {
        return (axisYPosition & AXIS_Y_POSITION_RIGHT) != 0;
    }

    private boolean xTop() {
        return (axisXPosition & AXIS_X_POSITION_TOP) != 0;
    }

    /**
     * The grid's edges: left, top, right, bottom (inside the title quadrants).
     */
    private float[] grid() {
        float left = yRight() ? 0 : axisYTitleQuadrantWidth;
        float top = xTop() ? axisXTitleQuadrantHeight : 0;
        return new float[] {left, top, left + getWidth() - axisYTitleQuadrantWidth, top + getHeight() - axisXTitleQuadrantHeight};
    }

    private float slotWidth() {
        float[] g = grid();
        return (g[2] - g[0] - paddingLeft - paddingRight) / displayNumber;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    /**
     * The value range from the sticks shown, as the library works it out by default: from the
     * lowest low to the highest high, the top rounded up so each latitude step is a round number.
     */
    private void calcValueRange() {
        int end = Math.min(displayFrom + displayNumber, size());
        if (end <= displayFrom) {
            return;
        }
        double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
        for (int i = displayFrom; i < end; i++) {
            max = Math.max(max, stickData.get(i).getHigh());
            min = Math.min(min, stickData.get(i).getLow());
        }
        double step = Math.max(max - min, 1) / latitudeNum;
        double unit = Math.pow(10, Math.floor(Math.log10(step)) - 1);
        minValue = min;
        maxValue = min + Math.ceil(step / unit) * unit * latitudeNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calcValueRange();
        float[] g = grid();
        float dataLeft = g[0] + paddingLeft, dataTop = g[1] + paddingTop, dataBottom = g[3] - paddingBottom;
        float slot = slotWidth();
        paint.setTextSize(10 * density);
        paint.setStrokeWidth(1);
        for (int i = 0; i <= latitudeNum; i++) {
            float y = dataBottom - (dataBottom - dataTop) * i / latitudeNum;
            if (displayLatitude && i > 0) {
                paint.setColor(latitudeColor);
                canvas.drawLine(g[0], y, g[2], y, paint);
            }
            if (displayLatitudeTitle) {
                String title = format(minValue + (maxValue - minValue) * i / latitudeNum);
                float x = yRight() ? g[2] + 2 * density : g[0] - 2 * density - paint.measureText(title);
                float baseline = Math.max(paint.getTextSize(), Math.min(getHeight() - paint.descent(), y + paint.getTextSize() / 2));
                paint.setColor(latitudeFontColor);
                canvas.drawText(title, x, baseline, paint);
            }
        }
        int end = Math.min(displayFrom + displayNumber, size());
        for (int i = displayFrom; i < end; i++) {
            IStickEntity e = stickData.get(i);
            float high = Math.max(dataTop, Math.min(dataBottom, toY(e.getHigh(), dataTop, dataBottom)));
            float low = Math.max(dataTop, Math.min(dataBottom, toY(e.getLow(), dataTop, dataBottom)));
            if (low > high) {
                float x = dataLeft + (i - displayFrom) * slot;
                paint.setColor(e instanceof ColoredStickEntity ? ((ColoredStickEntity) e).getColor() : Color.RED);
                canvas.drawRect(x + slot * 0.1f, high, x + slot * 0.9f, low, paint);
            }
        }
        for (int j = 0; j < longitudeNum; j++) {
            int index = displayFrom + (longitudeNum == 1 ? 0 : Math.round(j * (displayNumber - 1f) / (longitudeNum - 1)));
            float x = dataLeft + (index - displayFrom + 0.5f) * slot;
            if (displayLongitude) {
                paint.setColor(longitudeColor);
                canvas.drawLine(x, g[1], x, g[3], paint);
            }
            if (displayLongitudeTitle && index < size()) {
                String title = dateTitle(stickData.get(index).getDate());
                float baseline = xTop() ? g[1] - paint.descent() - density : g[3] + paint.getTextSize() + density;
                paint.setColor(longitudeFontColor);
                canvas.drawText(title, x - paint.measureText(title) / 2, baseline, paint);
            }
        }
        paint.setColor(axisXColor);
        float axisY = xTop() ? g[1] : g[3];
        canvas.drawLine(g[0], axisY, g[2], axisY, paint);
        paint.setColor(axisYColor);
        float axisX = yRight() ? g[2] : g[0];
        canvas.drawLine(axisX, g[1], axisX, g[3], paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    private float toY(double value, float top, float bottom) {
        double range = maxValue - minValue;
        return range <= 0 ? bottom : (float) (bottom - (value - minValue) / range * (bottom - top));
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    private String dateTitle(long date) {
        return dateIsDay ? String.format("%02d/%02d", date / 100 % 100, date % 100) : String.valueOf(date);
    }
}
