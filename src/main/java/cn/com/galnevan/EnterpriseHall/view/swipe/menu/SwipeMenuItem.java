package cn.com.galnevan.EnterpriseHall.view.swipe.menu;

/**
 * One button of a row's swipe menu: its title, background colour and width in pixels.
 */
public class SwipeMenuItem {

    private final String title;
    private final int background;
    private final int width;

    public SwipeMenuItem(String title, int background, int width) {
        this.title = title;
        this.background = background;
        this.width = width;
    }

    public String getTitle() { return title; }
    public int getBackground() { return background; }
    public int getWidth() { return width; }
}
