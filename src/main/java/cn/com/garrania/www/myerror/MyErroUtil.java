/*
 * Sets a handler built from the given context as the default for uncaught exceptions, and prints
 * the stack trace if that fails.
 */
package cn.com.garrania.www.myerror;

import android.content.Context;

public class MyErroUtil {

    public static void setMyError(Context context) {
        try {

            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(context));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
