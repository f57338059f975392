/*
 * Shared base for MSM8916 boards. Private storage and isSupported are fixed at false, and the
 * netcard is switched by starting the openlan or closelan service. DHCP on eth0 is restarted by
 * killing every dhcpcd process found in ps output before launching a new one, and finish kills
 * them as well. Subclasses supply the barcode handle and the function collision check.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.BarcodeConfig;
import com.ralvivan.DeviceController.FunctionType;
import com.ralvivan.support.util.ShellExecutor;

public abstract class SystemCtlMsm8916 extends SystemDeviceControl {
    private final static String logTag = "SystemCtlMsm8916St917";

    SystemCtlMsm8916() {
    }

    @Override
    public final boolean isPrivateStorageSupported() {
        return false;
    }


    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final void startDhcp() {
        if (com.ralvivan.support.util.LogUtil.isDebugEnabled())
            com.ralvivan.support.util.LogUtil.verbose("SystemCtlMSM8916", "startDHCP in");
        // Old clients are killed first so that only the newly started dhcpcd runs for eth0.
        removeAllDhcpProcess();

        {
            com.ralvivan.support.util.ShellExecutor.execute("dhcpcd -L eth0");
        }

    }


    @Override
    public final void finish() {
        removeAllDhcpProcess();
    }

    @Override
    public final void startNetcard() {
        ShellExecutor.execute("start" + " " + "openlan");
    }

    @Override
    public final void stopNetcard() {
        ShellExecutor.execute("start" + " " + "closelan");
    }

    @Override
    public abstract BarcodeConfig getBarcodeScannerHandle();

    private static void removeAllDhcpProcess() {
        if (com.ralvivan.support.util.LogUtil.isDebugEnabled())
            com.ralvivan.support.util.LogUtil.verbose("SystemCtlMSM8916", "removeAllDhcpProcess in");
        // Each pid found gets its own shell kill command. An empty array kills nothing.
        final String[] pids = getAllDhcpProcess();
        for (final String pid : pids) {
            if (com.ralvivan.support.util.LogUtil.isDebugEnabled())
                com.ralvivan.support.util.LogUtil.verbose("SystemCtlMSM8916", "removeAllDhcpProcess kill ", pid);
            com.ralvivan.support.util.ShellExecutor.execute("kill" + " " + pid);
        }
    }


    private static String[] getAllDhcpProcess() {
        if (com.ralvivan.support.util.LogUtil.isDebugEnabled())
            com.ralvivan.support.util.LogUtil.verbose("SystemCtlMSM8916", "getAllDhcpProcess in");
        final java.util.List<String> res = ShellExecutor.execute("ps |grep dhcp");

        if (res.size() == 0) {
            if (com.ralvivan.support.util.LogUtil.isDebugEnabled())
                com.ralvivan.support.util.LogUtil.verbose("SystemCtlMSM8916", "ps |grep dhcp没有结果");
            return new String[0];
        }
        final java.util.ArrayList<String> retList = new java.util.ArrayList<String>();
        for (int i = 0; i < res.size(); i++) {
            String result = res.get(i);
            if (com.ralvivan.support.util.LogUtil.isDebugEnabled())
                com.ralvivan.support.util.LogUtil.verbose("SystemCtlMSM8916", "ps |grep dhcp结果:", i, " ", result);
            if (result == null || result.trim().isEmpty())
                continue;
            result = result.trim();
            // Example: the line root 1234 1 2048 512 ffffffff 00000000 S dhcpcd splits into nine
            // fields. Field 8 names the process, so pid 1234 is taken from field 1. Lines with
            // another field count, or whose ninth field is not exactly dhcpcd (such as the grep
            // process), are skipped.
            final String[] sp = result.split("\\s+");//match space
            if (sp.length != 9) {
                if (com.ralvivan.support.util.LogUtil.isDebugEnabled())
                    com.ralvivan.support.util.LogUtil.verbose("SystemCtlMSM8916", "ps |grep dhcp结果:", i, " ", result, " sp.length!=9");
                continue;
            }
            if (sp[8].equals("dhcpcd")) {
                if (com.ralvivan.support.util.LogUtil.isDebugEnabled())
                    com.ralvivan.support.util.LogUtil.verbose("SystemCtlMSM8916", "ps |grep dhcp结果:", i, " ", result, " add:", sp[1]);
                retList.add(sp[1]);
            }

        }
        return retList.toArray(new String[0]);
    }

    @Override
    public abstract java.util.Set<FunctionType> checkCurrentFunctionsCollisionWith(FunctionType functionsToBe);
}
