/*
 * Dialog in the app's dialog style that shows the loading layout with the message given to the
 * constructor.
 */
package cn.com.garrania.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.garrania.www.R;

/**
 * 加载中对话框：进度标记与提示文字
 */
public class LoadingDlg extends Dialog {
    private final String message;

    public LoadingDlg(Context context, String message) {
        super(context, R.style.dialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message is applied in onCreate, which runs on first show. This class offers no way
        // to change the text afterwards.
        setContentView(R.layout.loading_dlg);
        ((TextView) findViewById(R.id.ld_tv_message)).setText(message);
    }
}
