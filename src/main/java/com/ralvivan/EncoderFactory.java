package com.ralvivan;

/**
 * Makes an {@link Encoder} over a connection.
 */
public interface EncoderFactory {

	Encoder getEncoder(CommandValue connection);
}
