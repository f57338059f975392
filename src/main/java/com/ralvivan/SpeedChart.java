/*
 * Builds a single-series speed-over-time chart inside a supplied layout and grows it one point at
 * a time. showChart creates the series, dataset and renderer, then replaces the layout's children
 * with the new chart view. addPoint appends to that series and redraws, so it must follow
 * showChart, which sets the fields it uses.
 */
package com.ralvivan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SpeedChart {

	ChartSeriesRenderer dataset;
	private ChartRenderer renderer; //描述图形显示样式
	private ChartDataset seriesSet;
	public LinearLayout layout;
	private org.achartengine.b chartView;	//绘制控件
	private ChartSeries series;	//控制点的设置
    public Context context;
    public SpeedChart(Context context, LinearLayout layout2) {
    	this.context = context;
    	layout = layout2;
		}

    /*
     *  在主界面调用后 图形在屏幕中画出
     *  x这里指时间秒为单位  y为流量 
     */
	public void showChart(double Xmin,double Xmax,double Ymin, double Ymax,String str) {
	
		// The Ymax argument is overridden for the two known units: 1000 for Mbps and 85*1024 =
		// 87040 for KB/s. Any other unit keeps the value passed in, and a null unit throws.
		if(str.equals("Mbps")){
			Ymax = 1000;
		}else if(str.equals("KB/s"))
			Ymax = 85*1024;

		seriesSet = new ChartDataset();
		series = new ChartSeries("");
		series.add(0, 0);	//设置起始点(x,y)
		dataset = new ChartSeriesRenderer();


		seriesSet.addSeries(series); // 将线加入进来
		renderer = new ChartRenderer(); //新建一个渲染对象
		renderer.addSeriesRenderer(dataset);

		//下面设置曲线的样式
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		int[] a = new int[]{1, 30, 25, 1};
		renderer.setMargins(a);
		renderer.setPointSize(2.0f);
		renderer.setBarSpacing(1.0);
		renderer.setXAxisMin(Xmin);
		renderer.setXAxisMax(Xmax);
		renderer.setYAxisMin(Ymin);
		renderer.setYAxisMax(Ymax);
		// The X tick step works out to 300/10.0 = 30 units.
		renderer.setXAxisStep(300 / 10.0);
		renderer.setPanEnabled(true, false);
		renderer.setLabelsColor(Color.argb(200, 255, 0, 0));
		renderer.setYLabelsColor(0, Color.argb(200, 255, 0, 0));

		// The cast truncates, so an Xmax of 59.9 places the border at 59.
		renderer.setRightBorder((int) Xmax);	//在y轴添加一条x=Xmax直线，实现右边框
		renderer.setRightBorderColor(Color.argb(200, 255, 0, 0));	//设置右边框的颜色
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
		renderer.setShowGrid(true);
		renderer.setXLabels(20);
		renderer.setYLabels(1);

		renderer.setYTitle(str);//y坐标的名字
		renderer.setXTitle("s");
		renderer.setAxisTitleColor(Color.RED);
		
		final String[] TYPES = new String[] {"Bar"};
        chartView = org.achartengine.a.a(context, seriesSet,renderer, TYPES);
		// Clearing the layout first keeps repeated showChart calls from stacking several charts.
		layout.removeAllViews();
		
		//将图表对象添加到layout中
		layout.addView(chartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	 //往界面的图像添加一个点，X：时间 y：流量
	public void addPoint(int x, double y) {
		// Points go into the series kept from showChart, so a later showChart call starts a fresh
		// series at (0,0) and drops the earlier points.
		seriesSet.removeSeries(series);
		series.add(x, y);
		seriesSet.addSeries(series);
    	chartView.invalidate();
	}
}
