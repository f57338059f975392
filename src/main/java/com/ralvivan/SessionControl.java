/*
 * Adds session setup and teardown to the phone-line operations: phone-mode switching, RJ45
 * power-on, a ringing hook acknowledgement, and registering a RingingListener observer.
 */
package com.ralvivan;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface SessionControl extends PhoneLineControl{
    public void setObserver(RingingListener observer);

    public boolean initPhone() throws IOException;

    public boolean setPhoneMode() throws IOException, TimeoutException;

    public boolean powerOnRj45() throws IOException;

    public boolean setDisconnPhoneMode() throws IOException, TimeoutException;

    public boolean sendRingingHookAck() throws IOException, TimeoutException;

    public boolean uninitPhone();
}
