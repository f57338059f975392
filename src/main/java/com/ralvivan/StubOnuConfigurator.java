/*
 * Final OnuConfigurator that supplies isRegistered and setManager, which the base leaves
 * unimplemented, along with fixed results for ITMS auth, register status and VoIP. It takes the
 * PON type from the OnuStatus singleton. Database-backed setters, PrepareregisterConfig and
 * restoreConfig run unchanged from the base class.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.io.IOException;

public final class StubOnuConfigurator extends OnuConfigurator {
    public StubOnuConfigurator(Context context) {
        super(context);
    }

    @Override
    public boolean isRegistered() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        return null;
    }

    @Override
    public VoIP getVoIP() {
        return null;
    }

    @Override
    public boolean setVoIP(VoIP voip) {
        return false;
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        // The base class returns null here; this override reads the current PON type from
        // OnuStatus.
        return OnuStatus.getInstance().getPonType();
    }

    @Override
    public void setManager(CommandManager manager) {

    }
}
