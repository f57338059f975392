/*
 * Describes one ONU command: its id and name, two CmdHandler objects stored as parser and
 * combiner, a wait time, a command attribute, and slots for result rows and a success flag. No
 * method here acts on these values; the class only stores them, apart from the Object overrides.
 */
package com.ralvivan.support.onu.bean;

import com.ralvivan.CmdHandler;

import java.util.List;
import java.util.Map;

public class BeanOnuCmd {
    /**
     * 1000*17 = 17000; the get and set limits hold the same value.
     */
    public static final int ONU_CMD_GET_TIMEOUT = 1000*17;
    public static final int ONU_CMD_SET_TIMEOUT = 1000*17;

    private int cmdID;                                      // 命令ID
    private String cmdName;                                 // 命令名字
    private CmdHandler cmdParser;                           // 命令解析器
    private CmdHandler cmdComb;                             // 命令组合器
    /**
     * Starts at the get limit, so a command that wants another value must call setWaitTime.
     */
    private int waitTime = ONU_CMD_GET_TIMEOUT;             // 超时时间
    /**
     * A list of maps with String keys. Nothing here creates it, so it stays null until setResCont
     * is called.
     */
    private List<Map<String, Object>> resCont;              // 结果内容
    private boolean execRes;                                // 执行结果
    private int cmdAttr;                                    // 命令属性

    public int getCmdID() {
        return cmdID;
    }

    public void setCmdID(int cmdID) {
        this.cmdID = cmdID;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public CmdHandler getCmdParser() {
        return cmdParser;
    }

    public void setCmdParser(CmdHandler cmdParser) {
        this.cmdParser = cmdParser;
    }

    public CmdHandler getCmdComb() {
        return cmdComb;
    }

    public void setCmdComb(CmdHandler cmdComb) {
        this.cmdComb = cmdComb;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public List<Map<String, Object>> getResCont() {
        return resCont;
    }

    public void setResCont(List<Map<String, Object>> resCont) {
        this.resCont = resCont;
    }

    public boolean isExecRes() {
        return execRes;
    }

    public void setExecRes(boolean execRes) {
        this.execRes = execRes;
    }

    public int getCmdAttr() {
        return cmdAttr;
    }

    public void setCmdAttr(int cmdAttr) {
        this.cmdAttr = cmdAttr;
    }

    /**
     * Only delegates to Object.clone. Because the class does not implement Cloneable, that call
     * throws CloneNotSupportedException.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * equals and hashCode keep Object identity, so two commands with equal fields still count as
     * different keys in a map or set.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "BeanOnuCmd{" +
                "cmdID=" + cmdID +
                ", cmdName='" + cmdName + '\'' +
                ", cmdParser=" + cmdParser +
                ", cmdComb=" + cmdComb +
                ", waitTime=" + waitTime +
                ", resCont=" + resCont +
                ", execRes=" + execRes +
                ", cmdAttr=" + cmdAttr +
                '}';
    }
}
