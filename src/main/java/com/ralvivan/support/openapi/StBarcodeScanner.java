/*
 * Wraps a barcode scanner behind one process-wide instance. getInstance creates it once, backed by
 * BarcodeScannerBase, and returns null whenever ApiInfo.mayUhfExits() is false. The scanner
 * operations (trigScan, init, stopScan, uninit, isInited, scan) go through
 * barcodeScannerModelUnknown(), which fetches the module interface and caches it in moduleApi.
 * init() installs a proxy listener on the module. The proxy forwards each barcode to a one-shot
 * listener while scan() waits, and otherwise to the listener set with setOnBarcodeScannedLisener.
 * scan() runs a full init, trigger, wait, stop and uninit cycle, then turns the raw bytes into a
 * string without its trailing line break.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.BarcodeScannerBase;
import com.ralvivan.FunctionReporter;
import com.ralvivan.support.openapi.StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownBarcode;
import com.ralvivan.support.openapi.StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 条形码扫描器API（注意：全局静态单实例）
 */
public final class StBarcodeScanner {

	/**
	 * Log tag used by every verbose message in this class.
	 */
	private static final String TAG = "StBarcodeScanner";

	/**
	 * Forwards to the module's trigScan; the module's boolean result is not passed back to the
	 * caller.
	 */
	public synchronized void trigScan() {
		barcodeScannerModelUnknown().trigScan();
	}

	/**
	 * 条形码扫描器电路类型
	 */
	public static enum BarcodeScannerModel {
		BarcodeScannerModelK,
		BarcodeScannerModelUnknown,
	}

	/**
	 * 单例模式的句柄
	 */
	private static StBarcodeScanner mSinglton;

	/**
	 * 获取条形码扫描器工具类实例（单例模式）。
	 * 
	 * @return 若当前DeviceInterface型号无此模块，返回null
	 */
	public static synchronized StBarcodeScanner getInstance() {
		// When ApiInfo.mayUhfExits() is false this returns null and creates nothing. Otherwise the
		// first call creates the instance with a null model, and later calls return that same
		// object.
		if (true == ApiInfo.mayUhfExits()) {
			if (null == mSinglton) {
				mSinglton = new StBarcodeScanner(null);
			}
			return mSinglton;
		}
		return null;
	}

	/**
	 * 获取条形码扫描器工具类实例（单例模式）。
	 * <P>
	 * 不建议多次调用这个函数，不建议用多个model指代同一个功能
	 * 
	 * @param model
	 *            指定不同于DeviceInterface型号的其他型号
	 * @return 若当前DeviceInterface型号无此模块，返回null
	 */
	public static synchronized StBarcodeScanner getInstance(
			BarcodeScannerModel model) {
		if (true == ApiInfo.mayUhfExits()) {
			// A null model is rejected only where ApiInfo.mayUhfExits() is true; elsewhere null is
			// returned before this check is reached.
			if (null == model) {
				throw new IllegalArgumentException("pamrameter is null");
			}

			if (null == mSinglton) {
				mSinglton = new StBarcodeScanner(model);
			}
			// The singleton keeps the model it was first created with. For example, creating it
			// through getInstance() and then calling getInstance(BarcodeScannerModelK) throws
			// unless the base reports BarcodeScannerModelK.
			if (model != mSinglton.getBarcodeScannerModel()) {
				throw new IllegalArgumentException();
			}
			return mSinglton;
		}
		return null;
	}

	/**
	 * Model-specific backend that supplies both the model and the module interface.
	 */
	private final BarcodeScannerBase mBase;
	/**
	 * 除去获取型号的方法外，其他方法全部经过这个接口
	 */
	private Object moduleApi;

	/**
	 * Private, so instances come only from getInstance; the model is null when built by the
	 * no-argument getInstance.
	 */
	private StBarcodeScanner(BarcodeScannerModel model) {
		this.mBase = BarcodeScannerBase.getInstance(model);
	}

	/**
	 * 获取条形码扫描器电路类型
	 * 
	 * @return
	 */
	public BarcodeScannerModel getBarcodeScannerModel() {
		// The model comes from the base, not from the argument passed to getInstance;
		// getInstance(model) compares the requested model against this value.
		return this.mBase.getModel();
	}

