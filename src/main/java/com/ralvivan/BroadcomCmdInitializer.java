package com.ralvivan;

import com.ralvivan.support.util.LogUtil;

/**
 * 命令初始化，包括命令生成、参数赋值、执行过程 的初始化
 */
public class BroadcomCmdInitializer implements CmdCallback {

    private static final String TAG = "CmdInitForBroadcom";

    /**
     * Submits every Broadcom handler to the manager, in the order written below. A null manager
     * submits nothing.
     */
    @Override
    public void execute(OnuCmdManager mgr) {

        if (mgr == null) {
            return;
        }

        // One try covers all the handlers. The first handler that throws skips every handler after
        // it.
        try {
            // PON状态查询
            new GponRegStateCommand().execute(mgr);
            // Both the GPON and the EPON registration queries are submitted whatever the PON type
            // is.
            new EponRegStatusCommand().execute(mgr);
            new PonStatQuery().execute(mgr);

            // 获取GPON ONU信息
            new GponSnCommand3().execute(mgr);

            // 获取CPE设备信息
            new DevInfoQuery().execute(mgr);
            new OpticalStateQuery().execute(mgr);

            //设置GPON SN
            new SetGponSnCommand2().execute(mgr);

            //查询GPON SN
            new GponSnCommand2().execute(mgr);

            // 设置GPON password 密码
            new SetGponPasswordCommand2().execute(mgr);

            // 查询GPON password
            new GponPasswordCommand2().execute(mgr);

            // ONU MAC 查询
            new GetBaseMacCmd().execute(mgr);
            // ONU MAC 配置
            new SetBaseMacCmd().execute(mgr);

            // 设置LOID和密码
            new SetLoidCommand().execute(mgr);

            new LoidInfoQuery().execute(mgr);

            new LoidAuthCommand().execute(mgr);
            new LoidAuthCommand2().execute(mgr);

            // 设置厂家名称
            new SetManufacturerCmd().execute(mgr);

            // 设置厂家OUI
            new SetManufacturerOuiCmd().execute(mgr);

            // 设置模块名称ProductClass
            new SetModelNameCmd().execute(mgr);
            new SetProductClassCommand2().execute(mgr);

            // 设置设备序列号
            new SetSerialNumberCommand2().execute(mgr);

            // 查询厂家名称
            new GetCpeManufacturerCmd().execute(mgr);

            // 查询厂家OUI
            new GetCpeManufacturerOuiCmd().execute(mgr);

            // 查询模块名称
            new CpeModelNameQuery().execute(mgr);
            new CpeProductClassQuery().execute(mgr);

            // 查询设备序列号
            new CpeSnQuery().execute(mgr);

            // 查询设备硬件版本
            new GetCpeHardwareVersionCmd().execute(mgr);

            // 查询设备软件版本
            new CpeSoftwareVersionQuery().execute(mgr);

            // 设置Inform state
            new InformStateCmd().execute(mgr);

            // 设置ConnectionRequest使能
            new ConnReqStateCmd().execute(mgr);

            // 配置业务使能
            new ServiceStatusCmd().execute(mgr);

            // 查询WAN实例
            new GetWanInstanceCmd().execute(mgr);

            // 查询WAN名称
            new GetWanNameCmd().execute(mgr);

            // 配置静态IP类型 WAN透传
            new WanStaticCommand().execute(mgr);

            // 配置DHCP类型 WAN透传
            new WanDhcpCommand().execute(mgr);

            // 配置PPPOE类型 WAN透传
            new WanPppoeCommand().execute(mgr);

            // 配置Bridge类型 WAN透传
            new SetWanBridgeCommand().execute(mgr);

            // 删除 WAN实例
            new DelWanInstanceCmd().execute(mgr);

            // 软件复位
            new ResetCmd().execute(mgr);

            // 硬件复位
            new RebootCmd().execute(mgr);

            // 查询 WAN状态
            new PonLlidCommand().execute(mgr);

            // ActualTcontNum
            new TcontCountCommand2().execute(mgr);

            // Allocate ID
            new TcontAllocIdCommand2().execute(mgr);

            new SaveConfigCmd().execute(mgr);

            // ACS URL
            new AcsUrlCmd().execute(mgr);

            // ACS用户名
            new AcsUsernameCmd().execute(mgr);

            // ACS密码
            new AcsPasswordCmd().execute(mgr);

            // Connection Request用户名
            new ConnRequestUsernameCmd().execute(mgr);

            // Connection Request密码
            new ConnRequestPasswordCmd().execute(mgr);

            // 配置ACS URL
            new SetTr069AcsUrlCommand2().execute(mgr);

            // 设置是否使能TR069
            new SetTr069ManagementCommand().execute(mgr);

            // 配置ACS密码
            new SetTr069AcsPasswordCommand2().execute(mgr);

            // 配置Connect Request用户名
            new SetTr069ConnectionRequestUsernameCommand().execute(mgr);

            // 配置Connect Request密码
            new SetTr069ConnectionRequestPasswordCommand().execute(mgr);

            // 接入类型查询
            new AccessTypeQuery().execute(mgr);

            // 查询ATSS寄存器是否已经配置
            new CheckAcsRegisteCmd().execute(mgr);
            new GetAcsRegisteCmd().execute(mgr);

            // 配置ATSS寄存器
            new AcsRegisterCmd().execute(mgr);

            // 查询 温度
            new TemperatureCmd().execute(mgr);

            // 查询 收光功率 RxPower
            new LaserRxQuery().execute(mgr);

            // 查询 发光功率 TxPower
            new LaserTxQuery().execute(mgr);

            // 查询 电压
            new VoltageCmd().execute(mgr);

            // 查询 偏置电流
            new GetBiasCmd().execute(mgr);

            new HeartbeatCmd().execute(mgr);

            new ActivePartitionCmd().execute(mgr);

            new GetActiveShowCmd().execute(mgr);
            new GetActiveShowRealCmd().execute(mgr);

            // TFTP
            new TftpUpdateCommand().execute(mgr);

            new SetRdpaWanTypeCmd().execute(mgr);

            new SetLanModeCommand().execute(mgr);

            new LanModeQuery().execute(mgr);

            new SetOpticalMappingToLanCommand2().execute(mgr);

            new PullOmciCommand2().execute(mgr);

            new OmciDebugCommand2().execute(mgr);

            new SetSnPrefixSnPwdCommand().execute(mgr);
            new ResetPonStatsCmd().execute(mgr);
        } catch (Exception exception) {
            // Only the message is logged, at debug level, and it may be null. Most handlers append
            // the command name to it, but LoidAuthCommand2 lets the raw exception through.
            LogUtil.debug(TAG, exception.getMessage());
        }
    }
}
