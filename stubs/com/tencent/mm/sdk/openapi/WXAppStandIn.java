/*
 * Stand-in for the WeChat app as seen through its SDK. It is installed when the device has the
 * package com.tencent.mm, its supported API is that package's versionCode, and every request it is
 * sent is kept in "received", where a test or example reads it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAppStandIn implements IWXAPI {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final List<SendMessageToWX.Req> received = new CopyOnWriteArrayList<SendMessageToWX.Req>();

    private final Context context;
    private String registeredAppId;

    WXAppStandIn(Context context, String appId) {
        this.context = context;
        this.registeredAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        return wechatPackage() != null;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = wechatPackage();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean sendReq(SendMessageToWX.Req req) {
        received.add(req);
        System.out.println("[wechat stand-in] app " + registeredAppId + " received " + req);
        return true;
    }

    private PackageInfo wechatPackage() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
