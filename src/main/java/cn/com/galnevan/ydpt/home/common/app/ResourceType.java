package cn.com.galnevan.ydpt.home.common.app;

/**
 * Kinds of resource the app store serves for an app version (its icon).
 */
public enum ResourceType {
    APPICON("AppIcon");

    String name;

    ResourceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
