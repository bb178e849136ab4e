package cn.com.galnevan.ydpt.home.network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.HomeTestSupport;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.network.response.OUUserByLevelCodeResponse;
import cn.com.galnevan.ydpt.home.network.response.SecAccessResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusResponse;
import cn.com.galnevan.ydpt.home.network.response.UserResponseById;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import galnevan.ydpt.base.frame.utils.PreferUtil;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The platform home's hall API calls that the tree's callers make through ApiManager:
 * user by id and in batch, search, organisation by level code, portrait update, secure address;
 * a call without a valid token fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class HallApiTest {

    /** Runs one call and returns its data, or the error's message as a String. */
    private static <T> Object call(Caller<T> caller) throws Exception {
        final Object[] box = new Object[1];
        caller.call(new HttpObserver<TDataBean<T>>() {
            @Override
            public void onSucceed(TDataBean<T> bean) {
                box[0] = bean.getData();
            }

            @Override
            public void onError(Throwable e) {
                box[0] = "error: " + e.getMessage();
            }
        });
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box[0] != null;
            }
        });
        return box[0];
    }

    interface Caller<T> {
        void call(HttpObserver<TDataBean<T>> observer);
    }

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.startServer();
        HomeTestSupport.startHome();
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void usersOrganisationAndPortrait() throws Exception {
        UserResponseById lisi = (UserResponseById) call(new Caller<UserResponseById>() {
            public void call(HttpObserver<TDataBean<UserResponseById>> o) {
                ApiManager.getUserInfoById("1002", o);
            }
        });
        assertEquals("Li Si", lisi.getUsername());

        List<UserResponseById> batch = (List<UserResponseById>) call(new Caller<List<UserResponseById>>() {
            public void call(HttpObserver<TDataBean<List<UserResponseById>>> o) {
                ApiManager.getUserInfoBatchByIds("zsy1002,zsy1003,zsy9999", o);
            }
        });
        assertEquals(2, batch.size());
        assertEquals("Wang Wu", batch.get(1).getUsername());

        List<OUUserByLevelCodeResponse> found = (List<OUUserByLevelCodeResponse>) call(new Caller<List<OUUserByLevelCodeResponse>>() {
            public void call(HttpObserver<TDataBean<List<OUUserByLevelCodeResponse>>> o) {
                ApiManager.searchUser("wang", o);
            }
        });
        assertEquals(1, found.size());
        assertEquals("user", found.get(0).getNodeType());

        List<OUUserByLevelCodeResponse> top = (List<OUUserByLevelCodeResponse>) call(new Caller<List<OUUserByLevelCodeResponse>>() {
            public void call(HttpObserver<TDataBean<List<OUUserByLevelCodeResponse>>> o) {
                ApiManager.getOUUserByLevelCode("000001", o);
            }
        });
        assertEquals(2, top.size());
        assertEquals("ou", top.get(0).getNodeType());
        List<OUUserByLevelCodeResponse> it = (List<OUUserByLevelCodeResponse>) call(new Caller<List<OUUserByLevelCodeResponse>>() {
            public void call(HttpObserver<TDataBean<List<OUUserByLevelCodeResponse>>> o) {
                ApiManager.getOUUserByLevelCode("000001000001", o);
            }
        });
        assertEquals(2, it.size());

        StatusResponse updated = (StatusResponse) call(new Caller<StatusResponse>() {
            public void call(HttpObserver<TDataBean<StatusResponse>> o) {
                ApiManager.updatePortrail("/portrait/zhangsan-2.png", o);
            }
        });
        assertEquals(1, updated.getStatus());
        UserResponseById me = (UserResponseById) call(new Caller<UserResponseById>() {
            public void call(HttpObserver<TDataBean<UserResponseById>> o) {
                ApiManager.getUserInfoById("1001", o);
            }
        });
        assertEquals("/portrait/zhangsan-2.png", me.getPortrail_id());
    }

    @Test
    public void secureAddressAndTheTokenRule() throws Exception {
        final MPApplication app = MPApplication.getApplication();
        SecAccessResponse addr = (SecAccessResponse) call(new Caller<SecAccessResponse>() {
            public void call(HttpObserver<TDataBean<SecAccessResponse>> o) {
                ApiManager.getSecAccessAddr(app.deviceId, app.deviceType, 1, 0, o);
            }
        });
        assertEquals("127.0.0.1", addr.getAddress());
        assertEquals(StubServer.start().port(), addr.getPort());

        PreferUtil.putString("ClientToken", "forged");
        Object refused = call(new Caller<UserResponseById>() {
            public void call(HttpObserver<TDataBean<UserResponseById>> o) {
                ApiManager.getUserInfoById("1002", o);
            }
        });
        assertTrue(String.valueOf(refused).startsWith("error: "));
    }
}
