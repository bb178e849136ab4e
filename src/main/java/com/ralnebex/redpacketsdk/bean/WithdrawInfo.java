package com.ralnebex.redpacketsdk.bean;

/**
 * What withdrawing needs: a bound card (isBindCard 1) and a pay password (payPwd "1").
 */
public class WithdrawInfo {
    /** 1 when a card is bound */
    public int isBindCard;
    /** "1" when a pay password is set */
    public String payPwd;
    /** change balance, yuan */
    public double balance;
    /** the card's bank */
    public String bankName;
    /** its last four digits */
    public String cardSuffix;
}
