package com.ralvivan;

import com.ralvivan.support.util.LogUtil;

/**
 * Description: 初始化ZTE ONU的OnuCmdManager的CmdHandler
 */
public class ZteCmdInitializer implements CmdCallback {
    private static final String TAG = "CmdInitForZte";

    @Override
    public void execute(OnuCmdManager onuCmd) {
        if (onuCmd != null) {
            try {
                new DelWanInstanceCmd3().execute(onuCmd);
                new GetAcsRegisteCmd2().execute(onuCmd);
                new GetDevInfoCmd().execute(onuCmd);
                new GetLanModeCmd().execute(onuCmd);
                new GetLinkStateCmd().execute(onuCmd);
                new LoidInfoCmd().execute(onuCmd);
                new Tr069AcsInfoCmd().execute(onuCmd);
                new Tr069RequestInfoCmd().execute(onuCmd);
                new Tr069OuiSnCmd().execute(onuCmd);
                new Tr069StatusCmd().execute(onuCmd);
                new WanInfoCmd2().execute(onuCmd);
                new WanInstanceCmd().execute(onuCmd);
                new WanMacCommand().execute(onuCmd);
                new HeartbeatCommand3().execute(onuCmd);
                new LowPowerOffCommand().execute(onuCmd);
                new LowPowerOnCommand().execute(onuCmd);
                new PppoeSimuCheckCommand().execute(onuCmd);
                new PppoeStartCommand().execute(onuCmd);
                new PppoeStopCommand().execute(onuCmd);
                new RebootCommand3().execute(onuCmd);
                new ResetCommand2().execute(onuCmd);
                new AcsRegisterCommand2().execute(onuCmd);
                new SetLanModeCommand2().execute(onuCmd);
                new SetAuthPasswordCommand().execute(onuCmd);
                new SetDigestNameCommand().execute(onuCmd);
                new SetDisableVoipCommand().execute(onuCmd);
                new SetEnableVoipCommand().execute(onuCmd);
                new SetLanModeCommand3().execute(onuCmd);
                new SetLoidCommand2().execute(onuCmd);
                new SetLoidPwdCommand().execute(onuCmd);
                new SetOpticalMappingToLanCommand3().execute(onuCmd);
                new SaveDbCommand2().execute(onuCmd);
                new SetSipOutboundCommand().execute(onuCmd);
                new SetSipRegisterServerCommand().execute(onuCmd);
                new SetSipServerCommand().execute(onuCmd);
                new SetTr069AcsInfoCommand().execute(onuCmd);
                new SetTr069RequestInfoCommand().execute(onuCmd);
                new SetTr069OuiCommand().execute(onuCmd);
                new SetTr069SnCommand().execute(onuCmd);
                new SetTraceDisableCommand().execute(onuCmd);
                new SetTraceEnableCommand().execute(onuCmd);
                new SetTraceOamOffCommand().execute(onuCmd);
                new TraceOamOnCmd().execute(onuCmd);
                new TraceOmciOffCmd().execute(onuCmd);
                new TraceOmciOnCmd().execute(onuCmd);
                new TraceTableListOnCmd().execute(onuCmd);
                new TraceTr069OffCmd().execute(onuCmd);
                new TraceTr069OnCmd().execute(onuCmd);
                new WanBridgeCmd().execute(onuCmd);
                new WanDhcpCmd().execute(onuCmd);
                new WanMacCmd().execute(onuCmd);
                new SetWanPppoeCmd().execute(onuCmd);
                new SetWanStaticCmd().execute(onuCmd);
                new ClrPonMacStatCmd().execute(onuCmd);
                new GetEponMacCmd().execute(onuCmd);
                new GetEponPonInfoCmd().execute(onuCmd);
                new GetEponPonMacStatCmd().execute(onuCmd);
                new SetEponMacCmd().execute(onuCmd);
                new GetGponGemStatInfoCmd().execute(onuCmd);
                new StartGponGemStatCmd().execute(onuCmd);
                new StopGponGemStatCmd().execute(onuCmd);
                new GetGponPonInfoCmd().execute(onuCmd);
                new GetGponSnCmd().execute(onuCmd);
                new GetSnPrefixCmd().execute(onuCmd);
                new GetSnPwdCmd().execute(onuCmd);
                new SetSnCmd().execute(onuCmd);
                new SetSnPrefixCmd().execute(onuCmd);
                new SetSnPwdCmd().execute(onuCmd);
            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        }
    }
}
