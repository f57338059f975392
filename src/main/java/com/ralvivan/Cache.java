package com.ralvivan;

/**
 * A pool of reusable objects.
 */
public interface Cache<T> {

	T acquire();

	boolean release(T instance);
}
