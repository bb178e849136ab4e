/*
 * Hosts the bank-card binding flow. readIntent takes bindFrom and an optional charge amount, and
 * initView puts BindBankCardFragment in the container with both values. bindFrom chooses the title
 * and the give-up hint. Values 1 and 2, and any unknown value, share the add-bankcard texts. What
 * back does depends on mode, which is changed through setMode.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.netstatus.NetStatusHelper;
import com.ralnebex.redpacketui.ui.fragment.BindBankCardFragment;
import com.ralnebex.redpacketui.ui.dialog.HintMessageDialog;
import com.ralnebex.redpacketui.ui.fragment.SetPayPasswordFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

public class RPBankCardActivity extends RPBaseActivity implements HintMessageDialog.HintMessageDialogListener {

    private String chargeAmount;
    private RPTitleBar titleBar;
    /**
     * 页面模式：0 时返回键走绑卡流程，1 时隐藏左侧按钮，2 时返回键交给设置支付密码页面
     */
    private int mode = 0;
    /**
     * Falls back to 1 when the intent lacks bind_from_tag.
     */
    private int bindFrom = 1;

    @Override
    protected void readIntent(Bundle bundle) {
        bindFrom = getIntent().getIntExtra("bind_from_tag", 1);
        chargeAmount = getIntent().getStringExtra("extra_charge_amount");
    }

    @Override
    protected void onNetStatus(NetStatusHelper.NetStatusCallback netStatus) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_bind_bankcard;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar = (RPTitleBar) findViewById(R.id.bc_title_bar);
        // TextUtils.isEmpty treats null as empty, so a missing owner name hides the subtitle.
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            String subTitleContent = String.format(getString(R.string.subtitle_content),
                    RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(subTitleContent);
        }
        //设置标题栏
        setTitle(getTitleText());
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Added without addToBackStack, so this fragment is the base. Back at depth 0 reaches the
        // give-up dialog instead of removing it.
        getSupportFragmentManager().beginTransaction().add(R.id.bc_fragment_container, BindBankCardFragment.newInstance(bindFrom, chargeAmount), "bind_bank_card")
                .commit();
    }

    /**
     * 设置模式，为1时隐藏标题栏左侧按钮
     *
     * @param mode 页面模式
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Only 1 hides the left button. Every other value, including 2, shows it.
        if (mode == 1) {
            titleBar.setLeftLayoutVisibility(View.GONE);
        } else {
            titleBar.setLeftLayoutVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean needsNetStatus() {
        return false;
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.bc_target_layout);
    }

    @Override
    protected void afterInit() {

    }

    public String getTitleText() {
        // Example: bindFrom 3 gives title_set_pay_pwd, and 7 falls to default and gives
        // title_add_bankcard.
        String textId;
        switch (bindFrom) {
            case 2:
                textId = getString(R.string.title_add_bankcard);
                break;
            case 3:
                textId = getString(R.string.title_set_pay_pwd);
                break;
            case 4:
                textId = getString(R.string.title_forget_pay_pwd);
                break;
            case 1:
            default:
                textId = getString(R.string.title_add_bankcard);
                break;
        }
        return textId;
    }

    /**
     * Uses the same bindFrom mapping as getTitleText, so the hint always matches the title's flow.
     */
    public String getGiveUpHint() {
        String textId;
        switch (bindFrom) {
            case 2:
                textId = getString(R.string.give_up_add_bankcard);
                break;
            case 3:
                textId = getString(R.string.give_up_set_pay_pwd);
                break;
            case 4:
                textId = getString(R.string.give_up_recover_pwd);
                break;
            case 1:
            default:
                textId = getString(R.string.give_up_add_bankcard);
                break;
        }
        return textId;
    }

    public void setTitle(String title) {
        // An empty or null title is ignored, so the bar keeps its previous text.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // In mode 0, back pops pushed fragments first. Modes other than 0 and 2 only hide the
        // keyboard.
        if (mode == 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The title is reset before popping, because the popped fragment may have set its
                // own.
                setTitle(getTitleText());
                getSupportFragmentManager().popBackStack();
            } else {
                // At depth 0 a confirmation dialog is shown, and the activity is left only through
                // onCancel.
                HintMessageDialog dialog = HintMessageDialog.newInstance(getGiveUpHint(), 102);
                dialog.setListener(this);
                dialog.show(getSupportFragmentManager(), "HintMessageDialog");
            }
        } else if (mode == 2) {
            // In mode 2 the fragment tagged set_pay_password handles back itself. If it isn't
            // found, back does nothing.
            SetPayPasswordFragment fragment = (SetPayPasswordFragment) getSupportFragmentManager().findFragmentByTag("set_pay_password");
            if (fragment != null) {
                fragment.back();
            }
        }
    }
}
