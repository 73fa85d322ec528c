/*
 * Stand-in for WeChat's SDK: the shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries: text, an image or a web page. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
    public String title;
    public String description;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public String toString() {
        return "{" + mediaObject + ", title=" + title + ", description=" + description
                + ", thumb=" + (thumbData == null ? "none" : thumbData.length + " bytes") + "}";
    }
}
