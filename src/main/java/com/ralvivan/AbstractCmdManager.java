/*
 * Abstract OnuCmdManager base whose matchAttr splits attributes into three bytes: the low two must
 * be equal, and the third must share at least one bit.
 */
package com.ralvivan;

public abstract class AbstractCmdManager implements OnuCmdManager {

	protected boolean matchAttr(int attr1, int attr2) {
		boolean bRet = false;
		int operAttr1 = attr1 & 0x00ff;
		int operAttr2 = attr2 & 0x00ff;

		int affectAttr1 = attr1 & 0xff00;
		int affectAttr2 = attr2 & 0xff00;

		int onuAttr1 = attr1 & 0xff0000;
		int onuAttr2 = attr2 & 0xff0000;

		if ((operAttr1 == operAttr2) && (affectAttr1 == affectAttr2) && ((onuAttr1 & onuAttr2) > 0))
			bRet = true;

		return bRet;
	}

}
