/*
 * Abstract ONU configurator in which most device-facing methods only log through LogUtil and
 * return null or false, leaving subclasses such as StubOnuConfigurator to override them. LOID,
 * ITMS and WAN settings are written to a local database through DAOs built in the constructor. An
 * IS_FACTORY field splits factory defaults from user rows. Writes replace user rows: LOID and ITMS
 * delete all user rows and insert the new one, while WAN deletes equal rows with their PPPoE or
 * static-IP child rows and then inserts. PrepareregisterConfig chains reset, WAN rebuild, LOID and
 * ITMS writes, and restoreConfig reapplies user rows, falling back to factory rows and then to
 * WanConfigFactory defaults; SQL errors are printed and swallowed.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ONU配置函数
 */
public abstract class OnuConfigurator implements OnuOperations {
    /**
     * Fully qualified class name, used as the LogUtil tag for every log call here.
     */
    private static final String TAG = OnuConfigurator.class.getName();
    /**
     * Kept for ONUHelper.getInstance in PrepareregisterConfig; the DAOs receive it only in the
     * constructor.
     */
    private Context context;
    private DeviceInfoDao dbHelper;
    /**
     * The ITMS, LOID and WAN DAOs are queried by an IS_FACTORY field that separates factory
     * defaults from user settings.
     */
    private ItmsConfigDao itmsConfigDao;
    private LoidAuthInfoDao loidAuthDao;
    private WanDao wanDao;
    /**
     * netInfoDao and pppoeDao hold the static-IP and PPPoE child rows a Wan points to;
     * saveWanConfig writes them and removeWanRecords deletes them.
     */
    private NetInfoDao netInfoDao;
    private PPPoeDao pppoeDao;

    /**
     * Every DAO is built from the same Context, so storage is ready before any setter runs; no
     * device call happens here.
     */
    public OnuConfigurator(Context context) {
        this.context = context;
        dbHelper = new DeviceInfoDao(context);
        itmsConfigDao = new ItmsConfigDao(context);
        loidAuthDao = new LoidAuthInfoDao(context);
        wanDao = new WanDao(context);
        netInfoDao = new NetInfoDao(context);
        pppoeDao = new PPPoeDao(context);

    }

