package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * Contract to initialise and release an ONU and reach its operations.
 */
public interface OnuController {

    OnuConst.ErrorNO init(OnuConst.PonType reCofigType);

    boolean release();

    OnuOperations getOperations();


}
