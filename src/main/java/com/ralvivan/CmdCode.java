/*
 * Interface for types that expose a single integer code through getCode.
 */
package com.ralvivan;

public interface CmdCode {

     int getCode();
}
