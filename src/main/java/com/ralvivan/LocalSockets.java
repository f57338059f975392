/*
 * Local-socket messaging between processes: LocalClient connects to a named LocalServer, and each
 * side reads on its own threads using select with a one-second timeout. A lock at the guard path,
 * derived from the channel name, marks a live server. LocalServer.start takes that lock, and
 * LocalClient.connect refuses to connect unless another holder has it. Data travels as raw byte
 * chunks with no framing, and each readable chunk becomes one onData callback. The server's accept
 * thread registers clients in ClientRegistry, and its read thread selects over their descriptors,
 * delivering data or dropping clients whose stream has ended.
 */
package com.ralvivan;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialCommander.ByteUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public final class LocalSockets {


	private static final String EMPTY_NAME = null;	
	
	/**
	 * Callers treat a null result as a select error and an empty array as a timeout with nothing
	 * readable.
	 */
	protected final static FileDescriptor[] selectReadable(int timeByMs, FileDescriptor... fds){
		return SerialPort.selectForReading(timeByMs, fds);
	}
	
	/**
	 * Client and server derive the same guard name from the channel name; e.g. FunctionStatistic
	 * gives FunctionStatistic___.guard.
	 */
	private final static String guardPath(String server) {
		return server + "___.guard";
	}
	
	public static final class LocalClient extends BaseChannel{
		private static final String TAG = "LcClientBase";
		private final String name;
		private final int timeoutMs = 10; // 无数据可读时的等待间隔（毫秒）
		private LocalSocket socket; // ls 为系统提供的localsockets的连接对象
		private Thread thread; // 读取socket的线程thread
		private Listener listener; // 接收数据的方法被抽象为一个回调接口
		private final ProcessLock lock;

		public static final LocalClient create(String name, Listener lisener) {
			return new LocalClient(name, lisener);
		}

		/**
		 * A null name or listener throws IllegalArgumentException; the guard lock is only created
		 * here, not taken.
		 */
		LocalClient(String name, Listener lisener) {
			if (name == null) {
				throw new IllegalArgumentException();
			}
			if (lisener == null) {
				throw new IllegalArgumentException();
			}
			this.name = name;
			this.listener = lisener;
			this.lock=ProcessLock.createSocketLock(LocalSockets.guardPath(name));
		}

		/**
		 * True while another holder owns the guard lock, which is how a running LocalServer of the
		 * same name is detected.
		 */
		public boolean isAvailable() {
			return lock.isLockedByOthers();
		}

		/**
		 * Allowed only while no read thread is recorded; a thread that stopped on its own still
		 * blocks reconnecting until disconnect clears it. Throws IOException without touching the
		 * socket when no other holder has the guard lock.
		 */
		public final synchronized void connect() throws IOException {
			if (LogUtil.isDebugEnabled()) {
				LogUtil.error(TAG, "local client to" + name + " init invoking");
			}
			if (thread != null) {
				throw new IllegalStateException();
			}
			if (!isAvailable()) {
				throw new IOException();
			}
			socket = new LocalSocket();
			socket.connect(new LocalSocketAddress(name));
			if (LogUtil.isDebugEnabled()) {
				LogUtil.error(TAG, "local client to" + name + " connected");
			}
			// The thread keeps its own reference, so disconnect nulling the field doesn't affect
			// the socket it reads and closes.
			final LocalSocket ls = socket;
			thread = new Thread() {
				public void run() {
					if (LogUtil.isDebugEnabled()) {
						LogUtil.verbose(TAG, name, "readingThread:", " launched");
					}

					Thread thizThread = Thread.currentThread();
					try {
						InputStream is = ls.getInputStream(); // 准备从这个去读东西去
						FileDescriptor inFd = ls.getFileDescriptor(); // 供select使用

						while (true) {
							// Interruption is checked after each select, which returns within 1000
							// ms even when no data arrives.
							FileDescriptor[] ret = LocalSockets.selectReadable(1000, inFd);
							if (ret == null) {
								int errno = SerialPort.NativeFunctions.errno();
								if (LogUtil.isDebugEnabled()) {
									LogUtil.verbose(TAG, "select errno:" + errno);
								}
								if (LogUtil.isDebugEnabled()) {
									LogUtil.warn(TAG, name + "readingThread:select 错误 " + errno);
								}
								break;
							} else if (thizThread.isInterrupted()) {
								if (LogUtil.isDebugEnabled()) {
									LogUtil.error(TAG, name + "readingThread:" + "isInterrupted");
								}
								break;
							} else if (ret.length == 0) {
								continue;

							} else {
								// A readable socket with nothing available is taken to mean the
								// peer closed it, and that ends the thread.
								int len = is.available();
								if (len <= 0) {
									
									if (LogUtil.isDebugEnabled()) {
										LogUtil.error(TAG, name + "readingThread:" + " over");
									}
									break;
								} else if (len == 0) {
									sleep(timeoutMs);
									continue;
								} else {
									// Delivers whatever has arrived so far as one chunk; the
									// sender's message boundaries are not kept, so a message may
									// be split over calls or joined with the next one.
									byte[] bs = new byte[len];
									is.read(bs);
									if (LogUtil.isDebugEnabled()) {
										LogUtil.verbose(TAG, "收到消息" + ByteUtils.toHexString2(bs));
									}
									Listener tmpListener = listener;
									if (tmpListener != null) {
										tmpListener.onData(bs);
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						// Errors caused by a deliberate interrupt are not reported to the
						// listener.
						if (!isInterrupted()) {
							Listener tmpListener = listener;
							if (tmpListener != null) {
								tmpListener.onError(e);
							}
						}
					} catch (InterruptedException e) {
						if (LogUtil.isDebugEnabled()) {
							e.printStackTrace();
						}
					} finally {
						// The socket is closed on every exit path, including interrupt and end of
						// stream.
						try {
							ls.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			thread.setDaemon(true); // 读数据的，算deamon戳,业务线程释放之后就都释放了吧
			thread.start();
		}

		/**
		 * Only disconnect clears thread, so this stays false after the read thread ends by itself;
		 * isRunning checks liveness instead.
		 */
		public synchronized boolean isStopped() {
			return thread == null;
			
		}

		// 判断是否还在运行，就是，若刚才被取消了，就算没运行吧
		public final synchronized boolean isRunning() {
			Thread tmpThreadObjectInQuestion = thread;
			return tmpThreadObjectInQuestion != null && tmpThreadObjectInQuestion.isAlive()
					&& !tmpThreadObjectInQuestion.isInterrupted();
		}

		/**
		 * Closes the socket, then interrupts the read thread and waits for it to end. An interrupt
		 * received while joining is remembered and the join retried, and the flag is restored on
		 * the way out so the caller still sees it. Each step checks for null, so calling it before
		 * connect or a second time does nothing extra.
		 */
		public final synchronized void disconnect() {
			if (LogUtil.isDebugEnabled()) {
				LogUtil.verbose(TAG, "uninit()");
			}
			try {
				LocalSocket tmpSocketObjectInQuestion = socket;
				if (tmpSocketObjectInQuestion != null) {// 如果之前没初始化好，就不用关啦
					tmpSocketObjectInQuestion.close(); // 可能会抛异常
				}
				socket = null;
				boolean threadNeedBeInterrupted = false;
				while (true) {
					try {
						if (thread!= null) {// 恩，如果之前没初始化好，也不用关啦
							thread.interrupt(); // 线程的外部取消方式就是给个标致位吧
							thread.join();
						}
						break;
					} catch (InterruptedException e) {
						if (LogUtil.isDebugEnabled()) {
							e.printStackTrace();
						}
						threadNeedBeInterrupted = true;
					}
				}
				thread = null;
				if (threadNeedBeInterrupted) {
					Thread.currentThread().interrupt();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Shares the object lock with disconnect, so a send never overlaps closing, and after
		 * disconnect it throws IOException. Bytes are written as is, with no length or delimiter.
		 */
		public final synchronized void send(byte[] data) throws IOException {
			LocalSocket tmpSocketObjectInQuestion = socket;
			if (tmpSocketObjectInQuestion == null) {
				throw new IOException("not inited");
			}
			if (LogUtil.isDebugEnabled()) {
				LogUtil.verbose(TAG, "send()" + ByteUtils.toHexString2(data));
			}
			tmpSocketObjectInQuestion.getOutputStream().write(data);
		}

		/**
		 * Both methods are called on the read thread, so long work there delays further reads.
		 */
		public interface Listener {

			void onError(Exception e);

			void onData(byte[] data);

		}

	}

	
	public static final class LocalServer {

		private static final String TAG = "LcServerBase";
		/**
		 * Shared by the accept thread, which adds clients, and the read thread, which removes
		 * them; its methods synchronize on the registry.
		 */
		protected final ClientRegistry clients = new ClientRegistry();

		/**
		 * Sleep in milliseconds used when there are no clients or select finds nothing; zero is
		 * allowed.
		 */
		private final int intervalMs;
		private final String name; // 创建对象时要用的名字
		private final ProcessLock lock;
		private Callback callback; // 状态变化的事件通知

		private LocalServerSocket serverSocket; // 服务器的套接字

		public interface Callback { // 一些监控接口吧
			void onData(int clientCookie, byte[] data); // 收到数据之后的监听

			void onConnected(int clientCookie); // 有客户端连接上之后的回调

			void onDisconnected(int clientCookie); // 有客户端断开连接时的回调

			void onError(Exception e); // 内部出错时的回调
		}

		/**
		 * 实例化一个本地服务器
		 * 
		 * @param name
		 *            - 名称
		 * @param intervalTimeForReadingByMs
		 *            - 阻断读的时间间隔
		 * @param statesCallBack
		 *            - 事件回调对象
		 */

		LocalServer(String name, int intervalTimeForReadingByMs, Callback statesCallBack) {
			// A null name or negative interval throws IllegalArgumentException, but a null
			// callback throws NullPointerException; nothing is opened until start.
			if (name == null) {
				throw new IllegalArgumentException();
			}
			if (intervalTimeForReadingByMs < 0) {
				throw new IllegalArgumentException();
			}
			if (statesCallBack == null) {
				throw new NullPointerException();
			}
			this.name = name;
			this.intervalMs = intervalTimeForReadingByMs;
			this.callback = statesCallBack;
			this.lock = ProcessLock.createSocketLock(LocalSockets.guardPath(name));
		}

		public synchronized boolean isStopped() {
			return serverSocket==null;// 姑且认为，有个socket，就是开了吧
		}

		/**
		 * Works once per instance: both threads are created with the object and can't be
		 * restarted, so after stop a new LocalServer is needed. The guard lock is taken before the
		 * socket is bound, and that lock is what clients check before connecting.
		 */
		public final synchronized void start() throws IOException {
			if (serverSocket != null || acceptThread.getState() != Thread.State.NEW) {
				throw new IllegalStateException();
			}
			if (callback == null) {
				throw new IllegalStateException();
			}
			if (lock.isLockedByOthers()) {
				throw new IOException(); // 如果已经有服务器开着了，就不得自己开了
			}
			this.lock.lock();
			serverSocket = new LocalServerSocket(name);

			acceptThread.start();
			readThread.start();

		}

		/**
		 * Copies the current ids into a plain array in HashMap order, not sorted.
		 */
		public int[] getClientIds() {
			Set<Integer> rawSet=clients.idMap.keySet();
			rawSet.remove(null);
			Integer[] raw = rawSet.toArray(new Integer[] {});
			int[] ret = new int[raw.length];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = raw[i];
			}
			return ret;
		}

		/**
		 * If only one of the two threads is still alive, the server is stopped so it doesn't stay
		 * half running. It counts as running only while both threads are alive and not
		 * interrupted.
		 */
		public final synchronized boolean isRunning() {
			if (serverSocket != null) {
				if (isAcceptAlive() != isReadAlive()) {
					this.stop();
				}
				if (isAcceptAlive() && isReadAlive()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Interrupts the accept thread, closes the listening socket, interrupts the read thread
		 * and releases the guard lock; the read thread closes all client sockets as it exits.
		 */
		public final synchronized void stop() {
			acceptThread.interrupt();
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				serverSocket = null;
			}
			readThread.interrupt();
			this.lock.unlock();
		}

		/**
		 * An unknown or removed id throws IllegalStateException rather than IOException.
		 */
		public final synchronized void send(int clientId, byte[] data) throws IOException {
			OutputStream os = clients.outputOf(clientId);
			if (os == null) {
				throw new IllegalStateException();
			}
			os.write(data);
		}

		public final synchronized boolean isAcceptAlive() {
			return acceptThread.isAlive() && !acceptThread.isInterrupted();
		}

		public final synchronized boolean isReadAlive() {
			return readThread.isAlive() && !readThread.isInterrupted();
		}

		/**
		 * Ids come from a counter that only grows and skips any still in use: after clients 0, 1
		 * and 2, if 1 leaves the next client gets 3, not 1.
		 */
		private final Thread acceptThread = new Thread() {
			public void run() {
				int id = 0;

				if (LogUtil.isDebugEnabled()) {
					LogUtil.error(TAG, "acceptingThread in");
				}
				// Read after start assigned the field; stop sets the field to null, so the loop
				// works on this copy.
				LocalServerSocket ss = serverSocket;
				try {
					while (true) {
						LocalSocket ls = ss.accept();
						// 找一个未被占用的id
						while (clients.idMap.containsKey(id)) {
							id++;
						}
						clients.add(ls, id);
						if (LogUtil.isDebugEnabled()) {
							LogUtil.error(TAG, "new client connected:" + id);
						}
						callback.onConnected(id);
						id++;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Errors after stop has interrupted this thread are not reported.
					if (!isInterrupted()) {
						callback.onError(e);
					}
					try {
						ss.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		};

		/**
		 * Polls all registered clients each round; descriptors are copied at the start of a round,
		 * so new clients are picked up on the next one.
		 */
		private final Thread readThread = new Thread() {
			public void run() {
				try {
					if (LogUtil.isDebugEnabled()) {
						LogUtil.error(TAG, "readingThread in");
					}
					while (!isInterrupted()) {
						FileDescriptor[] fdsIn = clients.getFileDescriptors();
						// With no clients it sleeps intervalMs instead of calling select.
						if (fdsIn == null || fdsIn.length == 0) {
							sleep(LocalServer.this. intervalMs);
							continue;
						}
						FileDescriptor[] fds = LocalSockets.selectReadable(1000, fdsIn);
						// Both a select error and an idle timeout lead to a sleep of intervalMs
						// before the next round.
						if (fds == null) {
							sleep(LocalServer.this.intervalMs);
							continue;
						} else if (fds.length == 0) {
							sleep(LocalServer.this.intervalMs);
							continue;
						}
						for (int i = 0; i < fds.length; i++) {
							try {
								InputStream is = clients.streamOf(fds[i]);
								if (is != null) {

									// A readable descriptor with no bytes available is treated as
									// a closed client: onDisconnected gets its id, then remove
									// closes the socket and drops every map entry.
									if (is.available() <= 0) {
										callback.onDisconnected(clients.idOf(is));
										clients.remove(is);
									} else {
										byte[] bs = new byte[is.available()];
										is.read(bs);
										if (LogUtil.isDebugEnabled()) {
											LogUtil.verbose(TAG, "读到一些数：" + ByteUtils.toHexString2(bs));
										}
										callback.onData(clients.idOf(is), bs);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
					// On both exits the registry closes and forgets every client socket.
					clients.clear();
				} catch (InterruptedException e) {
					if (LogUtil.isDebugEnabled()) {
						e.printStackTrace();
					}
					clients.clear();
				}
			}
		};

		/**
		 * Indexes each Client four ways, by socket, id, descriptor and input stream, so the
		 * threads can get from whichever handle they hold to the rest; add and remove update all
		 * four maps together.
		 */
		final static class ClientRegistry {
			HashMap<LocalSocket, Client> socketMap = new HashMap<LocalSocket, Client>();
			HashMap<Integer, Client> idMap = new HashMap<Integer, Client>();
			HashMap<FileDescriptor, Client> fdMap = new HashMap<FileDescriptor, Client>();


				HashMap<InputStream, Client> streamMap = new HashMap<InputStream, Client>();

			public synchronized void add(LocalSocket ls, final int id) throws IOException {
				Client ele = new Client(ls, id, ls.getFileDescriptor(), ls.getInputStream(), ls.getOutputStream());
				socketMap.put(ls, ele);
				idMap.put(ele.id, ele);
				fdMap.put(ele.fd, ele);
				streamMap.put(ele.input, ele);
			}

			public synchronized Integer idOf(InputStream is) {
				return streamMap.containsKey(is) ? streamMap.get(is).id : null;
			}

			/**
			 * Returns a snapshot array so select can run without holding the registry lock.
			 */
			public synchronized FileDescriptor[] getFileDescriptors() {
				Set<FileDescriptor> sfs = fdMap.keySet();
				FileDescriptor[] ret = new FileDescriptor[sfs.size()];
				int index = 0;
				for (FileDescriptor sf : sfs) {
					ret[index++] = sf;
				}
				return ret;
			}

			public synchronized InputStream streamOf(FileDescriptor fd) {
				return fdMap.containsKey(fd) ? fdMap.get(fd).input : null;
			}

			/**
			 * Holds the handles of one accepted connection; all five identifying fields are final,
			 * which keeps the cached hash valid.
			 */
			private static final class Client {
				private final LocalSocket socket;
				private final int id;
				private final FileDescriptor fd; // 供select使用
				private final InputStream input; // 准备从这个去读东西去
				private final OutputStream output; // 准备从这个去写东西去
				private Integer hashCache;

				public Client(LocalSocket ls, int id, FileDescriptor fd, InputStream is, OutputStream os) {
					this.socket = ls;
					this.id = id;
					this.fd = fd;
					this.input = is;
					this.output = os;
				}

				/**
				 * Sum of the four handles' hash codes, computed on first use.
				 */
				public int hashCode() {
					if (hashCache == null) {
						hashCache = fd.hashCode();
						hashCache += input.hashCode();
						hashCache += socket.hashCode();
						hashCache += output.hashCode();

					}
					return hashCache;
				}

				/**
				 * Equal only when the ids match and all four handles are the same objects.
				 */
				public boolean equals(Object o) {
					if (o == null || hashCode() != o.hashCode()) {
						return false;
					} else {
						if (o instanceof Client) {
							Client ci = Client.class.cast(o);
							return fd == ci.fd && id == ci.id && input == ci.input && socket == ci.socket
									&& output == ci.output;
						}
						return false;
					}
				}
			}

			public synchronized OutputStream outputOf(int id) {
				return idMap.containsKey(id) ? idMap.get(id).output : null;
			}

			/**
			 * Closes the socket first, then removes the client from all maps; an unknown stream
			 * does nothing.
			 */
			public synchronized void remove(InputStream is) {
				Client ele = streamMap.get(is);
				if (ele != null) {
					if (ele != null) {
						if (ele.socket != null) {
							try {
								ele.socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					socketMap.remove(ele.socket);
					idMap.remove(ele.id);
					fdMap.remove(ele.fd);
					streamMap.remove(ele.input);

				}
			}

			/**
			 * Copies the sockets to an array before closing them, then empties every map.
			 */
			public synchronized void clear() {
				LocalSocket[] lses = socketMap.keySet().toArray(new LocalSocket[] {});
				for (int i = 0; i < lses.length; i++) {
					try {
						lses[i].close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				socketMap.clear();
				idMap.clear();
				fdMap.clear();
				streamMap.clear();
			}
		}

	}

}
