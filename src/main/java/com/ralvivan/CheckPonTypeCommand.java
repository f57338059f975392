/*
 * Reads the device's XPON link mode as a prompt command and maps it to OnuConst.PonType. getValue
 * returns a type for the first output line that has a value matching "1" or "2", and throws
 * ParseException otherwise.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class CheckPonTypeCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager pManager) {

        if (pManager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_CHECK_PON_TYPE.ordinal();
            cmd.name = CommandId.EG_CHECK_PON_TYPE.toString();
            cmd.retryCount = 3 << 16;
            cmd.timeout = 17 * 1000;
            cmd.parser = this;
            pManager.addCommand(cmd);
        }

    }

    @Override
    public String buildCommand(Object... pO) {

        return "tcapi get XPON_LinkCfg Mode";

    }

    @Override
    public <V> V getValue(String pStr) throws ParseException {

        if (!TextUtils.isEmpty(pStr)) {
            String[] products = pStr.split("\r\n");
            for (String product : products) {
                // The extracted value only decides whether the line is read; the digit tests below
                // look at the whole line.
                String tmp = ResultParser.extractValue(product);
                if (!TextUtils.isEmpty(tmp)) {
                    OnuConst.PonType type;
                    // "1" is tested first, so a line containing both digits yields GPON.
                    if (product.contains("1")) {
                        type = OnuConst.PonType.GPON;
                    } else if (product.contains("2")) {

                        type = OnuConst.PonType.EPON;
                    } else {
                        // A line with a value but neither digit is skipped, and the scan moves on
                        // to the next line.
                        continue;
                    }
                    return (V) type;
                }
            }
        }
        // Thrown for null or empty output and when no line matched either digit; the error offset
        // is always 0.
        throw new ParseException("命令没有返回", 0);
    }

}