    /**
     * Logs and returns null; StubOnuConfigurator does not override it, so it yields null there as
     * well.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo()
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getLoidAuthInfo: ");
        return null;
    }

    /**
     * Makes the argument the single user LOID row: every IS_FACTORY=false row is deleted, then the
     * argument is flagged non-factory and inserted, while factory rows stay. The result is false
     * whether or not the write succeeded, and a SQLException is printed and swallowed;
     * PrepareregisterConfig and restoreConfig both take this result as their LOID outcome.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo)
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setLoidAuthInfo: ");



        List<LoidAuthInfo> dLoidAuthInfoList;
        try
        {
            dLoidAuthInfoList = loidAuthDao.queryByField("IS_FACTORY", false);
            // A null list is treated like an empty one: nothing is deleted.
            if (dLoidAuthInfoList == null || dLoidAuthInfoList.size() == 0) {
            } else {
                for(LoidAuthInfo item : dLoidAuthInfoList) {
                    loidAuthDao.delete(item);
                }
            }
            // Because the flag is set before create, even an entry read from the factory rows, as
            // restoreConfig passes in, is stored as a user row.
            loidAuthInfo.setFactoryConfig(false);
            loidAuthDao.create(loidAuthInfo);
        }catch (SQLException e)
        {
            e.printStackTrace();
        }


        return false;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus()
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getLoidAuthStatus: ");
        return null;
    }

    /**
     * Null input returns FAIL without touching storage; otherwise the WAN replaces any equal user
     * record through replaceWan. The return is null after the store and also after a SQLException,
     * which is printed and swallowed.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan)
            throws IOException, InterruptedException {
        if(wan == null)
        {
            return Wan.ErrorNO.FAIL;
        }
        LogUtil.debug(TAG, "createWan: wan-->" + wan.toString());

        try {
            replaceWan(wan);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes user WAN rows equal to the argument together with their PPPoE or static-IP child
     * rows; returns null, and a SQLException is printed and swallowed.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan)
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "deleteWan: ");
        try {
            removeWanRecords(wan);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same path as createWan without the null check: equal user rows are removed and the argument
     * is stored anew. Removal matches by equals, so a changed Wan that no longer equals its stored
     * row leaves that row in place.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan)
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "modifyWan: ");
        try {
            replaceWan(wan);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null here, which PrepareregisterConfig reads as no WANs to delete.
     */
    @Override
    public ArrayList<Wan> getWans()
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getWans: ");
        return null;
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode mode)
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setSimulationMode: ");
        return false;
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode()
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getSimulationMode: ");
        return null;
    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType)
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setPonType: ");
        return false;
    }

    /**
     * @Function DeviceInfo getDeviceInfo()
     * @Description 获取设备信息
     * @return DeviceInfo 设备信息的结构体
     */
    @Override
    public DeviceInfo getDeviceInfo()
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getDeviceInfo: ");

        return null;
    }

    @Override
    public WanStatistics getWanStatistics()
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getWanStatistics: ");

        return null;
    }

    @Override
    public GponAuthInfo getGPONAuthInfo()
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getGPONAuthInfo: ");
        return null;
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo GPONAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setGPONAuthInfo: ");
        return false;
    }

    @Override
    public EponAuthInfo getEponAuthInfo()
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getEponAuthInfo: ");
        return null;
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        LogUtil.error(TAG, "getEponAuthStatus: ");
        return null;
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setEponAuthInfo: ");
        return false;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getGponAuthStatus: ");
        return null;
    }

    /**
     * Same replace-the-user-row scheme as setLoidAuthInfo, applied to the ITMS table: delete all
     * IS_FACTORY=false rows, flag the argument non-factory, insert. Returns false either way; SQL
     * errors are printed.
     */
    @Override
    public boolean setItmsConfig(ItmsConfig itmsConfig) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setItmsConfig: ");

        List<ItmsConfig> dItmsConfigs;
        try
        {
            dItmsConfigs = itmsConfigDao.queryByField("IS_FACTORY", false);
            if (dItmsConfigs == null || dItmsConfigs.size() == 0) {
            } else {
                for(ItmsConfig item : dItmsConfigs) {
                    itmsConfigDao.delete(item);
                }
            }
            itmsConfig.setFactoryConfig(false);
            itmsConfigDao.create(itmsConfig);
        }catch (SQLException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public ItmsConfig getItmsConfig() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getItmsConfig: ");
        return null;
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getOpticalPower: ");
        return null;
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getOtherStatistics: ");
        return null;
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getItmsStatus: ");
        return null;
    }

    /**
     * Returns false here, so PrepareregisterConfig stops at its reset step whenever it reaches it
     * on this class.
     */
    @Override
    public boolean resetDevice() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "reset: ");
        return false;
    }

    @Override
    public boolean rebootDevice() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "reboot: ");
        return false;
    }

    /**
     * Prepares for registration in a fixed order: optional reset and reinit, deletion of existing
     * WANs, creation of the default CTCC WAN for the area code, then the LOID write and, only if
     * that returns true, the default ITMS write. A failure before WAN creation returns false at
     * once; after it, the return is the last step's boolean.
     */
    @Override
    public boolean PrepareregisterConfig(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        boolean bRet = false;
        OnuConst.ErrorNO ErrCode;
        Wan mWan;


        // Read once, up front; the same value builds both the default WAN and the ITMS config
        // below.
        WanConfigFactory.AreaCode areaCode = getAreaCode();
        // When isNeedSetConfig is false, the device is reset and ONUHelper re-initialised with the
        // PON type held by OnuStatus; when true, both steps are skipped.
        bRet = isNeedSetConfig();
        if(bRet == false)
        {
            LogUtil.error(TAG, "acs reset");
            bRet = resetDevice();
            if(bRet == false)
            {
                return false;
            }

            // Reinit runs only after a successful reset, and any result other than SUCCESS returns
            // false before any WAN is touched.
            ErrCode = ONUHelper.getInstance(context).init(OnuStatus.getInstance().getPonType());
            if (ErrCode != OnuConst.ErrorNO.SUCCESS) {
                return false;
            }

        }
        Wan.ErrorNO ErrWanCode = Wan.ErrorNO.FAIL;
        // A null list skips deletion; otherwise WANs are deleted in order, and the first result
        // other than SUCCESS returns false, leaving the later WANs in place.
        ArrayList<Wan> wanArrayList = getWans();
        if(wanArrayList == null)
        {
        }
        else
        {
            for(Wan w: wanArrayList)
            {
                LogUtil.error(TAG, "acs delete wan");
                ErrWanCode = deleteWan(w);
                LogUtil.error(TAG, "PrepareregisterConfig: deletewan"+ErrWanCode.toString());
                if(ErrWanCode != Wan.ErrorNO.SUCCESS )
                {
                    return false;
                }
            }

        }
        // The operator is always CTCC; only the area code varies.
        mWan = WanConfigFactory.createWanConfig(areaCode, WanConfigFactory.Operator.CTCC);
        ErrWanCode = createWan(mWan);
        LogUtil.error(TAG, "PrepareregisterConfig: createwan"+ErrWanCode.toString());
        // Cleared here so a rejected WAN returns false, not a value left over from isNeedSetConfig
        // or resetDevice.
        bRet = false;
        // FAIL_SERVICE_MODE_ALREADY_EXISTED counts as success, so a WAN already present for that
        // service mode still lets LOID and ITMS be written.
        if(ErrWanCode == Wan.ErrorNO.SUCCESS
                ||ErrWanCode == Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED)
        {
            LogUtil.error(TAG, "acs create wan");
            bRet = setLoidAuthInfo(loidAuthInfo);
            // ITMS is written only after the LOID write reports true, and bRet then carries the
            // ITMS result; for example, LOID true and ITMS false returns false.
            if(bRet)
            {
                LogUtil.error(TAG, "acs set loid");
                 ItmsConfig mItmsConfig = WanConfigFactory.createItmsConfig(areaCode, WanConfigFactory.Operator.CTCC);
                 bRet = setItmsConfig(mItmsConfig);
                LogUtil.error(TAG, "acs set itms");
            }
        }


        return bRet;
    }


    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "acs register: ");
        return false;
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "sendHeartbeat: ");
        return false;
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        LogUtil.info(TAG, "getRegisterStatus: ");
        return null;
    }

    /**
     * Returns false here, which sends PrepareregisterConfig through resetDevice and ONUHelper
     * init.
     */
    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "isNeedSetConfig: ");
        return false;
    }

    /**
     * Returns null here; PrepareregisterConfig and restoreConfig then pass that value to
     * WanConfigFactory.
     */
    @Override
    public WanConfigFactory.AreaCode getAreaCode() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getAreaCode: ");
        return null;
    }

    @Override
    public boolean setAreaCode(WanConfigFactory.AreaCode areaCode) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setAreaCode: ");
        return false;
    }

    /**
     * Null here; StubOnuConfigurator overrides it with the PON type from OnuStatus.
     */
    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getPonType: ");
        return null;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getItmsAuthInfo: ");
        return null;
    }

    /**
     * Reapplies LOID, ITMS and WAN settings, each picking its source in the same order: user rows,
     * else factory rows, else a built default. Returns true only when both setters return true and
     * the last WAN result is SUCCESS or FAIL_SERVICE_MODE_ALREADY_EXISTED; a SQLException leads to
     * false.
     */
    @Override
    public boolean restoreConfig() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "restoreConfig: ");
        boolean bRet = false;
        List<LoidAuthInfo> dLoidAuthInfoListFactory, dLoidAuthInfoListUser;
        List<ItmsConfig> dItmsConfigsFactory, dItmsConfigs;
        List<Wan> dWanListFactory, dWanList;

        try
        {
            boolean bitms = false, bloid = false;
            Wan.ErrorNO wanErrorNO = Wan.ErrorNO.FAIL;

            // Only the first row of the chosen LOID list is applied. Applying a user row runs
            // setLoidAuthInfo, which deletes every user row, that one included, and inserts it
            // again.
            dLoidAuthInfoListUser = loidAuthDao.queryByField("IS_FACTORY", false);
            if (dLoidAuthInfoListUser == null || dLoidAuthInfoListUser.size() == 0) {
                dLoidAuthInfoListFactory = loidAuthDao.queryByField("IS_FACTORY", true);
                if (dLoidAuthInfoListFactory == null || dLoidAuthInfoListFactory.size() == 0) {
                    // Used only when neither user nor factory LOID rows exist: a LoidAuthInfo
                    // built from a fixed string and null.
                    LoidAuthInfo factoryLoidAuth = new LoidAuthInfo("10000100", null);
                    bloid = setLoidAuthInfo(factoryLoidAuth);
                } else {
                    bloid = setLoidAuthInfo(dLoidAuthInfoListFactory.get(0));
                }
            } else {
                bloid = setLoidAuthInfo(dLoidAuthInfoListUser.get(0));
            }

            // Same choice as for LOID; the built default comes from WanConfigFactory with the area
            // code and CTCC.
            dItmsConfigs = itmsConfigDao.queryByField("IS_FACTORY", false);
            if (dItmsConfigs == null || dItmsConfigs.size() == 0) {
                dItmsConfigsFactory = itmsConfigDao.queryByField("IS_FACTORY", true);
                if (dItmsConfigsFactory == null || dItmsConfigsFactory.size() == 0) {
                    WanConfigFactory.AreaCode areaCode = getAreaCode();
                    ItmsConfig factoryItmsCofig = WanConfigFactory.createItmsConfig(areaCode, WanConfigFactory.Operator.CTCC);
                    bitms = setItmsConfig(factoryItmsCofig);
                } else {
                    bitms = setItmsConfig(dItmsConfigsFactory.get(0));
                }
            } else {
                bitms = setItmsConfig(dItmsConfigs.get(0));
            }

            // Unlike LOID and ITMS, every WAN in the chosen list is applied, but wanErrorNO keeps
            // only the last createWan result. Example: two factory WANs, the first FAIL and the
            // second SUCCESS, make the WAN part count as success.
            dWanList = wanDao.queryByField("IS_FACTORY", false);
            if (dWanList == null || dWanList.size() == 0) {
                dWanListFactory = wanDao.queryByField("IS_FACTORY", true);
                if (dWanListFactory == null || dWanListFactory.size() == 0) {
                    WanConfigFactory.AreaCode areaCode = getAreaCode();
                    Wan factoryWan = WanConfigFactory.createWanConfig(areaCode, WanConfigFactory.Operator.CTCC);
                    wanErrorNO = createWan(factoryWan);
                } else {
                    for (Wan item : dWanListFactory) {
                        wanErrorNO = createWan(item);
                    }
                }
            } else {
                for (Wan item : dWanList) {
                    wanErrorNO = createWan(item);
                }
            }


            // Inside the try, so a SQLException from any query skips this return and the method
            // ends with bRet, which is still false.
            return (bitms && bloid &&
                    (wanErrorNO == Wan.ErrorNO.SUCCESS || wanErrorNO == Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED));
        }catch (SQLException e)
        {
            e.printStackTrace();
        }

        return bRet;
    }


    /**
     * Delegates to WanConfigFactory only; the result is not stored.
     */
    @Override
    public Wan createDefaultWan(WanConfigFactory.AreaCode areaCode, WanConfigFactory.Operator operator) {
        return WanConfigFactory.createWanConfig(areaCode,operator);
    }

    /**
     * Delegates only; the ITMS config is not saved.
     */
    @Override
    public ItmsConfig createDefaultItmsConfig(WanConfigFactory.AreaCode areaCode, WanConfigFactory.Operator operator) {
        return WanConfigFactory.createItmsConfig(areaCode,operator);
    }

    @Override
    public boolean update(String path) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "update: ");
        return false;
    }

    /**
     * Returns true unconditionally after logging.
     */
    public boolean isAvailable() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "isAvailable: ");
        return true;
    }

    @Override
    public boolean clearConfig() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "clear: ");
        return false;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setItmsAuthInfo: ");
        return false;
    }

    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        LogUtil.debug(TAG, "getVoIP: ");
        return null;
    }

    @Override
    public boolean setVoIP(VoIP voip)
            throws IOException, InterruptedException {
        LogUtil.debug(TAG, "setVoIP: ");
        return false;
    }

    /**
     * For STATIC, the NetInfo is written and then looked up again by its five address fields; for
     * PPPOE, the PPPoE record is written and then looked up by user and password. The looked-up
     * row is set on the wan before the wan row itself is created. For any other net model, both
     * references end up null.
     */
    private Wan saveWanConfig(Wan wan) throws SQLException {
        Wan.NetInfo netInfo = null;
        Wan.PPPoE pppoe = null;


        if (wan.getNetModel() == Wan.NetModel.STATIC) {
            netInfoDao.create(wan.getNetInfo());
            Wan.NetInfo newNetInfo = wan.getNetInfo();
            String ip = newNetInfo.getIp();
            String mask = newNetInfo.getMask();
            String gateway = newNetInfo.getGateway();
            String dns1 = newNetInfo.getDns1();
            String dns2 = newNetInfo.getDns2();
            netInfoDao.create(newNetInfo);
            netInfo = netInfoDao.findFirstByFields(
                    new String[]{"IP", "MASK", "GATEWAY", "DNS1", "DNS2"},
                    new String[]{ip, mask, gateway, dns1, dns2});

        } else if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            pppoeDao.create(wan.getPppoe());
            pppoeDao.create(wan.getPppoe());
            String user = wan.pppoe.getUser();
            String password = wan.pppoe.getPassword();
            pppoe = pppoeDao.findFirstByFields(
                    new String[]{"user", "password"},
                    new String[]{user, password});
        }
        // Runs for every model, so a STATIC wan loses any PPPoE reference and a PPPOE wan loses
        // any NetInfo before it is inserted.
        wan.setPppoe(pppoe);
        wan.setNetInfo(netInfo);
        wanDao.create(wan);

        return wan;
    }

    /**
     * Deletes every user WAN row equal to the argument, child row first (PPPoE for PPPOE, NetInfo
     * for STATIC), then the WAN row; factory rows are never touched. A null or empty query result
     * deletes nothing.
     */
    private void removeWanRecords(Wan wan) throws SQLException {
        List<Wan> dWanList = wanDao.queryByField("IS_FACTORY", false);
        if(dWanList == null || dWanList.size() == 0) {

        } else
        {
            for (Wan dWan : dWanList) {
                if(dWan.equals(wan)) {
                    if(dWan.getNetModel() == Wan.NetModel.PPPOE) {
                        if(dWan.getPppoe() != null) {
                            pppoeDao.delete(dWan.getPppoe());
                        }
                    }else if(dWan.getNetModel() == Wan.NetModel.STATIC) {
                        if(dWan.getNetInfo() != null) {
                            netInfoDao.delete(dWan.getNetInfo());
                        }
                    }
                    wanDao.delete(dWan);
                }
            }
        }
    }

    /**
     * Remove, then save, so storing a WAN equal to an existing user row replaces it instead of
     * adding a second one; createWan and modifyWan both go through here.
     */
    private Wan replaceWan(Wan wan) throws SQLException {
        removeWanRecords(wan);
        return saveWanConfig(wan);
    }
}
