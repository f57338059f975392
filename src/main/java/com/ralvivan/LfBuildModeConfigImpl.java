/*
 * Reports a fixed LF build mode, BuildOut. isConfigured is always false, and setBuildMode always
 * throws UnsupportedOperationException.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.IotHandle.LfHandle.LfBuildMode;

import java.io.IOException;

class LfBuildModeConfigImpl extends DeviceController.IotHandle.LfHandle.LfBuildModeConfig {
    final LfHandleImpl owner;

    LfBuildModeConfigImpl(LfHandleImpl owner) {
        this.owner = owner;
    }

    @Override
    public LfBuildMode getBuildMode() {
        return LfBuildMode.BuildOut;
    }

    @Override
    public void setBuildMode(LfBuildMode lfBuildMode) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isConfigured() {
        return false;
    }
}