	/**
	 * 使用特定条形码扫描器模块接口调用特定的条形码扫描器模块方法
	 * 
	 * @param model
	 *            想要获取的模块类型（条形码扫描器型号不同，接口不同）
	 * @return 目标模块接口
	 */
	@SuppressWarnings("unchecked")
	public final <BarcodeScannerModelX> BarcodeScannerModelX getBarcodeScannerInterfaceAs(
			Class<BarcodeScannerModelX> model) {
		if (null == model) {
			throw new IllegalArgumentException();
		}

		// The first requested class fixes moduleApi for the life of the singleton, and a later
		// request for a class the cached object is not an instance of throws. Because the scanner
		// methods here all ask for BarcodeScannerModelUnknown, an earlier request for
		// BarcodeScannerModelK makes them throw IllegalArgumentException unless the cached object
		// is also a BarcodeScannerModelUnknown.
		if (null == moduleApi) {
			moduleApi = this.mBase.getInterfaceAs(model);
		} else {
			if (model.isInstance(moduleApi)) {
				// 期望得到的模块正是当前模块，直接强转返回
			} else {
				// 期望得到与上次不同的模块接口，这是非法调用
				throw new IllegalArgumentException();
			}
		}
		return (BarcodeScannerModelX) moduleApi;
	}

	/**
	 * 初始化条形码扫描器
	 * <P>
	 * 本函数将挂起直到执行完毕返回
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	public synchronized boolean init() throws InterruptedException {
		// Clearing the user listener means any listener set before init() is dropped; it must be
		// set again after init() returns.
		BsmUnknownOnNewBarcodeScannedListener = null;
		// The module is given the proxy rather than a caller's listener, so the choice between the
		// scan-once listener and the user listener is made at each delivery.
		barcodeScannerModelUnknown()
				.setBsmUnknownOnNewBarcodeScannedListener(
						BsmUnknownOnNewBarcodeScannedListenerProxy);
		return barcodeScannerModelUnknown().init();
	}

	/**
	 * 停止条形码扫描器扫描
	 * <P>
	 * 本函数将挂起直到执行完毕返回
	 * 
	 * @return
	 * @throws IllegalStateException
	 */
	public synchronized void stopScan() throws IllegalStateException {
		barcodeScannerModelUnknown().stopScan();
	}

	/**
	 * 反初始化条形码扫描器
	 * <P>
	 * 本函数将挂起直到执行完毕返回
	 */
	public synchronized void uninit() {
		barcodeScannerModelUnknown().uninit();
	}

	/**
	 * User listener, fed by the proxy when no scan() is waiting. The field has the same name as
	 * its type.
	 */
	private BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListener;

	public synchronized void setOnBarcodeScannedLisener(
			BsmUnknownOnNewBarcodeScannedListener lisener) {
		BsmUnknownOnNewBarcodeScannedListener = lisener;
	}

	/**
	 * Non-null only while scan() waits for its first barcode. The listener clears it after one
	 * delivery, and scan()'s finally block clears it again.
	 */
	private BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerScanOnce;

	private final BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerProxy = new BsmUnknownOnNewBarcodeScannedListener() {

		@Override
		public void onNewBarcodeScanned(BsmUnknownBarcode barcode) {

			if (LogUtil.isDebugEnabled()) {
				LogUtil.verbose(TAG,
						"BsmUnknownOnNewBarcodeScannedListenerProxy:", barcode);
			}
			// Each field is read once into a local, so a clear between the null check and the call
			// cannot cause a NullPointerException; the proxy takes no lock of this object.
			BsmUnknownOnNewBarcodeScannedListener outscanonce = BsmUnknownOnNewBarcodeScannedListenerScanOnce;
			// A waiting scan() takes precedence: while the scan-once listener is set, the user
			// listener receives nothing.
			if (null != outscanonce) {
				if (LogUtil.isDebugEnabled()) {
					LogUtil.verbose(TAG,
							"BsmUnknownOnNewBarcodeScannedListenerProxy:ScanOnce",
							barcode);
				}
				outscanonce.onNewBarcodeScanned(barcode);
			} else {
				BsmUnknownOnNewBarcodeScannedListener out = BsmUnknownOnNewBarcodeScannedListener;
				if (null != out) {
					if (LogUtil.isDebugEnabled()) {
						LogUtil.verbose(TAG,
								"BsmUnknownOnNewBarcodeScannedListenerProxy:Lisener",
								barcode);
					}
					out.onNewBarcodeScanned(barcode);
				}
			}

			return;
		}
	};

	/**
	 * 判断条形码扫描器是否已经处于初始化状态了
	 * 
	 * @return 若已经初始化了，返回true
	 */
	public synchronized boolean isInited() {
		return barcodeScannerModelUnknown().isInited();
	}

