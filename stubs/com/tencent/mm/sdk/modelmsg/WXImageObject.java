/*
 * Stand-in for WeChat's SDK: an image file to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    @Override
    public String toString() {
        return "image " + imagePath;
    }
}
