/*
 * Forwards PhyOperator calls to the PhyServer singleton; setHandler must run first, because
 * dslService stays null until then.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

public class DslServiceAdapter implements PhyOperator {

    private PhyServer dslService;

    /**
     * The handler given here is not used; it takes effect only through setHandler.
     */
    public DslServiceAdapter(Handler myHandler) {
    }

    @Override
    public void start() {
        dslService.setMode(2);
        dslService.startThread();
    }

    @Override
    public Boolean execute(Bundle bundle) {
        return dslService.handleRequest(bundle);
    }

    @Override
    public void stop() {
        dslService.destroy();
    }

    @Override
    public ArrayList<Bundle> getData(DslConstants.DataKind kind) {
        return dslService.getBundles(kind);
    }

    @Override
    public void setHandler(Handler lisener) {
        // Only the first call fetches the instance; later calls just replace its handler.
        if (dslService == null)
            dslService = PhyServer.getInstance(lisener);
        dslService.setHandler(lisener);
    }
}
