/*
 * Declares an abstract Callback base typed to Node subclasses, with no members.
 */
package com.ralvivan;

public abstract class AbstractResultHandler<T extends com.ralvivan.Node> implements com.ralvivan.Callback<T> {
}
