package com.ralnebex.redpacketsdk.bean;

/**
 * A bound card as a means of payment, with its daily limit.
 */
public class PayTypeInfo {
    /** card id */
    public String bankCardId;
    /** bank */
    public String bankName;
    /** last four digits */
    public String cardSuffix;
    /** phone the bank knows */
    public String phoneNo;
    /** limit of one day, yuan */
    public double singleDayLimit;
    /** whether the card can pay this amount */
    public boolean jdAvailable;
}
