package com.ralvivan;

/**
 * A {@link Cache} keeping at most a fixed number of released objects.
 */
public class BoundedCache<T> implements Cache<T> {

	private final Object[] pool;
	private int poolSize;

	public BoundedCache(int maxPoolSize) {
		if (maxPoolSize <= 0) {
			throw new IllegalArgumentException("The max pool size must be > 0");
		}
		pool = new Object[maxPoolSize];
	}

	@Override
	@SuppressWarnings("unchecked")
	public T acquire() {
		if (poolSize > 0) {
			final int lastPooledIndex = poolSize - 1;
			T instance = (T) pool[lastPooledIndex];
			pool[lastPooledIndex] = null;
			poolSize--;
			return instance;
		}
		return null;
	}

	@Override
	public boolean release(T instance) {
		if (poolSize < pool.length) {
			pool[poolSize] = instance;
			poolSize++;
			return true;
		}
		return false;
	}
}
