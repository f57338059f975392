package com.ralvivan;

/**
 * A packet that reads itself from and writes itself to an {@link Encoder}.
 */
public interface Node<T extends Node<?, ?>, F extends CommandIdentity> {

	void readFrom(Encoder encoder) throws OnuCmdException;

	void writeTo(Encoder encoder) throws OnuCmdException;

	T copy();

	void clear();
}
