/*
 * Collects feature-use events and forwards them to another component over a local socket channel.
 * Each report method builds a Report, serializes it to JSON bytes and offers it to a bounded
 * queue. A daemon sender thread, started once by getInstance, drains that queue into an LcService
 * client. When the channel can't be opened or a send fails, the thread closes the client, waits a
 * minute, reconnects and resends the frame it was holding. Report also parses those bytes back,
 * which GatherStub does on the receiving side.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander.ByteUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class FunctionReporter {
	private static final String TAG="GatherProxyInSdk";
	/**
	 * Created lazily by getInstance; its sender thread is started exactly once, when the instance
	 * is created.
	 */
	private static FunctionReporter instance;

	/**
	 * Synchronized so concurrent first calls create one instance and start one sender thread;
	 * starting the same Thread twice would throw IllegalThreadStateException.
	 */
	public static final synchronized FunctionReporter getInstance() {
		if (instance == null) {
			instance = new FunctionReporter();
			instance.startSender();
		}
		return instance;
	}

	private FunctionReporter() {
	}


	/**
	 * Holds serialized frames until the sender delivers them. Capacity is 1000, and offer in the
	 * report methods drops a frame without blocking or throwing when the queue is full, for
	 * example while no receiver is listening.
	 */
	ArrayBlockingQueue<byte[]> reportQueue = new ArrayBlockingQueue<byte[]>(1000);


	/**
	 * The outer loop reconnects and the inner loop sends; take hands over frames one at a time and
	 * blocks while the queue is empty.
	 */
	Thread senderThread = new Thread() {
		public void run() {
			// Kept across reconnects and cleared only after a successful send, so a frame whose
			// send threw is sent again first on the next connection.
			byte[] toSend=null;
			while (true) {
				// A new client is built for each connection attempt. Incoming data and errors are
				// ignored, so failures show up only as exceptions from open or send.
				LcService.LcClient client = LcService.LcClient.create(GatherStub.FUNCTION_STATISTIC_CHANNEL, new LocalSockets.LocalClient.Listener() {
					public void onError(Exception e) {
						
					}

					public void onData(byte[] frame) {
						
					}
				});
				try {
					client.open();
					while (true) {
						// Non-null here only when the previous connection failed while sending
						// this frame.
						if (toSend != null) {
							client.send(toSend);
						}
						toSend = reportQueue.take();
						if (toSend != null) {
							client.send(toSend);
	                        if (LogUtil.isDebugEnabled()) {
	                            LogUtil.debug(TAG, "send:" + ByteUtils.toHexString2(toSend));
	                        }							
							toSend = null;
						}
					}
				} catch (Exception e) {
	                if (LogUtil.isDebugEnabled()) {
	                    LogUtil.debug(TAG, "no sdk server found");
	                }
				} finally {
					client.close();
				}
				// Waits 60 * 1000 ms, one minute, before building a new client and trying again.
				SystemClock.sleep(60 * 1000L);
			}
		}
	};

	
	/**
	 * Daemon, so the sender never keeps the process alive.
	 */
	private synchronized void startSender() {
		senderThread.setDaemon(true);
		senderThread.start();
	}

	
    /**
     * Each report method stamps the current wall-clock time and uses Operation.Init, except
     * reportBarcodeScan, which uses BarcodeScan; the frame is dropped if the queue is full.
     */
    public void reportXdsl() {
    	reportQueue.offer(Report.create(Report.Function.Xdsl, Report.Operation.Init, new Timestamp(new java.util.Date().getTime())).toBytes());
    }
    public void reportPon() {
    	reportQueue.offer(Report.create(Report.Function.Pon, Report.Operation.Init, new Timestamp(new java.util.Date().getTime())).toBytes());
    }
    
    public void reportRedLight() {
    	reportQueue.offer(Report.create(Report.Function.RedLight, Report.Operation.Init, new Timestamp(new java.util.Date().getTime())).toBytes());
    }
    
    public void reportLookfor() {
    	reportQueue.offer(Report.create(Report.Function.Lookfor, Report.Operation.Init, new Timestamp(new java.util.Date().getTime())).toBytes());
    }
    
    public void reportDmm() {
    	reportQueue.offer(Report.create(Report.Function.Dmm, Report.Operation.Init, new Timestamp(new java.util.Date().getTime())).toBytes());
    }
    
    public void reportFsm() {
    	reportQueue.offer(Report.create(Report.Function.Fsm, Report.Operation.Init, new Timestamp(new java.util.Date().getTime())).toBytes());
    }
    public void reportOnu() {
    	reportQueue.offer(Report.create(Report.Function.Onu, Report.Operation.Init, new Timestamp(new java.util.Date().getTime())).toBytes());
    }
    public void reportBarcodeScan() {
    	reportQueue.offer(Report.create(Report.Function.Barcode, Report.Operation.BarcodeScan, new Timestamp(new java.util.Date().getTime())).toBytes());
    }
    
    
    
    /**
     * Immutable record of one event. toBytes and parse define the wire format shared by
     * FunctionReporter and GatherStub: a JSON object with Key4Version, Key4Function, Key4Operation
     * and Key4Time.
     */
    public static final class Report {
        public enum Version {
        	/**
        	 * Codes written under Key4Version; parse accepts only code 2, GuangDong.
        	 */
        	GuangDongDemo(1), GuangDong(2);
        	private final int code;
        	private Version(int code){
        		this.code=code;
        	}
        	public int getCode(){
        		return code;
        	}
        	/**
        	 * Returns null for an unknown code, e.g. 3.
        	 */
        	static Version fromCode(int code){
        		for(Version ft:Version.values()){
        			if(ft.getCode()==code){
        				return ft;
        			}
        		}
        		return null;
        	}
        }
    	/**
    	 * Each constant carries the string written under Key4Function; e.g. Pon is sent as F_Pon.
    	 */
    	public enum Function {
    		Barcode("F_Barcode"), Xdsl("F_Xdsl"), Pon("F_Pon"), RedLight("F_RedLight"), Lookfor("F_Lookfor"), Dmm("F_Dmm"), Fsm("F_Fsm"), Onu("F_Onu");
    		private final String typeName;

    		private Function(String type) {
    			this.typeName = type;
    		}

    		public final String getName() {
    			return typeName;
    		}
    		
    		/**
    		 * Linear search by exact, case-sensitive name. Null or unknown names give null, which
    		 * makes parse return null.
    		 */
    		static final Function fromName(String s){
    			if(s==null){
    				return null;
    			}
    			for(Function ft:Function.values()){
    				if(ft.getName().equals(s)){
    					return ft;
    				}
    			}
    			return null;
    		}
    	}
    	
    	
    	public enum Operation {
    		Init("O_Init"), BarcodeScan("O_BarcodeScan");
    		private final String label;

    		private Operation(String type) {
    			this.label = type;
    		}

    		public final String getLabel() {
    			return label;
    		}
    		
    		/**
    		 * Same lookup as Function.fromName, but by label.
    		 */
    		static final Operation fromLabel(String s){
    			if(s==null){
    				return null;
    			}
    			for(Operation ft:Operation.values()){
    				if(ft.getLabel().equals(s)){
    					return ft;
    				}
    			}
    			return null;
    		}
    	}
    	
    	
    	private static final String VERSION_KEY="Key4Version";
    	/**
    	 * Every Report reports GuangDong here, including parsed ones.
    	 */
    	private final Version version=Version.GuangDong;
    	
        public Version getVersion() {
        	return version;
        }
    	
    	
    	private static final String FUNCTION_KEY="Key4Function";
    	
    	private final Function function;
    	
    	public Function getFunction() {
    		return function;
    	}
    	
    	private static final String OPERATION_KEY="Key4Operation";
    	
    	private final Operation operation;

    	public Operation getOperation() {
    		return operation;
    	}
    	
    	private static final String TIME_KEY="Key4Time";
    	
    	private final Date time;

    	/**
    	 * Time of the event; toBytes sends it as milliseconds since the epoch.
    	 */
    	public Date getTime2() {
    		return time;
    	}
    	
    	@Override
    	public String toString() {
			return "Report Version:"+version.getCode()+" function:"+function.getName()+" operation:"+operation.getLabel()+" data:"+time;
    	}
    	
    	private Report(Function type, Operation lable, Date time) {
    		this.function = type;
    		this.operation=lable;
    		this.time=time;
    	}

    	static Report create(Function type, Operation lable, Date time) {
    		return new Report(type, lable, time);
    	}
    	
    	
    	
    	/**
    	 * Builds the JSON: e.g. function Pon, operation Init and time 1000 ms give Key4Version 2,
    	 * Key4Function F_Pon, Key4Operation O_Init and Key4Time 1000. The text is then encoded
    	 * with the platform default charset.
    	 */
    	public byte[] toBytes(){
    		byte[] bs;
    		try {
            	JSONObject jsonObject=new JSONObject();
            	jsonObject.put(VERSION_KEY, Version.GuangDong.getCode());
            	jsonObject.put(FUNCTION_KEY, function.getName());
            	jsonObject.put(OPERATION_KEY, operation.getLabel());
            	jsonObject.put(TIME_KEY, this.time.getTime());
				String retString=jsonObject.toString();
				bs=retString!=null?retString.getBytes():new byte[0];		
				
			} catch (JSONException e) {
				e.printStackTrace();
				bs=new byte[0];
			}
    		return bs;
    	}
    	


    	/**
    	 * Inverse of toBytes. It returns a Report only when the version is 2 and function,
    	 * operation and time are all present and known; in every other case it returns null rather
    	 * than throwing.
    	 */
    	public static final Report parse(byte[] parameter){
    		Report report=null;
    		try {
    			// Decoded with the platform default charset, matching getBytes in toBytes.
    			String paramterString=new String(parameter);
				JSONObject jsonObject=new JSONObject(paramterString);
				int cameVersion=jsonObject.getInt(VERSION_KEY);
				// An unknown version makes fromCode return null. Switching on null throws
				// NullPointerException, which the general catch below turns into a null result.
				switch (Version.fromCode(cameVersion)) {
				case GuangDong:
					Function function=Function.fromName(jsonObject.getString(FUNCTION_KEY));
				if(function!=null){
					Operation operation=Operation.fromLabel(jsonObject.getString(OPERATION_KEY));
					if(operation!=null){
						long tl=jsonObject.getLong(TIME_KEY);
        		    	report=new Report(function, operation, new Date(tl));
        		    }
				}
				break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
    		return report;
    	}
    	
    }
}
