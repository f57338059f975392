/*
 * Runs a command line through "sh -c", so pipes and redirections work, and reads its output.
 * execCommand returns only the first line of standard output. execCommandLines collects every
 * standard output line and then every standard error line, posting each to an optional Handler as
 * well. I/O failures are printed and swallowed, so callers get whatever was read so far.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShellExecutor {
    private static final String TAG="CommShell";

    public static final String execCommand(String strCommand)
    {

        List<String> listShellRet=new ArrayList<String>();

        String[] strComm={"sh", "-c", strCommand};
        String line;
        String revResult="";

        Process process;
        try {
            process = Runtime.getRuntime().exec(strComm);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Only the first line is read; readLine gives null when the command prints nothing, so
            // the result is then null, while an exec failure leaves the initial empty string.
            line = reader.readLine();
            revResult=line;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return revResult;
    }
    public static final List<String> execCommandLines(String strCommand, Handler handler)
    {

        List<String> listShellRet=new ArrayList<String>();

        String[] strComm={"sh", "-c", strCommand};
        String line;
        Process process;
        try {
            process = Runtime.getRuntime().exec(strComm);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            try {

                // Standard output is drained fully before standard error is read, so in the list
                // every stdout line comes first and the interleaving between the two streams is
                // lost.
                while ((line = reader.readLine()) != null) {
                    if (line != null) {
                        if (handler!=null) {
                            // Each line goes out as its own message with what = 1 and the text
                            // under the key "Result", in the same order as the returned list.
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("Result", line);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                        listShellRet.add(line);
                    }

                }

                while ((line = errReader.readLine()) != null) {
                    if (line != null) {
                        if (handler!=null) {
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("Result", line);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }

                        listShellRet.add(line);
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listShellRet;
    }

}
