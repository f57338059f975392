package com.ralvivan;

/**
 * 盒式ONU的电源: 由外部供电, 上电/掉电总是成功, 总是就绪
 */
final class BoxPowerController implements PowerController {

    @Override
    public boolean powerOn() {
        return true;
    }

    @Override
    public boolean powerOff() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
