/*
 * Declares the platform control surface: power switching for several devices, PPPoE dialing and
 * state, DHCP, broadcast status icons, serial port paths and private storage. It also supplies
 * UnsupportedDeviceControl, a base class that concrete platforms extend, overriding only what they
 * provide. In that base most operations throw IllegalAccessError. The lifecycle hooks do nothing,
 * and isSupported and isPrivateStorageSupported return false. A caller reaching a method that the
 * platform does not override gets the error at run time rather than a compile failure.
 */
package com.ralvivan;

import android.content.Context;

import java.util.Set;

/*
 * Hardware and network control of the platform: power lines, PPPoE, DHCP,
 * status icons, serial port paths and private storage.
 */
interface DeviceControl {

	
	/**
	 * In UnsupportedDeviceControl both halves of every power On/Off pair throw, and
	 * SystemDeviceControl overrides none of them. A platform supporting a pair must override both
	 * halves, or the partner call still throws.
	 */
	void	dmmPowerOn();
	void	dmmPowerOff();
	
	void	fsmPowerOn();
	void	fsmPowerOff();


	/**
	 * This is the no-argument form. The PinType overloads declared further down are separate
	 * methods, and each throws in the base class until it is overridden on its own.
	 */
	void	onuPowerOn();
	void	onuPowerOff();

	
	/**
	 * In the base class the error messages name these gpioCpu2_On and gpioCpu2_Off, and that is
	 * the text a stack trace shows.
	 */
	void	gpioCpu2On();
	void	gpioCpu2Off();



	/**
	 * The base class throws, so a BarcodeConfig is only obtained from platforms that override
	 * this.
	 */
	DeviceController.BarcodeConfig getBarcodeScannerHandle();
	/**
	 * prepare, setup and finish are empty in both UnsupportedDeviceControl and
	 * SystemDeviceControl, so on those classes they can be called in any order without effect.
	 */
	void prepare();
	/**
	 * SystemDeviceControl returns a two-element array of user and password parsed from its
	 * credentials file. It returns null when that file is empty or not in the expected four-word
	 * form.
	 */
	String[] getPppoeUserNameAndPassword();
    /**
     * Both the PON and the telephone serial port path throw in the base class.
     */
    String    getPonSerialPortPath();
	String    getTelePhoneSerialPortPath();
	void finish();
	/**
	 * The base class throws, so an IotHandle exists only where a platform overrides this.
	 */
	DeviceController.IotHandle getIotHandle();
	/**
	 * SystemDeviceControl does not override the throwing base version, so this fails unless a
	 * platform provides it.
	 */
	int dialPppoeWithCredentials(String strUser, String strPwd);

	/**
	 * SystemDeviceControl answers with an empty unmodifiable set, meaning no function conflicts
	 * with the given one.
	 */
	public     Set<DeviceController.FunctionType> checkCurrentFunctionsCollisionWith(DeviceController.FunctionType functionType);

	void	dcPowerOn();

	void setup(Context context);
    /**
     * SystemDeviceControl broadcasts an intent carrying bShow and does nothing when the context is
     * null.
     */
    void setPppoeIconState(Context context, boolean bShow);

    /**
     * These overloads take the pin to switch. They are independent of the no-argument onuPowerOn
     * and onuPowerOff, so overriding one form leaves the other throwing.
     */
    void    onuPowerOn(DeviceController.PinType realPinType);

    void    dcPowerOff(	);

    void    onuPowerOff(   		DeviceController.PinType realPinType	);

    void	modemPowerOn();
    void	modemPowerOff();
    void	ponPowerOn();
    void	ponPowerOff();

    /**
     * Network card power is not overridden by SystemDeviceControl.
     */
    void          startNetcard();

    void          stopNetcard();

    /**
     * This uses the same broadcast pattern as setPppoeIconState, with its own action name and
     * extra key.
     */
    void          setNetcardIconState(Context ct, boolean bShow) ;

    /**
     * SystemDeviceControl writes these into the credentials file that getPppoeUserNameAndPassword
     * reads back.
     */
    void          setPppoeParams(String strUser, String strPassword);

    /**
     * In the base class these three queries throw while isPrivateStorageSupported returns false.
     * Checking that flag first avoids the error on platforms without private storage.
     */
    boolean        hasPrivateStorage(Context ctx);

    boolean        isPrivateStorageReady(Context ctx);

    boolean        isPrivateStorageMounted(Context ctx);

    /**
     * SystemDeviceControl starts and stops the pppd init service through the shell. Progress is
     * read afterwards with checkPppoeState and getPppoeError.
     */
    void          startPppoeDial();

