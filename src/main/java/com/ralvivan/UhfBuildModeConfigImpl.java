/*
 * Reports a fixed UHF build mode, DefaultAsBuildOut. isConfigured is always false, and
 * setBuildMode always throws UnsupportedOperationException rather than the declared IOException.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.IotHandle.UhfHandle.UhfBuildMode;

import java.io.IOException;

class UhfBuildModeConfigImpl extends DeviceController.IotHandle.UhfHandle.UhfBuildModeConfig {
    final UhfHandleImpl owner;

    UhfBuildModeConfigImpl(UhfHandleImpl owner) {
        this.owner = owner;
    }

    @Override
    public UhfBuildMode getBuildMode() {
        return UhfBuildMode.DefaultAsBuildOut;
    }

    @Override
    public void setBuildMode(UhfBuildMode uhfBuildMode) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isConfigured() {
        return false;
    }

}
