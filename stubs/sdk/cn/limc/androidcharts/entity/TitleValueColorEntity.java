package cn.limc.androidcharts.entity;

/**
 * STAND-IN for the limc Android charts library (a chart-view library, not served): a titled value with its colour (a pie slice).
 */
public class TitleValueColorEntity {

    private final String title;
    private final float value;
    private final int color;

    public TitleValueColorEntity(String title, float value, int color) {
        this.title = title;
        this.value = value;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
