/*
 * Empty abstract base that fixes Callback to a Node-bounded type parameter and adds no members.
 */
package com.ralvivan;

public abstract class AbstractListener<T extends Node> implements Callback<T> {

}
