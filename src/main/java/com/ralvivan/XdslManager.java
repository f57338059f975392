/*
 * Singleton front end for a modem session. start() first switches the Ethernet adapter to a static
 * default address through AdapterState. Worker then runs PhyServerOpr detection on a thread and
 * blocks until it ends, moving the status from IDLE through STARTING to READY, or back to IDLE.
 * While the status is READY, getData pulls data from the backend, and messages posted to Worker's
 * HandlerThread are routed through DataDispatcher. stop(), also triggered by error reports, tears
 * down the modem and restores the adapter's earlier state.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.PropertyStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class XdslManager {
	
	public static final class Status
	{
		public static final Status IDLE=new Status();
		public static final Status STARTING=new Status();		
		public static final Status READY=new Status();
	}
	private static final String TAG = "InnerXdslManager";
	AdapterState adapterState=new AdapterState();
	
	private static XdslManager instance;
	boolean ready=false;
	Worker worker=new Worker(); 
	DataDispatcher dispatcher = new DataDispatcher();
	
	private XdslManager() {}

	public List<Bundle> getData(DslConstants.DataKind dataKind){
		// Uses the same monitor as start(), so a call made during start blocks until startup ends:
		// the detection timeout plus a 20 or 30 s settle delay.
		synchronized(this){
			return worker.fetchData(dataKind);
		}
	}
	
	public void stop(){
		worker.stopModem();
		// Runs even if the worker is already idle; restore does nothing unless apply ran since the
		// last restore.
		adapterState.restore();
	}
	private class DataDispatcher implements DataListener{
		// params[0] 为数据类型, 其后为附加参数
		@Override
		public void onData(long[] params, List<Bundle> data){
			// params comes from a message's arg1 and arg2. params[0] picks the data kind, and
			// params[1] carries the period or report code.
			if(params==null||params.length==0) return;
			long kind=params[0];
			if(kind==DslConstants.DataKind.Time.getValue()){
				if(params.length>=2) onTime((int)params[1]);
			}
			else if(kind==DslConstants.DataKind.Condtion.getValue()){
				onCondition(data);
			}
			else if(kind==DslConstants.DataKind.Params.getValue()){
				onParams(data);
			}
			else if(kind==DslConstants.DataKind.ErrorStatistics.getValue()){
				onErrorStatistics(data);
			}
			else if(kind==DslConstants.DataKind.ChannelBits.getValue()){
				onChannelBits(data);
			}
			else if(kind==DslConstants.DataKind.Pvc.getValue()){
				onPvc(data);
			}
			else if(kind==DslConstants.DataKind.Report.getValue()){
				if(params.length>=2) onError((int)params[1], data);
			}
			else if(kind==DslConstants.DataKind.ModemMode.getValue()){
				onModemMode(data);
			}
			else if(kind==DslConstants.DataKind.PbParam.getValue()){
				onPbParam(data);
			}
			else if(kind==DslConstants.DataKind.SNRinfo.getValue()){
				onSnrInfo(data);
			}
			else if(kind==DslConstants.DataKind.DsLAN.getValue()){
				onDsLAN(data);
			}
		}
		/**
		 * The per-kind hooks do nothing; only report errors have an effect.
		 */
		protected void onTime(int period){
		}
		protected void onCondition(List<Bundle> params){
		}	
		protected void onParams(List<Bundle> params){
		}
		protected void onErrorStatistics(List<Bundle> params){
		}
		protected void onChannelBits(List<Bundle> params){
		}
		protected void onPvc(List<Bundle> params){
		}
		protected void onModemMode(List<Bundle> params){
		}
		protected void onPbParam(List<Bundle> params){
		}
		protected void onDsLAN(List<Bundle> params){
		}
		protected void onSnrInfo(List<Bundle> params){
		}
		protected void onError(int code,Object errorObject){
			if(code==DslConstants.ReportKind.InitError.getValue()){
				Log.e(TAG, "InitError");
				// Runs on the handler thread, which then also waits out stopModem's 1 s sleep.
				stop();
			}
			else if(code==DslConstants.ReportKind.RunningError.getValue()){
				Log.e(TAG, "RunningError");
				stop();
			}
		}
		
	}
	
	public synchronized boolean start() throws InterruptedException{
		worker.setListener(dispatcher);
		// The adapter is switched before detection. If startModem then fails, these settings stay
		// until stop() is called.
		adapterState.apply();
		boolean ret = worker.startModem();
		return ret;
	}
	
	
	
	public Status getStatus(){
		return worker.getStatus();
	}
	
	public static XdslManager getInstance() {
		if (instance == null) {
			instance = new XdslManager();
		}
		return instance;
	}
	
	private interface DataListener{
		void onData(long[] params, List<Bundle> data);
	}
	private static class Worker{
		
		Thread thread;
		DataListener listener;
		PhyServerOpr phyServer;
		MessageHandler handler;		
		AtomicReference<Status> status=new AtomicReference<Status>(Status.IDLE);
		
		private Worker() {
			// Backend messages are handled on this dedicated looper. If a PhyServerOpr instance
			// already exists, getInstance returns it without installing this handler.
			HandlerThread ht = new HandlerThread(TAG);
			ht.start();
			handler = new MessageHandler(ht.getLooper());
			phyServer= PhyServerOpr.getInstance(handler);
		}
		

		public synchronized boolean startModem() throws InterruptedException
		{
			// If the status is already READY there is nothing to do; otherwise STARTING is claimed
			// before waiting for the phyServer lock.
			synchronized (status) {
				Status current = status.get();
				if(current==XdslManager.Status.READY)return true;
				status.set(Status.STARTING);						
			}
			final Boolean[] ret={false};
			synchronized (phyServer) {
				synchronized (status) {
					// compareAndSet with the same value acts as an equality check. If stopModem
					// reset the status to IDLE in the meantime, startup is abandoned.
					if(!status.compareAndSet(Status.STARTING, Status.STARTING)){
						return false;
					}
				}
				if(thread!=null)
					thread.interrupt();
				Thread thread0=new Thread() {							
					public void run() {							
						try {
							if(phyServer.detectModem())
							{								
								// A settle delay after detection: 30 s when the stored modem type
								// contains "BCM", otherwise 20 s.
								if(PropertyStore.get("MODEM_TYPE").contains("BCM")){
									Thread.sleep(30000L);
								}
								else{
									Thread.sleep(20000L);
								}
								ret[0]=true;
							}
							else
								stopModem();
						} catch (InterruptedException e) {
							e.printStackTrace();
							stopModem();							
						} 
						catch (Exception e) {
							e.printStackTrace();
							stopModem();
						}
						thread = null;
					}
				};
				thread = thread0;
				thread.start();
				try {
					// The caller blocks until detection and the settle delay end. For example,
					// when detection fails, the thread's stopModem sets IDLE, so the check below
					// fails. The second stopModem then returns at once, and the result is false.
					thread.join();
					synchronized (status) {
						if(!status.compareAndSet(Status.STARTING, Status.STARTING)){
							stopModem();
							return false;
						}
						else if(ret[0]){
							status.set(Status.READY);
						}
						else
							status.set(Status.IDLE);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// If the waiting caller is interrupted, the modem is stopped and the interrupt
					// is rethrown.
					stopModem();
					ret[0]=false;
					throw e;
				}
			}
			return ret[0];
		}
		
				
		public void stopModem()
		{
			// Setting IDLE first, under the lock, makes a concurrent startModem see a changed
			// status and give up.
			synchronized (status) {
				Status current = status.get();
				if(current==Status.IDLE)return;
				status.set(Status.IDLE);				
			}
			// Teardown runs on its own thread. The caller only sleeps 1 s, which SystemClock.sleep
			// does not cut short on interrupt, and does not wait for the teardown to finish.
			new Thread() {
				public void run() 
				{
					if(thread!=null)
						thread.interrupt();
					try {
						phyServer.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					synchronized (status) {
						status.set(Status.IDLE);
					}
				}
			}.start();		
			SystemClock.sleep(1000);
		}
		
		public Status getStatus()
		{
			synchronized (status) {
				return status.get();
			}
		}
		
		List<Bundle> fetchData(DslConstants.DataKind dataKind){
			ArrayList<Bundle> alb=null;
			synchronized (status) {
				// Returns null unless the status is READY, and an empty list when the backend
				// returns null or throws. Holding the lock delays a status change by stopModem
				// until the fetch returns.
				if(status.get()==Status.READY){
					try{
					alb=(phyServer.getData(dataKind));
					}catch (Exception e) {
						e.printStackTrace();
					}
					if(alb==null) alb=new ArrayList<Bundle>();
				}
			}
			return alb;
		}
		
		public void setListener(DataListener myPhyServerLisener){
			listener=myPhyServerLisener;
		}
		
		class MessageHandler extends Handler {
			public MessageHandler(Looper loop) {
				super(loop);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Messages are dropped unless the status is READY. Only the what code below is
				// dispatched, and obj is passed on only when it is a List.
				if(status.get()!=Status.READY) return;
				switch(msg.what){
					case android.R.attr.cacheColorHint:
						List<Bundle> lb=null;
						try{
							if ( List.class.isInstance(msg.obj)) lb=(List<Bundle>)msg.obj;
							DataListener lisener=listener;
							if(lisener!=null) 
								lisener.onData(new long[]{msg.arg1,msg.arg2}, lb);
							break;
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
				}
				super.handleMessage(msg);
				
			}
		}
	}
	
	static class AdapterState{
		private boolean initialized=false;
		private boolean wasPowered=false;		
		private StNetCfgInfo savedConfig=null;
		
		public void apply(){
			synchronized (this) {
				// 开启猫之前，先给网卡加电并恢复默认IP,如果已经初始化过,不再保存参数;直接设置默认参数
				if(!initialized){
					initialized=true;
					DslLogger.verbose("AD设备进入时", " 检测到原AD状态为初次进入");
					// 若猫未就绪，则加电
					if(NetUtil.isModemReady()){
						DslLogger.verbose("AD设备进入时", " 当前网卡已加电，故在此保存当前信息");
						wasPowered=true;
						savedConfig=StNetMnger.getNCardProp();
					}else{
						DslLogger.verbose("AD设备进入时", " 当前网卡未加电，故在此加电");
						
						wasPowered=false;
						savedConfig=null;
					}
				}				
				
				StNetMnger.setStaticIP(defaultConfig(), null);
				DeviceController.getInstance().enterModemMode();
			}
		}
		
		public void restore(){
			synchronized (this) {		
				if(initialized){
					if (DeviceController.getInstance().getNetCardMode() != 3) {
						DeviceController.getInstance().resetNetCardMode();
					}
					
					initialized=false;
					// 若原猫未加电，则需要掉电; 若原猫已加电，则恢复原IP
					DslLogger.verbose("AD退出时", " 恢复原状态");
					// A card that was unpowered before apply is powered down; otherwise the saved
					// config is reapplied.
					if(!wasPowered){
						DslLogger.verbose("AD退出时", " 原网卡未加电，故在此进行掉电操作");
						DeviceController.getInstance().stopNetcard();
					}
					else{
						StNetCfgInfo info=savedConfig;
						if(info!=null&&info.getIP()!=null) 	DslLogger.verbose("AD退出时", " 原网卡已加电，故在此进行恢复网卡信息："+info.getIP());
						StNetMnger.setStaticIP(info,null);
					}

					DeviceController.getInstance().exitModemMode();
				}

				
			}
		}
		private StNetCfgInfo defaultConfig(){
			// Uses the local address from DslConstants.localIp() with a /24 mask and no gateway or
			// DNS.
			StNetCfgInfo retNetcardInfo = new StNetCfgInfo();
			// IP地址
			retNetcardInfo.setIP(DslConstants.localIp());
			// 默认网关
			retNetcardInfo.setGateway(null);
			// 子网掩码
			retNetcardInfo.setNetmask("255.255.255.0");
			// DNS1
			retNetcardInfo.setDNS1(null);
			// DNS2
			retNetcardInfo.setDNS2(null);

			return retNetcardInfo;
		}
	}
}
