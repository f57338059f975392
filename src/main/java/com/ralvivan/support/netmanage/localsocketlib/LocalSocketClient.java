package com.ralvivan.support.netmanage.localsocketlib;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.support.netmanage.localsocketlib.Protocol.LocalSocketConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Client of the root network daemon (ST327A/ST327V2) on the abstract local socket
 * {@link LocalSocketConstants#namespace}. One request, one reply; each is framed as
 * [int32 big-endian length][Parcel.marshall() of the bean].
 */
public final class LocalSocketClient {

	private LocalSocketClient() {
	}

	public static <T extends Parcelable> T request(Parcelable request, Class<T> replyType, int timeoutMs)
			throws IOException {
		return send(request, replyType, timeoutMs);
	}

	public static <T extends Parcelable> T send(final Parcelable request, final Class<T> replyType, int timeoutMs)
			throws IOException {
		final LocalSocket channel = new LocalSocket();
		try {
			channel.connect(new LocalSocketAddress(LocalSocketConstants.namespace, LocalSocketAddress.Namespace.ABSTRACT));
			writeFrame(channel.getOutputStream(), request);
			FutureTask<T> reply = new FutureTask<T>(new Callable<T>() {
				@Override
				public T call() throws Exception {
					return readFrame(channel.getInputStream(), replyType);
				}
			});
			Thread reader = new Thread(reply, "LocalSocketClient");
			reader.setDaemon(true);
			reader.start();
			try {
				return reply.get(timeoutMs, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				throw new IOException("no reply in " + timeoutMs + "ms");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException(e);
			} catch (ExecutionException e) {
				throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
			}
		} finally {
			channel.close();
		}
	}

	public static void writeFrame(OutputStream os, Parcelable bean) throws IOException {
		Parcel parcel = Parcel.obtain();
		try {
			bean.writeToParcel(parcel, 0);
			byte[] bytes = parcel.marshall();
			DataOutputStream out = new DataOutputStream(os);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		} finally {
			parcel.recycle();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> T readFrame(InputStream is, Class<T> type) throws IOException {
		DataInputStream in = new DataInputStream(is);
		int length = in.readInt();
		if (length < 0 || length > 64 * 1024) {
			throw new IOException("bad frame length " + length);
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			Parcelable.Creator<T> creator = (Parcelable.Creator<T>) type.getField("CREATOR").get(null);
			return creator.createFromParcel(parcel);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		} finally {
			parcel.recycle();
		}
	}
}
