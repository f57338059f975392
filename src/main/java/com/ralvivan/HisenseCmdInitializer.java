package com.ralvivan;

import com.ralvivan.support.util.LogUtil;

/**
 * Description: 初始化OnuCmdManager的CmdHandler
 */

public class HisenseCmdInitializer implements CmdCallback {
    private static final String TAG = "CmdInitForHisense";

    @Override
    public void execute(OnuCmdManager onuCmd) {
        // A null manager does nothing.
        if (onuCmd != null) {
            // One try covers every call. The first handler whose send throws stops all the
            // handlers after it. Only its message is logged, and the method returns normally.
            try {
                new HeartbeatCmd3().execute(onuCmd);

                new CheckPonTypeCmd().execute(onuCmd);

                new GetDdmiCmd().execute(onuCmd);

                new GetDeviceInfoCmd().execute(onuCmd);

                new GetExternalVersionCmd().execute(onuCmd);

                new RebootCmd2().execute(onuCmd);

                new ResetCmd2().execute(onuCmd);

                new SaveDbCmd().execute(onuCmd);

                new ActivePartitionCmd2().execute(onuCmd);

                new TftpUpdateCmd().execute(onuCmd);

                new GetOpticalStateCmd().execute(onuCmd);

                new GponRegStateCmd().execute(onuCmd);

                new GetLoidAuthCmd().execute(onuCmd);

                new GetPonRtxStatCmd().execute(onuCmd);

                new GponSnSetCmd().execute(onuCmd);

                new GponSnQueryCmd().execute(onuCmd);

                new GponPasswordSetCmd().execute(onuCmd);

                new GponPasswordQueryCmd().execute(onuCmd);

                new GetBaseMacCmd2().execute(onuCmd);

                new SetBaseMacCmd2().execute(onuCmd);

                new EponLoidCmd().execute(onuCmd);

                new LoidPasswordCmd().execute(onuCmd);

                new LoidAuthCmd().execute(onuCmd);

                new GetCwmpEntryCmd().execute(onuCmd);

                new GetDeviceAccountCmd().execute(onuCmd);

                new SetWanBridgeCmd().execute(onuCmd);

                new SetWanDhcpCmd().execute(onuCmd);

                new PppoeWanCmd().execute(onuCmd);

                new StaticWanCmd().execute(onuCmd);

                new DelWanInstanceCmd2().execute(onuCmd);

                new WanInfoCmd().execute(onuCmd);
                new GetCwmpAcsUrlCmd().execute(onuCmd);
                new GetCwmpAcsUsernameCmd().execute(onuCmd);
                new GetCwmpAcsPasswordCmd().execute(onuCmd);
                new GetCwmpConnReqUsernameCmd().execute(onuCmd);
                new GetCwmpConnReqPasswordCmd().execute(onuCmd);
                new GetAcsRegisteCmd3().execute(onuCmd);
                new AcsRegisterCmd2().execute(onuCmd);

            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        }
    }
}
