package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.LogUtil;

/**
 * 协议分发：收到第一帧时按测速进程类型和帧中的版本字节选出具体协议，
 * 记入current，此后的帧都交给它。具体协议继承本类并重写onMessage。
 * 版本字节：测速/ONU模块在帧的第1字节，AP盒子和蓝牙盒子在第3字节；
 * 3为普通版，4为hxbox版，6为浙江版，不认识的按3处理。
 */
public class ProtocolDispatcher implements TestEventListener {

    public static final String TAG = "ProtocolDispatcher";

    /**
     * 当前选中的具体协议
     */
    public static TestEventListener current = null;

    protected SpeedTestManager2.EventHandler callback;

    public ProtocolDispatcher(SpeedTestManager2.EventHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        TestEventListener protocol = current;
        if (protocol == null) {
            if (!(obj instanceof byte[]) || ((byte[]) obj).length < 8) {
                LogUtil.warn(TAG, "无法识别协议的数据");
                return;
            }
            protocol = select((byte[]) obj);
            current = protocol;
        }
        protocol.onMessage(what, arg1, arg2, obj);
    }

    /**
     * 按进程类型和帧中的版本字节选出具体协议
     */
    protected TestEventListener select(byte[] frame) {
        SpeedTestOpenApi.ProcessEnum type = SpeedTestFacade.processType;
        if (type == SpeedTestOpenApi.ProcessEnum.SpeedTestAPBox) {
            byte version = frame[3];
            if (version == 4) {
                Constants.CONFIG_BYTE_5 = version;
                return new M2pResultProtocol(callback);
            } else if (version == 6) {
                Constants.CONFIG_BYTE_5 = version;
                return new GuizhouProtocol(callback);
            }
            if (version == 3) {
                Constants.CONFIG_BYTE_5 = version;
            }
            return new M2pBoxProtocol(callback);
        } else if (type == SpeedTestOpenApi.ProcessEnum.Banan113BTProgress
                || type == SpeedTestOpenApi.ProcessEnum.Banan113BTONUProgress) {
            byte version = frame[3];
            if (version == 4) {
                Constants.CONFIG_BYTE_5 = version;
                return new SeedTestProtocol(callback);
            }
            if (version == 3) {
                Constants.CONFIG_BYTE_5 = version;
            }
            return new SeedTestProtocol2(callback);
        }
        byte version = frame[1];
        if (version == 4) {
            Constants.CONFIG_BYTE_4 = version;
            return new SpeedTestResultProtocol(callback);
        } else if (version == 6) {
            Constants.CONFIG_BYTE_4 = version;
            return new GuizhouProtocol(callback);
        }
        if (version == 3) {
            Constants.CONFIG_BYTE_4 = version;
        }
        return new SpeedTestExtProtocol(callback);
    }
}
