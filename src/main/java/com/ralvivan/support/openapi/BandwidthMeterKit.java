/*
 * Holds the maximum, current, average and evaluation rates of a bandwidth test and formats them as
 * text, and defines the arg1 and arg2 codes sent with WHAT_BANDWIDTH_METER through
 * IHandlerLikeNotify. Rates are stored in bytes per second; setBitShow only changes how they are
 * printed, multiplying by 8 and using a bps unit.
 */
package com.ralvivan.support.openapi;

import java.util.regex.Pattern;

public class BandwidthMeterKit {
	private float maximum;
	private float current;
	private float average;
	private float evaluation;

	//	为true时写此线路 比特率的值，非true时写字节率
	private boolean isBitShow;
	
	
	public final static int WHAT = IHandlerLikeNotify.WHAT_BANDWIDTH_METER; //消息
	/**
	 * arg2 values repeat across groups (1 means BUILD, TIME_UP or ALREADY_WORKING), so arg2 must
	 * be read together with arg1.
	 */
	public final static int ARG1_WORKING = 1;   //正在工作
	public final static int ARG1_STOPPED= 2;   //正常停止
	public final static int ARG1_END = 3;   //正常结束
	public final static int ARG1_ERROR = 4; //有错;
	
	/*
	 * ARG1_WORKING 
	 */
	public final static int ARG2_WORKING_BUILD = 1; 
	public final static int ARG2_WORKING_STAGE_1 = 2;
	public final static int ARG2_WORKING_STAGE_2 = 3;
	public final static int ARG2_WORKING_REPORT = 5;
	
	/*
	 * ARG1_END
	 */
	public final static int ARG2_END_WITH_TIME_UP = 1;    //自然结束
	public final static int ARG2_END_BY_FILE_TOO_SMALL = 2;  //因为文件过小而结束
	public final static int ARG2_END_BY_FORCE = 3; //强迫终止
	
	/*
	 * ARG1_ERROR
	 */
	public final static int ARG2_ERROR_ALREADY_WORKING = 1; //不可重复点
	public final static int ARG2_ERROR_NOT_STARTED = 2;  //尚未开始就点停止;
	public final static int ARG2_ERROR_BAD_RESPONSE_CODE = 3; //服务器返回不识别的状态码,或者服务不可用
	public final static int ARG2_ERROR_TIMEOUT_WHEN_CONNECT = 4; //超连接时间那么久没有连上
	public final static int ARG2_ERROR_WORKER_THREAD_EXCEPTION = 5; //工作线程异常
	public final static int ARG2_ERROR_WORKER_THREAD_BAD_RESPONSE_CODE = 6; //工作线程收到不识别的状态码
	public final static int ARG2_ERROR_TOO_MANY_CONNECT_TIMEOUT = 7;//连接超时超过设定的次数
	
	
	
	/*
	 * * services *
	 */
	public static boolean isNetworkURL(String url){
		// The pattern is compiled on every call. Matching is case-insensitive and anchored to the
		// whole string, so https addresses never match and a null url throws.
		Pattern pattern = Pattern.compile("^http://([\\w-]+.)+[\\w-]+(/[\\w- ./?%&=+-_]*)?$",Pattern.CASE_INSENSITIVE);
		return pattern.matcher(url).find(); 
	}
	public void setBitShow(boolean isBitPerSecond) {
		this.isBitShow = isBitPerSecond;
	}
	
	/*
	 * * bandwidth services *
	 */
	private String genStringSpeed(float speed){
		String strName=null;
		if(isBitShow){
			strName = "bps";
			speed *=8;
		}else{
			strName = "Bps";
		}
		
		// Thresholds are strict and use steps of 1024. For example, 200000 B/s with bits shown
		// becomes 1600000, which is over 1048576, so it prints 1.53 Mbps; exactly 1024 stays
		// 1024.00.
		if(speed>1024*1024){
			return String.format("%.2f M%s", speed/1024/1024,strName);
		}else 
			if(speed>1024){
			return String.format("%.2f K%s", speed/1024,strName);
			}
		return String.format("%.2f %s", speed, strName);
		}
	
	
	public float getCurrent() {
		return current;
	}
	public String getCurrString(){
		return genStringSpeed(current);
	}
	public void setCurrent(float current) {
		this.current = current;
	}
	public float getMaximum() {
		return maximum;
	}
	public String getMaxString(){
		return genStringSpeed(maximum);
	}
	public void setMaximum(float maximum) {
		this.maximum = maximum;
	}
	public float getAverage() {
		return average;
	}
	public String getAvgString(){
		return genStringSpeed(average);
	}
	public void setAverage(float average) {
		this.average = average;
	}
	public void recheckEva(){
		float tmp = evaluation/1024/1024*8;
		int d1=0;
		// Converts to Mbit/s and, if the tenths digit is above 5, raises it to 9. For example,
		// 491520 B/s is 3.75 with tenths digit 7, so (37.5-7+9)/10 = 3.95 Mbit/s is stored back as
		// bytes. Negative values never pass the test, so the N/A marker survives.
		if(((int)(tmp*10))%10>5){
			tmp = (tmp*10-(d1 =(int)(tmp*10)%10)+9)/10*1024*1024/8;
			evaluation = tmp;
		}
		return ;
	}
	public float getEvaluation() {
		return evaluation;
	}
	public String getEvaString(){
		if(evaluation<0){
			return "N/A";
		}
		return genStringSpeed(evaluation);
	}
	public void setEvaluation(float evaluation) {
		this.evaluation = evaluation;
	}
	public void reset(){
		current = 0;
		average = 0;
		maximum = 0;
		evaluation = 0;
	}
}
