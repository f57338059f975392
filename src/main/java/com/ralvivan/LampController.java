package com.ralvivan;

/**
 * Fields here are implicitly static and final. CommandAnalyser passes one of them as onCommand's
 * first argument.
 */
public interface LampController {

    /**
	 * a requesting for lamp control.
	 */
	public static int LAMP_CONTROL_CODE = 172;
	
	public static int LAMP_FUNCTION_CODE = 171;
	/**
	 * a response for an action performed at the lamp.
	 * 
	 * @param function
	 *            Identifier of the function panel
	 * 
	 * @param requesting_lamp
	 *            ID of the requesting lamp.
	 * 
	 * @param requesting_action
	 *            action performed at the lamp.
	 * 
	 * @param lamp_snapshot
	 *            lamp status information.
	 */
	public void onCommand(int function,int requesting_lamp, int requesting_action,
			Object lamp_snapshot);


}
