package com.ralvivan;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表中要画出的所有数据组
 */
public class ChartDataset {
    private final List<ChartSeries> series = new ArrayList<ChartSeries>();

    public synchronized void addSeries(ChartSeries s) {
        series.add(s);
    }

    public synchronized void removeSeries(ChartSeries s) {
        series.remove(s);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized ChartSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
