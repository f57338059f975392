/*
 * Drives an optical power meter over a serial line. A process-wide singleton powers the PON
 * hardware on through DeviceController and opens a Commander bound to the PON serial port at
 * 115200 baud. The Commander sends 12-byte command frames and ResponsePicker cuts the replies out
 * of the incoming byte stream. The commands need init to have created the Commander first; uninit
 * closes the port and powers the hardware off. setWaveLength records the chosen wavelength and the
 * first reported power range, and startReading combines both with each streamed dBm value into a
 * PowerReading.
 */
package com.ralvivan;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.Protocol;
import com.ralvivan.support.util.SerialCommander;
import com.ralvivan.support.util.SerialCommander.ByteUtils;
import com.ralvivan.support.util.SerialCommander.Placeholder;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class OpticalPowerHelper {
	/**
	 * Total number of attempts per command: retryTimes rethrows the failure of attempt index 2, so
	 * a command is sent at most three times.
	 */
	private static final int retryCount = 3;
	private LogUtil.TagLogger logger = LogUtil.newAutoLogger();

	/**
	 * Created lazily in getInstance under the class lock and never replaced afterwards.
	 */
	private static OpticalPowerHelper instance;
	/**
	 * Null before init and after uninit; isInited reports exactly this, and most commands check it
	 * before sending.
	 */
	private Commander commander;
	/**
	 * Filled only by the first setWaveLength whose reply carries a range and never cleared, not
	 * even by uninit; startReading passes it into every PowerReading.
	 */
	private PowerRange powerRange;
	/**
	 * Written at the start of every setWaveLength attempt, before the device answers, so it holds
	 * the last requested wavelength even if the device rejected it.
	 */
	private WaveLength waveLength;

	private OpticalPowerHelper() {
	}

	public static synchronized final OpticalPowerHelper getInstance() {
		if (instance == null) {
			instance = new OpticalPowerHelper();
		}
		return instance;
	}

	/**
	 * Powers on first, then opens a fresh port and sends a stop-reading command. A missing stop
	 * acknowledgement after three attempts fails init like an I/O error. On either failure uninit
	 * powers off and drops the Commander before the exception is rethrown, so isInited is false
	 * afterwards.
	 */
	public synchronized void init() throws IOException, TimeoutException {
		logger.verbose("init:in");
		DeviceController.getInstance().ponPowerOn();
		// Closing the previous Commander keeps a second init from leaving the old port open
		// alongside the new one.
		if (commander != null) {
			logger.verbose("init:myCommander!=null");
			commander.close();
		}
		commander = new Commander();
		try {
			commander.open();
			stopReading();
			logger.verbose("init:success");
		} catch (IOException e) {
			e.printStackTrace();
			logger.verbose("init:failed");
			uninit();
			throw e;
		} catch (TimeoutException e) {
			e.printStackTrace();
			logger.verbose("init:failed");
			uninit();
			throw e;
		}
	}

	/**
	 * Can be called repeatedly: with no Commander it only powers the hardware off again.
	 */
	public synchronized void uninit() {
		logger.verbose("uninit:in");
		if (commander != null) {
			logger.verbose("uninit:myCommander!=null");
			commander.close();
			commander = null;
		}
		DeviceController.getInstance().ponPowerOff();
		logger.verbose("uninit:uninit");
	}

	/**
	 * Returns true only when the device acknowledged with a range and echoed the requested
	 * wavelength. A Nak yields false without a retry, because retry repeats only on IOException or
	 * TimeoutException. A null argument fails with NullPointerException on the first attempt and
	 * is not retried.
	 */
	public synchronized boolean setWaveLength(final WaveLength waveLength)
			throws TimeoutException, IOException {
		return retry(new RetryTask<Boolean>() {
			@Override
			public Boolean call() throws TimeoutException, IOException {
				return attempt();
			}

			public Boolean attempt() throws TimeoutException, IOException {
				// Wavelengths in the enum are unique, so this look-up returns the same constant
				// that was passed in.
				OpticalPowerHelper.this.waveLength = WaveLength
						.fromWavelength(waveLength.getWavelength());
				WaveLengthResult rslt = commander.sendWaveLength(waveLength);
				// Only the first reported range is kept; later acknowledgements that report a
				// different range do not change powerRange.
				if (powerRange == null) {
					powerRange = rslt.prepare();
				}
				return rslt.register();
			}
		});
	}

	/**
	 * Only ST327, ST327A and ST327V2 models are switched to PON mode; every other model returns
	 * true without sending anything. Any state other than Pon in the reply throws
	 * IllegalStateException, which retry does not catch, so that case fails at once instead of
	 * being attempted three times.
	 */
	public synchronized boolean setPonMode() throws IOException,
			TimeoutException {
		boolean rslt = true;
		if (DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327
				|| DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327A
				|| DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327V2) {
			logger.verbose("setPonMode");
			if (commander == null) {
				throw new IllegalStateException();
			}
			rslt = retry(new RetryTask<Boolean>() {
				@Override
				public Boolean call() throws TimeoutException, IOException {
					return attempt();
				}

				public Boolean attempt() throws TimeoutException, IOException {
					Commander.ResponseType.OpticalState rslt = commander.selectPon();
					if (rslt != Commander.ResponseType.OpticalState.Pon) {
						throw new IllegalStateException("光功设置失败:状态id-->"
								+ ByteUtils.toHexString2(rslt.getCode()));
					}
					LogUtil.verbose("SDK", "打开光功成功");
					return true;
				}
			});
		}

		return rslt;
	}

	/**
	 * Sends SetReadingState with all-zero parameters. Only ST327-family models treat a missing
	 * reply as a timeout, so only they are retried; other models return without checking the
	 * reply.
	 */
	public synchronized void setReadingState() throws IOException,
			TimeoutException {
		if (commander == null) {
			throw new IllegalArgumentException();
		}
		retry(new RetryTask<Placeholder>() {
			@Override
			public Placeholder call() throws TimeoutException, IOException {
				return attempt();
			}

			public Placeholder attempt() throws TimeoutException, IOException {
				commander.sendReadingState();
				return null;
			}
		});
	}

	/**
	 * Not retried and waits for no reply. It installs a callback and starts listening, and each
	 * StartReadingAck frame then becomes one PowerReading. powerRange and waveLength are read when
	 * each frame arrives, so a later setWaveLength changes the readings that follow it.
	 */
	public synchronized void startReading(final PowerListener onNewPowerReceived)
			throws IOException, TimeoutException {
		logger.verbose("test-->startReading:");
		if ((onNewPowerReceived == null) || (commander == null)) {
			throw new IllegalArgumentException();
		}
		commander.startReading(new Commander.FramePayloadListener() {
			@Override
			public void onFramePayload(byte[] payload) {
				logger.verbose("startReading:onNewFramePayloadReceived:payload:",
						ByteUtils.toHexString2(payload));
				// Both frame lengths from ResponsePicker leave enough payload: 9 bytes give a
				// 6-byte payload and 8 bytes give 5. A shorter payload keeps 0 dBm, which
				// PowerReading shows as 1 mW.
				float dbm = 0;
				if ((payload.length >= 5)) {
					// the dBm value arrives as a little-endian float
					byte[] dbmBuffer = new byte[4];
					// ByteBuffer reads big-endian by default, so the bytes are reversed. For
					// example, payload 00 00 A0 C1 becomes C1 A0 00 00, which is -20.0 dBm.
					dbmBuffer[3] = payload[0];
					dbmBuffer[2] = payload[1];
					dbmBuffer[1] = payload[2];
					dbmBuffer[0] = payload[3];
					ByteBuffer bb = ByteBuffer.wrap(dbmBuffer);

					dbm = bb.asFloatBuffer().get();
				}
				PowerReading lastestInfo = new PowerReading(powerRange,
						waveLength, dbm);
				onNewPowerReceived.onNewPowerReceived(lastestInfo);
			}
		});
	}

	/**
	 * Throws IllegalStateException before sending if init has not created a Commander. Otherwise
	 * the command is retried until a StopReadingAck arrives or three attempts have timed out.
	 */
	public synchronized void stopReading() throws TimeoutException,
			IOException, IllegalStateException {
		logger.verbose("stopReading");
		if (commander == null) {
			throw new IllegalStateException();
		}
		retry(new RetryTask<Placeholder>() {
			@Override
			public Placeholder call() throws TimeoutException, IOException {
				return attempt();
			}

			public Placeholder attempt() throws TimeoutException, IOException {
				commander.sendStopReading();
				return null;
			}
		});
	}

	public synchronized boolean isInited() {
		logger.verbose("isInited:", (commander != null));
		return commander != null;
	}

	/**
	 * Null until a wavelength change has been acknowledged with a range.
	 */
	public synchronized PowerRange getPowerRange() {
		logger.verbose("powerRange:", powerRange);
		return powerRange;
	}

	private static final <T> T retry(RetryTask<T> retryRunnalbe)
			throws IOException, TimeoutException {
		return retryTimes(retryCount, retryRunnalbe);
	}

	// runs the task until it succeeds; the last attempt's failure is rethrown
	private static final <T> T retryTimes(int times, RetryTask<T> retryRunnalbe)
			throws IOException, TimeoutException {
		// With times = 3, a failure at i = 0 or 1 loops again and a failure at i = 2 is rethrown.
		// Runtime exceptions such as IllegalStateException are not caught and leave the loop on
		// the first attempt.
		for (int i = 0;; i++) {
			try {
				if (i < times) {
					return retryRunnalbe.call();
				}
				return null;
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
	}

	/**
	 * Narrower than Callable so that retryTimes can rethrow IOException and TimeoutException with
	 * their own types.
	 */
	interface RetryTask<T> {
		public T call() throws TimeoutException, IOException;
	}

	public static abstract class PowerListener {
		public abstract void onNewPowerReceived(PowerReading powerReading);
	}

	/**
	 * Carries a wavelength reply. prepare returns the reported range, which is null after a Nak.
	 * register compares the requested and echoed constants by identity, which is exact for enum
	 * values.
	 */
	private static final class WaveLengthResult {
		private final PowerRange powerRange;
		private final WaveLength cmdWaveLength;
		private final WaveLength rspWaveLength;

		public WaveLengthResult(PowerRange powerRange,
				WaveLength cmdWaveLength, WaveLength rspWaveLength) {
			this.powerRange = powerRange;
			this.cmdWaveLength = cmdWaveLength;
			this.rspWaveLength = rspWaveLength;
		}

		public PowerRange prepare() {
			return powerRange;
		}

		public boolean register() {
			return (powerRange != null) && (cmdWaveLength == rspWaveLength);
		}
	}

	/**
	 * Owns the SerialCommander for the PON port. The constructor registers one executor per
	 * command with the response types it accepts, plus the picker that frames the replies.
	 */
	static private class Commander {
		private final ResponsePicker responsePicker = new ResponsePicker();
		private final SerialCommander<CommandType, ResponseType, ResponseFrame> dispatcher = SerialCommander
				.create(DeviceController.getInstance().getPonSerialPortPath(), 115200);

		public Commander() {
			// SelectFunction and SetWaveLength pad unused parameter bytes with 0xaa, while the
			// other commands pad with 0x00. SetWaveLength accepts either an Ack or a Nak as its
			// answer.
			dispatcher.registerExecutor(
					CommandType.SelectFunction,
					new CommandExecutor(CommandType.SelectFunction,
							(byte) 0xaa, ResponseType.SelectFunctionAck));
			dispatcher.registerExecutor(CommandType.SetWaveLength,
					new CommandExecutor(CommandType.SetWaveLength, (byte) 0xaa,
							ResponseType.SetWaveLengthAck,
							ResponseType.SetWaveLengthNak));
			dispatcher.registerExecutor(CommandType.SetReadingState,
					new CommandExecutor(CommandType.SetReadingState,
							(byte) 0x00, ResponseType.SetReadingStateAck));
			// ReadingExecutor builds no command frame of its own; it only listens for
			// StartReadingAck frames.
			dispatcher.registerExecutor(CommandType.StartReading,
					new ReadingExecutor(ResponseType.StartReadingAck));
			dispatcher.registerExecutor(CommandType.StopReading,
					new CommandExecutor(CommandType.StopReading, (byte) 0x00,
							ResponseType.StopReadingAck));

			dispatcher.setPicker(responsePicker);
		}

		public synchronized void open() throws IOException {
			dispatcher.start();
		}

		public synchronized void close() {
			dispatcher.stop();
		}

		/**
		 * Sends the Pon function code. A missing reply becomes TimeoutException, so it is retried.
		 * The first payload byte is mapped to an OpticalState, and an unknown byte is turned into
		 * IllegalStateException, which is not retried.
		 */
		public ResponseType.OpticalState selectPon() throws IOException, TimeoutException,
				IllegalStateException {
			CommandExecutor exector = (CommandExecutor) dispatcher
					.getExecutor(CommandType.SelectFunction);
			ResponseFrame responseFrame = exector
					.execute(new byte[] { CommandType.FunctionCode.Pon.getCode() });
			if (responseFrame == null) {
				throw new TimeoutException("命令没有返回");
			}

			byte rsp = responseFrame.getPayload()[0];
			try {
				return ResponseType.OpticalState.fromCode(rsp);
			} catch (IllegalArgumentException e1) {
				throw new IllegalStateException();
			}
		}

		/**
		 * The wavelength id is the only parameter byte. For WL1550nm the frame is AA AA 04
		 * followed by eight AA bytes and then BB, 12 bytes in all. A reply type other than Ack or
		 * Nak is reported as a timeout so that retry sends again.
		 */
		public WaveLengthResult sendWaveLength(WaveLength waveLength)
				throws TimeoutException, IOException {
			CommandExecutor exector = (CommandExecutor) dispatcher
					.getExecutor(CommandType.SetWaveLength);
			ResponseFrame responseFrame = exector
					.execute(new byte[] { (byte) waveLength.getId() });
			if (responseFrame == null) {
				throw new TimeoutException("命令没有返回");
			}
			switch (responseFrame.getType()) {
			case SetWaveLengthAck: {
				byte[] payload = responseFrame.getPayload();
                // Bit 7 of the first payload byte selects the range and bits 3 to 6 carry the
                // echoed id. For example, 0xA0 has bit 7 set, giving Min70, and (0xA0 & 0x78) >> 3
                // = 4, giving WL1550nm. Ids 7 to 15 make fromId throw IllegalArgumentException,
                // which is not retried.
                PowerRange powerRange = ((payload[0] & 0x80) == 0x80) ? PowerRange.Min70
						: PowerRange.Min50;
                WaveLength rspWaveLength = WaveLength.fromId((byte) ((payload[0] & 0x78) >> 3));
				return new WaveLengthResult(powerRange, waveLength,
						rspWaveLength);
			}
			case SetWaveLengthNak:
				return new WaveLengthResult(null, waveLength, null);
			default:
				throw new TimeoutException("命令返回错误");
			}
		}

		public void sendReadingState() throws IOException, TimeoutException {
			CommandExecutor exector = (CommandExecutor) dispatcher
					.getExecutor(CommandType.SetReadingState);
			// A null parameter makes fill pad all nine parameter bytes with the executor's fill
			// byte.
			ResponseFrame rf = exector.execute((byte[]) null);
			if (DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327
					|| DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327A
					|| DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327V2) {
				if ((rf == null)) {
					throw new TimeoutException();
				}
			}
		}

		/**
		 * Each StartReadingAck frame hands a copy of its payload to the listener; a null listener
		 * makes frames pass silently.
		 */
		public void startReading(final FramePayloadListener onNewPowerReceived) {
			ReadingExecutor exectorReading = (ReadingExecutor) dispatcher
					.getExecutor(CommandType.StartReading);
			exectorReading.setListener(new Protocol.CallbackExecutor.ResponseListener<ResponseFrame>() {
				@Override
				protected void onResponse(ResponseFrame response) {
					if (onNewPowerReceived != null) {
						byte[] fs = response.getPayload();
						onNewPowerReceived.onFramePayload(fs);
					}
				}
			});
			exectorReading.execute((Placeholder) null);
		}

		public void sendStopReading() throws TimeoutException, IOException {
			CommandExecutor exector = (CommandExecutor) dispatcher
					.getExecutor(CommandType.StopReading);
			ResponseFrame responseFrame = exector.execute((byte[]) null);
			if (responseFrame == null) {
				throw new TimeoutException("命令没有返回");
			}
		}

		abstract static class FramePayloadListener {
			public abstract void onFramePayload(byte[] payload);
		}

		private static final class ReadingExecutor
				extends
				Protocol.CallbackExecutor<ResponseType, ResponseFrame, SerialCommander.Placeholder, SerialCommander.Placeholder> {
			public ReadingExecutor(ResponseType... rspTypes) {
				super(rspTypes);
			}

			@Override
			public Placeholder execute(
					com.ralvivan.support.util.SerialCommander.Placeholder parameter) {
				beginListening();
				return null;
			}
		}

		/**
		 * One frameBuilder buffer is reused for every request of this command. Concurrent sends on
		 * the same executor would overwrite it, and the synchronized methods of OpticalPowerHelper
		 * keep such sends apart.
		 */
		private static final class CommandExecutor
				extends
				Protocol.DelayedRequest<ResponseType, ResponseFrame, byte[], ResponseFrame> {
			CommandFrame frameBuilder;

			public CommandExecutor(CommandType cmdType, byte byte4fillframe,
					ResponseType... rspTypes) {
				super(150, Protocol.AbortableExecutor.AbortMode.Unabort,
						Protocol.AbortableExecutor.AbortableMode.Unabortable, rspTypes);
				frameBuilder = new CommandFrame(cmdType, byte4fillframe);
			}

			protected byte[] buildFrame(byte[] parameter) {
				frameBuilder.fill(parameter);
				return frameBuilder.getConnector();
			}

			@Override
			protected ResponseFrame parseResponse(ResponseFrame responseExItCh) {
				return responseExItCh;
			}

			@Override
			protected void prepare() {
				super.prepare();
				clearQueue();
			}

			@Override
			protected byte[] buildRequest2(byte[] parameter) {
				return buildFrame(parameter);
			}
		}

		/**
		 * Runs over the shared receive buffer, emitting whole frames and leaving incomplete ones
		 * in place for the next call. After a wrong type byte or a wrong trailer only the leading
		 * 0x55 is dropped, so the scan resynchronises on the next 0x55 in the stream.
		 */
		static final class ResponsePicker extends
				SerialCommander.ResponsePicker<ResponseFrame> {
			private static final String TAG = "OpticalPowerHelper.CommonCommander.ResponsePicker";

			// frames start with 0x55, carry the response type next and end with 0x0d
			@Override
			public void pick(List<Byte> fromBuffer,
					List<ResponseFrame> outputBuffer) {
				if (LogUtil.isDebugEnabled()) {
					LogUtil.info(TAG, "当前缓冲区字节：" + ByteUtils.toHexString(fromBuffer));
				}
				int frameLength;
				while (true) {
					if ((fromBuffer.size() > 0) && (fromBuffer.get(0) != 0x55)) {
						if (LogUtil.isDebugEnabled()) {
							LogUtil.error(TAG, "舍弃一个不成帧的字节："
									+ ByteUtils.toHexString2(fromBuffer.get(0)));
						}
						LogUtil.error("test", "fromBuffer.remove0(0)");
						fromBuffer.remove(0);

						continue;
					}

					// Five bytes is the shortest frame length, so anything shorter cannot be
					// judged yet and stays buffered.
					if (fromBuffer.size() < 5) {
						return;
					}

					final ResponseType type = ResponseType.fromCode(fromBuffer
							.get(1));
					// A 0x55 followed by an unknown type byte is treated as a false start.
					if (type == null) {

						LogUtil.error("test", "这个帧头是错误的，移除。");
						fromBuffer.remove(0);
						continue;
					}

					frameLength = -1;
					LogUtil.info("test", "type.name()-->" + type.name());
					switch (type) {
					case SelectFunctionAck: {
						frameLength = 5;
						break;
					}
					case SetWaveLengthAck: {
						frameLength = 5;
						break;
					}
					case SetWaveLengthNak: {
						frameLength = 5;
						break;
					}
					case SetReadingStateAck: {
						frameLength = 5;
						break;
					}
					// ST327-family models stream 9-byte reading frames with a 6-byte payload;
					// other models send 8 bytes with a 5-byte payload.
					case StartReadingAck: {
						if (DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327
								|| DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327A
								|| DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST327V2) {
							frameLength = 9;
						} else {
							frameLength = 8;
						}
						break;
					}
					case StopReadingAck: {
						frameLength = 5;
						break;
					}
					// CalibrationAck has no length here, so a frame carrying it loses its header
					// byte like an unknown type.
					default:
						LogUtil.error("test", "这个帧头是错误的，移除。");
						fromBuffer.remove(0);
						continue;
					}

					// Breaking here reaches the final log and keeps the partial frame buffered
					// until more bytes arrive.
					if ((frameLength > 0) && (fromBuffer.size() < frameLength)) {
						break;
					}

					{
						// The trailer must sit exactly at the expected length. For example, a
						// SetWaveLengthAck must look like 55 AA xx yy 0D.
						if (fromBuffer.get(frameLength - 1) != 0x0d) {
							LogUtil.error("test", "没有找到正确的结尾");
							fromBuffer.remove(0);
							continue;
						}
					}

					LogUtil.info("test", "frameLength-->" + frameLength
							+ ", fromBuffer.size()-->" + fromBuffer.size());
					final byte[] frame = ByteUtils.subList(fromBuffer, 0,
							frameLength);

					if (LogUtil.isDebugEnabled()) {
						LogUtil.info(TAG, "当前数据帧frame[" + frameLength + "]-->"
								+ ByteUtils.toHexString2(frame));
					}
					// The bytes are removed before parsing, so a frame that ResponseFrame rejects
					// is still consumed and cannot block the buffer.
					fromBuffer.subList(0, frameLength).clear();
					try {
						ResponseFrame newRspFrame = new ResponseFrame(frame);
						outputBuffer.add(newRspFrame);
						if (LogUtil.isDebugEnabled()) {
							LogUtil.info(TAG, "成帧：" + ByteUtils.toHexString2(frame));
						}
					} catch (RuntimeException e) {
						e.printStackTrace();

						if (LogUtil.isDebugEnabled()) {
							LogUtil.error(TAG, "舍弃一个异常的帧："
									+ ByteUtils.toHexString2(frame));
						}
					}
				}
				LogUtil.info("test", "帧还没有接收完全[" + frameLength + "]-->"
						+ fromBuffer.size());
			}
		}

		/**
		 * The payload is everything between the type byte and the 0x0d trailer, so a 5-byte frame
		 * carries 2 payload bytes.
		 */
		static final class ResponseFrame extends SerialCommander.Response<ResponseType> {
			private final ResponseType type;
			private final byte[] payload;

			public ResponseFrame(byte[] bs) {
				if (bs == null) {
					throw new NullPointerException();
				}
				if ((bs[0] != 0x55) || (bs[bs.length - 1] != 0x0d)) {
					throw new IllegalArgumentException();
				}
				type = ResponseType.fromCode(bs[1]);
				if (type == null) {
					throw new IllegalArgumentException();
				}
				payload = ByteUtils.copyOfRange(bs, 2, bs.length - 1);
			}

			public ResponseType getType() {
				return type;
			}

			public byte[] getPayload() {
				// Each call returns a fresh copy, so callers cannot alter the stored payload.
				return payload.clone();
			}

			@Override
			public ResponseType createHandler() {
				return getType();
			}
		}

		/**
		 * Lays out a command as 0xAA, the command code, nine parameter bytes and 0xBB. fill
		 * rejects more than nine parameter bytes and pads shorter input with the fill byte.
		 */
		private static final class CommandFrame extends
				SerialCommander.CommandFrame {
			private final byte[] buffer = new byte[9];
			private final byte commandId;
			private final byte fillByte;

			public CommandFrame(CommandType cmdId, byte byte4fillframe) {
				commandId = cmdId.getCode();
				fillByte = byte4fillframe;
			}

			public void fill(byte[] data) {
				if (data == null) {
					data = new byte[0];
				}
				if (data.length > buffer.length) {
					throw new IllegalArgumentException();
				}
				int i = 0;
				for (; i < data.length; i++) {
					buffer[i] = data[i];
				}
				for (; i < buffer.length; i++) {
					buffer[i] = fillByte;
				}
			}

			@Override
			public byte[] getConnector() {
				ByteUtils.ByteArrayBuilder bb = ByteUtils.newBuilder();

				bb.append((byte) 0xAA);
				bb.append(commandId);
				bb.append(buffer);
				bb.append((byte) 0xbb);
				return bb.toByteArray();
			}
		}

		/**
		 * Codes are stored as bytes, so values above 0x7f become negative; for example 0xDD is
		 * stored as -35, and all comparisons use the byte form.
		 */
		private static enum CommandType {
			SelectFunction(0xDD), SetWaveLength(0xaa), SetReadingState(0xba), StartReading(
					0xff), StopReading(0xbc),PrepareCalibration(0xfa),Calibration(0x20);

			private final byte code;

			private CommandType(int id) {
				this.code = (byte) (id);
			}

			public byte getCode() {
				return code;
			}

			/**
			 * Parameter bytes for the SelectFunction command.
			 */
			public static enum FunctionCode {
				Pon(0xDE), CableTester(0xDC);

				private final byte code;

				private FunctionCode(int id) {
					this.code = (byte) (id);
				}

				public byte getCode() {
					return code;
				}
			}
		}

		/**
		 * Codes are matched against the second byte of a received frame and are distinct, so each
		 * byte maps to at most one type.
		 */
		private static enum ResponseType {
			SelectFunctionAck(0xdd), SetWaveLengthAck(0xaa), SetWaveLengthNak(
					0X55), SetReadingStateAck(0xba), StartReadingAck(0xbb), StopReadingAck(
					0xbc),CalibrationAck(0xfa);

			private final byte code;

			private ResponseType(int id) {
				this.code = (byte) (id);
			}

			public byte getCode() {
				return code;
			}

			/**
			 * Returns null for an unknown byte; both ResponsePicker and ResponseFrame rely on that
			 * null to reject a frame.
			 */
			public static final ResponseType fromCode(byte id) {
				ResponseType[] crs = ResponseType.values();
				for (int i = 0; i < crs.length; i++) {
					if (crs[i].getCode() == id) {
						return crs[i];
					}
				}
				return null;
			}

			public static enum OpticalState {
				Pon(0xDE), CableTester(0xDC), Retry(0xEE);

				private final byte code;

				private OpticalState(int id) {
					this.code = (byte) (id);
				}

				public byte getCode() {
					return code;
				}

				/**
				 * Unlike ResponseType.fromCode, this throws for an unknown byte, and selectPon
				 * converts that into IllegalStateException.
				 */
				public static final OpticalState fromCode(byte b) {
					OpticalState[] sfs = values();
					for (int i = 0; i < sfs.length; i++) {
						if (sfs[i].getCode() == b) {
							return sfs[i];
						}
					}
					throw new IllegalArgumentException();
				}
			}
		}
	}
}
