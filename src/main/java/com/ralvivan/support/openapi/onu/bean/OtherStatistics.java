/*
 * Optical module readings (temperature in degrees Celsius, voltage in mV and bias current in mA)
 * kept as raw strings, with plain getters and setters and no parsing or unit conversion.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class OtherStatistics {
	   private String Temperature;//			摄氏度   	
	   private String Voltage; 	//		mV		
	   private String Bias;		//	  TxBias  mA
	

	public String getVoltage() {
			return Voltage;
		}
		public void setVoltage(String voltage) {
			Voltage = voltage;
		}
		public String getBias() {
			return Bias;
		}
		public void setBias(String bias) {
			Bias = bias;
		}
		public String getTemperature() {
			return Temperature;
		}
		public void setTemperature(String temperature) {
			Temperature = temperature;
		}
}
