/*
 * Collects a mobile number and the code from a picture, asks the server to text an SMS code, and
 * on success opens SettingVerifyCodeActivity in find-password mode. onCreate wires the views and
 * loads the first picture. getImgCode stores the key returned with each picture in codeKey, and
 * every submit sends that key with the typed code. Status 900369 shows a company menu. Picking an
 * entry stores its compId and calls submitVerifyCode again, so compId is shared by the menu, later
 * requests and the next screen.
 */
package com.yuntongxun.plugin.login.pcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.base.CCPClearEditText;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.login.baseview.VerifyCodeView;
import com.yuntongxun.plugin.login.common.ListMenuFactory;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;
import com.yuntongxun.plugin.login.net.model.GetVerifyCodeResp;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

import java.util.List;

import retrofit2.Call;

/**
 * 输入电话号码界面
 */
public class SettingPhoneNumInputActivity extends SuperPresenterActivity implements View.OnClickListener {
    private final static String TAG =
            LogUtil.getLogUtilsTag(SettingPhoneNumInputActivity.class);
    //输入手机号码
    private CCPClearEditText mobileView;
    private CCPClearEditText verifyCodeEt;
    /**
     * Replaced on every getImgCode call. A submit sends whatever key was stored last, so it must
     * belong to the picture now on screen.
     */
    private String codeKey = "";
    private VerifyCodeView mVerifyCodeView;
    /**
     * Empty until a company is picked from the 900369 menu. After that it is sent on every later
     * submit and forwarded to the next screen.
     */
    private String compId = "";

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used here; requests go straight through UserRequestUtils.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initResourceRefs();

        setActionBarTitle(R.string.str_write_phonenum);

        // Loading the picture here means codeKey is set before the first submit can run.
        getImgCode();
    }

    private void initResourceRefs() {
        findViewById(R.id.next_button).setOnClickListener(this);
        mobileView = (CCPClearEditText) findViewById(R.id.mobile);
        verifyCodeEt = (CCPClearEditText) findViewById(R.id.verifyCodeEt);
        mVerifyCodeView = (VerifyCodeView) findViewById(R.id.verifyCodeView);
        // Tapping the picture fetches a new one and overwrites codeKey, so any code typed for the
        // old picture no longer matches.
        mVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImgCode();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phonenum_input;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.next_button){
            hideSoftKeyboard();
            submitVerifyCode();
        }
    }

    /**
     * 获取图形验证码
     */
    private void getImgCode() {
        // UserManager.getImgCode receives both the view and its picture; only the returned key is
        // kept here.
        codeKey = UserManager.getImgCode(mVerifyCodeView,mVerifyCodeView.getVerifyCodePic());
    }


    /**
     * Reads both fields as typed, without trimming. It stops on an empty value, then requests the
     * SMS with compId, "1", the SMS code type, the number, codeKey and the picture code. The
     * company menu calls it again with compId set.
     */
    private void submitVerifyCode(){
        final String mobile = mobileView.getText().toString();
        String vCode = verifyCodeEt.getText().toString();

        // These checks return before the posting dialog is shown, so no dialog is left open on
        // empty input.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showMessage(R.string.tip_input_your_account);
            return;
        }
        if (TextUtils.isEmpty(vCode)) {
            ToastUtil.showMessage(R.string.tip_input_graphic_verification_code);
            return;
        }

        // Every callback path below dismisses this dialog first.
        showPostingDialog();

        UserRequestUtils.getVerifyCode(compId,
                "1",
                LoginCheckUtils.VerifyCodeType.SmsValicode.value(),
                mobile,
                codeKey,
                vCode,
                new retrofit2.Callback<Response<GetVerifyCodeResp>>() {
                    @Override
                    public void onResponse(Call<Response<GetVerifyCodeResp>> call, retrofit2.Response<Response<GetVerifyCodeResp>> response) {
                        dismissDialog();
                        // A null response ends quietly, with no message and no new picture.
                        if (response == null) {
                            return;
                        }
                        // A missing body or head throws here. The exception is printed, an error is
                        // shown and a new image is loaded; the dialog is already gone.
                        try {
                            ResponseHead head =  response.body().getResponse().getHead();
                            GetVerifyCodeResp body = response.body().getResponse().getBody();

                            // Status 000000 moves on to the next screen. The number captured at
                            // submit time is passed along, even if the field has changed since.
                            if (!TextUtil.isEmpty(head.getStatusCode()) && head.getStatusCode().equals("000000")){
                                go(mobile);
                            }else if(!TextUtil.isEmpty(head.getStatusCode()) && head.getStatusCode().equals("900369")) {
                                ToastUtil.showMessage(head.getStatusMsg());
                                final List<ClientAuthMult> array = body.getCompInfoList();
                                if (array==null||array.size() <= 0) {
                                    return;
                                }
                                openContentMenu(array);
                            } else {
                                // Every other status loads a new image, so the user has to type
                                // the new code before retrying.
                                // 160038 shows a local string in place of the server message.
                                if (head.getStatusCode().equals("160038")) {
                                    ToastUtil.showMessage(getString(R.string.str_verify_code));
                                } else {
                                    ToastUtil.showMessage(head.getStatusMsg());
                                }
                                getImgCode();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            getImgCode();
                            ToastUtil.showMessage(R.string.errormsg_server);
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<GetVerifyCodeResp>> call, Throwable t) {
                        // A transport failure shows a generic error but keeps the picture, so the
                        // same code can be sent again.
                        dismissDialog();
                        ToastUtil.showMessage(R.string.errormsg_server);
                    }
                });
    }

    /**
     * Passes FIND_PASSWORD as the flag, along with the number and the current compId, which may
     * still be empty. This screen is not finished, so back returns to it.
     */
    public void go(String mobile){
        ToastUtil.showMessage(R.string.tip_get_sms_verification_code_success);
        Intent intent;
        intent = new Intent(this,SettingVerifyCodeActivity.class);
        intent.putExtra("flag",UserManager.FIND_PASSWORD);
        intent.putExtra("mobile",mobile);
        intent.putExtra("compId",compId);
        startActivity(intent);
    }

    private void openContentMenu(final List<ClientAuthMult> array) {
        ListMenuFactory.showBusinessMenu(getActivity(), array, new ActionMenu.OnActionMenuItemSelectedListener() {
            @Override
            public void OnActionMenuSelected(MenuItem item, int position) {
                // Position indexes the same list the menu was built from; choosing the second
                // entry takes compId from array.get(1). compId is set before resubmitting so the
                // retry carries it.
                ClientAuthMult mult = array.get(position);
                compId = mult.getCompId();
                submitVerifyCode();
            }
        });
    }
}
