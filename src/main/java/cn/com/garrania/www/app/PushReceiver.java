/*
 * Stores the push client id from each broadcast under the key cid in the user preferences, then
 * starts UpLoadCidService.
 */
package cn.com.garrania.www.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

import cn.com.garrania.www.util.ConfigSPF;

/**
 * 接收个推下发的clientid：保存为"cid"，并启动UpLoadCidService上传
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String cid = intent.getStringExtra(PushManager.EXTRA_CLIENT_ID);
        // commit writes synchronously, so the id is saved before the service starts. A broadcast
        // without the extra removes the key, as putString with null does.
        ConfigSPF.getInstance().getConfigSPF("user").edit().putString("cid", cid).commit();
        context.startService(new Intent(context, UpLoadCidService.class));
    }
}
