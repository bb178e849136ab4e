package cn.com.galnevan.EnterpriseHall.constant;

import cn.com.galnevan.EnterpriseHall.R;

/**
 * The avatars a user can choose: the image (key) and the id the server keeps (value).
 */
public enum AvatarImage {
    AVATAR_1(R.mipmap.avatar_1, "1"),
    AVATAR_2(R.mipmap.avatar_2, "2"),
    AVATAR_3(R.mipmap.avatar_3, "3"),
    AVATAR_4(R.mipmap.avatar_4, "4"),
    AVATAR_5(R.mipmap.avatar_5, "5"),
    AVATAR_6(R.mipmap.avatar_6, "6");

    private final int key;
    private final String value;

    AvatarImage(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
