/*
 * Drives a telephone module over a serial port. PhoneController is a lazily created singleton that
 * switches the module's power through DeviceController and owns at most one Commander at a time.
 * Each public command checks that initPhone has made a Commander, then runs it through retry,
 * which repeats it on IOException or TimeoutException for up to three attempts. Commander
 * registers one executor per RequestType on a SerialCommander at 9600 baud and writes five-byte
 * frames built by RequestFrame. Its ResponsePicker cuts incoming bytes into five-byte
 * ResponseFrames whose ResponseType is compared with the expected acknowledgement. Ringing arrives
 * asynchronously: setObserver starts a listening executor that calls RingingListener.onRinging.
 */
package com.ralvivan;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander;
import com.ralvivan.support.util.Protocol.AbortableExecutor.AbortMode;
import com.ralvivan.support.util.Protocol.AbortableExecutor.AbortableMode;
import com.ralvivan.support.util.Protocol.CallbackExecutor;
import com.ralvivan.support.util.Protocol.DelayedRequest;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 电话
 */
public final class PhoneController implements SessionControl {
	/**
	 * This is the total number of attempts, not the number of extra retries: a command that keeps
	 * timing out is sent three times before the TimeoutException reaches the caller.
	 */
	private static final int MAX_RETRIES = 3;

	/**
	 * Filled in by getInstance; the private constructor keeps other code from creating a second
	 * controller.
	 */
	private static PhoneController instance = null;
	private LogUtil.TagLogger logger = LogUtil.newAutoLogger();

	private PhoneController() {
	}

	/**
	 * Returns the one shared controller and creates it on first use; phoneDriver is taken from
	 * DeviceController when that instance is built.
	 */
	public static PhoneController getInstance() {
		if (instance == null) {
			instance = new PhoneController();
		}
		return instance;
	}

	/**
	 * Power switching goes through this driver; initPhone, powerOnRj45 and uninitPhone are the
	 * only methods here that call it.
	 */
	DeviceController phoneDriver = DeviceController.getInstance();
	/**
	 * The live serial session. It is null before initPhone, after uninitPhone and after a failed
	 * initPhone, which is why every command method checks it first and throws
	 * IllegalStateException.
	 */
	private Commander commander = null;

	@Override
	public boolean initPhone() throws IOException {
		logger.verbose("initPhone:in");
		// A repeated initPhone stops the previous channel before a new one is opened, so this
		// controller never leaves two channels started at once.
		if (commander != null) {
			logger.verbose("init:myCommander!=null");
			commander.disconnect();
		}
		// Power comes on before the Commander is built, because the Commander's field initialiser
		// creates the SerialCommander on DeviceController's telephone port path and connect then
		// starts it.
		phoneDriver.telePhoneOn0();
		commander = new Commander();
		try {
			commander.connect();
			logger.verbose("initPhone:success");
		} catch (IOException e) {
			e.printStackTrace();
			logger.verbose("initPhone:failed");
			// A failed start is rolled back completely (the channel is stopped, commander is
			// cleared and power is switched off) before the IOException is rethrown, so state
			// matches a call to initPhone that never happened.
			uninitPhone();
			throw e;
		}
		return true;
	}

	@Override
	public boolean powerOnRj45() throws IOException {
		// Only switches power through telePhoneOn1; no frame is sent and no commander is needed.
		phoneDriver.telePhoneOn1();
		return true;
	}

	@Override
	public boolean uninitPhone() {
		logger.verbose("uninitPhone:in");
		// Works whether or not a session is open: the null check skips disconnect, and power is
		// switched off in both cases.
		if (commander != null) {
			logger.verbose("uninit:myCommander!=null");
			commander.disconnect();
			commander = null;
		}
		phoneDriver.telePhoneOff();
		logger.verbose("uninitPhone:uninit");
		return true;
	}

