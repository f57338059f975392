/*
 * Static entry point that forwards a command XML string unchanged to OpenApiClient.executeXml.
 */
package com.ralvivan;

public class CommandXmlHelper {
    public static String executeXml(String cmdXml) {
        return OpenApiClient.executeXml(cmdXml);
    }

}
