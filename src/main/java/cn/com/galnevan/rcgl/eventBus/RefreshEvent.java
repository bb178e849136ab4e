package cn.com.galnevan.rcgl.eventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every calendar view shown that the events changed (one was added, changed or deleted).
 */
public class RefreshEvent {

    public interface Subscriber {
        void onRefresh(RefreshEvent event);
    }

    private static final List<Subscriber> subscribers = new ArrayList<>();

    public static void register(Subscriber subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public static void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public static void post(RefreshEvent event) {
        for (Subscriber subscriber : new ArrayList<>(subscribers)) subscriber.onRefresh(event);
    }
}
