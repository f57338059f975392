/*
 * Measures optical power at one chosen wavelength by driving the shared OpticalPowerHelper.
 * start() sets the helper up the first time it is used, or only retunes the wavelength on later
 * calls, and registers onNewPowerReceived. It then waits up to 2 s for a first reading before it
 * reports success. The listener keeps only the newest reading whose wavelength matches, and
 * getPower() waits up to 20 s to take it. A successful start() must later be followed by stop(),
 * which uninitialises the helper.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.FunctionReporter;
import com.ralvivan.OpticalPowerHelper;
import com.ralvivan.PowerReading;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("unused")
public final class StPonTest {//{{{

	/**
	 * Holds one wavelength and dBm pair; only the listener below creates these, from readings that
	 * passed its filter.
	 */
	public static final class OpticalPower {//{{{
		private WaveLength wavelength;
		private double dbm;

		/**
		 * 获取所取数据的波长
		 * 
		 * @return 波长值
		 */
		public WaveLength getWaveLenth() {//{{{
			return wavelength;
		};//}}}

		/**
		 * 获取光功率dbm值
		 * 
		 * @return 光功率dbm值
		 */
		public double getPowerByDbm() {//{{{
			return dbm;
		}//}}}

		private OpticalPower(WaveLength wvlgth, double dbm) {//{{{
			this.wavelength = wvlgth;
			this.dbm = dbm;
		}//}}}
	}//}}}

	/**
	 * Public wavelength list; start() converts each value by its nm number through
	 * com.ralvivan.WaveLength.fromWavelength, so a number that lookup does not know makes start()
	 * return false.
	 */
	public enum WaveLength {//{{{
		WL850nm(850), WL1300nm(1300), WL1310nm(1310),

		WL1490nm(1490), WL1550nm(1550), WL1625nm(1625),

		WL1577nm(1577);

		private int mWaveLenthByNm;

		private WaveLength(int wavelength) {//{{{
			mWaveLenthByNm = wavelength;
		}//}}}

		public int getWaveLenthByNm() {//{{{
			return mWaveLenthByNm;
		}//}}}
	}//}}}

	private final OpticalPowerHelper mOpticalPowerHelper = OpticalPowerHelper
			.getInstance();
	/**
	 * Acts as a one-slot mailbox: the listener clears the queue before each offer, so at most the
	 * latest reading waits here and the 1000 capacity is not reached.
	 */
	private final ArrayBlockingQueue<OpticalPower> rslts = new ArrayBlockingQueue<OpticalPower>(
			1000);
	/**
	 * Set once this object has registered its listener with startReading; getPower() refuses to
	 * run while it is false.
	 */
	private boolean orderedReporting = false;
	/**
	 * Wavelength last sent to the helper; the listener drops readings whose wavelength is not this
	 * same value (compared with !=).
	 */
	private com.ralvivan.WaveLength orderedWaveLengthBase = null;

	/**
	 * 启动Pon备，绑定测试参数
	 * 
	 * @param wavelength 波长
	 * @return 返回即<b>启动是否成功</b> <br>
	 *         true的情况下需在结束后执行{@link #stop() } ！！！
	 * @throws InterruptedException
	 * @see #stop()
	 */
	public synchronized boolean start(WaveLength wavelength)
			throws InterruptedException {//{{{
		boolean ret;
		try{
			com.ralvivan.WaveLength wavelength1 = com.ralvivan.WaveLength
					.fromWavelength(wavelength.getWaveLenthByNm());
			// Throwing here goes straight to the outer IllegalArgumentException handler, so
			// start() returns false without entering the block whose finally uninitialises the
			// helper.
			if (wavelength1 == null) {
				throw (new IllegalArgumentException());
			}

			boolean retVlu = false;
			try {
				// The first start runs the full setup in this order: init, PON mode, wavelength,
				// reading state, and only then listener registration.
				if (mOpticalPowerHelper.isInited() == false) {// 未开启测试状态
					mOpticalPowerHelper.init();
					mOpticalPowerHelper.setPonMode();
					mOpticalPowerHelper.setWaveLength(wavelength1);
					orderedWaveLengthBase = wavelength1;
					mOpticalPowerHelper.setReadingState();
					mOpticalPowerHelper.startReading(onNewPowerReceived);
					orderedReporting = true;
					// Clearing before the poll means the 2 s wait succeeds only on a reading
					// produced after this setup.
					rslts.clear();
					OpticalPower op = rslts.poll(2000, TimeUnit.MILLISECONDS);
					retVlu = (op != null);
				} else {// 已开启测试状态
					// The helper is already initialised but this object's listener is not yet
					// registered, so register it once.
					if (orderedReporting == false) {
						mOpticalPowerHelper.startReading(onNewPowerReceived);
						orderedReporting = true;
					}
					// Same wavelength as the running measurement: reuse it at once without waiting
					// for a reading.
					if (orderedWaveLengthBase == wavelength1) {
						retVlu = true;
					} else {
						mOpticalPowerHelper.setWaveLength(wavelength1);
						orderedWaveLengthBase = wavelength1;
						rslts.clear();
						mOpticalPowerHelper.setReadingState();
						retVlu = true;
						OpticalPower op = rslts.poll(2000, TimeUnit.MILLISECONDS);
						retVlu = (op != null);
					}
				}
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Any path without a reading uninitialises the helper: a 2 s poll timeout, a
				// TimeoutException or IOException, or an interrupted poll. A false return
				// therefore needs no stop().
				if (retVlu == false) {
					mOpticalPowerHelper.uninit();
				}
			}
			ret = retVlu;
			if(ret){
				FunctionReporter.getInstance().reportPon();
			}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			ret = false;
		}catch(IllegalStateException e){
			e.printStackTrace();
			throw(e);
		}catch(InterruptedException e){
			e.printStackTrace();
			throw(e);
		}
		return ret;
	}//}}}

	/**
	 * 停止pon备
	 */
	public synchronized void stop() {//{{{
		synchronized (mOpticalPowerHelper) {
			mOpticalPowerHelper.uninit();
		}
	}//}}}

	/**
	 * Skips null readings and readings at another wavelength, and converts the rest to the public
	 * type. Because start() consumes the first reading with its own poll, the first getPower()
	 * call waits for the next one.
	 */
	OpticalPowerHelper.PowerListener onNewPowerReceived = new OpticalPowerHelper.PowerListener(){
		@Override
		public void onNewPowerReceived(PowerReading opi) {
			if ((opi == null) || (opi.getWaveLength() == null)
					|| (opi.getWaveLength() != orderedWaveLengthBase)) {
				return;
			}
			try {
				OpticalPower p = new OpticalPower(opi.getWaveLength().toPonWaveLength(), opi.getDbm());
				rslts.clear();
				rslts.offer(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 可获得的光波长
	 * 
	 * @return 光波长
	 */
	public WaveLength[] getSupportedWavelengths() {//{{{
		// Builds a new array on every call, so changes a caller makes to it do not affect later
		// calls.
		final WaveLength[] wvs = new WaveLength[] {
		WaveLength.WL850nm, WaveLength.WL1300nm, WaveLength.WL1310nm,
				WaveLength.WL1490nm, WaveLength.WL1550nm, WaveLength.WL1625nm,
				WaveLength.WL1577nm };
		return wvs;
	}//}}}

	/**
	 * 获取光功率，在{@link #start(WaveLength) }之后可能获取到数据
	 * 
	 * @return null 或者光功率
	 * @throws IllegalStateException
	 *             如果未调用{@link #start(WaveLength) }
	 */
	public synchronized OpticalPower getPower()
			throws IllegalStateException {//{{{
		// Throws unless the helper is initialised and the listener has been registered, which
		// start() guarantees on success.
		if ((mOpticalPowerHelper.isInited()) && (orderedReporting)) {
			;
		} else {
			throw (new IllegalStateException("please invoke start(WaveLength)first"));
		}
		
		OpticalPower power = null;
		if (mOpticalPowerHelper != null && mOpticalPowerHelper.isInited()) {
			try {
				 // Takes the pending reading or waits up to 20 s for one, and returns null on
				 // timeout or interrupt. Two quick calls each wait for a fresh reading.
				 power = rslts.poll(20000, TimeUnit.MILLISECONDS);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return power;
	}//}}}
	
	/**
	 * 获取对象实例，单例
	 * 
	 * @return 初始化完成的pon备对象
	 */
	public static synchronized StPonTest getInstance(){//{{{
		// Lazy singleton; the method is synchronized, so concurrent first calls create only one
		// instance.
		if (mSinglton == null) {
			mSinglton = new StPonTest();
		}
		return mSinglton;
	}//}}}

	static StPonTest mSinglton = null;

	private StPonTest() {//{{{
	}//}}}
}//}}}
