package cn.limc.androidcharts.entity;

/**
 * STAND-IN for the limc Android charts library (a chart-view library, not served): a value with its colour (a pie slice); its title is not drawn.
 */
public class TitleValueColorEntity {

    private final float value;
    private final int color;

    public TitleValueColorEntity(String title, float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
