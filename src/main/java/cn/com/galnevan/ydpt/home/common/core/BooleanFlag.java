package cn.com.galnevan.ydpt.home.common.core;

/**
 * A yes/no flag as the hall API sends it: 0 or 1.
 */
public enum BooleanFlag {
    FALSE(0),
    TRUE(1);

    private final int value;

    BooleanFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
