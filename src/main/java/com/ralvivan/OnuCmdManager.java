package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.util.ArrayList;

/**
 * 测试命令响应管理
 */
public interface OnuCmdManager {
    /**
     * 获取当前正在运行的命令
     */
    BeanOnuCmd getCurrentCmd();

    /**
     * 获取所有命令及响应完成以后返回的命令
     * @param filterId 命令类型
     */
    ArrayList<BeanOnuCmd> getCmdsByType(int filterId) throws IllegalArgumentException;

    /**
     * 发送一条命令给底层硬件
     */
    void sendCmd(BeanOnuCmd msg) throws IllegalArgumentException;

    /**
     * 获取下一条的命令
     */
    BeanOnuCmd getNextCmd();

    /**
     * 根据cmdType获取命令
     */
    BeanOnuCmd getCmdByType(int cmdType) throws IllegalArgumentException;

    /**
     * 获取最后一条响应数据
     */
    BeanOnuCmd getLastResponse();
}
