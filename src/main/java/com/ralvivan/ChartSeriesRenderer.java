package com.ralvivan;

import android.graphics.Color;

/**
 * 一组数据的画法（颜色）
 */
public class ChartSeriesRenderer {
    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
