package com.ralvivan;

/**
 * Row frames of the linear system, pooled in {@link ParamCache}.
 */
public class Frames {

	public static class Frame {
	}
}
