package com.ralnebex.redpacketsdk.bean;

/**
 * A bank card to bind, or a province, city or branch of the bank lists.
 */
public class BankInfo {
    /** bank */
    public String bankName;
    /** card number */
    public String cardNo;
    /** card holder */
    public String accountName;
    /** phone the bank knows */
    public String phoneNo;
    /** province code */
    public String provinceCode;
    /** province */
    public String provinceName;
    /** city code */
    public String cityCode;
    /** city */
    public String cityName;
    /** branch */
    public String branchName;
    /** SMS code of the binding */
    public String captcha;
    /** id of that SMS */
    public String messageId;
}
