package com.ralvivan;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表的显示样式：坐标范围、边距、颜色、标签和标题
 */
public class ChartRenderer {
    private final List<ChartSeriesRenderer> seriesRenderers = new ArrayList<ChartSeriesRenderer>();
    private int marginsColor = Color.TRANSPARENT;
    private int[] margins = new int[]{20, 30, 10, 20};
    private float pointSize = 3f;
    private double barSpacing = 0;
    private double xMin = 0, xMax = 10, yMin = 0, yMax = 100;
    private double xAxisStep = 1;
    private boolean panX = true, panY = true;
    private int labelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private int rightBorder = 0;
    private int rightBorderColor = Color.TRANSPARENT;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private boolean showGrid = false;
    private int xLabels = 5, yLabels = 5;
    private String xTitle = "", yTitle = "";
    private int axisTitleColor = Color.LTGRAY;

    public void addSeriesRenderer(ChartSeriesRenderer r) {
        seriesRenderers.add(r);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public ChartSeriesRenderer getSeriesRendererAt(int i) {
        return seriesRenderers.get(i);
    }

    public void setMarginsColor(int c) { marginsColor = c; }
    public int getMarginsColor() { return marginsColor; }
    public void setMargins(int[] m) { margins = m; }
    /** top, left, bottom, right */
    public int[] getMargins() { return margins; }
    public void setPointSize(float s) { pointSize = s; }
    public float getPointSize() { return pointSize; }
    public void setBarSpacing(double s) { barSpacing = s; }
    public double getBarSpacing() { return barSpacing; }
    public void setXAxisMin(double v) { xMin = v; }
    public double getXAxisMin() { return xMin; }
    public void setXAxisMax(double v) { xMax = v; }
    public double getXAxisMax() { return xMax; }
    public void setYAxisMin(double v) { yMin = v; }
    public double getYAxisMin() { return yMin; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getYAxisMax() { return yMax; }
    public void setXAxisStep(double v) { xAxisStep = v; }
    public double getXAxisStep() { return xAxisStep; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public boolean isPanXEnabled() { return panX; }
    public boolean isPanYEnabled() { return panY; }
    public void setLabelsColor(int c) { labelsColor = c; }
    public int getLabelsColor() { return labelsColor; }
    public void setYLabelsColor(int scale, int c) { yLabelsColor = c; }
    public int getYLabelsColor() { return yLabelsColor; }
    public void setRightBorder(int x) { rightBorder = x; }
    public int getRightBorder() { return rightBorder; }
    public void setRightBorderColor(int c) { rightBorderColor = c; }
    public int getRightBorderColor() { return rightBorderColor; }
    public void setYLabelsAlign(Paint.Align a, int scale) { yLabelsAlign = a; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setShowGrid(boolean b) { showGrid = b; }
    public boolean isShowGrid() { return showGrid; }
    public void setXLabels(int n) { xLabels = n; }
    public int getXLabels() { return xLabels; }
    public void setYLabels(int n) { yLabels = n; }
    public int getYLabels() { return yLabels; }
    public void setXTitle(String t) { xTitle = t; }
    public String getXTitle() { return xTitle; }
    public void setYTitle(String t) { yTitle = t; }
    public String getYTitle() { return yTitle; }
    public void setAxisTitleColor(int c) { axisTitleColor = c; }
    public int getAxisTitleColor() { return axisTitleColor; }
}