	@Override
	public boolean setPhoneMode() throws IOException, TimeoutException {
		logger.verbose("setPonMode");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		// An ack of the wrong type makes attempt throw IllegalStateException, which retry does not
		// catch, so that case fails on the first try; only IOException and TimeoutException (no
		// reply at all) lead to another attempt.
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// setPhoneMode2 returns false when the frame that came back is not
						// recvPhoneModeAck.
						if (!commander.setPhoneMode2()) {
							throw new IllegalStateException("setPhoneMode失败");
						}
						LogUtil.verbose("SDK", "setPhoneMode");
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean setDisconnPhoneMode() throws IOException, TimeoutException,
			IllegalStateException {
		logger.verbose("setDisconnPhoneMode");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// Same pattern as setPhoneMode: the expected reply here is
						// recvDisconnPhoneMode.
						if (!commander.setDisconnPhoneMode2()) {
							throw new IllegalStateException(
									"setDisconnPhoneMode失败");
						}
						LogUtil.verbose("SDK",
								"setDisconnPhoneMode");
						return true;
					}

				}).booleanValue();
	}

	@Override
	public void setObserver(final RingingListener ringReceived) {
		logger.verbose("sendRingingHookAck");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		commander.waitForRinging(ringReceived);
	}

	@Override
	public boolean sendRingingHookAck() throws IOException, TimeoutException {
		logger.verbose("sendRingingHookAck");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// The hook ack is registered with no reply type and sent through
						// sendWithoutReply, so this is true whenever sending does not throw; only
						// an IOException can lead to a retry.
						if (commander.sendRingingHookAck2()) {
							LogUtil.verbose("SDK",
									"sendRingingHookAck");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean setOffHook() throws IOException, TimeoutException {
		logger.verbose("setOffHook");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// A wrong reply type fails the call at once, as in setPhoneMode.
						if (!commander.setOffHook2()) {
							throw new IllegalStateException("setOffHook失败");
						}
						LogUtil.verbose("SDK", "setOffHook");
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean setOnHook() throws IOException, TimeoutException {
		logger.verbose("setOnHook");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// The expected reply is recvOnHookAck; any other type ends the call with
						// IllegalStateException.
						if (!commander.setOnHook2()) {
							throw new IllegalStateException("setOnHook失败");
						}
						LogUtil.verbose("SDK", "setOnHook");
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial0() throws IOException, TimeoutException {
		logger.verbose("sendDial0");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// For key presses a mismatched ack only skips the log line; attempt still
						// returns true, so the method returns true for any reply, and only a
						// missing reply or an IOException counts as failure.
						if (commander.sendDial02()) {
							LogUtil.verbose("SDK", "sendDial0");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial1() throws IOException, TimeoutException {
		logger.verbose("sendDial1");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// Same pattern as sendDial0; the frame carries the character '1'.
						if (commander.sendDial12()) {
							LogUtil.verbose("SDK", "sendDial1");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial2() throws IOException, TimeoutException {
		logger.verbose("sendDial2");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						if (commander.sendDial22()) {
							LogUtil.verbose("SDK", "sendDial2");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial3() throws IOException, TimeoutException {
		logger.verbose("sendDial3");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						if (commander.sendDial32()) {
							LogUtil.verbose("SDK", "sendDial3");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial4() throws IOException, TimeoutException {
		logger.verbose("sendDial4");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						if (commander.sendDial42()) {
							LogUtil.verbose("SDK", "sendDial4");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial5() throws IOException, TimeoutException {
		logger.verbose("sendDial0");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// Key '5' follows the digit pattern; its request and ack both use the pair
						// 0xef, '5'.
						if (commander.sendDial52()) {
							LogUtil.verbose("SDK", "sendDial5");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial6() throws IOException, TimeoutException {
		logger.verbose("sendDial6");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						if (commander.sendDial62()) {
							LogUtil.verbose("SDK", "sendDial6");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial7() throws IOException, TimeoutException {
		logger.verbose("sendDial7");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						if (commander.sendDial72()) {
							LogUtil.verbose("SDK", "sendDial7");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial8() throws IOException, TimeoutException {
		logger.verbose("sendDial8");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						if (commander.sendDial82()) {
							LogUtil.verbose("SDK", "sendDial8");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDial9() throws IOException, TimeoutException {
		logger.verbose("sendDial9");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						if (commander.sendDial92()) {
							LogUtil.verbose("SDK", "sendDial9");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDialStar() throws IOException, TimeoutException {
		logger.verbose("sendDialStar");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						// Star and pound follow the digit pattern, with '*' and '#' as the second
						// request byte.
						if (commander.sendDialStar2()) {
							LogUtil.verbose("SDK", "sendDialStar");
						}
						return true;
					}

				}).booleanValue();
	}

	@Override
	public boolean sendDialPound() throws IOException, TimeoutException {
		logger.verbose("sendDial0");
		if (commander == null) {
			throw new IllegalStateException("Commander is null");
		}
		return PhoneController.retry(
				new RetryAction<Boolean>() {

					@Override
					public Boolean attempt() throws TimeoutException,
							IOException {
						if (commander.sendDialPound2()) {
							LogUtil.verbose("SDK",
									"sendDialPound");
						}
						return true;
					}

				}).booleanValue();
	}

	/**
	 * The unit of work that retry repeats; attempt must send its command again on each call,
	 * because retry simply calls it again.
	 */
	interface RetryAction<T> {
		T attempt() throws TimeoutException, IOException;
	}

	private static final <T> T retry(RetryAction<T> retryRunnalbe)
			throws IOException, TimeoutException {
		// Uses the fixed MAX_RETRIES count.
		return PhoneController.retry(MAX_RETRIES, retryRunnalbe);
	}

	/**
	 * With times = 3, a TimeoutException at i = 0 and i = 1 is swallowed and the loop continues;
	 * the first success breaks out with its result, and a failure at i = 2 meets i >= times - 1
	 * and is rethrown. Other exception types escape on the first attempt, and with times of zero
	 * or less the loop never runs and null is returned.
	 */
	private static final <T> T retry(int times, RetryAction<T> retryRunnalbe)
			throws IOException, TimeoutException {
		T result = null;
		for (int i = 0; i < times; i++) {
			try {
				result = retryRunnalbe.attempt();
				break;
			} catch (IOException e) {
				if (i >= times - 1) {
					throw e;
				}
			} catch (TimeoutException e) {
				if (i >= times - 1) {
					throw e;
				}
			}

		}
		return result;
	}

	/**
	 * 指令调用类
	 */
	private static final class Commander {

		/**
		 * A single picker serves this channel; setPicker at the end of the constructor hands it to
		 * the SerialCommander so that incoming bytes are framed by it.
		 */
		private final ResponsePicker responsePicker = new ResponsePicker();
		/**
		 * Created together with the Commander, but not started until connect calls start.
		 */
		private final SerialCommander<RequestType, ResponseType, ResponseFrame> protocolChannel = SerialCommander
				.create(DeviceController.getInstance().getTelePhoneSerialPortPath(),
						9600);

		/**
		 * Each of the eighteen RequestType constants is registered exactly once here, and
		 * sendRequest, sendWithoutReply and waitForRinging look up these executors by the same
		 * constant.
		 */
		public Commander() {
			protocolChannel.registerExecutor(RequestType.setPhoneMode,
					new RequestExecutor(RequestType.setPhoneMode, (byte) 00,
							ResponseType.recvPhoneModeAck));
			protocolChannel.registerExecutor(RequestType.setDisconnPhoneMode,
					new RequestExecutor(RequestType.setDisconnPhoneMode,
							(byte) 00, ResponseType.recvDisconnPhoneMode));
			protocolChannel.registerExecutor(RequestType.setOffHook,
					new RequestExecutor(RequestType.setOffHook, (byte) 00,
							ResponseType.recvOffHookAck));
			// Ringing uses a listening executor that accepts two response types, not a
			// request/reply executor, so no frame is written for setWait4Ringing.
			protocolChannel.registerExecutor(RequestType.setWait4Ringing,
					new WaitRingingExecutor(ResponseType.recvRingingStart,
							ResponseType.recvRingingEnd));
			protocolChannel.registerExecutor(RequestType.setOnHook,
					new RequestExecutor(RequestType.setOnHook, (byte) 00,
							ResponseType.recvOnHookAck));
			// Registered without response types, matching sendWithoutReply, which ignores whatever
			// execute returns.
			protocolChannel.registerExecutor(RequestType.sendRingingHookAck,
					new RequestExecutor(RequestType.sendRingingHookAck,
							(byte) 00));
			protocolChannel.registerExecutor(RequestType.sendDial0,
					new RequestExecutor(RequestType.sendDial0, (byte) 00,
							ResponseType.recvDial0Ack));
			protocolChannel.registerExecutor(RequestType.sendDial1,
					new RequestExecutor(RequestType.sendDial1, (byte) 00,
							ResponseType.recvDial1Ack));
			protocolChannel.registerExecutor(RequestType.sendDial2,
					new RequestExecutor(RequestType.sendDial2, (byte) 00,
							ResponseType.recvDial2Ack));
			protocolChannel.registerExecutor(RequestType.sendDial3,
					new RequestExecutor(RequestType.sendDial3, (byte) 00,
							ResponseType.recvDial3Ack));
			protocolChannel.registerExecutor(RequestType.sendDial4,
					new RequestExecutor(RequestType.sendDial4, (byte) 00,
							ResponseType.recvDial4Ack));
			protocolChannel.registerExecutor(RequestType.sendDial5,
					new RequestExecutor(RequestType.sendDial5, (byte) 00,
							ResponseType.recvDial5Ack));
			protocolChannel.registerExecutor(RequestType.sendDial6,
					new RequestExecutor(RequestType.sendDial6, (byte) 00,
							ResponseType.recvDial6Ack));
			protocolChannel.registerExecutor(RequestType.sendDial7,
					new RequestExecutor(RequestType.sendDial7, (byte) 00,
							ResponseType.recvDial7Ack));
			protocolChannel.registerExecutor(RequestType.sendDial8,
					new RequestExecutor(RequestType.sendDial8, (byte) 00,
							ResponseType.recvDial8Ack));
			protocolChannel.registerExecutor(RequestType.sendDial9,
					new RequestExecutor(RequestType.sendDial9, (byte) 00,
							ResponseType.recvDial9Ack));
			protocolChannel.registerExecutor(RequestType.sendDialStar,
					new RequestExecutor(RequestType.sendDialStar, (byte) 00,
							ResponseType.recvDialStarAck));
			protocolChannel.registerExecutor(RequestType.sendDialPound,
					new RequestExecutor(RequestType.sendDialPound, (byte) 00,
							ResponseType.recvDialPoundAck));
			protocolChannel.setPicker(responsePicker);
		}

		/**
		 * The boolean says whether the reply's type equals the expected ack; a missing reply
		 * becomes a TimeoutException, not false.
		 */
		public boolean setPhoneMode2() throws TimeoutException, IOException {
			return sendRequest(RequestType.setPhoneMode,
					ResponseType.recvPhoneModeAck);
		}

		public boolean setDisconnPhoneMode2() throws TimeoutException,
				IOException {
			return sendRequest(RequestType.setDisconnPhoneMode,
					ResponseType.recvDisconnPhoneMode);
		}

		public boolean setOffHook2() throws IOException, TimeoutException {
			return sendRequest(RequestType.setOffHook,
					ResponseType.recvOffHookAck);
		}

		public boolean setOnHook2() throws IOException, TimeoutException {
			return sendRequest(RequestType.setOnHook,
					ResponseType.recvOnHookAck);
		}

		@SuppressWarnings("unchecked")
		public void waitForRinging(final RingingListener ringReceived) {
			// The cast holds because the constructor registers setWait4Ringing with a
			// WaitRingingExecutor.
			final WaitRingingExecutor requestExectorWithListener = (WaitRingingExecutor) protocolChannel
					.getExecutor(RequestType.setWait4Ringing);
			requestExectorWithListener
					.setListener(new CallbackExecutor.ResponseListener<ResponseFrame>() {
						@Override
						protected void onResponse(ResponseFrame responseFrame) {
							LogUtil.error("SDK", "收到监听");
							// With a null listener the frame is only logged; ringing frames still
							// arrive, but nothing is notified.
							if (ringReceived != null) {
								if (LogUtil.isDebugEnabled()) {
									LogUtil.error(
											"SDK",
											"收到监听："
													+ SerialCommander.ByteUtils
															.toHexString2(responseFrame
																	.getType()
																	.getBytes()));
								}
								// recvRingingStart is reported as status 1 and recvRingingEnd as
								// 0, as RingingListener documents; any other type reaching this
								// listener is ignored.
								if (ResponseType.matches(
										responseFrame.getType(),
										ResponseType.recvRingingStart)) {
									ringReceived.onRinging(1);
								} else if (ResponseType.matches(
										responseFrame.getType(),
										ResponseType.recvRingingEnd)) {
									ringReceived.onRinging(0);
								}

							} else {
								LogUtil.error(
										"SDK",
										"setWite4Ringing-->监听到null");
							}
						}
					});
			// The listener is attached before execute, so it is in place when listening begins.
			requestExectorWithListener
					.execute((SerialCommander.Placeholder) null);
		}

		public boolean sendRingingHookAck2() throws IOException {
			return sendWithoutReply(RequestType.sendRingingHookAck);
		}

		public boolean sendDial02() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial0,
					ResponseType.recvDial0Ack);
		}

		public boolean sendDial12() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial1,
					ResponseType.recvDial1Ack);
		}

		public boolean sendDial22() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial2,
					ResponseType.recvDial2Ack);
		}

		public boolean sendDial32() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial3,
					ResponseType.recvDial3Ack);
		}

		public boolean sendDial42() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial4,
					ResponseType.recvDial4Ack);
		}

		public boolean sendDial52() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial5,
					ResponseType.recvDial5Ack);
		}

		public boolean sendDial62() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial6,
					ResponseType.recvDial6Ack);
		}

		public boolean sendDial72() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial7,
					ResponseType.recvDial7Ack);
		}

		public boolean sendDial82() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial8,
					ResponseType.recvDial8Ack);
		}

		public boolean sendDial92() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDial9,
					ResponseType.recvDial9Ack);
		}

		public boolean sendDialStar2() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDialStar,
					ResponseType.recvDialStarAck);
		}

		public boolean sendDialPound2() throws IOException, TimeoutException {
			return sendRequest(RequestType.sendDialPound,
					ResponseType.recvDialPoundAck);
		}

		public void connect() throws IOException {
			protocolChannel.start();
		}

		public void disconnect() {
			protocolChannel.stop();
		}

		@SuppressWarnings("unchecked")
		private boolean sendRequest(RequestType req, ResponseType res)
				throws IOException, TimeoutException {
			RequestExecutor exector = (RequestExecutor) protocolChannel
					.getExecutor(req);
			// A null frame is treated as no reply and turned into a TimeoutException, which retry
			// in PhoneController catches and repeats.
			ResponseFrame responseFrame = exector.execute(req);
			if (responseFrame == null) {
				throw new TimeoutException("命令没有返回");
			}
			try {
				return ResponseType.matches(res, responseFrame.getType());
			} catch (IllegalArgumentException e) {
				throw new IllegalStateException();
			}
		}

		private boolean sendWithoutReply(RequestType req) throws IOException {
			// The cast holds because sendRingingHookAck, the only type passed here, is registered
			// with a RequestExecutor.
			RequestExecutor exector = (RequestExecutor) protocolChannel
					.getExecutor(req);
			// Any reply is discarded and true is returned, so this path can only fail with
			// IOException.
			exector.execute(req);
			return true;
		}

		/**
		 * Each request carries two command bytes, for example setOffHook is 0xdb, 0xcb. Dial keys
		 * share 0xef with the key's ASCII character as the second byte, so sendDial7 is 0xef,
		 * 0x37.
		 */
		private enum RequestType {
			setPhoneMode(0xda, 0xca), setOffHook(0xdb, 0xcb), setOnHook(0xdc,
					0xcc), setWait4Ringing(0xff, 0xff), setDisconnPhoneMode(
					0xdf, 0xcf), sendDial0(0xef, '0'), sendDial1(0xef, '1'), sendDial2(
					0xef, '2'), sendDial3(0xef, '3'), sendDial4(0xef, '4'), sendDial5(
					0xef, '5'), sendDial6(0xef, '6'), sendDial7(0xef, '7'), sendDial8(
					0xef, '8'), sendDial9(0xef, '9'), sendDialStar(0xef, '*'), sendDialPound(
					0xef, '#'), sendRingingHookAck(0xde, 0xae);

			/**
			 * 
			 *指令（2个字节）
			 */
			private final byte[] bytes = new byte[2];

			/**
			 * Values above 127 are narrowed by the cast, so 0xda is stored as the byte -38 but
			 * still goes onto the wire as 0xda.
			 */
			RequestType(int ub1, int ub2) {
				bytes[0] = (byte) ub1;
				bytes[1] = (byte) ub2;
			}

			/**
			 * Callers receive the constant's own array, which every use of that constant shares,
			 * so it must not be written to.
			 */
			public byte[] getBytes() {
				return bytes;
			}
		}

		@SuppressWarnings("unused")
		private static final class WaitRingingExecutor
				extends
				CallbackExecutor<ResponseType, ResponseFrame, SerialCommander.Placeholder, SerialCommander.Placeholder> {

			public WaitRingingExecutor(ResponseType... rspTypes) {
				super(rspTypes);
			}

			@Override
			public SerialCommander.Placeholder execute(
					SerialCommander.Placeholder parameter) {
				// Returns at once; frames arrive later through the listener that waitForRinging
				// set.
				beginListening();
				return null;
			}
		}

		private static final class RequestExecutor extends DelayedRequest<ResponseType, ResponseFrame, RequestType, ResponseFrame> {
			/**
			 * Built once per executor, so every send from that executor writes the same five
			 * bytes.
			 */
			RequestFrame requestFrame;

			@Override
			protected ResponseFrame parseResponse(ResponseFrame response) {
				return toResponse(response);
			}

			@Override
			protected byte[] buildRequest2(RequestType request) {
				return buildRequest((RequestType) request);
			}

			public RequestExecutor(RequestType reqType, byte byte4fillframe,
					ResponseType... rspTypes) {
				// 150L and the two modes are passed straight to DelayedRequest, and rspTypes are
				// handed to the base class as the responses tied to this executor (none for the
				// hook ack).
				super(150L, AbortMode.Unabort, AbortableMode.Unabortable,
						rspTypes);
				this.requestFrame = new RequestFrame(reqType, byte4fillframe);
			}

			/**
			 * Ignores its argument and returns the frame built in the constructor; the argument
			 * matches reqType because sendRequest passes the same constant it used for the lookup.
			 */
			protected byte[] buildRequest(RequestType request) {
				return requestFrame.getConnector();
			}

			protected ResponseFrame toResponse(
					ResponseFrame responseExItCh) {
				return responseExItCh;
			}

			@Override
			protected void prepare() {
				// The base preparation runs first and clearQueue after it, on every request this
				// executor prepares.
				super.prepare();
				clearQueue();
			}
		}

		private static final class ResponsePicker extends
				SerialCommander.ResponsePicker<ResponseFrame> {
			private static final String TAG = "SDK PhoneProtocolHelper.Commander.ResponsePicker";

			@Override
			public void pick(List<Byte> fromBuffer,
					List<ResponseFrame> outputBuffer) {
				if (LogUtil.isDebugEnabled()) {
					LogUtil.info(
							TAG,
							"当前缓冲区字节："
									+ SerialCommander.ByteUtils
											.toHexString(fromBuffer));
				}
				// The loop ends only when fewer than five bytes remain after aligning on 0x55.
				// Example: 12 55 db ae 00 0d first drops 12, then reads db ae as recvOffHookAck,
				// finds 0d at index 4 and outputs one frame, leaving an empty buffer.
				while (true) {
					if (fromBuffer.size() > 0
							&& fromBuffer.get(0) != (byte) 0x55) { // Response
																	// Head
						if (LogUtil.isDebugEnabled()) {
							LogUtil.warn(
									TAG,
									"舍弃一个不成帧的字节："
											+ SerialCommander.ByteUtils
													.toHexString2(fromBuffer
															.get(0)));
						}
						fromBuffer.remove(0);
						continue;
					}
					// An empty buffer also ends up here. A partial frame stays in fromBuffer for
					// the next pick call, when more bytes have arrived.
					if (fromBuffer.size() < 5) { // 一帧固定5个字节
						break;
					}

					ResponseType type = ResponseType
							.fromBytes(new byte[] {
									fromBuffer.get(1).byteValue(),
									fromBuffer.get(2).byteValue() });
					// An unknown pair drops only the head byte, so a 0x55 later inside the
					// rejected bytes can still start the next frame.
					if (type == null) {
						fromBuffer.remove(0);
						continue;
					}
					int frameLength = 5;

					// Only index 4 is checked; the byte at index 3 enters the frame without
					// inspection.
					if (fromBuffer.get(4) != (byte) 0x0d // Terminator
					) {
						fromBuffer.remove(0);
						continue;
					}
                    
					// The copy is taken before the clear below removes these bytes from the shared
					// buffer.
					byte[] frame = SerialCommander.ByteUtils.subList(
							fromBuffer, 0, frameLength);

					fromBuffer.subList(0, frameLength).clear();

					try {
						ResponseFrame newRspFrame = new ResponseFrame(frame);
						outputBuffer.add(newRspFrame);

						if (LogUtil.isDebugEnabled()) {
							LogUtil.info(
									TAG,
									"成帧："
											+ SerialCommander.ByteUtils
													.toHexString2(frame));
						}

					} catch (RuntimeException e) {
						// The bytes were already removed, so a frame whose construction throws is
						// dropped, not rescanned.
						e.printStackTrace();
						if (LogUtil.isDebugEnabled()) {
							LogUtil.warn(
									TAG,
									"舍弃一个异常的帧："
											+ SerialCommander.ByteUtils
													.toHexString2(frame));
						}
					}
				}
			}
		}

		private static final class ResponseFrame extends SerialCommander.Response<ResponseType> {

			/**
			 * Set once in the constructor; it can be null only for an unknown pair, which the
			 * picker rejects before construction.
			 */
			ResponseType type;

			@Override
			public ResponseType createHandler() {
				return getType();
			}

			public ResponseFrame(byte[] recvBuf) {
				if (recvBuf == null) {
					throw new NullPointerException();
				} else {
					final int recvBufSize = recvBuf.length;
					// Enforces the same rules as the picker: exactly five bytes, 0x55 first and
					// 0x0d last. Otherwise it throws IllegalArgumentException, and for a null
					// buffer NullPointerException.
					if (recvBufSize != 5 || recvBuf[0] != 0x55
							|| recvBuf[recvBufSize - 1] != 0x0d) {
						throw new IllegalArgumentException();
					} else {
						// Bytes 1 and 2 select the type through fromBytes.
						type = ResponseType.fromBytes(new byte[] {
								recvBuf[1], recvBuf[2] });
					}
				}
			}

			public ResponseType getType() {
				return type;
			}
		}

		private static final class RequestFrame extends SerialCommander.CommandFrame {

			private final byte[] requestBytes;
			private final byte fillByte;

			public RequestFrame(RequestType request, byte byte4fillframe) {
				// Keeps the constant's shared array itself, not a copy, so getConnector always
				// reads the constant's current bytes.
				this.requestBytes = request.getBytes();
				this.fillByte = byte4fillframe;
			}

			@Override
			public byte[] getConnector() {
				final SerialCommander.ByteUtils.ByteArrayBuilder bb = SerialCommander.ByteUtils
						.newBuilder();

				// Layout is 0xaa, the two command bytes, the fill byte, then 0xbb, which is five
				// bytes. sendDial5 gives aa ef 35, the fill byte, then bb.
				bb.append((byte) 0xaa);
				bb.append(requestBytes);
				bb.append(fillByte);
				bb.append((byte) 0xbb);
				return bb.toByteArray();
			}

		}

		/**
		 * 响应指令
		 */
		public enum ResponseType {

			/**
			 * Mode and hook acks share 0xae as the second byte, while dial acks repeat the request
			 * pair exactly, so recvDial3Ack equals sendDial3's 0xef, '3'. Every pair here is
			 * distinct, so fromBytes finds at most one match.
			 */
			recvPhoneModeAck(0xda, 0xae), recvOffHookAck(0xdb, 0xae), recvOnHookAck(
					0xdc, 0xae), recvDisconnPhoneMode(0xdf, 0xae), recvDial0Ack(
					0xef, '0'), recvDial1Ack(0xef, '1'), recvDial2Ack(0xef, '2'), recvDial3Ack(
					0xef, '3'), recvDial4Ack(0xef, '4'), recvDial5Ack(0xef, '5'), recvDial6Ack(
					0xef, '6'), recvDial7Ack(0xef, '7'), recvDial8Ack(0xef, '8'), recvDial9Ack(
					0xef, '9'), recvDialStarAck(0xef, '*'), recvDialPoundAck(0xef, '#'), recvRingingStart(
					0xdd, 0xad), recvRingingEnd(0xde, 0xad);

			/**
			 * 字节数组
			 */
			private final byte[] bytes = new byte[2];

			/**
			 * 响应指令字段
			 * 
			 * @param ub1
			 * @param ub2
			 */
			ResponseType(int ub1, int ub2) {
				// The same narrowing as in RequestType applies, so 0xae is stored as a negative
				// byte but compares equal to the received 0xae.
				bytes[0] = (byte) ub1;
				bytes[1] = (byte) ub2;
			}

			/**
			 * 获取字节数据
			 * 
			 * @return
			 */
			public byte[] getBytes() {
				return bytes;
			}

			/**
			 * 匹配响应指令
			 * 
			 * @param ids
			 * @return
			 */
			public static final ResponseType fromBytes(byte[] ids) {
				// Scans the constants in declaration order and returns the first whose two bytes
				// equal ids[0] and ids[1], or null if none does; ids must hold at least two bytes.
				ResponseType[] ress = values();
				int length = ress.length;
				for (int i = 0; i < length; i++) {
					ResponseType e = ress[i];
					if ((e.getBytes()[0] == ids[0])
							&& ((e.getBytes()[1] == ids[1]))) {
						return e;
					}
				}
				return null;
			}

			/**
			 * 匹配接收指令
			 * 
			 * @param src
			 * @param des
			 * @return
			 */
			public static boolean matches(ResponseType src, ResponseType des) {
				// Compares byte pairs; since the pairs are unique per constant, this gives the
				// same result as comparing the constants themselves, and a null argument throws
				// NullPointerException.
				if ((src.bytes[0] == des.bytes[0])
						&& (src.getBytes()[1] == des.getBytes()[1])) {
					return true;
				} else
					return false;
			}
		}
	}

}
