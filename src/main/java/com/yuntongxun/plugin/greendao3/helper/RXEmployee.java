/*
 * Holds one employee record as string fields plus an Integer type, and moves it between several
 * forms. setCursor reads it from a Cursor row. writeToParcel writes it to an Android Parcel, and
 * the Parcel constructor reads it back through CREATOR. toString renders it as debug text. Parcel
 * writing and reading both go through ParcelUtils in one fixed field order, so the two lists must
 * be edited together. compareTo sorts employees by the first character of their spelling field py,
 * falling back to a spelling derived from unm, and places letters ahead of digits and non-ASCII
 * characters.
 */
package com.yuntongxun.plugin.greendao3.helper;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.ParcelUtils;
import com.yuntongxun.plugin.common.common.utils.PingYinFormat;

import java.util.Locale;

/**
 * The natural ordering from compareTo looks only at the first spelling character, so two employees
 * who share a first letter compare equal, whatever the rest of their names are.
 */
public class RXEmployee implements Parcelable,Comparable<RXEmployee>{

    /**
     * Every field except type is a String and may be null. departmentName and online are assigned
     * only through their setters: neither constructor, setCursor nor the Parcel path sets them.
     */
    private String uid;
    private String unm;
    private String sex;
    private String fnm;
    private String py;
    private String departmentName;
    private String up;
    private String udid;
    private String udpid;
    private String mtel;
    private String tel;
    private String mail;
    private String qq;
    private String url;
    private String sign;
    private String md5;
    private String voip;
    private String isl;
    private String order;
    private String oltype;
    private String olsubtype;
    private String olnetwork;
    private Integer type;
    private String isloc;
    private String remark;
    private String account;
    private String oaAccount;
    private String level;
    private String userLevel;
    private String userStatus;
    private String online;

    /**
     * createFromParcel rebuilds instances through the protected Parcel constructor. newArray only
     * allocates, so every slot starts out null.
     */
    public static final Parcelable.Creator<RXEmployee> CREATOR = new Creator<RXEmployee>() {
        @Override
        public RXEmployee createFromParcel(Parcel source) {
            return new RXEmployee(source);
        }

        @Override
        public RXEmployee[] newArray(int size) {
            return new RXEmployee[size];
        }
    };

    /**
     * Leaves every field null, to be filled through setters or setCursor.
     */
    public RXEmployee() {
    }

