package com.ralvivan;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表的一组数据点(x,y)
 */
public class ChartSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public ChartSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
