/*
 * Builds command text from command beans, sends it over an OnuConnector and parses each reply into
 * a map. execute dispatches on key_cmd_type. A singleton request looks up one command by integer
 * id in the OnuCmdManager and runs it with the caller's params. A batch request builds an
 * attribute mask from the current PON type plus config or statistic bits, runs every matching
 * command, and reports the merged results to the OnuListener. Since execBatch blocks its caller,
 * CMD_CODE_ALL_STOP must arrive through another execute call to end a repeating statistic batch.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuListener;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class OnuCmdExecutor {
	private final static String TAG = OnuCmdExecutor.class.getSimpleName();

	private OnuListener notify = null;
	private OnuConnector connector = null;
	private OnuCmdManager cmdManager = null;
	/**
	 * Checked before each command and after each statistic pass, and cleared when a new batch
	 * starts.
	 */
	private boolean stopped=false;

	public OnuCmdExecutor(OnuListener notify, OnuConnector connector, OnuCmdManager cmdManager) {
		this.notify = notify;
		this.connector = connector;
		this.cmdManager = cmdManager;
	}

	/**
	 * Synchronized so only one command uses the connector at a time. Batch runs pass null
	 * cmdParams to buildCommand.
	 */
	public synchronized HashMap<String, Object> execCmd(BeanOnuCmd cmd, HashMap<String, Object> cmdParams)
			throws ParseException, IOException {
		if (cmd == null)
			throw new InvalidParameterException("cmd 不能为空!");
		CmdHandler parser = cmd.getCmdParser();
		CmdHandler comber = cmd.getCmdComb();
		if (parser == null || comber == null) {
			throw new IllegalStateException(cmd.getCmdName() + ":命令解析器或组合器无效");
		}
		HashMap<String, Object> ret = null;
		try {
			String cmdString = comber.buildCommand(cmdParams);
			// An empty command string sends nothing and returns null after logging.
			if(!TextUtils.isEmpty(cmdString)){
				String res = connector.sendCmd(cmdString, cmd.getWaitTime());
				ret = parser.parseResponse(res);
			}else{
				Log.e(TAG,"这是个神奇的情况-->"+cmdString);
			} 
		} catch (InterruptedException e) {
			// interrupted: the command was cancelled, the result stays null
		} catch (IOException e) {
			LogUtil.error(TAG, "execOnuCmd:" + cmd.getCmdName() + "," + e.toString());
			// Rethrows with the command name added. ParseException from parseResponse is not
			// caught and passes straight through.
			throw new IOException("execOnuCmd:" + cmd.getCmdName(), e);
		}
		return ret;
	}

	/**
	 * Batch requests return the empty map, since their results go to the listener. A cmdType that
	 * is not an ExecType fails the cast with ClassCastException.
	 */
	public HashMap<String, Object> execute(HashMap<String, Object> params) throws Exception {
		HashMap<String, Object> mapRet = new HashMap<String, Object>();
		if (params == null) {
			throw new NullPointerException("params is null");
		}
		Object cmdType = params.get("key_cmd_type");
		Object cmdID = params.get("key_cmd_id");
		if (cmdType == null) {
			LogUtil.error(TAG, "没有找到key_cmd_type,请检查!");
			throw new Exception("没有找到key_cmd_type,请检查!");
		}

		if (cmdID == null) {
			LogUtil.error(TAG, "没有找到key_cmd_id,请检查!");
			throw new Exception("没有找到key_cmd_id,请检查!");
		}
		int cmdAttributePonType = 0;
		// EPON adds bit 131072 (0x20000) and GPON adds 65536 (0x10000); any other type leaves 0.
		// For GPON, a config get gives 65536|512|1 = 66049 (0x10201), one byte each for PON,
		// category and operation.
		switch (OnuState.getInstance().getOnuType()) {
		case EPON:
			cmdAttributePonType = 131072;
			break;
		case GPON:
			cmdAttributePonType = 65536;
			break;
		}
		switch ((ConstOnu.ExecType) cmdType) {
		case CMD_EXEC_TYPE_BATCH:
			if (!(cmdID instanceof ConstOnu.CmdCode)) {
				LogUtil.error(TAG, "CMDID 错误[" + cmdID + "],没有该批量类型!");
				throw new Exception("CMDID 错误[" + cmdID + "],没有该批量类型!");
			} else {
				switch ((ConstOnu.CmdCode) cmdID) {
				case CMD_CODE_ALL_CONFIG_GET:
					stopped=false;
					// A times value of 1 gives a single pass. The statistic batch below passes -1
					// and repeats every 500 ms until stopped.
					execBatch(cmdAttributePonType | 512 | 1, 1);
					break;
				case CMD_CODE_ALL_STATISTIC:
					stopped=false;
					execBatch(cmdAttributePonType | 256 | 1, -1);
					break;
				case CMD_CODE_ALL_STOP:
					stopped=true;
					break;
				default:
				}
			}
			break;
		case CMD_EXEC_TYPE_SINGLETON:
			// Here cmdID must be an Integer, whereas the batch branch needs a CmdCode. A null
			// lookup result makes execCmd throw InvalidParameterException.
			BeanOnuCmd cmd = cmdManager.getCmdByType((Integer) cmdID);
			mapRet = execCmd(cmd, params);
			break;
		}
		return mapRet;
	}

	private void execBatch(int cmdAttr,int times) throws Exception {
		if ((cmdAttr & 512) > 0) {
			LogUtil.debug(TAG, "批量命令属性:CMD_ATTR_CONFIG");
		}
		if ((cmdAttr & 131072) > 0) {
			LogUtil.debug(TAG, "批量命令属性:CMD_ATTR_EPON");
		}
		if ((cmdAttr & 1) > 0) {
			LogUtil.debug(TAG, "批量命令属性:CMD_ATTR_GET");
		}
		if ((cmdAttr & 65536) > 0) {
			LogUtil.debug(TAG, "批量命令属性:CMD_ATTR_GPON");
		}
		if ((cmdAttr & 2) > 0) {
			LogUtil.debug(TAG, "批量命令属性:CMD_ATTR_SET");
		}
		if ((cmdAttr & 256) > 0) {
			LogUtil.debug(TAG, "批量命令属性:CMD_ATTR_STATISTIC");
		}

		// mapTemp persists across passes, so keys from earlier passes stay unless later replies
		// overwrite them. The same map object goes to onInfo each time.
		ArrayList<BeanOnuCmd> cmdList = cmdManager.getCmdsByType(cmdAttr);
		HashMap<String, Object> mapTemp = new HashMap<String, Object>();

		while (true) {
			LogUtil.debug(TAG, "批量命令 开始执行。。。。。。。。。。。。。。。");
			for (BeanOnuCmd cmd : cmdList) {
				if(stopped){
					// Leaves only the command loop, so the partial map is still reported before
					// the stop check below ends the batch.
					break;
				}
				HashMap<String, Object> map = execCmd(cmd, null);
				if (map != null) {
					mapTemp.putAll(map);
				}
			}
			if (notify != null)
				notify.onInfo(mapTemp);
			
			if(times==-1){
				if(stopped){
					break;
				}
				Thread.sleep(500);
			}else{
				// The count is decremented after each pass, so times = 1 runs exactly once, and 0
				// or any negative other than -1 also runs once.
				if(--times<=0){
					break;
				}
			}
			LogUtil.debug(TAG, "批量命令 执行完成一次。。。。。。。。。。。。。。。");
		}
	}
}
