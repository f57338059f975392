package com.ralvivan.support.openapi;

import com.ralvivan.DeviceController;
import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuCmdFactory;
import com.ralvivan.support.onu.onumain.OnuController;
import com.ralvivan.support.onu.onumain.OnuState;

import java.util.ArrayList;

/**
 * Facade over the ONU controller: every public call goes to the one OnuController fetched in the
 * constructor.
 */
public class StOnuInspect {
	private static StOnuInspect mStOnuInspect=null;
	private com.ralvivan.support.onu.onumain.OnuController mOnuInspectHelper=null;
	public enum OnuModuleType{typeA,typeB}
	
	/**
	 * get a StOnuInspect instance,
	 * 
	 * <br><b>Notice: only 1 instance need in app system<b>
	 * 
	 * @return StOnuInspect instance
	 */
	public static StOnuInspect initializer(){
		// Lazy creation on first call; later calls return the same instance.
		if(mStOnuInspect==null){
			mStOnuInspect=new StOnuInspect();
		}
		return mStOnuInspect;
	}
	
	/**
	 * Private, so instances only come from initializer(); the helper is fetched once and kept for
	 * the object's lifetime.
	 */
	private StOnuInspect(){
		mOnuInspectHelper=com.ralvivan.support.onu.onumain.OnuController.getInstance();
	}
	
	/**
	 * 初始化onu
	 * @param TYPE_ONU onu类型
	 */
	public void init(OnuState.ONUTYPE TYPE_ONU){
		// Builds a config holding only the ONU type, then forces initialisation with the network
		// card left disabled (force=true, enableNetCard=false).
		com.ralvivan.support.onu.bean.BeanOnuConfig config_1=new com.ralvivan.support.onu.bean.BeanOnuConfig();
		config_1.onuType=TYPE_ONU;
		init(TYPE_ONU,config_1,true,false);
	}
	
	/**
	 * 初始化onu，按已安装的模块选择onu引脚
	 * @param TYPE_ONU onu类型
	 */
	private void init(OnuState.ONUTYPE TYPE_ONU,com.ralvivan.support.onu.bean.BeanOnuConfig config_1,boolean force,boolean enableNetCard){
		// The pin depends on the installed module: ONU2Pin when a Q module is present, otherwise
		// ONU3Pin.
		boolean isGLAN = StModuleManager.getInstance().isHaveModule(StModuleManager.IStModuleManager.STModuleType.Q);
		DeviceController.PinType pinForOnu=(isGLAN)?DeviceController.PinType.ONU2Pin:DeviceController.PinType.ONU3Pin;
		com.ralvivan.support.onu.bean.BeanOnuConfig onuConfig=new com.ralvivan.support.onu.bean.BeanOnuConfig();
		onuConfig.onuType=TYPE_ONU;
		// The caller's config_1 and flags are passed through unchanged together with the chosen
		// pin.
		mOnuInspectHelper.startInit(pinForOnu/*pin*/,config_1,force,enableNetCard);
	}

	/**
	 * 重置ONU
	 */
	public void reset(){
		mOnuInspectHelper.factoryReset();
	}
	
	/**
	 * 取消onu初始化
	 */
	public boolean cancelInit(){
		return mOnuInspectHelper.cancelInit();
	}
	
	/**
	 * onu保存配置，出错时返回false
	 */
	public boolean saveConfig(){
		// Any exception from the helper is swallowed and reported as false, so an error and a
		// plain "not saved" look the same to the caller.
		boolean saved=false;
		try{
			saved=mOnuInspectHelper.saveConfig();
		}catch(Exception e){
		}
		return saved;
	}
	
	/**
	 * 关闭onu
	 * 
	 * @return 是否成功
	 */
	public boolean destroy(){
		return mOnuInspectHelper.closeOnu(false);
	}
	
	/**
	 * 获取光功率
	 * 
	 * @return 光功率dbm值
	 * @throws Exception
	 */
	public String getRxPower() throws Exception{
		// Unlike saveConfig, exceptions from the helper propagate to the caller.
		return mOnuInspectHelper.getRxPower();
	}
	
	/**
	 * set SN of onu.(for GPON)
	 * 
	 * @param serielNumberPrefix SN prefix
	 * @param serielNumber SN
	 * @param password PWD
	 * @return Result if cmd is valid
	 * @throws Exception
	 */
	public boolean setSN(String serielNumberPrefix,String serielNumber,String password)throws Exception{
		return mOnuInspectHelper.configureSn(serielNumberPrefix,serielNumber,password);
	}
	
	/**
	 * get sn of onu in hex format
	 * 
	 * @return the sn of ONU
	 * @throws Exception
	 */
	public String getSnHex() throws Exception{
		return mOnuInspectHelper.getSnHex();
	}
	
	/**
	 * get sn of onu in String format
	 * 
	 * @return the sn of ONU
	 * @throws Exception
	 */
	public String getSn() throws Exception{
		return mOnuInspectHelper.getSn();
	}
	
	/**
	 * set LOID of onu.
	 * 
	 * @return Result if cmd is valid
	 * @throws Exception
	 */
	public boolean setLoid(String loid,String loidPassword)throws Exception{
		return mOnuInspectHelper.configureLoid(loid,loidPassword);
	}
	
	/**
	 * get LOID of onu as String.
	 * 
	 * @return the loid of onu
	 * @throws Exception
	 */
	public String getLoid() throws Exception{
		return mOnuInspectHelper.getEponLoid();
	}
	
	/**
	 * set mac of onu 
	 * 
	 * @param mac mac address
	 * @return Result if cmd is valid
	 * @throws Exception
	 */
	public boolean setMac(String mac) throws Exception{
		return mOnuInspectHelper.setEponMac(mac);
	}
	
