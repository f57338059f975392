/*
 * Runs a small request/reply protocol over an LcRpcChannel endpoint named SERVICE_NAME, used to
 * control the delayed power-down of a barcode module. On the service side,
 * DelayPowerDownServerImpl maps each incoming method id through MethodId to a caller-supplied
 * Callback and encodes the result as 4 bytes for integers or a single byte for booleans. On the
 * client side, DelayPowerDownClientImpl makes the matching calls with a 1000 ms timeout.
 * DelayPowerDownClientFacade keeps a client attached from a daemon thread that reconnects after
 * each loss, and returns null or false while no client is attached.
 */
package com.ralvivan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.SystemClock;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander.ByteUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BarcodeDelayPowerDown {

	/**
	 * Both the server and client endpoints open this same name, so it must match on both sides for
	 * a client to reach the service.
	 */
	private static final String SERVICE_NAME = "com.ralvivan.support.barcode.framework.power";
	/**
	 * Each instance builds its own server endpoint when it is constructed, but the endpoint is not
	 * opened until start().
	 */
	private static class DelayPowerDownServerImpl extends
			DelayPowerDownServer {
		private static final String TAG = "BarcodeDelayPowerDownServerConcreate";
		 /**
		  * onCall reads `callback`, which is assigned in the constructor after this initializer
		  * runs; it is only used once start() has opened the endpoint, and by then the field is
		  * set.
		  */
		 LcRpcChannel.Endpoint server=LcRpcChannel.Endpoint.create(SERVICE_NAME, new LcRpcChannel.Endpoint.EndpointCallback(){

			@Override
			public void onConnect(int clientID) {
				 if (LogUtil.isDebugEnabled())
				 LogUtil.verbose(TAG, "onNewClientAccepted:" + clientID);
			}

			@Override
			public void onDisconnect(int clientID) {
				 if (LogUtil.isDebugEnabled())
				 LogUtil.verbose(TAG, "onClientLeaving:" + clientID);		
			}

			@Override
			public byte[] onCall(int clientID, int methodID, byte[] parameters) {

				byte[] res = null;

				MethodId method = MethodId.fromId(methodID);
				
				if (method == null)
					return res;
				
				switch (method) {

				case version:
				{
					
					// With no parameters, the callback receives null. The facade always sends a
					// protocol version, encoded as 4 bytes by longToBytesLittleEndian.
					Integer version = parameters != null ? callback.getVersion(ByteUtils.bytesToInt(parameters)):callback.getVersion(null);
					
					if (version != null)
					{
						// The Integer is unboxed, widened to long and written as 4 bytes, the same
						// encoding the client decodes with bytesToInt.
						res = ByteUtils.longToBytesLittleEndian(version, 4);
					}
					break;
				}
				 
				case isPowerOn:
				{
					

					Boolean powerOn = callback.isPowerOn();
					
					if (powerOn != null)
					{
						// true becomes {1}. false becomes new byte[1], which Java zero-fills to
						// {0}. The client decodes the reply with res[0] != 0.
						res = powerOn ? new byte[]{1} : new byte[1];
					}
					break;
				 }
				// The notify cases leave res null. The client discards the reply to these calls
				// anyway.
				case notifyPoweredDown:
					callback.notifyPoweredDown();
					break;
				case notifyPoweredOn:
					callback.notifyPoweredOn();
					break;
				case notifyPowerDownDelay:
					callback.notifyPowerDownDelay();
					break;
				case notifyPowerDownDelayCancel:
					callback.notifyPowerDownDelayCancel();
					break;
				case setPowerDownDelayTimeByMs:

				{
					
					Integer componentId = parameters != null ? callback.setPowerDownDelayTimeByMs(ByteUtils.bytesToInt(parameters)):callback.setPowerDownDelayTimeByMs(null);
					
					if (componentId != null)
					{
						res = ByteUtils.longToBytesLittleEndian(componentId, 4);
					}
					break;
				}
					
				// In one round trip, the callback cancels the pending delay and reports the power
				// state. The reply uses the same one-byte boolean encoding as isPowerOn.
				case notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn:

				{
					
					Boolean componentId = callback.cancelPowerDownDelayAndGetPowerOn();
					
					if (componentId != null)
					{
						res = componentId ? new byte[]{1} : new byte[1];
					}
					break;
				}
					
				}
				return res;
			}});
		
		/**
		 * The constructor makes this field non-null, so onCall can dereference it without a check.
		 */
		private final Callback callback;

		
		public DelayPowerDownServerImpl(Callback callback) {
			if (callback == null)
				throw new IllegalArgumentException();
			this.callback = callback;
		}

		@Override
		public void start() throws IOException {
			if (server.isActive()) {
				throw new IllegalStateException();
			}

			if (server.isOpen())
				throw new IllegalStateException();

			server.open();
		}

		@Override
		public void stop() {
			
			if (server.isActive()) {
				 server.close();
			}
		}
	}

	/**
	 * Every call method is synchronized, so one instance sends at most one request at a time. The
	 * endpoint's onCall returns null, so requests the peer sends to this client get no answer.
	 */
	private static final class DelayPowerDownClientImpl extends
			DelayPowerDownClient {
		private static final String TAG = "BarcodeDelayPowerDownClientConcreate";
		/**
		 * Applied to each call. A server that does not answer within a second surfaces as a
		 * TimeoutException, which the facade logs before returning null or false.
		 */
		private final static int TIMEOUT_MS = 1000;
		
		 LcRpcChannel.SimpleEndpoint client=LcRpcChannel.SimpleEndpoint.create(SERVICE_NAME, new LcRpcChannel.SimpleEndpoint.SimpleEndpointCallback() {
				@Override
				public void onClose() {
					 if (LogUtil.isDebugEnabled())
						 LogUtil.warn(TAG, "lpcSenterLcClient:onDisconnected");
				}

				@Override
				public byte[] onCall(int method, byte[] params) {

					return null;
				}
			});
		private DelayPowerDownClientImpl() {
		}

		@Override
		synchronized public Boolean cancelPowerDownDelayAndGetPowerOn() throws RemoteException,
				IOException, InterruptedException, TimeoutException {
			byte[] res = client.call(
					
					MethodId.notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn.getId(),null,
					TIMEOUT_MS);

			// A null reply gives null. Otherwise the first byte decides: 0 is false, anything else
			// is true.
			return res != null ? res[0] != 0 : null;
		}

		@Override
		synchronized public Integer getVersion(int protoVer) throws RemoteException, IOException,
				InterruptedException, TimeoutException {
			// Sends protoVer as 4 bytes. A reply is decoded with bytesToInt, and no reply gives
			// null.
			byte[] res = client.call(MethodId.version.getId(),
					ByteUtils.longToBytesLittleEndian(protoVer, 4), TIMEOUT_MS);

			return res == null ? null : ByteUtils.bytesToInt(res);
		}
		
		@Override
		synchronized public Boolean isPowerOn() throws RemoteException, IOException,
				InterruptedException, TimeoutException {
			byte[] res = client.call(


			MethodId.isPowerOn.getId(), null, TIMEOUT_MS);

			return res != null ? res[0] != 0 : null;
		}

		@Override
		synchronized public void notifyPoweredDown() throws RemoteException, IOException,
				InterruptedException, TimeoutException {

			// The reply is ignored; only an exception tells the caller that the call failed.
			client.call(


			MethodId.notifyPoweredDown.getId(), null, TIMEOUT_MS);

		}

		@Override
		synchronized public void notifyPoweredOn() throws RemoteException, IOException,
				InterruptedException, TimeoutException {

			client.call(

			MethodId.notifyPoweredOn.getId(), null, TIMEOUT_MS);

		}

		@Override
		synchronized public void notifyPowerDownDelay() throws RemoteException, IOException,
				InterruptedException, TimeoutException {

			client.call(


			MethodId.notifyPowerDownDelay.getId(), null, TIMEOUT_MS);

		}

		@Override
		synchronized public void notifyPowerDownDelayCancel() throws RemoteException,
				IOException, InterruptedException, TimeoutException {
			client.call(


			MethodId.notifyPowerDownDelayCancel.getId(), null, TIMEOUT_MS);

		}

		@Override
		synchronized public Integer setPowerDownDelayTimeByMs(int timeoutByMs)
				throws RemoteException, IOException, InterruptedException,
				TimeoutException {

			byte[] res = client.call(

					

					MethodId.setPowerDownDelayTimeByMs.getId(),
					ByteUtils.longToBytesLittleEndian(timeoutByMs, 4), TIMEOUT_MS);

			return res == null ? null : ByteUtils.bytesToInt(res);
		}

		@Override
		synchronized public boolean attach() {
			if (client.isConnected()) {
				if (client.isServing()) {
					throw new IllegalStateException();
				}
				if (!client.canOpen())
					throw new IllegalStateException();

				return client.open();
			}
			return false;
		}

		@Override
		synchronized public boolean isAttached() {
			// The facade's thread polls this once a second, and a false result ends that client's
			// attached period.
			return client.isServing();
		}

		@Override
		synchronized public void detach() {
			if (client.isServing()) {
				client.close();
			}
		}

	}

	/**
	 * A lazily created singleton that hides connection management. Each public call returns null
	 * or false instead of throwing when the service is not reachable.
	 */
	public final static class DelayPowerDownClientFacade {
		private final static String TAG = "BarcodeSannerDelayPowerDownClientFacade";

		private static DelayPowerDownClientFacade instance;
		
		private static final String SERVICE_ACTION = "Intent_Action_Senter_Service_SysEmbeded_BarcodeCooperator_BarcodeService";
		private static final String LAUNCHER_ACTION = "Intent_Action_Senter_Broadcast_SysEmbeded_BarcodeCooperator_BarcodeServices_Launcher";
		
		/**
		 * The first call creates the instance and starts the connection thread. That call may
		 * block for up to 100 ms waiting for the first attach; later calls return at once.
		 */
		public static final DelayPowerDownClientFacade getInstance() {
			if (instance == null) {
				instance = new DelayPowerDownClientFacade();
				instance.connect();
			}

			return instance;
		}

		

		/**
		 * Written by the background thread on attach and set to null in its finally block; read by
		 * every public call. It is null whenever no client is attached.
		 */
		private DelayPowerDownClient client;

		private Thread thread;

		private DelayPowerDownClientFacade() {

		}

		/**
		 * Throws if a thread already exists, so it runs at most once per facade.
		 */
		private synchronized void connect() {

			if (thread != null)
				throw new IllegalStateException();

			// The lock and flag that let connect() stop waiting as soon as the thread attaches on
			// its first try.
			final AtomicBoolean tried = new AtomicBoolean();

			final Thread t = new Thread() {
				@Override
				public void run() {
					// The loop never ends. Each round creates a fresh client, attaches it, polls
					// until it is no longer attached, clears and detaches it, then starts over.
					while (true) {
						final DelayPowerDownClient client = DelayPowerDownClient
								.create();

						try {

							// Only this first-try path sets and signals `tried`. The retry path
							// below does not, so in that case connect() waits the full 100 ms.
							if (client.attach()) {
								 if (LogUtil.isDebugEnabled())
								 LogUtil.verbose(TAG, "tryAttach: connected");

								DelayPowerDownClientFacade.this.client = client;

								synchronized (tried) {
									tried.set(true);
									tried.notifyAll();
								}
							} else {
								// Retries once a second until attach succeeds, and only then
								// publishes the client.
								while (!client.attach()) {
									 if (LogUtil.isDebugEnabled())
									 LogUtil.verbose(
									 TAG,"tryAttach: failed");

									SystemClock.sleep(1000);
								}

								DelayPowerDownClientFacade.this.client = client;
							}

							 if (LogUtil.isDebugEnabled())
							 LogUtil.verbose(TAG, "tryAttach: ok");

							// poll until the connection to the service is lost
							while (client.isAttached()) {
								SystemClock.sleep(1000);
							}

							 if (LogUtil.isDebugEnabled())
							 LogUtil.verbose(TAG, "disattached");
							
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// Clears the shared field before detaching, so public calls made from
							// now on see null rather than a closing client. This runs both after a
							// normal loss and after any exception.
							DelayPowerDownClientFacade.this.client=null;
							client.detach();
						}


					}
				}

			};

			// A daemon thread does not keep the process alive, which matters because its loop has
			// no exit.
			t.setDaemon(true);
			t.start();

			 if (LogUtil.isDebugEnabled())
			 LogUtil.verbose(TAG, "start");

			this.thread = t;

			// The flag is checked and waited on under the same lock the thread uses to set it, so
			// a signal sent before the wait starts is not lost. If nothing has attached after 100
			// ms, connect returns and calls fail softly until the thread publishes a client.
			synchronized (tried) {
				if (!tried.get()) {
					try {
						tried.wait(100);
					} catch (InterruptedException e) {
						 if (LogUtil.isDebugEnabled())
							e.printStackTrace(); 
						// Restores the interrupt status that the caught exception cleared, so code
						// higher up can still see it.
						Thread.currentThread().interrupt();
					}
				}
			}
			 if (LogUtil.isDebugEnabled())
			 LogUtil.verbose(TAG, "start:tried" + tried.get()
					+ "  isAttached:" + (client != null));
		}

		/**
		 * The pattern shared by every facade call: copy the field to a local so the background
		 * thread cannot clear it mid-call, and return early if it is null or not attached. An
		 * IOException detaches the client, which ends the thread's poll loop and starts a
		 * reconnect. Other exceptions are only logged, and the result stays null.
		 */
		public synchronized Boolean cancelPowerDownDelayAndGetPowerOn() {
			final DelayPowerDownClient client = this.client;
			if (client == null||!client.isAttached()){
				if (LogUtil.isDebugEnabled())
					LogUtil.verbose(TAG, "notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn:barcodeDelayPowerDownClient==null");	
					
				return null;
			}
			Boolean res = null;
			try {
				res = client.cancelPowerDownDelayAndGetPowerOn();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				client.detach();
			} catch (InterruptedException e) {
				 if (LogUtil.isDebugEnabled())
					 e.printStackTrace(); 
				 Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			 if (LogUtil.isDebugEnabled())
			 LogUtil.verbose(TAG,"notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn:" + res);
			return res;
		}

		public synchronized Integer getVersion() {
			final DelayPowerDownClient client = this.client;
			if (client == null||!client.isAttached()){
				if (LogUtil.isDebugEnabled())
					LogUtil.verbose(TAG, "version:barcodeDelayPowerDownClient==null");	
					
				return null;
			}
			Integer res = null;

			try {
				// Always asks with protocol version 1. The server's Callback.getVersion receives
				// that value.
				res = client.getVersion(1);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				client.detach();
			} catch (InterruptedException e) {
				 if (LogUtil.isDebugEnabled()) e.printStackTrace(); 
				 Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			 if (LogUtil.isDebugEnabled()) LogUtil.verbose(TAG,"version:" + res);

			return res;
		}
		public synchronized Boolean isPowerOn() {
			final DelayPowerDownClient client = this.client;
			if (client == null||!client.isAttached()){
				if (LogUtil.isDebugEnabled())
					LogUtil.verbose(TAG, "isPowerOn:barcodeDelayPowerDownClient==null");	
					
				return null;
			}
			Boolean res = null;
			try {
				res = client.isPowerOn();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				client.detach();
			} catch (InterruptedException e) {
				 if (LogUtil.isDebugEnabled()) e.printStackTrace(); 
				 Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			return res;
		}

		/**
		 * Returns false only when no client is attached at entry. Once a call is attempted it
		 * returns true, even if that call threw.
		 */
		public synchronized boolean notifyPoweredOn() {
			final DelayPowerDownClient client = this.client;
			if (client == null||!client.isAttached()){
				if (LogUtil.isDebugEnabled())
					LogUtil.verbose(TAG, "notifyPoweredOn:barcodeDelayPowerDownClient==null");	
					
				return false;
			}
			try {
				client.notifyPoweredOn();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				client.detach();
			} catch (InterruptedException e) {
				 if (LogUtil.isDebugEnabled()) e.printStackTrace(); 
				 Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			 if (LogUtil.isDebugEnabled())
			 LogUtil.verbose(TAG, "notifyPoweredOn: ok");

			return true;
		}
		public synchronized boolean notifyPoweredDown() {
			final DelayPowerDownClient client = this.client;
			if (client == null||!client.isAttached()){
				if (LogUtil.isDebugEnabled())
					LogUtil.verbose(TAG, "notifyPoweredDown:barcodeDelayPowerDownClient==null");	
					
				return false;
			}
			try {
				client.notifyPoweredDown();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				client.detach();
			} catch (InterruptedException e) {
				 if (LogUtil.isDebugEnabled()) e.printStackTrace(); 
				 Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			 if (LogUtil.isDebugEnabled())
			 LogUtil.verbose(TAG, "notifyPoweredDown: ok");

			return true;
		}
		public synchronized boolean notifyPowerDownDelay() {
			final DelayPowerDownClient client = this.client;
			if (client == null||!client.isAttached()){
				if (LogUtil.isDebugEnabled())
					LogUtil.verbose(TAG, "notifyPowerDownDelay:barcodeDelayPowerDownClient==null");	
					
				return false;
			}
			try {
				client.notifyPowerDownDelay();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				client.detach();
			} catch (InterruptedException e) {
				 if (LogUtil.isDebugEnabled()) e.printStackTrace(); 
				 Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			 if (LogUtil.isDebugEnabled())
			 LogUtil.verbose(TAG, "notifyPowerDownDelay: ok");

			return true;
		}
		public synchronized boolean notifyPowerDownDelayCancel() {
			final DelayPowerDownClient client = this.client;
			if (client == null||!client.isAttached()){
				if (LogUtil.isDebugEnabled())
					LogUtil.verbose(TAG, "notifyPowerDownDelayCancel:barcodeDelayPowerDownClient==null");	
					
				return false;
			}
			try {
				client.notifyPowerDownDelayCancel();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				client.detach();
			} catch (InterruptedException e) {
				 if (LogUtil.isDebugEnabled()) e.printStackTrace(); 
				 Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			 if (LogUtil.isDebugEnabled())
			 LogUtil.verbose(TAG, "notifyPowerDownDelayCancel: ok");

			return true;
		}
		public synchronized Integer setPowerDownDelayTimeByMs(int timeoutByMs) {
			final DelayPowerDownClient client = this.client;
			if (client == null||!client.isAttached()){
				if (LogUtil.isDebugEnabled())
					LogUtil.verbose(TAG, "setPowerDownDelayTimeByMs:barcodeDelayPowerDownClient==null");	
					
				return null;
			}
			Integer res = null;
			try {
				res = client.setPowerDownDelayTimeByMs(timeoutByMs);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				client.detach();
			} catch (InterruptedException e) {
				 if (LogUtil.isDebugEnabled()) e.printStackTrace(); 
				 Thread.currentThread().interrupt();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			 if (LogUtil.isDebugEnabled())
			 LogUtil.verbose(TAG, "setPowerDownDelayTimeByMs: para:"+ timeoutByMs+" result:"+res);

			return res;
		}

		/**
		 * Returns null unless exactly one installed service handles SERVICE_ACTION.
		 */
		public static final Intent getServiceIntent(Context context) {
			final Intent serviceIntent_Implicit = new Intent(SERVICE_ACTION);

			Intent serviceIntent_Explicit = resolveExplicitIntent(context,
					serviceIntent_Implicit);

			return serviceIntent_Explicit;
		}

		/**
		 * Also resolved through queryIntentServices, so it resolves only when LAUNCHER_ACTION is
		 * handled by a service component.
		 */
		public static final Intent getLauncherIntent(Context context) {
			final Intent launcherIntent_Implicit = new Intent(LAUNCHER_ACTION);

			Intent launcherIntent_Explicit = resolveExplicitIntent(context,
					launcherIntent_Implicit);

			return launcherIntent_Explicit;
		}

		private static Intent resolveExplicitIntent(Context context,
				Intent Intent_Implicit) {
			Intent intent = null;

			final PackageManager pm = context.getPackageManager();

			List<ResolveInfo> resolveInfoList_Activities = pm
					.queryIntentServices(Intent_Implicit, 0);

			// Zero matches, or more than one, leave intent null.
			if (resolveInfoList_Activities != null
					&& resolveInfoList_Activities.size() == 1) {
				ResolveInfo resolveInfo = resolveInfoList_Activities.get(0);

				String packageName = resolveInfo.serviceInfo.packageName;
				 if (LogUtil.isDebugEnabled())
				 LogUtil.verbose(TAG,"packageName:"+packageName);
				String name = resolveInfo.serviceInfo.name;
				 if (LogUtil.isDebugEnabled())
				 LogUtil.verbose(TAG,"name:"+name);
				final ComponentName component = new ComponentName(packageName,
						name);

				// Copying the implicit intent keeps its action, and setting the component makes it
				// explicit.
				intent = new Intent(Intent_Implicit);
				intent.setComponent(component);

			}

			return intent;
		}
	}

	/**
	 * The ids are the values sent on the wire, so client and server must use the same numbers.
	 * Renumbering an entry breaks calls to a peer built with the old values.
	 */
	private static enum MethodId {

		
		version(0), isPowerOn(1), notifyPoweredOn(2), notifyPoweredDown(3), notifyPowerDownDelay(
				4), notifyPowerDownDelayCancel(5), notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn(6), setPowerDownDelayTimeByMs(
						7);
		
		/**
		 * Filled once in the static block. fromId returns null for an id with no entry, and onCall
		 * turns that into a null reply.
		 */
		private static final HashMap<Integer, MethodId> ID_MAP = new HashMap<Integer, MethodId>();

		static {
			for (MethodId t : MethodId.values()) {
				ID_MAP.put(t.id, t);
			}
		}

		private final int id;

		MethodId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		private static final MethodId fromId(int id) {
			return ID_MAP.get(id);
		}
	}

	/**
	 * The public way into the service side: create wraps a Callback, start opens the endpoint and
	 * stop closes it.
	 */
	public static abstract class DelayPowerDownServer {

		public static final DelayPowerDownServer create(Callback callback) {
			return new DelayPowerDownServerImpl(callback);
		}

		public abstract void start() throws IOException;

		public abstract void stop();

		/**
		 * Invoked from the server endpoint's onCall for each request. Returning null sends an
		 * empty reply, which the client reports as null.
		 */
		public static abstract class Callback {

			public abstract Boolean isPowerOn();

			public abstract void notifyPoweredDown();

			public abstract void notifyPoweredOn();

			public abstract void notifyPowerDownDelay();

			public abstract void notifyPowerDownDelayCancel();

			/**
			 * Receives null when the request carried no parameters. The value returned goes back
			 * to the client as a 4-byte integer.
			 */
			public abstract Integer setPowerDownDelayTimeByMs(Integer timeoutByMs);

			public abstract Integer getVersion(Integer client_ver);

			public abstract Boolean cancelPowerDownDelayAndGetPowerOn();
		}

	}

	/**
	 * Used only by the facade. create returns a new, unattached instance each time, which is why
	 * the connection thread builds one per reconnect round.
	 */
	private abstract static class DelayPowerDownClient {

		public static final DelayPowerDownClient create() {
			return new DelayPowerDownClientImpl();
		}

		public abstract Boolean cancelPowerDownDelayAndGetPowerOn()
				throws RemoteException, IOException, InterruptedException,
				TimeoutException;

		public abstract Integer getVersion(int protoVer) throws RemoteException,
				IOException, InterruptedException, TimeoutException;

		public abstract Boolean isPowerOn() throws RemoteException,
				IOException, InterruptedException, TimeoutException;

		public abstract void notifyPoweredDown() throws RemoteException,
				IOException, InterruptedException, TimeoutException;

		public abstract void notifyPoweredOn() throws RemoteException,
				IOException, InterruptedException, TimeoutException;

		public abstract void notifyPowerDownDelay() throws RemoteException,
				IOException, InterruptedException, TimeoutException;

		public abstract void notifyPowerDownDelayCancel()
				throws RemoteException, IOException, InterruptedException,
				TimeoutException;

		public abstract Integer setPowerDownDelayTimeByMs(int timeoutByMs)
				throws RemoteException, IOException, InterruptedException,
				TimeoutException;

		public abstract boolean attach();

		public abstract boolean isAttached();

		public abstract void detach();

	}

}