    void           stopPppoeDial();



    /**
     * SystemDeviceControl starts the dhcpcd-eth init service through a shell command.
     */
    void           startDhcp();

    /**
     * SystemDeviceControl returns 1, 2, 3 or -1 as documented on its override.
     */
    int           checkPppoeState();

    /**
     * In SystemDeviceControl this is true when an interface whose name starts with eth0 is listed
     * in /proc/net/dev.
     */
    boolean           checkEth0Powered();

    /**
     * Both base classes return false; only an override reports support.
     */
    boolean           isSupported();

    boolean        isPrivateStorageSupported();

     /**
      * SystemDeviceControl returns the numeric pppd exit code from a system property, or 0 when
      * that property is empty or not all digits.
      */
     int getPppoeError();


    void	    redLightOn();
    void	    redLightOff();

    /**
     * Cable tester power and its serial port path all throw in the base class.
     */
    void cableTesterOn();

    String  getCableTesterSerialPortPath();

    void cableTesterOff();

    /**
     * Two separate on methods share the single telePhoneOff.
     */
    void telePhoneOn0();
    void telePhoneOn1();
    void telePhoneOff();

    /**
     * lookforOn and lookforOff form another On/Off pair that throws in the base class.
     */
    void lookforOn();

    void lookforOff();

    /**
     * Base implementation: every operation the platform does not provide throws IllegalAccessError.
     */
    abstract class UnsupportedDeviceControl implements DeviceControl{
		
		/**
		 * IllegalAccessError is an Error, not an Exception, so wrapping these calls in a catch of
		 * Exception does not stop it.
		 */
		@Override
	    public	   void	dcPowerOn()                          {throw new IllegalAccessError("platform error: invalid call  dcPowerOn");}
	    @Override
	    public	   void	dcPowerOff()                         {throw new IllegalAccessError("platform error: invalid call  dcPowerOff");}
	    @Override
	    public    void	modemPowerOn()                       {throw new IllegalAccessError("platform error: invalid call  modemPowerOn");}
	    @Override
	    public     void	modemPowerOff()                      {throw new IllegalAccessError("platform error: invalid call  modemPowerOff");}
	    @Override
	    public     void	ponPowerOn()                         {throw new IllegalAccessError("platform error: invalid call  ponPowerOn");}
	    @Override
	    public     void	ponPowerOff()                        {throw new IllegalAccessError("platform error: invalid call  ponPowerOff");}
	    @Override
	    public     void       startNetcard()                       {throw new IllegalAccessError("platform error: invalid call  startNetcard");}
	    @Override
	    public     void       stopNetcard()                        {throw new IllegalAccessError("platform error: invalid call  stopNetcard");}
	    @Override
	    public     void       setPppoeParams(String strUser, String strPassword){throw new  IllegalAccessError("platform error: invalid call  setPPPoEParams");}
	    @Override
	    public     void       startPppoeDial()                     {throw new IllegalAccessError("platform error: invalid call  startPPPoEDial");}
	    @Override
	    public     int        dialPppoeWithCredentials(String user, String password){throw new IllegalAccessError("platform error: invalid call  startPPPoEDial");}
	    @Override
	    public     void       stopPppoeDial()                     {throw new IllegalAccessError("platform error: invalid call  stopPPPoEDial");}
	    @Override
	    public     void       startDhcp()                          {throw new IllegalAccessError("platform error: invalid call  startDHCP");}
	    @Override
	    public     int        checkPppoeState()                    {throw new IllegalAccessError("platform error: invalid call  checkPPPoEState");}
	    @Override
	    public     boolean    checkEth0Powered()                   {throw new IllegalAccessError("platform error: invalid call  checkEth0Powered");}
		
	    @Override
	    public     Set<DeviceController.FunctionType> checkCurrentFunctionsCollisionWith(DeviceController.FunctionType functionType)                   {throw new IllegalAccessError("platform error: invalid call  checkCurrentFunctionsCollisionWith");}

