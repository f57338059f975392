/*
 * Gson-mapped authorization record that is read from and written to the config file.
 * getFunctionKey packs functionCode and the numeric special code into one int. AuthModuleManager
 * caches that int and tests its bits after dividing by 100.
 */
package com.ralvivan;

import com.google.gson.annotations.SerializedName;

public class FunctionInfo extends BaseResponse {

    @SerializedName(value = "function_code")
    private int functionCode;

    @SerializedName(value = "function_name")
    private String functionName;

    @SerializedName(value = "functionspecial_code")
    private String functionSpecialCode;

    @SerializedName(value = "function_encode")
    private String functionEncode;

    /**
     * Stays -1 when the JSON has no protocol_version field.
     */
    @SerializedName(value = "protocol_version")
    private int protocolVersion = -1;

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getFunctionKey() {
        // Example: code 19 with special code "03" gives 1900 + 3 = 1903. The two parts stay
        // separable only while the special code is 0–99. A null or non-numeric special code throws
        // NumberFormatException.
        return functionCode * 100 + Integer.parseInt(getFunctionSpecialCode());
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionSpecialCode() {
        return functionSpecialCode;
    }

    public void setFunctionSpecialCode(String functionSpecialCode) {
        this.functionSpecialCode = functionSpecialCode;
    }

    public String getFunctionEncode() {
        return functionEncode;
    }

    public void setFunctionEncode(String functionEncode) {
        this.functionEncode = functionEncode;
    }

}
