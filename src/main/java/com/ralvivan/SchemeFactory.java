package com.ralvivan;

/**
 * Makes the {@link Callback} (scheme) a packet is read and written with.
 */
public interface SchemeFactory {

	@SuppressWarnings("rawtypes")
	Callback getScheme();
}
