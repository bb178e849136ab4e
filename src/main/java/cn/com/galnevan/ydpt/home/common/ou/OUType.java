/*
 * Two list kinds, organisation units or users, each holding the lowercase string getData()
 * returns.
 */
package cn.com.galnevan.ydpt.home.common.ou;

public enum OUType {
    /**
     * 组织架构列表类型
     */
    OU("ou"),
    /**
     * 人员列表类型
     */
    USER("user");

    String data;

    OUType(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