	    /**
	     * This returns false instead of throwing, so it can be asked of any platform.
	     */
	    @Override
	    public     boolean    isSupported()                        {return false;}
	    @Override
	    public     int        getPppoeError()                    {throw new IllegalAccessError("platform error: invalid call  getPPPoEError");}
	    @Override
	    public     void       setPppoeIconState(Context ct, boolean bShow){throw new IllegalAccessError("platform error: invalid call  pppoePicState");}
	    @Override
	    public     void       setNetcardIconState(Context ct, boolean bShow){throw new IllegalAccessError("platform error: invalid call  netcardPicState");}
	    @Override
	    public     void       redLightOn()                  {throw new IllegalAccessError("platform error: invalid call  redLightOn");}
	    @Override
	    public     void       redLightOff()                 {throw new IllegalAccessError("platform error: invalid call  redLightOff");}
	    @Override
	    public     void       cableTesterOn()               {throw new IllegalAccessError("platform error: invalid call  cableTesterOn");}
	    @Override
	    public     String    getCableTesterSerialPortPath() {throw new IllegalAccessError("platform error: invalid call  cableTesterSerialPortPath");}
	    @Override
	    public     void       cableTesterOff()              {throw new IllegalAccessError("platform error: invalid call  cableTesterOff");}
		
		@Override
	    public void telePhoneOn0() {throw new IllegalAccessError("platform error: invalid call  telePhoneOn0");}
	    @Override
	    public void telePhoneOn1() {throw new IllegalAccessError("platform error: invalid call  telePhoneOn1");}
	    @Override
	    public void telePhoneOff()  {throw new IllegalAccessError("platform error: invalid call  telePhoneOff");}
		@Override
	    public void lookforOn() {throw new IllegalAccessError("platform error: invalid call  lookforOn");}
	    @Override
	    public void lookforOff() {throw new IllegalAccessError("platform error: invalid call  lookforOff");}
		
	
		
		
		@Override public void dmmPowerOn(){	throw new IllegalAccessError("platform error: invalid call  dmmPowerOn");}
	    @Override public void dmmPowerOff(){	throw new IllegalAccessError("platform error: invalid call  dmmPowerOff");}
	
	    @Override public void fsmPowerOn(){	throw new IllegalAccessError("platform error: invalid call  fsmPowerOn");}
	    @Override public void fsmPowerOff(){	throw new IllegalAccessError("platform error: invalid call  fsmPowerOff");}
		@Override	    public    void    onuPowerOn(DeviceController.PinType realPinType)                       {throw new IllegalAccessError("platform error: invalid call  onuPowerOn");}
	    @Override	    public    void    onuPowerOff(DeviceController.PinType realPinType)                      {throw new IllegalAccessError("platform error: invalid call  onuPowerOff");}
	
	
	    @Override	    public void    gpioCpu2On()                                                         {throw new IllegalAccessError("platform error: invalid call  gpioCpu2_On");}
	    @Override	    public void    gpioCpu2Off()                                                        {throw new IllegalAccessError("platform error: invalid call  gpioCpu2_Off");}
		
	    @Override	public void	onuPowerOn()                                                        {throw new IllegalAccessError("platform error: invalid call  onuPowerOn");}
	    @Override	public void	onuPowerOff()                                                       {throw new IllegalAccessError("platform error: invalid call  onuPowerOff");}


      
		@Override    public DeviceController.BarcodeConfig getBarcodeScannerHandle() {throw new IllegalAccessError("platform error: invalid call  getBarcodeScannerHandle");}


        /**
         * The lifecycle hooks are empty rather than throwing, so subclasses override them only
         * when they need setup or teardown.
         */
        @Override     public void prepare() {}

        @Override    public void setup(Context context) {}
        @Override      public String[] getPppoeUserNameAndPassword() {throw new IllegalAccessError("platform error: invalid call  getPppoeUserNameAndPassword");}
		@Override      public String    getPonSerialPortPath()       {throw new IllegalAccessError("platform error: invalid call  ponSerialPortPath");}
        @Override      public String    getTelePhoneSerialPortPath() {throw new IllegalAccessError("platform error: invalid call  telePhoneSerialPortPath");}
        @Override      public void finish() {}
        @Override      public DeviceController.IotHandle getIotHandle() {throw new IllegalAccessError("platform error: invalid call  getIotHandle");}

        @Override    public	boolean    hasPrivateStorage(Context ctx)                         {throw new IllegalAccessError("platform error: invalid call  getPrivateStoargeArea");}
        @Override    public	boolean    isPrivateStorageReady(Context ctx)                         {throw new IllegalAccessError("platform error: invalid call  getPrivateStoargeArea");}
        @Override      public	boolean    isPrivateStorageMounted(Context ctx)                         {throw new IllegalAccessError("platform error: invalid call  getPrivateStoargeArea");}
        /**
         * This reports no private storage instead of throwing, unlike the three storage queries
         * just above.
         */
        @Override      public	boolean    isPrivateStorageSupported()                         {return false;}

    }
}
