/*
 * Describes ONU registration with two enums, a coarse stage and a fine state, joined by the
 * abstract RegisterProcess that IConfigure.getRegisterStatus returns. The states cover OLT
 * registration, ACS registration, remote requests and the download of business parameters.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class AcsRegStatus {

	/**
	 * Stages listed in order from START to SUCCESS; a RegisterProcess subclass reports one of
	 * them.
	 */
	public enum REGISTER_PROCESS {
		START,                //是否启动过
		REGISTER_OLT,         //认证过程
		DOWN_MANAGER_CHANNEL, //下载管理通道
		REGISTER_ACS,         //向ACS注册
		DOWN_BUSINESS,        //下载业务参数
		SUCCESS;              //套餐设置成功

	}

	/**
	 * 表征ONU注册过程的状态
	 *
	 */
	public enum REGISTER_STATE {
		// 注册olt过程
		REGISTER_OLT,
		REGISTER_OLT_OK,
		REGISTER_OLT_FAIL,
		REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST,
		REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR,
		REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT,
		REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE,
		REGISTER_OLT_TIMEOUT,
		// 注册acs过程
		REGISTER_CHANNEL_OK, REGISTER_CHANNEL_FAIL, REGISTER_OLT_OK_CONNECT_ITMS,

		REGISTER_NOACCOUNT_NOLIMITED,  //没有帐号和证书，无限制
		REGISTER_NOACCOUNT_LIMITED,    //没有帐号和证书，有限制
		REGISTER_NOUSER_NOLIMITED,     //没有帐号，有证书，无限制
		REGISTER_NOUSER_LIMITED,       //没有帐号，有证书，有限制
		REGISTER_NOMATCH_NOLIMITED,    //有帐号但没有证书，无限制
		REGISTER_NOMATCH_LIMITED,      //有帐号但没有证书，有限制
		REGISTER_TIMEOUT,              //超时

		// 接受远程请求下载业务参数过程
		REGISTER_REMOTEQUEST_NOTRECEIVE,

		REGISTER_REMOTEQUEST_INTERRUPTED, // 中断
		// 下载, 成功, 中断
		REGISTER_DOWN_INIT,  //刚开始
		REGISTER_DOWN_BUSINESS_FAIL, //下载业务参数失败
		REGISTER_DOWN_BUSINESS_TIMEOUT,
		REGISTER_DOWN_BUSINESS_NO,   //不需要重新下载业务参数
		// 其他
		REGISTER_POK_TIMEOUT,  //提前注册成功，但是最终验证过程超时
		REGISTER_OK_DOWN_BUSINESS,

		REGISTER_OK,      //正式注册，并最终验证
		REGISTER_REGISTED, //正式注册之前的验证通过
		REGISTER_POK,    //提前注册成功，但是最终验证还没有确定
	}

	public static abstract class RegisterProcess {
		/**
		 * The only constructor always overwrites the REGISTER_POK initializer, and it accepts any
		 * value, null included.
		 */
		public REGISTER_STATE registerState = REGISTER_STATE.REGISTER_POK; //表征ONU注册acs的注册状态

		public RegisterProcess(REGISTER_STATE registerState) {
			this.registerState = registerState;
		}

		/**
		 * Subclasses decide the coarse stage; the base class holds only the state.
		 */
		abstract public REGISTER_PROCESS getRegisterProcess();
	}
}
