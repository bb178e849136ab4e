package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji;

/**
 * One emoji of the panel: its Unicode code point (id) and the text that stands for it (path).
 */
public class EmojiItem {

    private final int id;
    private final String path;

    public EmojiItem(int id) {
        this.id = id;
        this.path = new String(Character.toChars(id));
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
