package com.ralvivan.support.openapi;

import com.ralvivan.AuthModuleManager;

public class StModuleManager {

    public static IStModuleManager getInstance() {
        // Each call builds a new AuthModuleManager, so this is not a shared instance.
        return new AuthModuleManager();
    }

    public interface IStModuleManager {

        /**
         *
         * 检查设备是否具备某模块
         *
         * @param type 模块类型
         * @return 若当前DeviceInterface型号无此模块，返回false
         */
        boolean isHaveModule(STModuleType type);

        /**
         *
         * 重新加载配置文件
         */
        void reloadConfig();

        enum STModuleType {

            A,  // 锁相环模块
            D,  // 条形码扫描器
            E,  // SIM卡座模块
            G,  // GPS模块
            G1577,
            H,  // Humdtuy模块,环境湿度
            F, //指纹
            O, // OTG模块
            Zero, // 归零检测模块
            T, // 温度检测模块
            W, // Wifi模块
            X, // RFID模块
            Q, // 二维码
            S // 移动卡座
        }

    }
}
