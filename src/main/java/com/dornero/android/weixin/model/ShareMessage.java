package com.dornero.android.weixin.model;

/** One message to share through WeChat, as sendWeixinMessage reads it from its map. */
public class ShareMessage {
    public int msgType;
    public int shareType;
    public String title;
    public String desc;
    public String text;
    public String webUrl;
    public String thumb;
    public byte[] imageData;

    @Override
    public String toString() {
        return "ShareMessage{msgType=" + msgType + ", shareType=" + shareType + ", title=" + title + ", desc=" + desc
                + ", text=" + text + ", webUrl=" + webUrl + ", thumb=" + thumb + ", image="
                + (imageData == null ? 0 : imageData.length) + " bytes}";
    }
}
