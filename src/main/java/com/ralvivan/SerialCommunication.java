/*
 * Owns the serial link through one process-wide instance: openPort powers the device through
 * DeviceController, opens the port and starts a reader thread, write sends bytes to it, and
 * closePort stops the reader, closes the port, powers the device off and drops the instance. The
 * reader polls available() every 50 ms, queues each chunk in pendingBuffers, splits the bytes into
 * frames ending in 0x0D and posts each frame to the handler as a message with what 1 and the bytes
 * under the key bufferdata.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SerialCommunication {
	
	private DeviceController serialDevice;
	private FileDescriptor fileDescriptor;
	
	public boolean running;
	private FileOutputStream outputStream;
	private Thread readThread;
	public static final String TAG = "Communication";
	public ArrayList<byte[]> pendingBuffers;
	/**
	 * Cleared by closePort, so the next getInstance call builds a fresh object with the handler
	 * and flag passed at that time.
	 */
	public static SerialCommunication instance;
	public Handler handler;

	public SerialCommunication(Handler myhandler,boolean rvethreadflag) {
		this.handler = myhandler;
		this.pendingBuffers = new ArrayList<byte[]>();
		//自旋 用于读
		this.running = rvethreadflag;
	}
	/**
	 * 单例
	 */
	public synchronized static SerialCommunication getInstance(Handler handr,boolean rvethreadflag) {
		if (instance == null) {
			instance = new SerialCommunication(handr,rvethreadflag);
		}
		return instance;
	}

	/**
	 * 打开端口
	 * @return
	 * @throws InterruptedException
	 */
	public synchronized boolean openPort() throws InterruptedException {

		// Returns true only after the port opened and the reader started; IOException or
		// IllegalStateException yields false, while an interrupted 100 ms wait propagates to the
		// caller.
		boolean rveResult = false;
		Log.v(TAG, "serialPortInit");
		//中断线程 为打开做准备
		if (readThread != null) {
			// An earlier reader is interrupted but not joined, so it may still be running briefly
			// alongside the new one.
			readThread.interrupt();
		}
		//得到串口实例
		serialDevice = DeviceController.getInstance();
		//先给设备供电
		Log.v(TAG, "给猫加电");
		serialDevice.powerOn();
		//延时100毫秒
		Thread.sleep(100);
		//打开串口
		try {
			if (fileDescriptor != null) {
				SerialPort.close(fileDescriptor);
				fileDescriptor = null;
			}
			fileDescriptor = SerialPort.open(serialDevice.getSerialPortPath(), 115200, 0x102);
			outputStream = new FileOutputStream(fileDescriptor);

			readThread = new Thread() {

				@Override
				public void run() {
					Log.v(TAG, "begain Thread run "+" id:"+readThread.getId());
					FileInputStream inputStream=new FileInputStream(fileDescriptor);
					// The partial frame and q live across loop passes, so a frame split over two
					// reads is joined before it is posted.
					byte[] chaifenSendBuffer=new byte[5];
					int q=0;  //计数器 表示插入的位置
					//自旋为true时 循环读接收的消息
					while (running) {
							
						//当接受到一串消息正在拆分中 若果列表存在 则继续分析
						if(pendingBuffers.size()>0){
							byte[] sendtoAnalyseBuffer=pendingBuffers.get(0);
							Log.i(TAG, "sendtoAnalyseBuffer.length == "+sendtoAnalyseBuffer.length);
							pendingBuffers.remove(0);   //清除分析
							/**
							 * 把一组或数据包 分离为完整的数据段
							 */
							for(int k=0;k<sendtoAnalyseBuffer.length;k++){
								// The frame buffer doubles when full: 5, then 10, then 20 bytes.
								if(q==chaifenSendBuffer.length){
									chaifenSendBuffer=Arrays.copyOf(chaifenSendBuffer, q*2);
								}
								//插入新的字节
								chaifenSendBuffer[q++]=sendtoAnalyseBuffer[k];
								//判定结束符 停止插入
								if(sendtoAnalyseBuffer[k] == (byte) 0x0D){
									
									//先 给消息赋值
									Message msg = handler.obtainMessage();
									msg.what = 1;
									// The whole buffer is sent, not just the q bytes filled, so a
									// six-byte frame arrives in a 10-byte array whose last four
									// bytes are zero; CommandAnalyser's handler uses only its
									// leading bytes.
									msg.arg1 = chaifenSendBuffer.length ;
									//使用bundle传递复杂数据
									Bundle b = new Bundle();
									b.putByteArray("bufferdata", chaifenSendBuffer);
									//将b数据 赋值给msg
									msg.setData(b);

									//消息赋值结束
									//将消息放入handler中
									handler.sendMessage(msg);
									//清空缓冲区 下一段重新写入
									 chaifenSendBuffer=new byte[5];
									// Bytes after the last 0x0D in a chunk stay in the new buffer
									// as the start of the next frame.
									q=0;
								}
							}

						}
						

						
						// Besides running turning false, the loop ends on an interrupt flag seen
						// here, a negative available count, or an IOException.
						try {
							//判定中断状态
							if (Thread.currentThread().isInterrupted()) {
								Log.e(TAG, "reading interrupted,over"+" id:"+readThread.getId());
								return;
							}

							//得到读取的长度
							int len = inputStream.available();

							if(len<0){
								Log.e(TAG, "available <0,over"+" id:"+readThread.getId());
								return;
							}
							//如果没有数据 则休眠50毫秒 循环读
							if (len==0) {
								// With nothing to read the loop sleeps 50 ms and starts over, so
								// queued chunks are still split on the next pass.
								try {
									sleep(50);
									continue;
								} catch (InterruptedException e1) {
									e1.printStackTrace();
									continue;
								}
							}
							//再次得到读取的长度
							
							len = inputStream.available();
							//定义该长度为缓存大小
							byte buffer[] = new byte[len];
							//按照该长度读取数据 并存入到buffer中
							inputStream.read(buffer, 0, len);
							//并且加入到等待队列中pendingBuffers

							
							pendingBuffers.add(buffer);
							//将读取的数据转换成16进制表示打印
							int[] iprnt = new int[buffer.length];  //创建一个临时存储区域 和读取大小一样
							//遍历读取的数据
							String printString = "";
							for (int i = 0; i < buffer.length; i++) {
								iprnt[i] = (int) buffer[i];  //读取对应数字
								if(iprnt[i] < 0){        //对于小于0的取低8位防止负数出现
									iprnt[i] = (iprnt[i] & 0xFF);
								}
								printString += Integer.toHexString(iprnt[i]) + ";";  //转成16进制 存入printString中
							}
							Log.i(TAG, "接收到的原始数据" + printString); //打印

						} catch (IOException e) {
							Log.e(TAG, "IOException ,over"+" id:"+readThread.getId());
							return;
						}
						//该段一直循环获取消息 但是为了节省资源 休眠50毫秒
						try {
							// After a read the loop sleeps 50 ms, and the chunk just queued is
							// split at the start of the next pass.
							sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			};
			readThread.start();
			Log.v(TAG, "init thread"+" id:"+readThread.getId());
			//端口打开成功
			rveResult = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rveResult;

	}

	/**
	 * 关闭串口
	 *
	 * @throws InterruptedException
	 */
	public synchronized void closePort() throws InterruptedException {
		// Clearing running ends the reader loop at its next check even when the interrupt below is
		// absorbed by one of its sleeps.
		Log.v(TAG, "SerialPortClose");
		//自旋结束关闭读
		running = false;
		//关闭串口
		SerialPort.close(fileDescriptor);
		//将属性置空
		fileDescriptor = null;
		//中断读取线程
		if (readThread != null) {
			readThread.interrupt();
		}
		//给猫断电
		if (serialDevice != null) {
			serialDevice.powerOff();
		}
		Log.v(TAG, "给光功断电");
		//释放此次实例 下次在打开重新实例化
		if (instance != null) {
			instance = null;
		}
		
	}

	/**
	 * 判断读取线程是否在运行
	 * @return
	 */
	public synchronized boolean isReading() {
		Thread thread = readThread;
		return thread != null && thread.isAlive() && !thread.isInterrupted();
	}

	/**
	 * 发送消息指令
	 * @param order
	 */
	public void write(byte[] order) {		
		
			// Needs a successful openPort first, since outputStream is set only there; write
			// errors are printed and not reported to the caller.
			try {
				//写入输出流中
				outputStream.write(order);
				//刷新一下
				outputStream.flush();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		
	}
}
