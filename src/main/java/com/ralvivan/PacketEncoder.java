package com.ralvivan;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Encode a packet object into a byte array.
 */
public class PacketEncoder {
	// output buffer
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	// output stream receives the encoded bytes
	private final StreamConnection writer = new StreamConnection(buffer);

	// encoder to encode the packet
	private Encoder encoder;

	/**
	 * Create an encoder to encode a packet object based on the encoder
	 * factory provided.
	 * 
	 * @param encoderFactory
	 *            the encoder factory, which provides the encoder.
	 */
	public PacketEncoder(final EncoderFactory encoderFactory) {
		// The encoder is bound to this object's writer once. Every packet therefore goes through
		// the same buffer.
		encoder = encoderFactory.getEncoder(writer);
	}

	/**
	 * Create an encoder to encode a packet object. The default encoder
	 * factory will be used.
	 */
	public PacketEncoder() {
		this(new BinaryEncoder.DefaultFactory());
	}

	/**
	 * Encode a packet to bytes.
	 * 
	 * @param n
	 *            the packet.
	 * @return the encoded bytes.
	 * @throws OnuCmdException
	 *             if the packet cannot be encoded.
	 */
	public byte[] encode(final Node n) throws OnuCmdException {
		// Resetting first makes each call return only the bytes of this packet. Calls share one
		// buffer, so one instance must not encode from two threads at once.
		buffer.reset();
		// An encoding failure propagates as OnuCmdException and leaves the buffer partly written.
		// The next call resets it.
		n.writeTo(encoder);
		return buffer.toByteArray();
	}

	/**
	 * Encode a packet to a string of certain charset.
	 * 
	 * @param n
	 *            the packet.
	 * @param charset
	 *            the provided charset. eg. UTF-8
	 * @return the encoded string.
	 * @throws OnuCmdException
	 *             if the packet cannot be encoded or the charset is not
	 *             supported.
	 */
	public String encodeAs(final Node n, final String charset)
			throws OnuCmdException {
		try {
			return new String(encode(n), charset);
		} catch (UnsupportedEncodingException e) {
			// Only an unknown charset name is turned into OnuCmdException here. Errors from encode
			// pass through unchanged.
			throw new OnuCmdException("JVM DOES NOT SUPPORT ENCODING: "
					+ charset);
		}
	}

	/**
	 * Encode a packet to a string with the default charset.
	 * 
	 * @param n
	 *            the packet.
	 * @return the encoded string.
	 * @throws OnuCmdException
	 *             if the packet cannot be encoded.
	 */
	public String encodeToString(final Node n) throws OnuCmdException {
		// Uses the platform default charset, so the result can differ between devices.
		return new String(encode(n));
	}
}
