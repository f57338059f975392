/*
 * Contract for anything identified by a short numeric code and a name.
 */
package com.ralvivan;

public interface CommandIdentity {
	short getCode();
	
	String getName();
}
