/*
 * Builds the connector for talking to an ONU device: the TELNET case opens a TelnetSession2 on the
 * given IP, port and listener, and any constructor exception is logged and printed, so the caller
 * gets null instead.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.OnuConnector;
import com.ralvivan.SessionListener;
import com.ralvivan.TelnetSession2;
import com.ralvivan.support.util.LogUtil;

public class ConnectorFactory {

  /**
   * ONU设备连接的通信类型
   *
   */
  public enum ConnectType {
    TELNET, /* Telnet */
  }

  public static OnuConnector create(ConnectType type, String OnuIP, int port, SessionListener ioHandler) {
    OnuConnector connector = null;
    switch (type) {
      case TELNET: {
        try {
          connector = new TelnetSession2(OnuIP, port, ioHandler);
        } catch (Exception e) {
          LogUtil.error("FactoryConnector", e.getMessage());
          e.printStackTrace();
        }
      }
      break;
    }

    return connector;
  }

}
