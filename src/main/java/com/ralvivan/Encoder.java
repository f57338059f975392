package com.ralvivan;

import java.nio.ByteBuffer;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;

/**
 * Reads and writes the parts of a packet (structs, fields, values) on a
 * {@link CommandValue} connection.
 */
public abstract class Encoder {

	protected final CommandValue connection;

	protected Encoder(CommandValue connection) {
		this.connection = connection;
	}

	public CommandValue getConnection() {
		return connection;
	}

	public abstract void writeStructBegin(TStruct struct) throws OnuCmdException;

	public abstract void writeStructEnd() throws OnuCmdException;

	public abstract void writeFieldBegin(TField field) throws OnuCmdException;

	public abstract void writeFieldEnd() throws OnuCmdException;

	public abstract void writeFieldStop() throws OnuCmdException;

	public abstract void writeShort(short s) throws OnuCmdException;

	public abstract void writeInt(int i) throws OnuCmdException;

	public abstract void writeString(String s) throws OnuCmdException;

	public abstract TStruct readStructBegin() throws OnuCmdException;

	public abstract void readStructEnd() throws OnuCmdException;

	public abstract TField readFieldBegin() throws OnuCmdException;

	public abstract void readFieldEnd() throws OnuCmdException;

	public abstract boolean readBool() throws OnuCmdException;

	public abstract byte readByte() throws OnuCmdException;

	public abstract short readShort() throws OnuCmdException;

	public abstract int readInt() throws OnuCmdException;

	public abstract long readLong() throws OnuCmdException;

	public abstract double readDouble() throws OnuCmdException;

	public abstract String readString() throws OnuCmdException;

	public abstract ByteBuffer readBinary() throws OnuCmdException;

	public void reset() {
	}

	// the scheme packets are read and written with on this encoder
	@SuppressWarnings("rawtypes")
	public Class<? extends Callback> getSchemeClass() {
		return AbstractListener.class;
	}
}
