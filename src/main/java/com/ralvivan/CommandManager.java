/*
 * Keeps one process-wide registry of command descriptors and runs them against the current
 * session. The constructor picks an OnuOperations implementation from the ONU type and hands it
 * this manager. getCommand finds a descriptor by index. execute runs a descriptor through a
 * CommandExecutor created on first use, but only when the descriptor's flag bits match the PON
 * type reported by OnuStatus.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.io.IOException;
import java.util.ArrayList;

public class CommandManager {
    
    private ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
    private OnuOperations operations;
    private static CommandManager instance;

    private CommandManager(Context context, OnuConst.OnuType onuType) {
        switch (onuType){
            case TypeA:{
                operations = new StubOnuConfigurator(context);
                operations.setManager(this);
            }
            break;
            case TypeB:{
                operations = new OnuServiceImpl(context);
                operations.setManager(this);
            }
            break;
            case TypeC:{
                operations = new OnuCommandApi(context);
                operations.setManager(this);
            }
            break;
                default:throw new IllegalStateException("");
        }
    }
    /**
     * Only the first call's context and ONU type take effect; later calls return the existing
     * instance whatever type they pass.
     */
    public static synchronized CommandManager getInstance(Context context,OnuConst.OnuType onuType) {
        if(instance == null){
            instance = new CommandManager(context,onuType);
        }
        return instance;
    }
    /**
     * Clears only the static reference, so the next getInstance builds a new manager with its own
     * operations and command list.
     */
    public synchronized void release(){
        instance = null;
    }

    private Session session;
    private CommandExecutor executor;

    public void addCommand(AbstractCommand cmd) {
        commands.add(cmd);
    }


    /**
     * Linear scan: with duplicate indexes the first registered descriptor wins, and an unknown
     * index gives null.
     */
    public AbstractCommand getCommand(int cmdID) {

        for (AbstractCommand command : commands) {
            if (command.index == cmdID) {
                return command;
            }
        }
        return null;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public  Session getSession() {
        return session;
    }

    public <V> V execute(AbstractCommand cmd, Object... params) throws IOException, InterruptedException {

        if(cmd != null){

            // Stays 0 for any PON type other than GPON or EPON, so the mask test below fails and
            // null is returned.
            int ponFlag = 0;

            OnuConst.PonType ponType =  OnuStatus.getInstance().getPonType();

            switch (ponType){
                case GPON: {
                    ponFlag = 65536;
                }
                    break;
                case EPON:{
                    ponFlag = 131072;
                }
                break;
            }

            // Example: a descriptor with retryCount 65536 runs under GPON (65536 & 65536 > 0) but
            // returns null under EPON (65536 & 131072 = 0).
            if((cmd.retryCount & ponFlag) > 0){
                if(session == null){
                    throw new IllegalStateException("ONU未连接成功");
                }
                // The executor is built once and is bound to the session set at the time of its
                // first use.
                if(executor == null){
                    executor = new CommandExecutor(session);
                }
                return executor.execute(cmd,params);
            }
            return null;
        }else{
            return null;
        }
    }

    public OnuOperations getOperations() {
        return operations;
    }
}
