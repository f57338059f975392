package org.achartengine;

import android.content.Context;

import com.ralvivan.ChartDataset;
import com.ralvivan.ChartRenderer;

/**
 * 图表工厂（原AChartEngine的ChartFactory）：只支持柱状图"Bar"
 */
public class a {
    public static b a(Context context, ChartDataset dataset, ChartRenderer renderer, String[] types) {
        return new b(context, dataset, renderer, types);
    }
}
