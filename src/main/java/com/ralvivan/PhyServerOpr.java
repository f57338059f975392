/*
 * Probes the modem over telnet, picks a vendor-specific PhyOperator and then delegates to it. The
 * chosen backend lives in the static activeOpr, so start, execute, getData, setHandler and stop
 * all act on whatever detectModem last installed. start runs detection on a background thread
 * until a backend exists, and afterwards only restarts that backend. stop interrupts detection,
 * stops the backend and clears activeOpr, so the next start detects again.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class PhyServerOpr implements PhyOperator,Runnable {
	private ModemDriver session;
	public Handler handler = null;
	public String tag = "PHYSERVER_OPR";
	public static String modemType = null;
	public static PhyServerOpr instance = null;
	public static PhyOperator activeOpr = null; // 全局静态引用，用于其它类访问

	// 单例模式
	public static PhyServerOpr getInstance(Handler myHandler) {
		if (instance == null) {
			instance = new PhyServerOpr(myHandler);
		}
		return instance; // 单例化的实现
	}

	// 构造函数
	public PhyServerOpr(Handler myHandler) {
		// Resets the static backend state, so a new instance drops its reference to any previously
		// detected backend without stopping it.
		modemType = null;
		activeOpr = null;
		handler = myHandler;
	}

	public void setHandler(Handler lisener){
		handler = lisener;
		// Forwarding the handler keeps the running backend's messages going to the new handler.
		if (activeOpr != null) {
			activeOpr.setHandler(lisener);
		}
	}
	
	public static final long TIMEOUT_MS = 60 * 1000; // 检查猫是否就绪的超时时间

	Thread thread=null;
	public void start() {
		// A second start while detection is still running does not spawn another thread.
		if (activeOpr == null) {
			if(thread==null||!thread.isAlive()){
				thread=new Thread(this,"PhyServerOpr.preinitSocket");
				thread.start();
			}
		} 
		else {
			activeOpr.start();
		}
	}
	
	@Override
	public void run() {
		try {
			detectModem();
		} catch (InterruptedException e) {
			
			e.printStackTrace();
			return ;
		}	
	}
	
	/**
	 * Requires a prior successful detection; before that, activeOpr is null.
	 */
	public Boolean execute(Bundle params) {
		return activeOpr.execute(params);
	}

	

	public ArrayList<Bundle> getData(DslConstants.DataKind dataKind) {
	
		return activeOpr.getData(dataKind);
	}

	public void stop() {
		
		
		if(thread!=null){
			if(!thread.isInterrupted()){
				thread.interrupt();
				thread=null;
			}
			if(session!=null){
				session.disconnect();
				session=null;
			}
		}
		// Clearing activeOpr makes the next start() re-run detection instead of restarting the old
		// backend.
		if (activeOpr != null) {
			activeOpr.stop();
			Log.v(tag, "xdsl服务被关掉");
			activeOpr = null;
		} 
	}

	public String getModemType() {
		return modemType;
	}

	public boolean detectModem() throws InterruptedException {

		DslLogger.info(tag, "开始测试猫是否可用");
		boolean IsAvaluable = false;
		int modemAvaluableTime = 0; // 猫连接失败的次数
		Date dateStartDate = new Date();
		ModemTelnetSession modemConn = new ModemTelnetSession(DslConstants.modemHost(),
				"admin", "admin");
		// The loop variable is the elapsed wall-clock time, so attempts repeat until 60 s after
		// the first one, however many there are.
		for (long i = 0; i < TIMEOUT_MS; i = (new Date()).getTime()
				- dateStartDate.getTime()) {
			if (!DeviceController.getInstance().checkEth0Powered())
			{
				DslLogger.info(tag, "waitModemAvaluable：网卡检测过程发现网卡暂未可用");
				try {
					// An interrupt during this wait ends detection with false. An interrupt during
					// the wait after a failed connect propagates to the caller instead.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			} 
			else // 若网卡已就绪, 即猫的网络已就绪
			{
				DslLogger.info(tag, "waitModemAvaluable：网卡检测过程发现网卡已经可用");
				try {
					DslLogger.info(tag, "猫连接下一步开始");
					IsAvaluable = modemConn.connect();
					
				} catch (Exception e1) {					
					e1.printStackTrace();
				}
				if (IsAvaluable) // 若猫已就绪,则退出
				{
					 modemType = modemConn.getVendor();
					
					// Only these three vendor names install a backend. Any other name leaves
					// activeOpr null, and the method returns false below without retrying.
					if (modemType.equals("Broadcom")) {
						activeOpr = new BroadcomPhyServer(handler); // 博通
						com.ralvivan.support.util.PropertyStore.put("MODEM_TYPE", "Broadcom");
						DslLogger.debug("PhyServerOpr", "&&&&&&&&&&&&&&&&&&&BROADCOM"); // 表示已经调用了博通
					} else if (modemType.equals("Conexant")) {
						activeOpr = new DslServiceAdapter(handler);// 科胜迅
						com.ralvivan.support.util.PropertyStore.put("MODEM_TYPE", "Conexant");
						activeOpr.setHandler(handler);
						DslLogger.debug("PhyServerOpr", "&&&&&&&&&&&&&&&&&&&&科胜迅"); // 表示已经调用了科胜迅
					} else if (modemType.equals("Broadcom_VD")) {
						activeOpr = new	ModemPhyServer(handler);
						com.ralvivan.support.util.PropertyStore.put("MODEM_TYPE", "Broadcom_VD");
						Log.d("PhyServerOpr",
								"&&&&&&&&&&&&&&&&&&&BROADCOM^^^^^^^^VDVDVDVDVD"); // 表示已经调用了博通VD
					}

					if(modemConn!=null)
					{
						// The probe session is closed before the backend is started.
						modemConn.disconnect();
					}
					// Waits 5 s when the vendor contains "BCM" and fewer than two connects have
					// failed, otherwise 2 s.
					if( modemAvaluableTime<2 && modemType.contains("BCM"))
					{
						Thread.sleep(5000);
					}
					else{
						Thread.sleep(2000);
					}
					
					if (activeOpr != null) {
						activeOpr.start();
						FunctionReporter.getInstance().reportXdsl();
						DslLogger.verbose("PhyServerOpr", "\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u5f00\u59cb\u7b49\u5f85\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
						return true;
					}
					DslLogger.verbose("PhyServerOpr", "\u6b64\u65f6\u7684\u732b\u7684\u7c7b\u578b\u88ab\u5224\u65ad\u4e3a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026" + modemType);
					return false;
				} 
				modemAvaluableTime += 1; // 猫的测试机会加一
				DslLogger.info(tag, "猫连接暂未可用，准备等待1秒");
				Thread.sleep(1000L);
			}
		}
		return false;
	}
}
