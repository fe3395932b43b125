/*
 * Shows a message as a short Toast or as an AlertDialog whose single confirm button only closes
 * it, using the context given to the constructor. Dialogs need an Activity context.
 */
package cn.com.garrania.www.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示对话框与Toast
 */
public class Toast_Dialog_My {
    private final Context context;

    public Toast_Dialog_My(Context context) {
        this.context = context;
    }

    public void toDialog(String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
    }

    public void toshow(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
