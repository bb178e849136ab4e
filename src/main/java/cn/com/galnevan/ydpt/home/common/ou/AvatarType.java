/*
 * Maps avatar names to mipmap drawable ids: each constant pairs an id with a name, and
 * getResourceId scans all constants to turn a stored name back into an id, falling back to the
 * default image.
 */
package cn.com.galnevan.ydpt.home.common.ou;

import cn.com.galnevan.ydpt.home.R;

public enum AvatarType {
    /**
     * 默认人员头像
     */
    AVATAR_DEFAULT(R.mipmap.default_image, ""),
    AVATAR_0(R.mipmap.head_image_0, "headImage0"),
    AVATAR_1(R.mipmap.head_image_1, "headImage1"),
    AVATAR_2(R.mipmap.head_image_2, "headImage2"),
    AVATAR_3(R.mipmap.head_image_3, "headImage3"),
    AVATAR_4(R.mipmap.head_image_4, "headImage4"),
    AVATAR_5(R.mipmap.head_image_5, "headImage5"),
    AVATAR_6(R.mipmap.head_image_6, "headImage6"),
    AVATAR_7(R.mipmap.head_image_7, "headImage7"),
    AVATAR_8(R.mipmap.head_image_8, "headImage8"),
    AVATAR_9(R.mipmap.head_image_9, "headImage9"),
    AVATAR_10(R.mipmap.head_image_10, "headImage10"),
    AVATAR_11(R.mipmap.head_image_11, "headImage11"),
    AVATAR_12(R.mipmap.head_image_12, "headImage12"),
    AVATAR_13(R.mipmap.head_image_13, "headImage13"),
    AVATAR_14(R.mipmap.head_image_14, "headImage14"),
    AVATAR_15(R.mipmap.head_image_15, "headImage15"),
    AVATAR_16(R.mipmap.head_image_16, "headImage16"),
    AVATAR_17(R.mipmap.head_image_17, "headImage17"),
    AVATAR_18(R.mipmap.head_image_18, "headImage18"),
    AVATAR_19(R.mipmap.head_image_19, "headImage19"),
    AVATAR_20(R.mipmap.head_image_20, "headImage20"),
    AVATAR_21(R.mipmap.head_image_21, "headImage21"),
    AVATAR_22(R.mipmap.head_image_22, "headImage22");

    private int key;
    private String value;

    AvatarType(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan in declaration order that returns the first match; for example "headImage3"
     * yields R.mipmap.head_image_3, "" matches AVATAR_DEFAULT first, and an unknown name or null
     * matches nothing and falls through to the default id.
     */
    public static int getResourceId(String value) {
        int length = AvatarType.values().length;
        for (int index = 0; index < length; index++) {
            AvatarType avatarType = AvatarType.values()[index];
            // The input is the argument of equals, so a null input never throws; every stored name
            // is non-null.
            if (avatarType.getValue().equals(value)) {
                return avatarType.getKey();
            }
        }
        return AVATAR_DEFAULT.getKey();
    }
}
