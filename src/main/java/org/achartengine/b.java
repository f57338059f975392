package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ralvivan.ChartDataset;
import com.ralvivan.ChartRenderer;
import com.ralvivan.ChartSeries;

/**
 * 图表控件（原AChartEngine的GraphicalView）：按坐标范围把每组数据画成柱
 */
public class b extends View {
    private final ChartDataset dataset;
    private final ChartRenderer renderer;
    private final String[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public b(Context context, ChartDataset dataset, ChartRenderer renderer, String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }

    public ChartDataset getDataset() {
        return dataset;
    }

    public ChartRenderer getRenderer() {
        return renderer;
    }

    public String[] getTypes() {
        return types;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] m = renderer.getMargins();
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawColor(renderer.getMarginsColor());
        double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
        double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
        if (xSpan <= 0 || ySpan <= 0) {
            return;
        }
        paint.setColor(renderer.getLabelsColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        if (renderer.getRightBorder() > 0) {
            paint.setColor(renderer.getRightBorderColor());
            float rx = (float) (left + (renderer.getRightBorder() - renderer.getXAxisMin()) / xSpan * (right - left));
            canvas.drawLine(rx, top, rx, bottom, paint);
        }
        paint.setColor(renderer.getAxisTitleColor());
        canvas.drawText(renderer.getYTitle(), 0, top + paint.getTextSize(), paint);
        canvas.drawText(renderer.getXTitle(), right - paint.getTextSize(), getHeight(), paint);
        float barWidth = (float) Math.max(1, (right - left) / (xSpan + 1) / (1 + renderer.getBarSpacing()));
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            ChartSeries series = dataset.getSeriesAt(s);
            paint.setColor(s < renderer.getSeriesRendererCount()
                    ? renderer.getSeriesRendererAt(s).getColor() : renderer.getLabelsColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                double y = Math.min(series.getY(i), renderer.getYAxisMax());
                float cx = (float) (left + (series.getX(i) - renderer.getXAxisMin()) / xSpan * (right - left));
                float cy = (float) (bottom - (y - renderer.getYAxisMin()) / ySpan * (bottom - top));
                canvas.drawRect(cx - barWidth / 2, cy, cx + barWidth / 2, bottom, paint);
            }
        }
    }
}
