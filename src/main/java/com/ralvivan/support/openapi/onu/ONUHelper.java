/*
 * Entry point that builds one shared ONU controller, either for a box module that talks over a
 * caller-supplied TransmissionChannel or for a portable module that talks over a new LanChannel.
 * getInstance sets the static mode flag and channel before it calls the private constructor, which
 * combines them with the matching power controller in an OnuControllerImpl. Power calls go to
 * PowerControllerFactory according to that flag, and channel calls act on the static channel.
 * init, destroy and getConfigure go through the controller, and reboot and reset send their device
 * command and then release the controller.
 */
package com.ralvivan.support.openapi.onu;

import android.content.Context;
import android.util.Log;

import com.ralvivan.LanChannel;
import com.ralvivan.OnuController;
import com.ralvivan.OnuControllerImpl;
import com.ralvivan.OnuOperations;
import com.ralvivan.PowerControllerFactory;
import com.ralvivan.TransmissionChannel;
import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.util.ChannelUtil;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;

/**
 * 本类用于实现ONU控制器的入口
 * 实现盒子和便携模块的获取实例、获取电源、获取控制通道、初始化与销毁
 *
 */
public final class ONUHelper {

    private static final String TAG = "ONUHelper";
    /**
     * Cached instance, rebuilt whenever the requested mode differs from isBox.
     */
    private static ONUHelper onuHelper = null;
    /**
     * Mode of the cached instance; the constructor and the power methods also read it to pick the
     * power controller.
     */
    private static boolean isBox = false;
    /**
     * Static, so the channel methods act on the channel chosen by the most recent getInstance that
     * built an instance.
     */
    private static TransmissionChannel channel;

    private OnuController control;

    /**
     * 获取控制器实例
     *
     * @param context 上下文对象
     * @param channels 连接通道
     * @return 获取控制器实例
     */
    public synchronized static ONUHelper getInstance(Context context, TransmissionChannel... channels) {

        // A non-empty channels argument means a box module; null or no channels means portable.
        // Example: getInstance(ctx) after getInstance(ctx, ch) gives curIsBox false, so a new
        // portable instance replaces the box one.
        boolean curIsBox = !(channels == null || channels.length == 0);

        // A cached instance of the same mode is returned as is, and the new context and channels
        // are ignored.
        if (onuHelper != null && curIsBox == isBox) {
            return onuHelper;
        } else {
            if (curIsBox) { //如果是盒子模块
                // Only the first channel is used, and a null first element is rejected.
                if (channels.length < 1 || channels[0] == null) {
                    throw new IllegalArgumentException("参数不合法");
                }

                isBox = true;
                channel = channels[0];
            } else { //如果是便携模块

                //兼容性判断
                if (!ApiInfo.isPlatformCompatible()) {
                    throw new RuntimeException("检查到非恒远PDA平台运行");
                }

                isBox = false;
                channel = new LanChannel(); //忽略传入的通道参数
            }

            onuHelper = new ONUHelper(context, channel);
            return onuHelper;
        }
    }

    /**
     * 私有化构造器
     */
    private ONUHelper(Context context, TransmissionChannel connect) {
        // Reads the static isBox, so getInstance must set it before calling this.
        this.control = new OnuControllerImpl(context, PowerControllerFactory.getPowerController(isBox), connect);
    }

    /**
     * 模块上电
     */
    public boolean powerOn() {
        // Asks the factory on each call, using the static mode rather than state held by this
        // instance.
        return PowerControllerFactory.getPowerController(isBox).powerOn();
    }

    /**
     * 模块掉电
     */
    public boolean powerOff() {
        return PowerControllerFactory.getPowerController(isBox).powerOff();
    }

    /**
     * 模块电源状态
     */
    public boolean isPowerOn() {
        return PowerControllerFactory.getPowerController(isBox).isReady();
    }

    /**
     * 创建一条信道
     */
    public boolean createChannel() {
        // The result of ensureChannel is stored back in the shared field before use.
        channel = ChannelUtil.ensureChannel(channel);

        boolean isOK = true;
        // A channel that is already connected is left alone and counts as success; an IOException
        // from open is logged and gives false.
        if (!channel.isConnected()) {
            try {
                channel.open();
            } catch (IOException e) {
                Log.e(TAG, "createChannel: ", e);
                isOK = false;
            }
        }
        return isOK;
    }

    /**
     * 销毁通道实例
     */
    public boolean destroyChannel() {
        channel = ChannelUtil.ensureChannel(channel);

        if (channel.isConnected()) {
            channel.close();
        }
        // Returns true in every case, whether or not a close happened.
        return true;
    }

    /**
     * 判断通道是否已经创建
     */
    public boolean isChannelCreated() {
        channel = ChannelUtil.ensureChannel(channel);
        return channel.isConnected();
    }

    /**
     * 初始化机器
     *
     * @param ponType 初始化类型
     * @return 初始化的错误码
     */
    public OnuConst.ErrorNO init(OnuConst.PonType ponType) {
        LogUtil.debug(TAG, "ONUHelper init");

        return control.init(ponType);
    }

    /**
     * 销毁实例
     */
    public boolean destroy() {
        return control.release();
    }

    /**
     * 重启ONU设备
     */
    public boolean reboot() {
        boolean bRet = false;
        // The IConfigure from getConfigure is cast to OnuOperations, the type that provides
        // rebootDevice.
        OnuOperations operations = (OnuOperations) getConfigure();

        if (operations != null) {
            try {
                boolean bRetReboot = operations.rebootDevice();
                // destroy runs after the reboot command whatever that command returned, and both
                // must succeed for true; if rebootDevice throws, destroy is skipped and false is
                // returned.
                boolean bRetDestroy = destroy();
                bRet = bRetDestroy && bRetReboot;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    /**
     * 恢复ONU出厂设置
     */
    public boolean reset() {
        boolean bRet = false;
        OnuOperations operations = (OnuOperations) getConfigure();
        if (operations != null) {
            try {
                // Follows the same order as reboot: reset first, then release; an exception from
                // resetDevice skips destroy and gives false.
                boolean bRetReset = operations.resetDevice();
                boolean bRetDestroy = destroy();
                bRet = bRetDestroy && bRetReset;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * 获取配置信息
     *
     * @return 配置类实例
     */
    public IConfigure getConfigure() {
        // control is assigned in the constructor, so this guards only against a null controller.
        if (this.control == null) {
            throw new IllegalStateException("状态不合法，请先初始化ONU");
        }

        return control.getOperations();
    }

}