	/**
	 * get mac of onu as String.
	 * 
	 * @return the mac of onu
	 * @throws Exception
	 */
	public String getMac() throws Exception{
		return mOnuInspectHelper.getEponMac();
	}	
	
	/**
	 * 检查onu的光连接状态
	 * 
	 * @return true if onu is connected optical
	 * @throws Exception 
	 */
	public boolean isOpticalConnected() throws Exception{
		return mOnuInspectHelper.isOpticalConnected();
	}
	
	/**
	 * (gpon) get Reg state from onu.
	 * 
	 * @return ONU REG STATE (GPON).
	 * @throws Exception
	 */
	public ConstOnu.RegState getGponRegState() throws Exception{
		return mOnuInspectHelper.getGponRegState();
	}
	
	/**
	 * (gpon) get AUTH state from onu.
	 * @return AUTH STATE
	 * @throws Exception
	 */
	public ConstOnu.AuthState getGponAuthState() throws Exception{
		return mOnuInspectHelper.getGponAuthState();
	}
	
	/**
	 * (epon) get Register&Authority State from onu.
	 * 
	 * @return ONU REG STATE (EPON).
	 * @throws Exception
	 */
	public ConstOnu.RegisterStatusAlt getEponRegAuthState() throws Exception{
		return mOnuInspectHelper.getEponRegAuthState();
	}
	
	/**
	 * 不推荐使用
	 * 
	 * <br>配置网卡，成功即为true
	 */
	private boolean setGatewayDNS2ONU(){
		// Only queries isNetCardConfigured on the helper; nothing is configured here.
		return mOnuInspectHelper.isNetCardConfigured();
	}
	
	/**
	 * get ppoe info from onu.
	 * 
	 * @return parameter bean
	 * @throws Exception
	 */
	public BeanOnuWanInstance getPPPoEWan() throws Exception{
		return mOnuInspectHelper.getWanInstance();
	}
	
	/**
	 * Value type returned by getPPPoEWanState.
	 */
	public enum PPPoEState {
		NO_CONNECTION,DISCONNECTED,CONNECTING,CONNECTED
	}
	
	/**
	 * (gpon)get state of pppoe from onu.
	 * 
	 * @return PPPOE STATE.
	 * @throws Exception
	 */
	public PPPoEState getPPPoEWanState() throws Exception{
		return mOnuInspectHelper.getPPPoEState();
	}
	
	/**
	 * set ppoe info to onu.
	 * 
	 * @param instance parameter bean
	 * @return result
	 * @throws Exception
	 */
	public boolean setPPPoEWan(BeanOnuWanInstance instance) throws Exception{
		return mOnuInspectHelper.applyWan(instance);
	}
	
	/**
	 * (gpon) <br>get PPPoE or DHCP want of onu.
	 * 
	 * @return wanType 
	 * @throws Exception
	 */
	public ConstOnu.WanType getLanMode() throws Exception {
		return mOnuInspectHelper.getWorkMode();
	}
	
	/**
	 * (gpon)<br> set PPPoE or DHCP want of onu.
	 * 
	 * @param wanType
	 * @throws Exception
	 */
	public void setLanMode(ConstOnu.WanType wanType) throws Exception{
		mOnuInspectHelper.setWorkMode(wanType);
	}
	
	/**
	 * (for EPON)<br>create the wan instances of ONU
	 * 
	 * @param beanInstanceList wan instances to create
	 * @return {Result}
	 */
	public boolean createWans(ArrayList<BeanOnuWanInstance> beanInstanceList) throws Exception
	{
		OnuCmdFactory.getCmdUtil();
		
		// The whole list is applied in one helper call; the returned flag is the helper's result.
		return mOnuInspectHelper.applyWanList(beanInstanceList);
	}
	
	/**
	 * 开启零配置
	 */
	public boolean startZeroConfig(BeanOnuConfig config,ZeroConfigStateListener listener){
		// Progress is reported through the listener's onStateChanged; the return value is the
		// helper's start result.
		return mOnuInspectHelper.startZeroConfig(config,listener);
	}
	/**
	 * Callback for zero-config progress, receiving RegisterHandler values.
	 */
	public interface ZeroConfigStateListener//{{{
	{
		/**
		 * called when the zero config state changes
		 * @param listenerCase
		 */
		public void onStateChanged(ConstOnu.RegisterHandler listenerCase);
	}
	
	/**
	 * Failure reasons delivered through OnuStateListener.onInitFailed.
	 */
	public enum ONU_ERROR_NUM
	{
		ERROR_NO_ONU_SYSTEM_FILE,
		ERROR_LAN_SETUP_ERROR,
		ERROR_ALREADY_IN_USE,
		ERROR_DISCONNECT_TELNET,
		ERROR_POWERED_FAILED,
		ERROR_UNKNOWN;	
	}
	/**
	 * Lifecycle callbacks for ONU initialisation, teardown and PPPoE status; the helper invokes
	 * them, not this class.
	 */
	public interface OnuStateListener
	{
		public void onInitializing(int process);
		public void onInitCanceled();
		public void onInitSuccess();
		public void onInitFailed(ONU_ERROR_NUM ERROR);
		public void onDestroy();
		public void onPPPoEStateChanged(ConstOnu.PppoeStatus PPPoEStatus);	//for onu to notify the pppoeStatus
	}
	
	
	/**
	 * Hands the listener straight to the helper.
	 */
	public void setOnuStateListener(OnuStateListener listener)//{{{
	{
		mOnuInspectHelper.setOnuStateListener(listener);
	}
}
