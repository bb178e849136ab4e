package cn.com.galnevan.ydpt.home.fido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.HomeTestSupport;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.common.device.FidoType;
import cn.com.galnevan.ydpt.home.network.response.LoginResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusResponse;
import galnevan.ydpt.base.frame.utils.PreferUtil;
import galnevan.ydpt.fido.control.FidoControl;
import server.YdptHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The platform home's FIDO (FidoHelper against the server and the authenticator): the
 * local support check, registering the fingerprint, logging in by it, confirming a QR-code login
 * for the web, and deleting it, after which it no longer logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class FidoLoginTest {

    private static <T> T await(final Object[] box) throws Exception {
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box[0] != null;
            }
        });
        @SuppressWarnings("unchecked") T t = (T) box[1];
        return t;
    }

    private static <T> FidoHelper.FidoResultCallback<T> into(final Object[] box) {
        return new FidoHelper.FidoResultCallback<T>() {
            @Override
            public void result(T result) {
                box[1] = result;
                box[0] = Boolean.TRUE;
            }
        };
    }

    @Test
    public void registerLoginScanAndDeleteTheFingerprint() throws Exception {
        HomeTestSupport.startServer();
        HomeReactAction home = HomeTestSupport.startHome();
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);
        String token = PreferUtil.getString("ClientToken", "");
        FidoHelper fido = FidoHelper.getInstance();
        String fingerprint = FidoType.FINGERPRINT.getCode();

        Object[] box = new Object[2];
        fido.checkLocalSupportType(home, com.gmrz.appsdk.commlib.api.FidoType.FINGERPRINT, into(box));
        assertTrue(FidoLoginTest.<Boolean>await(box));
        box = new Object[2];
        fido.checkLocalSupportType(home, com.gmrz.appsdk.commlib.api.FidoType.FACE, into(box));
        assertFalse(FidoLoginTest.<Boolean>await(box));

        box = new Object[2];
        fido.fidoVerify(home, fingerprint, FidoLoginTest.<LoginResponse>into(box));
        assertNull("nothing registered yet", await(box));

        box = new Object[2];
        fido.fidoRegister(home, token, fingerprint, FidoLoginTest.<Boolean>into(box));
        assertTrue(FidoLoginTest.<Boolean>await(box));

        box = new Object[2];
        fido.fidoVerify(home, fingerprint, FidoLoginTest.<LoginResponse>into(box));
        LoginResponse login = await(box);
        assertEquals("1001", login.getUserId());
        assertNotNull(login.getToken());

        String qr = YdptHandler.newQrLogin();
        FidoControl.getInstance().releaseLock(false); // the user confirms the web login on the phone
        box = new Object[2];
        fido.qrodeScanLogin(home, qr, FidoLoginTest.<StatusResponse>into(box));
        assertEquals(1, FidoLoginTest.<StatusResponse>await(box).getStatus());
        assertEquals("1001", YdptHandler.qrLoginState(qr));

        box = new Object[2];
        fido.fidoDelete(home, token, fingerprint, FidoLoginTest.<Boolean>into(box));
        assertTrue(FidoLoginTest.<Boolean>await(box));
        box = new Object[2];
        fido.fidoVerify(home, fingerprint, FidoLoginTest.<LoginResponse>into(box));
        assertNull(await(box));
    }
}
