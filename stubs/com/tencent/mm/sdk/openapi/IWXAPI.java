/*
 * Stand-in for WeChat's SDK (a host app that no registry here serves): only what WeChatShare
 * calls. WXAPIFactory hands out WXAppStandIn, which asks the device for WeChat's package.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
