/*
 * Declares the operations on a phone line: going off hook or on hook, and sending each keypad key
 * (digits 0 to 9, star and pound). Each key has its own method.
 */
package com.ralvivan;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface PhoneLineControl {
    /**
     * Every operation reports its result as a boolean and may fail with an IOException or a
     * TimeoutException.
     */
    public boolean setOffHook() throws IOException, TimeoutException;

    public boolean setOnHook() throws IOException, TimeoutException;

    public boolean sendDial0() throws IOException, TimeoutException;

    public boolean sendDial1() throws IOException, TimeoutException;

    public boolean sendDial2() throws IOException, TimeoutException;

    public boolean sendDial3() throws IOException, TimeoutException;

    public boolean sendDial4() throws IOException, TimeoutException;

    public boolean sendDial5() throws IOException, TimeoutException;

    public boolean sendDial6() throws IOException, TimeoutException;

    public boolean sendDial7() throws IOException, TimeoutException;

    public boolean sendDial8() throws IOException, TimeoutException;

    public boolean sendDial9() throws IOException, TimeoutException;

    public boolean sendDialStar() throws IOException, TimeoutException;

    public boolean sendDialPound() throws IOException, TimeoutException;
}
