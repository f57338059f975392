/*
 * Contract for a modem backend: it is given a Handler, started, sent commands via execute, polled
 * by data kind, then stopped.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

public interface PhyOperator {   
   public void start();
   public void setHandler(Handler myHander);
   public void stop();
   public Boolean execute(Bundle params);
   public ArrayList<Bundle> getData(DslConstants.DataKind kind);
}
