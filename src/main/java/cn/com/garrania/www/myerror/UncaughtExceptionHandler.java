/*
 * Records an uncaught exception as one text record made of the time, package name, thread name and
 * stack trace. The record is logged under the tag crash and appended to crash.txt. The handler
 * does not pass the error on or end the process itself.
 */
package cn.com.garrania.www.myerror;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

/**
 * 记录未捕获的异常：写日志并追加到应用目录下的crash.txt，不结束进程
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public UncaughtExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String record = new Date() + " " + context.getPackageName() + " [" + thread.getName() + "]\n" + trace;
        LogTools.printLog("crash", record);
        // The file goes in BASE_PICS's parent folder, so ".../garrania/pics" gives ".../garrania",
        // created if missing.
        File dir = new File(ContentData.BASE_PICS).getParentFile();
        dir.mkdirs();
        // The true flag appends, so the records of every crash build up in one file. A failed
        // write is only printed.
        try (FileWriter out = new FileWriter(new File(dir, "crash.txt"), true)) {
            out.write(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
