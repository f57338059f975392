/*
 * Ties the serial link to a LampController: the constructor starts a background handler thread and
 * registers its handler with the shared SerialCommunication, outgoing orders are written through
 * it, and each frame the reader posts is logged in hex and, for the two recognised leading bytes,
 * turned into an onCommand call on the listener.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class CommandAnalyser {

	public String tag = "Analys";

	private byte[] initOrder = { (byte) 170, (byte) 221, (byte) 220, (byte) 170,
			(byte) 170, (byte) 170, (byte) 170, (byte) 170,(byte) 170, (byte) 170, (byte) 170, (byte) 187 };

	// 端口管理类
	public SerialCommunication communication;
	// 监听器
	public LampController lampListener;

	public ResponseHandler handler;

	public CommandAnalyser(LampController lamplistener) {
		// 创建一个 消息处理线程实例
		HandlerThread handlerThread = new HandlerThread("handler_thread");
		// 启动消息处理线程实例

		// 把消息处理线程的Looper传递给handler 的looper
		handlerThread.start();
		// handleMessage runs on this new thread, not on the thread that built the analyser.
		handler = new ResponseHandler(handlerThread.getLooper());

		// getInstance returns any existing instance unchanged, so this handler is only used when
		// no SerialCommunication exists yet.
		communication = SerialCommunication.getInstance(handler, true);
		// 获取监听器
		this.lampListener = lamplistener;
	}

	public void sendInitCommand() {
		try {
			sendOrder(initOrder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送指令
	 * 
	 * @param order
	 */
	public void sendOrder(byte[] order) throws IOException {
		// The bytes are written before being logged; each byte is masked to 0 to 255 and printed
		// without zero padding, so 0xAA logs as aa and 0x0D as d.
		communication.write(order);

		// 转化 16进制
		int[] r = new int[order.length];
		String s = "";
		for (int i = 0; i < order.length; i++) {
			int s0 = order[i];
			r[i] = s0;
			if (r[i] < 0)
				r[i] = (r[i] & 0xFF);
			s += Integer.toHexString(r[i]) + ";"; // 最后转化成了字符串形式
		}
		Log.v(tag, s);
	}

	public boolean openPort() {
		boolean rveResult = false;
		try {
			// Returns false when the open fails or when the wait inside openPort is interrupted.
			rveResult = communication.openPort();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return rveResult;
	}
	
	public void closePort(){
		try {
			communication.closePort();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 构建一个handler
	class ResponseHandler extends Handler {

		public ResponseHandler() {

		}

		public ResponseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");

			Bundle bundle = msg.getData();
			int len = msg.arg1;
			byte[] b = new byte[len];
			// The preallocated array is discarded in favour of the bundle's array, and at least
			// three bytes are read from it below.
			b = bundle.getByteArray("bufferdata");

			int s0;
			String s = "";
			int r[] = new int[b.length];
			for (int i = 0; i < b.length; i++) {
				s0 = b[i];
				// 不能超过1字节
				r[i] = s0;
				if (r[i] < 0)
					r[i] = (r[i] & 0xFF);
				s += Integer.toHexString(r[i]) + ";"; // 最后转化成了字符串形式
			}
			Log.v(tag, s);

			// 数据的第一位表示数据的种类
			int DataSort = b[0] & 0xFF;
			Log.v(tag, "返回数据种类" + DataSort);
			int arg1 = -1;
			int arg2 = -1;
			// For 0x55 replies arg1 becomes 0xDC, 0xDE or 0xEE when b[2] matches and stays -1
			// otherwise, arg2 stays -1, and the listener gets function code 171.
			switch (DataSort) {
			// 功能识别返回数据
			case (0x55):
				// 回传数据的第三位为数据功能码 DC补光灯 DE 闪光灯 EE 开关
				if (b[2] == (byte) 0xDC)
					arg1 = 0xDC;
				else if (b[2] == (byte) 0xDE)
					arg1 = 0xDE;
				else if (b[2] == (byte) 0xEE)
					arg1 = 0xEE;

				lampListener.onCommand(lampListener.LAMP_FUNCTION_CODE, arg1,
						arg2, null);
				
				Log.v(tag,"功能识别返回" + lampListener.LAMP_FUNCTION_CODE + " arg1" + arg1
							+ " arg2" + arg2);
				break;
			// 补光灯返回数据 DC 01 00 00 CC;
			case (0xDC):
				// 第三位表示光源编号 内灯1-8 00 00
				arg2 = b[1];
				// arg2 takes b[1] as a signed byte and arg1 takes b[2] only when it is 1 to 8; for
				// DC 01 00 00 CC this gives arg2 1 and arg1 -1. arg1 reaches onCommand as
				// requesting_lamp and arg2 as requesting_action.
				switch (b[2]) {
				case (0x01):
					arg1 = 0x01;
					break;
				case (0x02):
					arg1 = 0x02;
					break;
				case (0x03):
					arg1 = 0x03;
					break;
				case (0x04):
					arg1 = 0x04;
					break;
				case (0x05):
					arg1 = 0x05;
					break;
				case (0x06):
					arg1 = 0x06;
					break;
				case (0x07):
					arg1 = 0x07;
					break;
				case (0x08):
					arg1 = 0x08;
					break;
				default:
					break;
				}

				lampListener.onCommand(lampListener.LAMP_CONTROL_CODE, arg1,
						arg2, null);
				Log.v(tag,"控制灯" + lampListener.LAMP_CONTROL_CODE + " arg1＝" + arg1
						+ " arg2＝" + arg2);
				break;

			// Frames starting with any other byte are logged but produce no callback.
			default:
				break;
			}
		}
	}

}
