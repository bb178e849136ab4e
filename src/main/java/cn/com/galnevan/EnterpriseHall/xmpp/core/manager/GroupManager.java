package cn.com.galnevan.EnterpriseHall.xmpp.core.manager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs group member refreshes off the caller's thread. The connection registers the refresh it
 * performs; syncMembers runs it and then calls back.
 */
public class GroupManager {

    private static final GroupManager INSTANCE = new GroupManager();
    private final Executor executor = Executors.newSingleThreadExecutor();
    private volatile Runnable memberSync;

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    public void setMemberSync(Runnable memberSync) {
        this.memberSync = memberSync;
    }

    public void syncMembers(final GroupCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Runnable sync = memberSync;
                if (sync != null) {
                    sync.run();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
