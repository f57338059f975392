/*
 * Reports a fixed far-infrared build mode, DefaultAsBuildOut. It never counts as configured, and
 * setBuildMode throws UnsupportedOperationException for any mode rather than the declared
 * IOException.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.IotHandle.FarIrHandle.FarIrBuildMode;

import java.io.IOException;

class FarIrBuildModeConfigImpl extends DeviceController.IotHandle.FarIrHandle.FarIrBuildModeConfig {
    final FarIrHandleImpl owner;

    FarIrBuildModeConfigImpl(FarIrHandleImpl owner) {
        this.owner = owner;
    }

    @Override
    public FarIrBuildMode getBuildMode() {
        return FarIrBuildMode.DefaultAsBuildOut;
    }

    @Override
    public void setBuildMode(FarIrBuildMode farIrBuildMode) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isConfigured() {
        return false;
    }
}
