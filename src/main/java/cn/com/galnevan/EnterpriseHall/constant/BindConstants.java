package cn.com.galnevan.EnterpriseHall.constant;

/**
 * Yes/no flags as the back end and the screens pass them (FALSE = 0, TRUE = 1).
 */
public class BindConstants {

    public enum BindFlag {
        FALSE, TRUE;

        public int getValue() {
            return ordinal();
        }
    }
}
