/*
 * Turns a speed-test state code and its result into a display message, converting byte-per-second
 * figures into the chosen unit and taking labels from string resources. formatResult branches on
 * the state code, and only completion state 195 also stores its message in lastMessage.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class ResultFormatter{

	public Context context;
	public String lastMessage = "";
	public ResultFormatter(Context pcontext) {
		context = pcontext;
	}

	/**
	 * Converts bytes per second into the named unit. Mbps divides by 1,048,576 and multiplies by
	 * 8, so 1,048,576 B/s gives 8.0; KB/s divides by 1024, so 2048 gives 2.0. Any other unit
	 * string returns 0, and a null unit throws.
	 */
	public float convertSpeed(String speedUnit, float speedByByte){

		float speedResultByUint = 0;

		if(speedUnit.equals("Mbps")){
			speedResultByUint = (speedByByte/(1024*1024))*8;
		}else if(speedUnit.equals("KB/s")){
			speedResultByUint = speedByByte/(1024);
		}
		return speedResultByUint;
	}

	/**
	 * A state not matched below, such as 0, returns an empty string. result is read only for
	 * states 1, 10 and 195, so it may be null for the others.
	 */
	public String formatResult(int speedTestState, SpeedTestOpenApi.SpeedTestResult result, String speedUint){
		final int _key_channel_ok = 1;
		final int _key_channel_create_err = 2;
		final int _key_httpcode_err = 3;
		final int _key_network_break = 4;
		final int _key_speed_test_ok = 10;

		final int _key_err_initstopp = 168;

		final int _key_test_complete = 195;

		String Message = "";

		if (speedTestState == _key_network_break) {
			Message = context.getString(R.string.key_net_break);
		} else  if (speedTestState == _key_channel_create_err) {
			Message = context.getString(R.string.key_net_channel_not_create);
		}  else if (speedTestState == _key_err_initstopp) {
			Message = context.getString(R.string.key_speedtest_initiative_stop);
		} 
		else  if (speedTestState == _key_channel_ok) {
			// This state always prints average and peak, even when they are 0.
			double avgspeed = result.downAvgSpeed;
			double maxSpeed = result.downPeakSpeed;
			
			Message = context.getString(R.string.key_testover)+"\r\n"+context.getString(R.string.key_avg_speed)+ 
					String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) avgspeed))+
					"\r\n"+context.getString(R.string.key_max_speed)+String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) maxSpeed)) ;
		} 
		else if (speedTestState == _key_speed_test_ok) {
			double avgspeed = result.downAvgSpeed;
			double maxSpeed = result.downPeakSpeed;
			double minspeed = result.downMinSpeed;
			double assSpeed = result.assessSpeed;
			double bandwidth = result.bandWidth;
			// The cast throws ClassCastException if other holds anything but a String.
			String other = (String) result.other;
			
			//判断该成员是否有值，有值才显示，无值不显示
			Message = context.getString(R.string.key_testover)+"\r\n";
			
			// Each figure equal to 0 is left out entirely. String.format uses the default locale,
			// so the decimal mark may be a comma.
			if(bandwidth!=0)
				Message += context.getString(R.string.key_band)+ String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) bandwidth))+"\r\n";
			if(avgspeed!=0)
				Message += context.getString(R.string.key_avg_speed)+ String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) avgspeed))+"\r\n";
			if(maxSpeed!=0)
				Message +=context.getString(R.string.key_max_speed)+String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) maxSpeed))+"\r\n" ;
			if(minspeed!=0)
				Message += context.getString(R.string.key_min_speed) +String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) minspeed))+"\r\n"; 
			if(assSpeed!=0)
				Message += context.getString(R.string.key_assess_speed)+String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) assSpeed))+"\r\n";
			if(other!=null)
				Message += context.getString(R.string.key_assess_quality)+other;
		} 
		else if (speedTestState == _key_httpcode_err) {//3
			Message = context.getString(R.string.key_speedtest_url_err);
		} 

		else if (speedTestState == _key_test_complete) {//195
			double avgspeed = result.downAvgSpeed;
			double maxSpeed = result.downPeakSpeed;
			double minspeed = result.downMinSpeed;
			double assSpeed = result.assessSpeed;
			double bandwidth = result.bandWidth;
			String other = (String) result.other;
			
			//判断该成员是否有值，有值才显示，无值不显示
			Message = "测速结束"+"\r\n";
			
			if(bandwidth!=0){
				Message += context.getString(R.string.key_band)+ String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) bandwidth))+"\r\n";
			}
			if(avgspeed!=0)
				Message += context.getString(R.string.key_avg_speed)+ String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) avgspeed))+"\r\n";
			if(maxSpeed!=0)
				Message +=context.getString(R.string.key_max_speed)+String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) maxSpeed))+"\r\n" ;
			if(minspeed!=0)
				Message += context.getString(R.string.key_min_speed) +String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) minspeed))+"\r\n"; 
			if(assSpeed!=0)
				Message += context.getString(R.string.key_assess_speed)+String.format("%.2f "+speedUint, convertSpeed(speedUint ,(float) assSpeed))+"\r\n";
			if(other!=null)
				Message += context.getString(R.string.key_assess_quality)+other;
			// Any other state leaves lastMessage at its previous value.
			lastMessage = Message;
		} 


		return Message;
	}	
}