	/**
	 * When this thread is blocked for 3 seconds, it will return what has
	 * already been scanned.
	 * 
	 * @return null if barcode length is zero or scan failed, else return
	 *         correct result
	 * @throws InterruptedException
	 * @throws IllegalStateException
	 */
	public synchronized String scan() throws InterruptedException,
			IllegalStateException {

		// scan()'s finally block uninitialises the scanner, so running it on a scanner the caller
		// already initialised would end that caller's session.
		if (isInited()) {
			throw new IllegalStateException(
					"this method must be called when the device is not inited");
		}

		// A failed init returns null without the stop and uninit cleanup, because the try block
		// has not been entered yet.
		if (false == init()) {
			return null;
		}

		// Holder shared with the one-shot listener; its monitor is also the lock for the
		// wait/notify handshake.
		final AtomicReference<byte[]> result = new AtomicReference<byte[]>();

		BsmUnknownOnNewBarcodeScannedListenerScanOnce = new BsmUnknownOnNewBarcodeScannedListener() {

			@Override
			public void onNewBarcodeScanned(BsmUnknownBarcode barcode) {
				if (LogUtil.isDebugEnabled()) {
					LogUtil.verbose(TAG,
							"BsmUnknownOnNewBarcodeScannedListenerScanOnce ",
							barcode);
				}
				// Only the first barcode is stored; a later delivery leaves the stored bytes as
				// they are.
				if (result.get() == null) {
					synchronized (result) {
						// The value is stored and the notify sent under the same monitor that
						// scan() waits on.
						result.set(barcode.getBarcodeBytes());
						result.notifyAll();
					}

					// Clearing the listener sends later barcodes to the user listener. init() set
					// that listener to null, and it cannot be replaced while scan() holds this
					// object's lock, so those barcodes are dropped.
					BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
				}
			}
		};
		BarcodeScannerModelUnknown mmm = barcodeScannerModelUnknown();
		// The module's boolean result is ignored; the outcome is known only from the callback or
		// the timeout.
		mmm.trigScan();
		try {
			byte[] barcodeOriginalBytes = null;
			synchronized (result) {
				// Checking before waiting covers a barcode that arrived right after trigScan.
				// Because the listener sets and notifies under this monitor, either the value is
				// already visible here or the notify comes after wait releases the lock.
				barcodeOriginalBytes = result.get();
				if (null == barcodeOriginalBytes) {
					// 尚未收到结果，最多等待3秒
					result.wait(3000);
					// The value is read once, after at most 3000 ms. If it is still null, pure
					// returns null and no usage report is sent.
					barcodeOriginalBytes = result.get();
				}
			}

			if (LogUtil.isDebugEnabled()) {
				LogUtil.verbose(TAG,
						"scan out "
								+ SerialCommander.ByteUtils.toHexString2(barcodeOriginalBytes));
			}
			final String ret = pure(barcodeOriginalBytes);
			if (null != ret) {
				FunctionReporter.getInstance().reportBarcodeScan();
			}
			if (LogUtil.isDebugEnabled()) {
				LogUtil.verbose(TAG, "scan :ret: ", ret);
			}
			return ret;
		} catch (InterruptedException e) {
			// The interruption is rethrown as a new InterruptedException, and the finally block
			// still runs.
			throw new InterruptedException();
		} finally {
			// Runs on every exit from the try, including timeouts and interrupts. It detaches the
			// one-shot listener first, then stops and uninitialises, so the scanner ends
			// uninitialised.
			BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
			stopScan();
			uninit();
		}
	}

	/**
	 * Decodes with the platform default charset and strips one trailing line ending: "ABC\r\n"
	 * gives "ABC", "ABC\n" gives "ABC", and a bare "\r\n" gives "" rather than null. Null or
	 * zero-length input gives null.
	 */
	private static final String pure(byte[] barcodeBytes) {
		final String out;

		if (null == barcodeBytes || barcodeBytes.length == 0) {
			out = null;
		} else {
			out = new String(barcodeBytes);
			if (out.endsWith("\r\n")) {
				return out.substring(0, out.lastIndexOf("\r\n"));
			} else if (out.endsWith("\r")) {
				return out.substring(0, out.lastIndexOf("\r"));
			} else if (out.endsWith("\n")) {
				return out.substring(0, out.lastIndexOf("\n"));
			}
		}
		return out;

	}

	/**
	 * Single route from the scanner methods to the module; it always asks for
	 * BarcodeScannerModelUnknown.
	 */
	private BarcodeScannerModelUnknown barcodeScannerModelUnknown() {
		return this
				.getBarcodeScannerInterfaceAs(BarcodeScannerModelUnknown.class);
	}

