/*
 * Finds a CmdCode for an int by calling, through reflection, a static findByValue(int) on the
 * given class.
 */
package com.ralvivan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnumLookup {

    /**
     * 根据value值找到对应的enum
     */
    public static CmdCode fromValue(Class<? extends CmdCode> enumClass, int value) {
        CmdCode result = null;
        try {
            // getMethod finds only a public method whose single parameter is a primitive int.
            Method m = enumClass.getMethod("findByValue", new Class[] {int.class});
            // The null receiver works only because the method is static.
            result = (CmdCode)m.invoke(null, value);
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        // Null when the method is absent or the call fails, and also when findByValue itself
        // returns null.
        return result;
    }
}
