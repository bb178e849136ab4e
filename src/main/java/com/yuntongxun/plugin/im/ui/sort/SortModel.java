package com.yuntongxun.plugin.im.ui.sort;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;

/**
 * A row of the sorted member list: the name shown, the index letter it is filed under and the member.
 */
public class SortModel {

    private String name;
    private String letters;
    private RXGroupMember rxGroupMember;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public RXGroupMember getRxGroupMember() {
        return rxGroupMember;
    }

    public void setRxGroupMember(RXGroupMember rxGroupMember) {
        this.rxGroupMember = rxGroupMember;
    }
}
