/*
 * Fixed table of three customer-service accounts, each paired with a display name. The static
 * helpers scan values() in declaration order and compare each id with equals.
 */
package com.yuntongxun.plugin.im.proxy.custom;

public enum CustomerServiceType {

    CUSTOMER_SERVICE_01("zsyassistant01", "客服01"),
    CUSTOMER_SERVICE_02("zsyassistant02", "客服02"),
    CUSTOMER_SERVICE_03("zsyassistant03", "客服03");

    String id;
    String name;

    CustomerServiceType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static boolean contains(String account) {
        CustomerServiceType[] values = CustomerServiceType.values();
        for (CustomerServiceType value : values) {
            // equals is called on the constant's id, so a null account matches nothing and returns
            // false instead of throwing.
            if (value.getId().equals(account)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same scan as contains. For example, "zsyassistant02" gives "客服02", and an unknown
     * or null account gives "" rather than null.
     */
    public static String getName(String account) {
        CustomerServiceType[] values = CustomerServiceType.values();
        for (CustomerServiceType value : values) {
            if (value.getId().equals(account)) {
                return value.getName();
            }
        }
        return "";
    }
}