    /**
     * Takes every field except departmentName and online, in the same order as the columns
     * setCursor reads; those two stay null.
     */
    public RXEmployee(String uid, String unm, String sex, String fnm, String py, String up, String udid, String udpid, String mtel, String tel, String mail, String qq, String url, String sign, String md5, String voip, String isl, String order, String oltype, String olsubtype, String olnetwork, Integer type, String isloc, String remark, String account, String oaAccount, String level, String userLevel, String userStatus) {
        this.uid = uid;
        this.unm = unm;
        this.sex = sex;
        this.fnm = fnm;
        this.py = py;
        this.up = up;
        this.udid = udid;
        this.udpid = udpid;
        this.mtel = mtel;
        this.tel = tel;
        this.mail = mail;
        this.qq = qq;
        this.url = url;
        this.sign = sign;
        this.md5 = md5;
        this.voip = voip;
        this.isl = isl;
        this.order = order;
        this.oltype = oltype;
        this.olsubtype = olsubtype;
        this.olnetwork = olnetwork;
        this.type = type;
        this.isloc = isloc;
        this.remark = remark;
        this.account = account;
        this.oaAccount = oaAccount;
        this.level = level;
        this.userLevel = userLevel;
        this.userStatus = userStatus;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering or adding a field on
     * only one side shifts every later value. type, departmentName and online are not in this
     * sequence and stay null here.
     */
    protected RXEmployee(Parcel in) {
        this.uid = ParcelUtils.readFromParcel(in);
        this.unm = ParcelUtils.readFromParcel(in);
        this.sex = ParcelUtils.readFromParcel(in);
        this.fnm = ParcelUtils.readFromParcel(in);
        this.py = ParcelUtils.readFromParcel(in);
        this.up = ParcelUtils.readFromParcel(in);
        this.udid = ParcelUtils.readFromParcel(in);
        this.udpid = ParcelUtils.readFromParcel(in);
        this.mtel = ParcelUtils.readFromParcel(in);
        this.tel = ParcelUtils.readFromParcel(in);
        this.mail = ParcelUtils.readFromParcel(in);
        this.qq = ParcelUtils.readFromParcel(in);
        this.url = ParcelUtils.readFromParcel(in);
        this.sign = ParcelUtils.readFromParcel(in);
        this.md5 = ParcelUtils.readFromParcel(in);
        this.voip = ParcelUtils.readFromParcel(in);
        this.isl = ParcelUtils.readFromParcel(in);
        this.order = ParcelUtils.readFromParcel(in);
        this.oltype = ParcelUtils.readFromParcel(in);
        this.olsubtype = ParcelUtils.readFromParcel(in);
        this.olnetwork = ParcelUtils.readFromParcel(in);
        this.isloc = ParcelUtils.readFromParcel(in);
        this.remark = ParcelUtils.readFromParcel(in);
        this.account = ParcelUtils.readFromParcel(in);
        this.oaAccount = ParcelUtils.readFromParcel(in);
        this.level = ParcelUtils.readFromParcel(in);
        this.userLevel = ParcelUtils.readFromParcel(in);
        this.userStatus = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format the Parcel constructor reads back. It follows the full
        // constructor's field order, with type left out.
        ParcelUtils.writeToParcel(dest, this.uid);
        ParcelUtils.writeToParcel(dest, this.unm);
        ParcelUtils.writeToParcel(dest, this.sex);
        ParcelUtils.writeToParcel(dest, this.fnm);
        ParcelUtils.writeToParcel(dest, this.py);
        ParcelUtils.writeToParcel(dest, this.up);
        ParcelUtils.writeToParcel(dest, this.udid);
        ParcelUtils.writeToParcel(dest, this.udpid);
        ParcelUtils.writeToParcel(dest, this.mtel);
        ParcelUtils.writeToParcel(dest, this.tel);
        ParcelUtils.writeToParcel(dest, this.mail);
        ParcelUtils.writeToParcel(dest, this.qq);
        ParcelUtils.writeToParcel(dest, this.url);
        ParcelUtils.writeToParcel(dest, this.sign);
        ParcelUtils.writeToParcel(dest, this.md5);
        ParcelUtils.writeToParcel(dest, this.voip);
        ParcelUtils.writeToParcel(dest, this.isl);
        ParcelUtils.writeToParcel(dest, this.order);
        ParcelUtils.writeToParcel(dest, this.oltype);
        ParcelUtils.writeToParcel(dest, this.olsubtype);
        ParcelUtils.writeToParcel(dest, this.olnetwork);
        ParcelUtils.writeToParcel(dest, this.isloc);
        ParcelUtils.writeToParcel(dest, this.remark);
        ParcelUtils.writeToParcel(dest, this.account);
        ParcelUtils.writeToParcel(dest, this.oaAccount);
        ParcelUtils.writeToParcel(dest, this.level);
        ParcelUtils.writeToParcel(dest, this.userLevel);
        ParcelUtils.writeToParcel(dest, this.userStatus);
    }

    @Override
    public int compareTo(RXEmployee another) {
        // Returns the difference of the two mapped first characters. For py values "an" and "bo",
        // 'a' maps to 97-122 = -25 and 'b' to -24, giving -1, so the first employee sorts earlier.
        // Mapped values fall between -57 and 65535, so the subtraction cannot overflow.
        return getFirstSpell(this) - getFirstSpell(another);
    }

    /**
     * Takes the first character of py when py is non-null and non-empty. Otherwise it takes the
     * first character of the string PingYinFormat.pyFormat returns for unm. Either string is
     * lowercased with the default locale first.
     */
    private int getFirstSpell(RXEmployee employee) {
        // Stays 0 when neither spelling yields a character. smallChar leaves 0 unchanged, which is
        // also the value 'z' maps to, so such employees tie with names starting with z.
        char ch = 0;
        if(!TextUtils.isEmpty(employee.getPy())) {
            ch = employee.getPy().toLowerCase(Locale.getDefault()).charAt(0);
        } else {
            String spell = PingYinFormat.pyFormat(employee.getUnm());
            if(!TextUtils.isEmpty(spell)) {
                ch = spell.toLowerCase(Locale.getDefault()).charAt(0);
            }
        }

        return smallChar(ch); //asc码值减122
    }

    /**
     * Shifts codes 65 through 122 (A to z, including the few symbols between Z and a) into the
     * range -57 to 0. After lowercasing, 'a' becomes -25 and 'z' becomes 0. Digits such as '5'
     * (53) and non-ASCII characters keep their positive code, so they sort after every letter.
     */
    private int smallChar(int ch) {
        if (ch >= 65 && ch <= 122) {
            return ch - 122;
        }
        return ch;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnm() {
        return unm;
    }

    public void setUnm(String unm) {
        this.unm = unm;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFnm() {
        return fnm;
    }

    public void setFnm(String fnm) {
        this.fnm = fnm;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUdpid() {
        return udpid;
    }

    public void setUdpid(String udpid) {
        this.udpid = udpid;
    }

    public String getMtel() {
        return mtel;
    }

    public void setMtel(String mtel) {
        this.mtel = mtel;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVoip() {
        return voip;
    }

    public void setVoip(String voip) {
        this.voip = voip;
    }

    public String getIsl() {
        return isl;
    }

    public void setIsl(String isl) {
        this.isl = isl;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOltype() {
        return oltype;
    }

    public void setOltype(String oltype) {
        this.oltype = oltype;
    }

    public String getOlsubtype() {
        return olsubtype;
    }

    public void setOlsubtype(String olsubtype) {
        this.olsubtype = olsubtype;
    }

    public String getOlnetwork() {
        return olnetwork;
    }

    public void setOlnetwork(String olnetwork) {
        this.olnetwork = olnetwork;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getIsloc() {
        return isloc;
    }

    public void setIsloc(String isloc) {
        this.isloc = isloc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getOaAccount() {
        return oaAccount;
    }

    public void setOaAccount(String oaAccount) {
        this.oaAccount = oaAccount;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * Reads the row starting at column 0, for a cursor whose first selected column is uid.
     */
    public void setCursor(Cursor cursor) {
        setCursor(cursor, 0);
    }

    /**
     * pos is the column where this employee's block starts. Columns pos through pos+28 are read in
     * the same order as the full constructor's parameters. departmentName and online are not read,
     * so they keep whatever values they already had.
     */
    public void setCursor(Cursor cursor,int pos){
        uid = cursor.getString(0+pos);
        unm = cursor.getString(1+pos);
        sex = cursor.getString(2+pos);
        fnm = cursor.getString(3+pos);
        py = cursor.getString(4+pos);
        up = cursor.getString(5+pos);
        udid = cursor.getString(6+pos);
        udpid = cursor.getString(7+pos);
        mtel = cursor.getString(8+pos);
        tel = cursor.getString(9+pos);
        mail = cursor.getString(10+pos);
        qq = cursor.getString(11+pos);
        url = cursor.getString(12+pos);
        sign = cursor.getString(13+pos);
        md5 = cursor.getString(14+pos);
        voip = cursor.getString(15+pos);
        isl = cursor.getString(16+pos);
        order = cursor.getString(17+pos);
        oltype = cursor.getString(18+pos);
        olsubtype = cursor.getString(19+pos);
        olnetwork = cursor.getString(20+pos);
        // type is the only numeric column. It is read with getInt and boxed into the Integer
        // field, so this path never leaves type null.
        type=cursor.getInt(21+pos);
        isloc = cursor.getString(22+pos);
        remark = cursor.getString(23+pos);
        account = cursor.getString(24+pos);
        oaAccount = cursor.getString(25+pos);
        level = cursor.getString(26+pos);
        userLevel = cursor.getString(27+pos);
        userStatus = cursor.getString(28+pos);
    }

    /**
     * Prints every field except online. Values are quoted apart from type, and null fields print
     * as null.
     */
    @Override
    public String toString() {
        return "RXEmployee{" +
                "uid='" + uid + '\'' +
                ", unm='" + unm + '\'' +
                ", sex='" + sex + '\'' +
                ", fnm='" + fnm + '\'' +
                ", py='" + py + '\'' +
                ", up='" + up + '\'' +
                ", udid='" + udid + '\'' +
                ", udpid='" + udpid + '\'' +
                ", mtel='" + mtel + '\'' +
                ", tel='" + tel + '\'' +
                ", mail='" + mail + '\'' +
                ", qq='" + qq + '\'' +
                ", url='" + url + '\'' +
                ", sign='" + sign + '\'' +
                ", md5='" + md5 + '\'' +
                ", voip='" + voip + '\'' +
                ", isl='" + isl + '\'' +
                ", order='" + order + '\'' +
                ", oltype='" + oltype + '\'' +
                ", olsubtype='" + olsubtype + '\'' +
                ", olnetwork='" + olnetwork + '\'' +
                ", type=" + type +
                ", isloc='" + isloc + '\'' +
                ", remark='" + remark + '\'' +
                ", account='" + account + '\'' +
                ", oaAccount='" + oaAccount + '\'' +
                ", level='" + level + '\'' +
                ", userLevel='" + userLevel + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", departmentName='" + departmentName + '\'' +
                '}';
    }
}
