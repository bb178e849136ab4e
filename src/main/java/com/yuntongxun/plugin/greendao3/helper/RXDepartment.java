/*
 * Plain data holder for one department row, filled either through the full constructor or from a
 * database cursor by setCursor. Every field is a boxed type, so a NULL column can stay null
 * instead of becoming zero.
 */
package com.yuntongxun.plugin.greendao3.helper;

import android.database.Cursor;

public class RXDepartment {

    private Long did;
    private String dnm;
    private String dshortName;
    private Integer dpid;
    private Integer order;
    private String orderField;
    private Integer deptNum;
    private Integer type;
    private String depNo;

    public String getDepNo() {
        return depNo;
    }

    public void setDepNo(String depNo) {
        this.depNo = depNo;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getDeptNum() {
        return deptNum;
    }

    public void setDeptNum(Integer deptNum) {
        this.deptNum = deptNum;
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getDpid() {
        return dpid;
    }

    public void setDpid(Integer dpid) {
        this.dpid = dpid;
    }

    public String getDshortName() {
        return dshortName;
    }

    public void setDshortName(String dshortName) {
        this.dshortName = dshortName;
    }

    public String getDnm() {
        return dnm;
    }

    public void setDnm(String dnm) {
        this.dnm = dnm;
    }

    public Long getDid() {
        return did;
    }

    public void setDid(Long did) {
        this.did = did;
    }

    /**
     * Parameters follow the same order as the columns read by setCursor, did at index 0 through
     * depNo at index 8.
     */
    public RXDepartment(Long did, String dnm, String dshortName, Integer dpid, Integer order, String orderField, Integer deptNum, Integer type, String depNo) {
        this.did = did;
        this.dnm = dnm;
        this.dshortName = dshortName;
        this.dpid = dpid;
        this.order = order;
        this.orderField = orderField;
        this.deptNum = deptNum;
        this.type = type;
        this.depNo = depNo;
    }

    /**
     * Leaves every field null, ready to be filled by setCursor or the setters.
     */
    public RXDepartment() {
    }

    /**
     * The cursor must already sit on a row whose first nine columns are, in order, did, dnm,
     * dshortName, dpid, order, orderField, deptNum, type and depNo. Each column is checked with
     * isNull first because the Cursor contract leaves getInt and getLong on a NULL value
     * undefined; for example, a row whose column 3 is NULL leaves dpid null rather than a number.
     */
    public void setCursor(Cursor cursor) {
        setDid(cursor.isNull(0) ? null : cursor.getLong(0));
        setDnm(cursor.isNull(1) ? null : cursor.getString(1));
        setDshortName(cursor.isNull(2) ? null : cursor.getString(2));
        setDpid(cursor.isNull(3) ? null : cursor.getInt(3));
        setOrder(cursor.isNull(4) ? null : cursor.getInt(4));
        setOrderField(cursor.isNull(5) ? null : cursor.getString(5));
        setDeptNum(cursor.isNull(6) ? null : cursor.getInt(6));
        setType(cursor.isNull(7) ? null : cursor.getInt(7));
        setDepNo(cursor.isNull(8) ? null : cursor.getString(8));
    }
}
