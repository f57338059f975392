package com.ralvivan;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The binary encoding: a field is its type byte and 2-byte id, a struct ends
 * with a stop byte, numbers are big-endian, strings are a 4-byte length and
 * UTF-8 bytes.
 */
public class BinaryEncoder extends Encoder {

	private static final TStruct ANONYMOUS_STRUCT = new TStruct();

	public static class DefaultFactory implements EncoderFactory {
		@Override
		public Encoder getEncoder(CommandValue connection) {
			return new BinaryEncoder(connection);
		}
	}

	private final byte[] buf = new byte[8];

	public BinaryEncoder(CommandValue connection) {
		super(connection);
	}

	@Override
	public void writeStructBegin(TStruct struct) {
	}

	@Override
	public void writeStructEnd() {
	}

	@Override
	public void writeFieldBegin(TField field) throws OnuCmdException {
		writeByte(field.type);
		writeShort(field.id);
	}

	@Override
	public void writeFieldEnd() {
	}

	@Override
	public void writeFieldStop() throws OnuCmdException {
		writeByte(TType.STOP);
	}

	private void writeByte(byte b) throws OnuCmdException {
		buf[0] = b;
		connection.write(buf, 0, 1);
	}

	@Override
	public void writeShort(short s) throws OnuCmdException {
		buf[0] = (byte) (s >> 8);
		buf[1] = (byte) s;
		connection.write(buf, 0, 2);
	}

	@Override
	public void writeInt(int i) throws OnuCmdException {
		buf[0] = (byte) (i >> 24);
		buf[1] = (byte) (i >> 16);
		buf[2] = (byte) (i >> 8);
		buf[3] = (byte) i;
		connection.write(buf, 0, 4);
	}

	@Override
	public void writeString(String s) throws OnuCmdException {
		byte[] dat = s.getBytes(StandardCharsets.UTF_8);
		writeInt(dat.length);
		connection.write(dat, 0, dat.length);
	}

	@Override
	public TStruct readStructBegin() {
		return ANONYMOUS_STRUCT;
	}

	@Override
	public void readStructEnd() {
	}

	@Override
	public TField readFieldBegin() throws OnuCmdException {
		byte type = readByte();
		short id = type == TType.STOP ? 0 : readShort();
		return new TField("", type, id);
	}

	@Override
	public void readFieldEnd() {
	}

	@Override
	public boolean readBool() throws OnuCmdException {
		return readByte() == 1;
	}

	@Override
	public byte readByte() throws OnuCmdException {
		connection.readAll(buf, 0, 1);
		return buf[0];
	}

	@Override
	public short readShort() throws OnuCmdException {
		connection.readAll(buf, 0, 2);
		return (short) (((buf[0] & 0xff) << 8) | (buf[1] & 0xff));
	}

	@Override
	public int readInt() throws OnuCmdException {
		connection.readAll(buf, 0, 4);
		return ((buf[0] & 0xff) << 24) | ((buf[1] & 0xff) << 16) | ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
	}

	@Override
	public long readLong() throws OnuCmdException {
		long hi = readInt() & 0xffffffffL;
		long lo = readInt() & 0xffffffffL;
		return (hi << 32) | lo;
	}

	@Override
	public double readDouble() throws OnuCmdException {
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public String readString() throws OnuCmdException {
		ByteBuffer b = readBinary();
		return new String(b.array(), b.position(), b.remaining(), StandardCharsets.UTF_8);
	}

	@Override
	public ByteBuffer readBinary() throws OnuCmdException {
		int size = readInt();
		if (size < 0) {
			throw new ProtocolException("Negative length: " + size);
		}
		byte[] dat = new byte[size];
		connection.readAll(dat, 0, size);
		return ByteBuffer.wrap(dat);
	}
}
