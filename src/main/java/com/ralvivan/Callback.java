package com.ralvivan;

/**
 * One way (scheme) of reading and writing a packet's fields with an {@link Encoder}.
 */
public interface Callback<T extends Node> {

	void read(Encoder encoder, T node) throws OnuCmdException;

	void write(Encoder encoder, T node) throws OnuCmdException;
}
