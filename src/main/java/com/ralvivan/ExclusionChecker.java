/*
 * Reports whether the Onu function is among the functions an ExclusionSource excludes, returning
 * the label "ONU" or an empty string. FunctionExclusion is the source shown here: it asks the
 * DeviceController singleton which functions exclude the function it was built with.
 */
package com.ralvivan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.util.Set;

public class ExclusionChecker {

    public static final int MSG_EXCLUSION_START = 0x00011500;
    public static final int MSG_EXCLUSION_RESULT = 0x00011501;

    String tag = "CheckExclusionUtil";

    Context context;
    Handler handler;

    ProgressDialog progressDialog;

    public ExclusionChecker() {
    }

    public ExclusionChecker(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns "" when the set is empty or lacks Onu; no other excluded function adds any text.
     */
    public String findExclusion(DeviceController.FunctionType function, ExclusionSource source) {
        Set<DeviceController.FunctionType> funcExclusionSet = source.getExcludedFunctions();
        String strExclusionInfo = "";
        if (!funcExclusionSet.isEmpty())
            if (funcExclusionSet.contains(DeviceController.FunctionType.Onu)) {
                strExclusionInfo = "ONU";
            }
        return strExclusionInfo;
    }




    static public interface ExclusionSource {
        public Set<DeviceController.FunctionType> getExcludedFunctions();

        static public final class FunctionExclusion implements ExclusionSource {
            private final DeviceController.FunctionType function;

            public FunctionExclusion(DeviceController.FunctionType function) {
                this.function = function;
            }

            @Override
            public Set<DeviceController.FunctionType> getExcludedFunctions() {
                // Queries the singleton on every call, so the set reflects DeviceController's
                // state at that moment.
                return DeviceController.getInstance().getExcludedFunctions(function);
            }
        }
    }
}
