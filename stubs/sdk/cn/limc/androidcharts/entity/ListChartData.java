package cn.limc.androidcharts.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the limc Android charts library (a chart-view library, not served): a chart's entries in x order.
 */
public class ListChartData<T> {

    private final List<T> data;

    public ListChartData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int size() {
        return data.size();
    }

    public T get(int index) {
        return data.get(index);
    }
}
