package com.yuntongxun.plugin.im.ui.chatting.model;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

/**
 * Set as the tag of a tappable part of a chat row: which message, at which list position, and
 * what was tapped (the click listener dispatches on type: 0 text, 1 file, 2 voice, 3 image,
 * 4 resend, 7 location, 8 share, 9 video, ...).
 */
public class ViewHolderTag {

    public RXMessage detail;
    public int type;
    public int position;
    /** For voice rows: the row kind and the side the voice is on. */
    public int voiceType;
    public boolean isLeft;

    public static ViewHolderTag createTag(RXMessage detail, int type, int position) {
        ViewHolderTag tag = new ViewHolderTag();
        tag.detail = detail;
        tag.type = type;
        tag.position = position;
        return tag;
    }

    public static ViewHolderTag createTag(RXMessage detail, int type, int position, int voiceType, boolean isLeft) {
        ViewHolderTag tag = createTag(detail, type, position);
        tag.voiceType = voiceType;
        tag.isLeft = isLeft;
        return tag;
    }

    @Override
    public String toString() {
        return "ViewHolderTag{type=" + type + ", position=" + position
                + ", msgId=" + (detail == null ? null : detail.getMsgId()) + "}";
    }
}
