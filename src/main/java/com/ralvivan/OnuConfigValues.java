/*
 * Gets a generic value for a command, possibly failing with ParseException, builds commands from
 * parameters, and takes a CommandManager.
 */
package com.ralvivan;

import java.text.ParseException;

public interface OnuConfigValues {
    <V> V getValue(String command) throws ParseException;
    void setManager(CommandManager manager);
    String buildCommand(Object... params);
}
