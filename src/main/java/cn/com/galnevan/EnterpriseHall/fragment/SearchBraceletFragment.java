/*
 * Screen with one button that asks BraceletController to find the bracelet, plus a back button.
 * The handler passed to findBracelet shows the bracelet_disconnect alert for any message it
 * receives. On tablets the button is given a fixed 320 by 40 dp size, centred, and back switches
 * the settings pane to BraceletConfigurationFragment instead of leaving the activity.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

public class SearchBraceletFragment extends BaseFragment implements View.OnClickListener, CommonTopBar.OnLeftClickListener {
    private CommonTopBar topBar;

    @Override
    public int getLayoutId() {
        return R.layout.search_bracelet;
    }

    @Override
    public void initContentView(View view) {

        topBar = (CommonTopBar) view.findViewById(R.id.commonTopBar);
        topBar.setTitle(R.string.find_bracelet);

        Button btn_find = (Button)view.findViewById(R.id.btn_find);
        if(getBaseActivity().application.isPad) {
            topBar.setLeftImage(R.drawable.back_pad);
            // The dp sizes are converted to pixels for the current screen density.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    DensityUtils.dip2px(getHostActivity(), 320.0F),
                    DensityUtils.dip2px(getHostActivity(), 40.0F));
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            btn_find.setLayoutParams(buttonParams);

        } else {
            topBar.setLeftImage(R.mipmap.back);
        }
        topBar.setOnLeftClickListener(this);

        btn_find.setOnClickListener(this);
        // Alpha 255 draws the button background fully opaque.
        btn_find.getBackground().setAlpha(255);

    }

    /**
     * 查找手环，断开连接时提示
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_find:
                BraceletController braceletController = BraceletController.getInstance(getBaseActivity().application);
                // The message's what and obj are never read; any message at all triggers the
                // alert.
                braceletController.findBracelet(new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        getBaseActivity().dialogManager.showAlert(getHostActivity(), getString(R.string.bracelet_disconnect), null);
                    }
                });

                break;
            default:
                break;
        }
    }


    /**
     * 点标题栏返回按钮调用的方法
     */
    @Override
    public void onLeftClick() {
        // On tablets the parent is cast to SettingsPadFragment, and its fl_base_container pane
        // gets BraceletConfigurationFragment.
        if(!getBaseActivity().application.isPad){
            getBaseActivity().goBack();
        } else {
            ((SettingsPadFragment)getParentFragment()).switchFragment(R.id.fl_base_container, BraceletConfigurationFragment.class, null);
        }
    }
}
