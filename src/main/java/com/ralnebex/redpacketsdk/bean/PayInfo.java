package com.ralnebex.redpacketsdk.bean;

import java.util.ArrayList;

/**
 * The wallet's means of payment for one payment, and which one is chosen (payType 0 change, 1 card, 3 Alipay, 4 WeChat).
 */
public class PayInfo {
    /** chosen means */
    public int payType;
    /** change balance, yuan */
    public double balance;
    /** whether a pay password is set */
    public boolean hasPwd;
    /** whether a card is bound */
    public boolean isBindCard;
    /** bound cards */
    public ArrayList<PayTypeInfo> bankInfoList;
    /** Alipay offered */
    public boolean isAliPaySupported;
    /** WeChat Pay offered */
    public boolean isWxPaySupported;
    /** change offered */
    public boolean isChangeSupported;
    /** change covers the amount */
    public boolean isChangeAvailable;
    /** largest single payment left today */
    public double singleRemain;
    /** paying without a password left today */
    public double remain;
    /** Alipay left today */
    public double aliPayRemain;
    /** chosen card */
    public String bankCardId;
    /** its bank */
    public String bankName;
    /** its last four digits */
    public String cardSuffix;
    /** its phone */
    public String phoneNo;
}
