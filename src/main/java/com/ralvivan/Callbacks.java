/*
 * Declares an empty nested Callback interface inside the Callbacks holder class.
 */
package com.ralvivan;

public class Callbacks {
    public interface Callback {
    }
}
