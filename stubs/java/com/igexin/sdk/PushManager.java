/*
 * Stand-in for the Getui push SDK (a push service that cannot be had here). initialize() makes
 * this install's client id once and hands it to the app the way the SDK does, as a broadcast to
 * the app's own package (ACTION_CLIENT_ID with the id in EXTRA_CLIENT_ID); no message is pushed.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    public static final String EXTRA_CLIENT_ID = "clientid";
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Intent intent = new Intent(ACTION_CLIENT_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CLIENT_ID, getClientid(context));
        context.sendBroadcast(intent);
    }

    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", "");
        if (cid.isEmpty()) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).commit();
        }
        return cid;
    }
}
