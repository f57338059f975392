/*
 * Carries request/reply calls as byte arrays between endpoints over a local socket link, in both
 * directions on one connection. Calls and replies travel as Frames: a 28-byte header with the
 * version, domain, type, method id and session id, then the payload wrapped in a Parcel. A caller
 * registers a queue under its session id, sends a Cmd frame and blocks on that queue. The
 * receiving side runs its callback on an executor and answers through a Session, which sends a
 * Reply frame carrying the same method and session ids. When that Reply arrives, the caller's
 * listener puts its payload into the waiting queue. ParcelEndpointImpl keys calls by connection id
 * on the LcServer side, and SimpleEndpointImpl serves the single LcClient connection.
 */
package com.ralvivan;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralvivan.LocalSockets.LocalClient.Listener;
import com.ralvivan.LocalSockets.LocalServer;
import com.ralvivan.LcService.LcClient;
import com.ralvivan.LcService.LcServer;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public class LcRpcChannel {
    private static final String TAG = "LpcSenterLcCs";

    /**
     * Lets Session send an answer without knowing the transport: ParcelEndpointImpl builds one per
     * incoming frame that captures the connection id, and SimpleEndpointImpl shares one for its
     * single connection.
     */
    private abstract static class Replier {
        abstract void reply(Session session, byte[] bArr);
    }

    /**
     * Server-side call API where every remote peer is addressed by an int client id; create() is
     * the only factory and returns a ParcelEndpointImpl.
     */
    public static abstract class Endpoint {

        /**
         * Both arguments are required; a null name or callback fails with IllegalArgumentException
         * before any transport is created.
         */
        public static Endpoint create(String endpointName, EndpointCallback onCall) {
            if (endpointName == null) {
                throw new IllegalArgumentException();
            } else if (onCall != null) {
                return new ParcelEndpointImpl(endpointName, onCall);
            } else {
                throw new IllegalArgumentException();
            }
        }

        /**
         * onCall runs on an executor thread. Its return value goes back as the reply, and anything
         * it throws goes back as an error that the caller sees as a RemoteException. onConnect and
         * onDisconnect run directly on the listener's thread.
         */
        public static abstract class EndpointCallback {

            public abstract byte[] onCall(int clientId, int methodId, byte[] input);

            public abstract void onConnect(int clientId);

            public abstract void onDisconnect(int clientId);
        }

        /**
         * Repeats the factory's null checks so that any subclass constructed directly is held to
         * the same rule.
         */
        Endpoint(String endpointName, EndpointCallback onCall) {
            if (endpointName == null) {
                throw new IllegalArgumentException();
            }
            if (onCall == null) {
                throw new IllegalArgumentException();
            }
        }

        public abstract void open() throws IOException;

        /**
         * Blocks for at most timeout milliseconds waiting for the peer's reply and returns the
         * byte array that the peer's onCall returned, which may be null.
         */
        public abstract byte[] call(int clientId, int methodId, byte[] input, int timeout)
                throws RemoteException, InterruptedException, IOException, TimeoutException;

        public abstract boolean isOpen();

        public abstract boolean isActive();

        /**
         * @return 活动的客户端id列表
         */
        public abstract int[] getClientIds();

        public abstract void close();
    }

    /**
     * Client-side counterpart of Endpoint with a single connection, so calls carry only a method
     * id; create() returns a SimpleEndpointImpl.
     */
    public static abstract class SimpleEndpoint {

        public static SimpleEndpoint create(String endpointName, SimpleEndpointCallback onCall) {
            if (endpointName == null) {
                throw new IllegalArgumentException();
            } else if (onCall != null) {
                return new SimpleEndpointImpl(endpointName, onCall);
            } else {
                throw new IllegalArgumentException();
            }
        }

        public static abstract class SimpleEndpointCallback {

            /**
             * lc通道关闭后回调<br>
             * 该回调在lc中断时回调
             */
            public abstract void onClose();

            /**
             * Runs on an executor thread; the returned array, including null, is sent back as the
             * reply.
             */
            public abstract byte[] onCall(int methodId, byte[] input);
        }

        /**
         * Same null checks as the factory, applied again for subclasses constructed directly.
         */
        SimpleEndpoint(String endpointName, SimpleEndpointCallback onCall) {
            if (endpointName == null) {
                throw new IllegalArgumentException();
            }
            if (onCall == null) {
                throw new IllegalArgumentException();
            }
        }

        public abstract boolean isConnected();

        /**
         * Timeout is in milliseconds; a peer exception arrives as a RemoteException carrying the
         * remote message.
         */
        public abstract byte[] call(int methodId, byte[] input, int timeout)
                throws IOException, InterruptedException, TimeoutException, RemoteException;

        /**
         * 查询是否可以打开端点
         */
        public abstract boolean canOpen();

        /**
         * 打开端点
         * @return 能否打开端点,能返回true,否则返回false
         */
        public abstract boolean open();

        /**
         * 判断端点是否在服务模式
         */
        public abstract boolean isServing();

        /**
         * 关闭端点，释放相关资源
         */
        public abstract void close();

    }

    /**
     * Server-side Endpoint over an LcServer: incoming Cmd frames go to the EndpointCallback, and
     * Reply frames complete this side's own pending call() invocations.
     */
    static final class ParcelEndpointImpl extends Endpoint {

        /**
         * Runs each incoming command off the listener thread; once close() shuts it down, call()
         * refuses new requests.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();
        private final EndpointCallback onCall;
        /**
         * Despite the field name, this holds the LcServer that owns every client connection, each
         * identified by its connId.
         */
        private final LcServer lcClient;

        /**
         * Receives raw frames and connection events from the LcServer and routes them either to
         * the callback or to waiting call() queues.
         */
        private final LocalServer.Callback listener = new LocalServer.Callback() {
            @Override
            public void onData(final int connId, byte[] buf) {
                // A malformed buffer makes parse throw IllegalArgumentException, which is not
                // caught here and so leaves onData.
                final Frame frame = Frame.parse(buf);

                // The reply is bound to connId, so an answer always goes back on the connection
                // the command arrived on.
                final Session session = new Session(new Replier() {
                    @Override
                    void reply(Session session, byte[] buf) {
                        // The reply mirrors the request's version, domain, methodId and
                        // methodSession, which the caller's listener uses to find its waiting
                        // queue; only the type changes to Reply.
                        Frame newFrame = Frame.create(session.getFrame().version, session.getFrame().domain, Frame.FrameType.Reply, session.getFrame().methodId, session.getFrame().methodSession, buf, new byte[0]);

                        try {
                            // A failed send is only printed, so the remote caller gets no answer
                            // and ends with its own TimeoutException.
                            lcClient.sendData(connId, newFrame.toBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, frame);

                // Only Base/User frames are acted on; Frame-domain frames fall through the switch
                // and are ignored.
                switch (frame.version) {
                    case Base:
                        switch (frame.domain) {
                            case Frame:
                                break;
                            case User:
                                switch (frame.type) {
                                    case Cmd:
                                        if (onCall != null) {
                                            // Submitting to the pool lets onData return at once,
                                            // so the listener can keep delivering frames,
                                            // including Reply frames, while a slow callback runs.
                                            executor.submit(new Runnable() {
                                                public void run() {
                                                    Parcel p = Parcel.obtain();
                                                    try {
                                                        byte[] result = onCall.onCall(connId, frame.methodId, frame.parameter);
                                                        // sendReply wraps the result as a no-exception
                                                        // Parcel, which the caller's call() decodes with
                                                        // readException and createByteArray.
                                                        session.sendReply(result);
                                                    } catch (Exception e) {
                                                        if (LogUtil.isDebugEnabled()) {
                                                            e.printStackTrace();
                                                        }
                                                        // Any exception from the callback is encoded as a
                                                        // Parcel exception, so it reaches the remote caller
                                                        // as a RemoteException rather than a timeout.
                                                        session.sendError(e);
                                                    }
                                                    p.recycle();
                                                }
                                            });
                                        } else {
                                            // Endpoint's constructor already rejects a null
                                            // callback, so this branch only prints a stack trace.
                                            new Exception().printStackTrace();
                                        }
                                        break;
                                    case Reply:
                                        // Locks the same map that obtainQueue and removeQueue
                                        // lock, so a reply cannot race the registration or removal
                                        // of its queue.
                                        synchronized (responses) {
                                        HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> map1 = responses.get(connId);
                                        if (map1 != null) {
                                            HashMap<Long, ArrayBlockingQueue<byte[]>> map2 = map1.get(frame.methodId);
                                            if (map2 != null) {
                                                // A missing queue means no call is waiting for this
                                                // client, method and session, for example because it
                                                // already timed out and was removed, so the reply is
                                                // dropped.
                                                ArrayBlockingQueue<byte[]> res = map2.get(frame.methodSession);
                                                if (res != null) {
                                                    // add throws IllegalStateException once the 100-slot
                                                    // queue is full; call() takes only one element, so
                                                    // any further reply with the same session just sits
                                                    // there until removal.
                                                    res.add(frame.parameter);
                                                }
                                            }
                                        }
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }

            @Override
            public void onConnected(final int connId) {
                // Forwarded on the listener thread, not the executor, so a slow onConnect delays
                // this connection's event handling.
                onCall.onConnect(connId);
            }

            @Override
            public void onDisconnected(int connId) {
                onCall.onDisconnect(connId);
            }

            @Override
            public void onError(final Exception exception) {
                exception.printStackTrace();
            }
        };

        /**
         * The transport is created here but not started; open() must be called before any
         * connection can occur.
         */
        public ParcelEndpointImpl(String endpointName, EndpointCallback onCall) {
            super(endpointName, onCall);
            this.onCall = onCall;
            this.lcClient = LcServer.create(endpointName, listener);
        }

        @Override
        public synchronized void open() throws IOException {
            if (lcClient.isRunning()) {
                throw new IllegalStateException();
            }
            this.lcClient.start();
        }

        @Override
        public byte[] call(final int clientId, final int methodId, byte[] input, int timeout)
                throws IOException, InterruptedException, TimeoutException, RemoteException {
            if (executor.isShutdown()) {
                throw new IllegalStateException();
            } else {
                // incrementAndGet gives 1, 2, 3 and so on per endpoint instance, so concurrent
                // calls to the same client and method each get their own queue.
                final long session = sessionCounter.incrementAndGet();
                ArrayBlockingQueue<byte[]> response = null;
                Parcel parcel = Parcel.obtain();
                try {
                    // The queue is registered before sending, so a reply that comes back before
                    // poll starts is still stored and not dropped by the listener.
                    response = obtainQueue(clientId, methodId, session);
                    Frame frame = Frame.create(Frame.FrameVersion.Base, Frame.FrameDomain.User, Frame.FrameType.Cmd, methodId, session, input, new byte[0]);
                    try {
                        lcClient.sendData(clientId, frame.toBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    // Waits for the payload that the listener's Reply branch adds.
                    byte[] buf = response.poll(timeout, TimeUnit.MILLISECONDS);
                    if (buf == null) {
                        throw new TimeoutException();
                    } else {
                        // buf is the Parcel built by Session.sendReply or encodeException: an
                        // exception header followed by the result array.
                        parcel.unmarshall(buf, 0, buf.length);
                        parcel.setDataPosition(0);
                        try {
                            // readException rethrows an encoded remote exception, which is
                            // rewrapped as a RemoteException keeping only its message, the remote
                            // stack trace text for the rebuilt types.
                            parcel.readException();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RemoteException(e.getMessage());
                        }
                        // createByteArray returns null when the remote callback returned null, and
                        // that null is passed straight through.
                        byte[] retVal = parcel.createByteArray();
                        if (retVal == null) {
                            return null;
                        }
                        return retVal.clone();
                    }
                } finally {
                    // Runs on success, timeout, send failure and interrupt alike, so the pending
                    // queue is always deregistered.
                    parcel.recycle();
                    removeQueue(clientId, methodId, session);
                }
            }
        }

        /**
         * Pending calls keyed by client id, then method id, then session id; the listener fills
         * these queues, and call() creates and removes them.
         */
        private final HashMap<Integer, HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>>> responses = new HashMap<>();
        private final AtomicLong sessionCounter = new AtomicLong();

        /**
         * Creates the client and method levels on demand; for a fresh session a new queue is
         * always created, since session ids are never reused.
         */
        private ArrayBlockingQueue<byte[]> obtainQueue(int clientId, int methodId,
                                                       long session) {
            synchronized (responses) {
            HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> map1 = responses.get(clientId);
            if (map1 == null) {
                map1 = new HashMap<>();
                responses.put(clientId, map1);
            }
            HashMap<Long, ArrayBlockingQueue<byte[]>> map2 = map1.get(methodId);
            if (map2 == null) {
                map2 = new HashMap<>();
                map1.put(methodId, map2);
            }
            ArrayBlockingQueue<byte[]> response = map2.get(session);
            if (response == null) {
                response = new ArrayBlockingQueue<>(100);
                map2.put(session, response);
            }
            return response;
            }
        }

        /**
         * Returns null when no map exists for the client or method; otherwise it removes and
         * returns the session's queue.
         */
        private ArrayBlockingQueue<byte[]> removeQueue(int clientId, int methodId,
                                                       long session) {
            synchronized (responses) {
            HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> map1 = responses.get(clientId);
            if (map1 == null) {
                return null;
            }
            HashMap<Long, ArrayBlockingQueue<byte[]>> map2 = map1.get(methodId);
            if (map2 == null) {
                return null;
            }
            ArrayBlockingQueue<byte[]> response = map2.get(session);
            map2.remove(session);
            return response;
            }
        }

        @Override
        public synchronized void close() {
            executor.shutdownNow();
            try {
                // Waits up to 1000000 ms, about 16.7 minutes, for running callbacks to finish
                // before the transport is stopped.
                executor.awaitTermination(1000000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                if (LogUtil.isDebugEnabled()) {
                    e.printStackTrace();
                }
                // The interrupt flag is restored, and the server is still stopped below.
                Thread.currentThread().interrupt();
            }
            // The transport stops only after the executor, so callbacks can still send their
            // replies while the wait lasts.
            this.lcClient.stop();
        }

        @Override
        public int[] getClientIds() {
            return this.lcClient.getActiveIds();
        }

        @Override
        public boolean isOpen() {
            return this.lcClient.isRunning();
        }

        @Override
        public boolean isActive() {
            return this.lcClient.isConnected();
        }
    }

    /**
     * Client-side SimpleEndpoint over an LcClient, using the same frame protocol as
     * ParcelEndpointImpl but with one connection, so responses are keyed by method and session
     * only.
     */
    static final class SimpleEndpointImpl extends SimpleEndpoint {

        static final Frame.FrameVersion DEFAULT_VERSION = Frame.FrameVersion.Base;

        /**
         * Runs incoming commands off the listener thread; its shutdown state also gates call().
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();
        private final SimpleEndpointCallback callback;
        /**
         * Despite the field name, this holds the LcClient connection through which every frame is
         * sent and received.
         */
        private final LcClient server;


        private final AtomicLong sessionCounter = new AtomicLong();

        /**
         * A single shared replier is enough because every reply goes back over the one connection.
         */
        private final Replier replier = new Replier() {
            @Override
            void reply(Session session, byte[] buf) {
                // Echoes the request's ids with type Reply so the peer's listener can match its
                // pending queue.
                Frame newFrame = Frame.create(session.getFrame().version, session.getFrame().domain, Frame.FrameType.Reply, session.getFrame().methodId, session.getFrame().methodSession, buf, new byte[0]);
                try {
                    server.send(newFrame.toBytes());
                } catch (IOException e) {
                    // A failed send is only printed, so the peer's call ends by timing out.
                    e.printStackTrace();
                }
            }
        };

        /**
         * Pending calls keyed by method id, then session id.
         */
        private final HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>> responses = new HashMap<Integer, HashMap<Long, ArrayBlockingQueue<byte[]>>>();

        /**
         * Receives frames from the LcClient and either runs the callback or completes a waiting
         * call(), mirroring ParcelEndpointImpl's routing.
         */
        private final Listener frameListener = new Listener() {

            @Override
            public void onData(byte[] buf) {
                final Frame frame = Frame.parse(buf);

                // Session pairs the parsed frame with the shared replier so sendReply can echo its
                // ids.
                final Session session = new Session(replier, frame);

                switch (frame.version) {
                    case Base:
                        switch (frame.domain) {
                            case Frame:
                                break;
                            case User:
                                switch (frame.type) {
                                    case Cmd:

                                        if (callback != null) {
                                            // Offloading keeps the listener free to deliver Reply
                                            // frames while a callback runs.
                                            executor.submit(new Runnable() {
                                                public void run() {
                                                    Parcel p = Parcel.obtain();
                                                    try {
                                                        byte[] result = callback.onCall(frame.methodId, frame.parameter);
                                                        session.sendReply(result);
                                                    } catch (Exception e) {
                                                        if (LogUtil.isDebugEnabled()) {
                                                            e.printStackTrace();
                                                        }
                                                        // The callback's exception is encoded so the peer's
                                                        // call() throws RemoteException instead of waiting
                                                        // for its timeout.
                                                        session.sendError(e);
                                                    }
                                                    p.recycle();
                                                }
                                            });
                                        } else {
                                            new Exception().printStackTrace();
                                        }
                                        break;
                                    case Reply:
                                        // Locks the map together with obtainQueue and removeQueue;
                                        // replies with no registered queue are discarded.
                                        synchronized (responses) {
                                        HashMap<Long, ArrayBlockingQueue<byte[]>> map1 = responses.get(frame.methodId);
                                        if (map1 != null) {
                                            ArrayBlockingQueue<byte[]> res = map1.get(frame.methodSession);
                                            if (res != null) {
                                                // Throws IllegalStateException if 100 replies have
                                                // already collected for this session.
                                                res.add(frame.parameter);
                                            }
                                        }
                                        }
                                        break;
                                }
                                break;
                        }
                        break;

                }
            }

            @Override
            public void onError(final Exception exception) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        };

        /**
         * Creates the LcClient with the frame listener; no connection is attempted until open().
         */
        public SimpleEndpointImpl(String endpointName, SimpleEndpointCallback onCall) {
            super(endpointName, onCall);

            this.callback = onCall;

            this.server = LcClient.create(endpointName, frameListener);
        }

        @Override
        public boolean isConnected() {
            return this.server.isReady();
        }

        @Override
        public synchronized boolean open() {
            if (this.server.isConnected()) {
                throw new IllegalStateException();
            }
            try {
                this.server.open();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public synchronized boolean isServing() {
            return this.server.isBusy();
        }

        @Override
        public byte[] call(final int methodId, byte[] input, int timeout)
                throws IOException, InterruptedException, TimeoutException, RemoteException {
            if (executor.isShutdown()) {
                throw new IllegalStateException();
            } else {
                final long session = sessionCounter.incrementAndGet();
                ArrayBlockingQueue<byte[]> response = null;
                Parcel parcel = Parcel.obtain();
                try {
                    response = obtainQueue(methodId, session);
                    Frame frame = Frame.create(Frame.FrameVersion.Base, Frame.FrameDomain.User, Frame.FrameType.Cmd, methodId, session, input, new byte[0]);

                    try {
                        server.send(frame.toBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    // null here means no reply within timeout milliseconds, reported as
                    // TimeoutException.
                    byte[] buf = response.poll(timeout, TimeUnit.MILLISECONDS);
                    if (buf == null) {
                        throw new TimeoutException();
                    } else {
                        parcel.unmarshall(buf, 0, buf.length);
                        parcel.setDataPosition(0);
                        try {
                            // Rethrows the peer's encoded exception, rewrapped below as a
                            // RemoteException with its message.
                            parcel.readException();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RemoteException(e.getMessage());
                        }
                        byte[] retVal = parcel.createByteArray();
                        if (retVal == null) {
                            return null;
                        }
                        return retVal.clone();
                    }
                } finally {
                    parcel.recycle();
                    // Always deregisters the session's queue, whichever way the call ends.
                    removeQueue(methodId, session);
                }
            }
        }

        /**
         * Creates the per-method map on demand and a 100-slot queue per session.
         */
        private ArrayBlockingQueue<byte[]> obtainQueue(int methodId, long session) {
            synchronized (responses) {
            HashMap<Long, ArrayBlockingQueue<byte[]>> map1 = responses.get(methodId);
            if (map1 == null) {
                map1 = new HashMap<Long, ArrayBlockingQueue<byte[]>>();
                responses.put(methodId, map1);
            }

            ArrayBlockingQueue<byte[]> response = map1.get(session);
            if (response == null) {
                response = new ArrayBlockingQueue<byte[]>(100);
                map1.put(session, response);
            }
            return response;
            }
        }

        /**
         * Returns the removed queue, or null when the method or session has no entry.
         */
        private ArrayBlockingQueue<byte[]> removeQueue(int methodId, long session) {
            synchronized (responses) {
            HashMap<Long, ArrayBlockingQueue<byte[]>> map1 = responses.get(methodId);
            if (map1 == null) {
                return null;
            }
            return map1.remove(session);
            }
        }

        @Override
        public synchronized void close() {
            executor.shutdown();
            try {
                executor.awaitTermination(1000000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                if (LogUtil.isDebugEnabled()) {
                    e.printStackTrace();
                }
                Thread.currentThread().interrupt();
            }

            this.server.close();
        }

        @Override
        public boolean canOpen() {
            return !this.server.isConnected();
        }
    }

    /**
     * Wire unit for calls and replies. Layout: version, domain, type and methodId as 4-byte
     * fields, methodSession as 8 bytes, then a 4-byte parameter length, the parameter Parcel and
     * the additionalData bytes.
     */
    static final class Frame {

        public enum FrameDomain {
            Frame, User
        }

        public enum FrameType {
            Cmd, Reply
        }

        public enum FrameVersion {
            Base
        }

        /**
         * version, domain and type travel as enum ordinals, so reordering the constants changes
         * the wire format.
         */
        final FrameVersion version;
        final FrameDomain domain;
        final FrameType type;

        final int methodId;
        /**
         * Pairs a reply with its call; the listeners match replies by methodId together with this
         * value.
         */
        final long methodSession;

        /**
         * Raw payload; it may be null, since the Parcel encoding keeps a null array distinct from
         * an empty one.
         */
        final byte[] parameter;

        final byte[] additionalData;

        Frame(FrameVersion version, FrameDomain domain, FrameType type, int methodId,
              long methodSession, byte[] parameter, byte[] additionalData) {
            this.version = version;
            this.domain = domain;
            this.type = type;
            this.methodId = methodId;
            this.methodSession = methodSession;
            this.parameter = parameter;
            this.additionalData = additionalData;
        }

        /**
         * Rebuilds a Frame from bytes, rejecting any buffer that is shorter than the header or has
         * out-of-range fields.
         */
        public static final Frame parse(byte[] buf) {
            if (buf == null) throw new IllegalArgumentException();
            // 28 = 4+4+4+4 bytes of ints, 8 bytes of session and 4 bytes of parameter length.
            if (buf.length < 28) throw new IllegalArgumentException();

            int version = ByteUtils.bytesToInt(ByteUtils.copyOfRange(buf, 0, 4));
            int domain = ByteUtils.bytesToInt(ByteUtils.copyOfRange(buf, 4, 8));
            int type = ByteUtils.bytesToInt(ByteUtils.copyOfRange(buf, 8, 12));
            int methodId = ByteUtils.bytesToInt(ByteUtils.copyOfRange(buf, 12, 16));
            long methodSession = ByteUtils.bytesToLong2(ByteUtils.copyOfRange(buf, 16, 24));
            int tmpLen = ByteUtils.bytesToInt(ByteUtils.copyOfRange(buf, 24, 28));

            // The declared length must fit in the bytes after the header. Example: for a 40-byte
            // buffer, tmpLen 12 is accepted and tmpLen 13 is rejected.
            if (tmpLen < 0 || tmpLen > buf.length - 28) throw new IllegalArgumentException();
            // Ordinals are range-checked before values() is indexed below, so unknown codes fail
            // as IllegalArgumentException rather than ArrayIndexOutOfBounds.
            if (version < 0 || version >= FrameVersion.values().length) throw new IllegalArgumentException();
            if (domain < 0 || domain >= FrameDomain.values().length) throw new IllegalArgumentException();
            if (type < 0 || type >= FrameType.values().length) throw new IllegalArgumentException();

            // The parameter section is itself a marshalled Parcel holding one byte array, as
            // written by toBytes.
            byte[] parameterParcel = ByteUtils.copyOfRange(buf, 28, 28 + tmpLen);
            Parcel p = Parcel.obtain();
            p.unmarshall(parameterParcel, 0, parameterParcel.length);
            p.setDataPosition(0);
            byte[] parameter = p.createByteArray();
            if (parameter != null) {
                parameter = parameter.clone();
            }
            p.recycle();

            // Whatever follows the parameter section is kept as additionalData; with tmpLen 8 in a
            // 40-byte buffer, that is the last 4 bytes.
            byte[] additionalData = ByteUtils.copyOfRange(buf, 28 + tmpLen, buf.length);

            return new Frame(FrameVersion.values()[version], FrameDomain.values()[domain],
                    FrameType.values()[type], methodId, methodSession, parameter, additionalData);
        }

        /**
         * Plain factory; no fields are validated, and parameter and additionalData are stored as
         * given.
         */
        public static final Frame create(FrameVersion version, FrameDomain domain, FrameType type,
                                         int methodId, long methodSession, byte[] parameter, byte[] additionalData) {
            return new Frame(version, domain, type, methodId, methodSession, parameter,
                    additionalData);
        }

        /**
         * Inverse of parse: the parameter is marshalled through a Parcel first so its length can
         * be written into the header.
         */
        public byte[] toBytes() {
            Parcel p = Parcel.obtain();
            p.writeByteArray(parameter);
            byte[] parameterParcel = p.marshall();
            p.recycle();

            return ByteUtils.newBuilder()
                    .append(ByteUtils.longToBytesLittleEndian(version.ordinal(), 4))
                    .append(ByteUtils.longToBytesLittleEndian(domain.ordinal(), 4))
                    .append(ByteUtils.longToBytesLittleEndian(type.ordinal(), 4))
                    .append(ByteUtils.longToBytesLittleEndian(methodId, 4))
                    .append(ByteUtils.longToBytesLittleEndian(methodSession, 8))
                    .append(ByteUtils.longToBytesLittleEndian(parameterParcel.length, 4))
                    .append(parameterParcel).append(additionalData)
                    .toByteArray();
        }
    }

    /**
     * Connects one received frame to the replier that answers it, so a callback's result or
     * exception goes back with the frame's ids.
     */
    static final class Session {

        private final Replier replier;

        private final Frame frame;

        public Session(Replier replier, Frame frame) {
            this.replier = replier;
            this.frame = frame;
        }

        public Frame getFrame() {
            return frame;
        }

        /**
         * Reply payload is a Parcel holding no-exception followed by the result array, the exact
         * order call() reads back with readException then createByteArray.
         */
        public void sendReply(byte[] data) {
            Parcel parcel = Parcel.obtain();
            parcel.writeNoException();
            parcel.writeByteArray(data);
            byte[] result = parcel.marshall();
            parcel.recycle();
            replier.reply(this, result);
        }

        /**
         * Sends an encoded exception in place of a result; the caller's readException then throws
         * it.
         */
        public void sendError(final Exception exception) {
            byte[] errorFramePayloadBytes = encodeException(exception);
            replier.reply(this, errorFramePayloadBytes);
        }

        /**
         * Rebuilds common runtime exceptions with the full stack trace text as their message, so
         * the remote caller's RemoteException message shows where the failure happened.
         */
        public byte[] encodeException(final Exception exception) {
            if (exception == null) throw new IllegalArgumentException();
            String stackTrace = stackTraceToString(exception);
            Exception exceptionClone = exception;

            // Checks run in this order, so a subclass such as NumberFormatException is rebuilt as
            // a plain IllegalArgumentException; any other type is written unchanged with its own
            // message.
            if (exception instanceof SecurityException) {
                exceptionClone = new SecurityException(stackTrace);
            } else if (exception instanceof BadParcelableException) {
                exceptionClone = new BadParcelableException(stackTrace);
            } else if (exception instanceof IllegalArgumentException) {
                exceptionClone = new IllegalArgumentException(stackTrace);
            } else if (exception instanceof NullPointerException) {
                exceptionClone = new NullPointerException(stackTrace);
            } else if (exception instanceof IllegalStateException) {
                exceptionClone = new IllegalStateException(stackTrace);
            }

            byte[] result;
            Parcel parcel = Parcel.obtain();
            // If writing the exception itself fails, the catch falls back to encodeError so a
            // reply is still produced.
            try {
                parcel.writeException(exceptionClone);
                result = parcel.marshall();
            } catch (Exception e) {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.warn(TAG, "marshallException:获取返回序列时出错,重定义异常");
                }
                // The fallback keeps only the stack trace text, carried as an
                // IllegalStateException.
                result = encodeError(stackTrace);
            } finally {
                parcel.recycle();
            }

            return result;
        }

        /**
         * Encodes any text as an IllegalStateException Parcel; the result can be fed to
         * replier.reply like any other payload.
         */
        public byte[] encodeError(final String errorInformation) {
            byte[] result;
            final IllegalStateException exception = new IllegalStateException(errorInformation);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeException(exception);
                result = parcel.marshall();
            } finally {
                parcel.recycle();
            }
            return result;
        }

        /**
         * Captures printStackTrace output in memory and decodes it with the platform default
         * charset.
         */
        private String stackTraceToString(Exception e) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(os);
            e.printStackTrace(ps);
            ps.close();
            try {
                os.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            byte[] msg = os.toByteArray();
            return new String(msg);
        }

    }

}