	/**
	 * API shape for the K model, reachable only through getBarcodeScannerInterfaceAs; the outer
	 * class's scanner methods never call it.
	 */
	public static abstract class BarcodeScannerModelK {

		/**
		 * 初始化条形码扫描器
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 * 
		 * @return 返回是否成功完成执行
		 * @throws InterruptedException
		 */
		public abstract boolean init() throws InterruptedException;

		/**
		 * 
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 * 
		 * @return 返回是否成功完成执行
		 */
		public abstract boolean startScan();

		/**
		 * 停止条形码扫描器扫描
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 * 
		 * @return 返回是否成功完成执行
		 */
		public abstract boolean stopScan();

		/**
		 * 反初始化条形码扫描器
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 */
		public abstract void uninit();

		/**
		 * 判断条形码扫描器是否已经处于初始化状态了
		 * 
		 * @return 若已经初始化了，返回true
		 */
		public abstract Boolean isInited();

		/**
		 * 设置条形码扫描器的"注册表"环境变量，具体意义与对应的型号有关
		 * <P>
		 * 本函数在条形码扫描器初始化之后才能调用
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 * 
		 * @param key
		 *            键值
		 * @param value
		 *            值
		 * @return
		 */
		@Deprecated
		public abstract boolean setParameter(int key, int value);

		/**
		 * 
		 * <P>
		 * 你最好在调用本函数之前(startScan())执行完本函数
		 * 
		 * @param listener
		 */
		public abstract void setOnNewBsmUnknownOnNewBarcodeScannedListener(
				OnNewBsmkOnNewBarcodeScannedListener listener);

		public static abstract class OnNewBsmkOnNewBarcodeScannedListener {
			public abstract void onNewBarcodeScanned(BsmkBarcode barcode);
		}

		public static abstract class BsmkBarcode {

			public abstract byte[] getBarcodeBytes();

			public abstract byte[] getDecodedImage();

			public abstract boolean isDecodedImageAttached();
		}
	}

	/**
	 * Module API that the outer class drives for init, trigger, stop, uninit, state queries and
	 * listener registration.
	 */
	public static abstract class BarcodeScannerModelUnknown {

		/**
		 * 初始化条形码扫描器
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 * 
		 * @return 返回是否成功完成执行
		 * @throws InterruptedException
		 */
		public abstract boolean init() throws InterruptedException;

		/**
		 * 停止条形码扫描器扫描
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 * 
		 * @return 返回是否成功完成执行
		 */
		public abstract boolean stopScan();

		/**
		 * 反初始化条形码扫描器
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 */
		public abstract void uninit();

		/**
		 * 判断条形码扫描器是否已经处于初始化状态了
		 * 
		 * @return 若已经初始化了，返回true
		 */
		public abstract boolean isInited();

		/**
		 * 
		 * <P>
		 * 本函数将挂起直到执行完毕返回
		 * 
		 * @return 返回是否成功完成执行
		 */
		public abstract boolean trigScan();

		public abstract void setBsmUnknownOnNewBarcodeScannedListener(
				BsmUnknownOnNewBarcodeScannedListener listener);

		/**
		 * new barcode scanned callback
		 * 
		 */
		static public abstract class BsmUnknownOnNewBarcodeScannedListener {
			public abstract void onNewBarcodeScanned(BsmUnknownBarcode barcode);
		}

		/**
		 * if you want to return it to the user, you should define a new type
		 * extending this class, because this class is a skeleton
		 */
		static public abstract class BsmUnknownBarcode {

			/**
			 * @return the barcode,you may want to decode
			 */
			public abstract byte[] getBarcodeBytes();

			/**
			 * for debug,you may want to reimplement
			 */
			@Override
			public String toString() {
				return "BsmUnknownBarcode: "
						+ " barcodeBytes:"
						+ SerialCommander.ByteUtils.toHexString(this.getBarcodeBytes());
			}
		}

		/**
		 * create a Barcode
		 * 
		 * @param barcodeBytes
		 * @return
		 */
		static protected final BsmUnknownBarcode newInstanceOfBsmUnknownBarcode(
				final byte[] barcodeBytes) {

			// The returned barcode keeps the caller's array itself, so later changes to that array
			// show through getBarcodeBytes.
			return new BsmUnknownBarcode() {

				@Override
				public byte[] getBarcodeBytes() {
					return barcodeBytes;
				}
			};

		}

	}
}
