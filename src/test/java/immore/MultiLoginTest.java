package immore;

import android.content.Intent;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.MultiLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multi-device panel shown while the PC is logged in mutes the phone (kept on
 * the server, so the panel opened again knows it), sends a file to the PC through the file
 * transfer assistant, and logs the PC out with a command message to the own account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class MultiLoginTest {

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    private static MultiLoginActivity panel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiLoginActivity.class).putExtra("deviceName", "Windows PC");
        MultiLoginActivity panel = ImMoreSupport.open(MultiLoginActivity.class, intent);
        ImMoreSupport.idle();
        return panel;
    }

    @Test
    public void pcPanelMutesSendsFilesAndLogsThePcOut() throws Exception {
        GroupSupport.pointRest();
        MultiLoginActivity panel = panel();
        assertEquals(panel.getString(R.string.ytx_multi_login_info, "Windows PC"),
                String.valueOf(((TextView) panel.findViewById(R.id.multiLoginInfoTv)).getText()));

        panel.findViewById(R.id.set_mute_iv).performClick();
        MediaSupport.dialogShowing(panel.getString(R.string.mute_off_tip)).findViewById(R.id.ytx_positive_btn).performClick();
        String notify = ECPreferenceSettings.SETTINGS_MUTE_SHOW_NOTIFY.getId();
        ImMoreSupport.waitFor(() -> !ECPreferences.getSharedPreferences().getBoolean(notify, true));

        // Opened again, the panel reads mute on from the server and offers to switch it off.
        MultiLoginActivity again = panel();
        ImMoreSupport.waitFor(() -> {
            again.findViewById(R.id.set_mute_iv).performClick();
            return MediaSupport.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    again.getString(R.string.mute_on_tip));
        });
        MediaSupport.dialogShowing(again.getString(R.string.mute_on_tip)).findViewById(R.id.ytx_positive_btn).performClick();
        ImMoreSupport.waitFor(() -> ECPreferences.getSharedPreferences().getBoolean(notify, false));

        again.findViewById(R.id.send_file_iv).performClick();
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("~ytxfa", chat.getStringExtra("recipients"));
        assertTrue(chat.getBooleanExtra("is_file_transfer", false));

        again.findViewById(R.id.logoutBtn).performClick();
        MediaSupport.dialogShowing(again.getString(R.string.ytx_multi_logout_remind, "Windows PC"))
                .findViewById(R.id.ytx_positive_btn).performClick();
        assertTrue(again.isFinishing());
        // The command to the own account, which the PC logged in with it receives.
        ImMoreSupport.waitFor(() -> {
            for (String m : MediaSupport.relayMessages().split("\n")) {
                if (m.contains("customtype=1000,") && m.contains("\"to\":\"zsy1001\"") && m.contains("\"from\":\"zsy1001\"")) return true;
            }
            return false;
        });
    }
}
