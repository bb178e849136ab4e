package com.yuntongxun.plugin.im.ui.chatting;

/**
 * One entry of the chat footer's app panel: its label, its icon and an id (the label's string
 * resource id, 0 for a label given as text).
 */
public class Capability {

    private int id;
    private String capability;
    private int resId;

    public Capability(String capability, int resId) {
        this.capability = capability;
        this.resId = resId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCapabilityName() {
        return capability;
    }

    public int getResId() {
        return resId;
    }
}
