package cn.com.galnevan.ydpt.home.common.app;

/**
 * The kind of an enterprise app: an installed native app, an inner (Cordova) app, or a web app.
 */
public enum AppType {
    Native("Native"),
    Inner("Inner"),
    Web("Web");

    private final String name;

    AppType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
