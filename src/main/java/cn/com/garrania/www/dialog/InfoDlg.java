/*
 * Builds a confirm dialog from the dlg_info layout that holds a message and two buttons, sized to
 * wrap its content. No click handling is set here: callers fetch the buttons and the message view
 * through the getters and attach their own listeners and text.
 */
package cn.com.garrania.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.garrania.www.R;

/**
 * 确认 删除 关闭对话框
 */
public class InfoDlg extends Dialog {
    private Context context;

    /**
     * 确认  删除  关闭
     */
    private Button btn_del;
    private Button btn_cancel;
    public TextView de_msg;

    public InfoDlg(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.dlg_info, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // These views exist only after onCreate, which runs on the first show(), so the getters
        // return null until then.
        btn_del = (Button) findViewById(R.id.btn_del);
        de_msg = (TextView) findViewById(R.id.de_msg);
        btn_cancel= (Button) findViewById(R.id.btn_cancel);

    }
    /**
     * 返回删除按钮
     */
    public Button GetDelBtn(){
        return btn_del;
    }

    public Button GetCancelBtn(){
        return btn_cancel;
    }

    /**
     * Returns the same view as the public de_msg field.
     */
    public TextView GetTitle() {return de_msg;}

}
