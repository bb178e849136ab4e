/*
 * Drives the SMS-code steps of password recovery through a lazily created, process-wide singleton.
 * submitVerifyCode checks the inputs, asks the server for an SMS code, and maps the reply's status
 * code onto an IVerifyCodeState listener. findPassword then checks the entered code with the
 * server and reports to an IFindPasswordState listener. Both listeners live on the singleton, so
 * callers register them before starting a request. clearConfig drops the instance, and the next
 * getInstance builds a new one with no listeners.
 */
package com.yuntongxun.plugin.login.loginrelevant;

import android.content.Context;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;
import com.yuntongxun.plugin.login.net.model.GetVerifyCodeResp;
import com.yuntongxun.plugin.okhttp.SimpleCallBack;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 描述: 管理忘记密码场景短信验证码
 */
public class LoginForgetCodeHelper implements IBaseOperation{
    /**
     * Built by double-checked locking in getInstance; volatile makes sure other threads see a
     * fully built instance.
     */
    private static volatile LoginForgetCodeHelper loginForgetCodeHelper = null;
    /**
     * The context from the first getInstance call; later calls do not replace it. It is used to
     * look up the error strings sent to the verify listener.
     */
    private Context context;
    private IVerifyCodeState iVerifyCodeState;
    private IFindPasswordState iFindPasswordState;

    private LoginForgetCodeHelper(Context context){
        this.context = context;
    }
    /**
     * Returns the existing instance if there is one, otherwise builds one with the given context.
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static LoginForgetCodeHelper getInstance(Context context) {
        if (loginForgetCodeHelper == null) {
            synchronized (LoginForgetCodeHelper.class) {
                if (loginForgetCodeHelper == null) {
                    loginForgetCodeHelper = new LoginForgetCodeHelper(context);
                }
            }
        }
        return loginForgetCodeHelper;
    }

    //获取短信验证码
    public void submitVerifyCode(final String loginName,final String mobile,final String imageGraphicCode,final String captchaId) {
        // Blank input is rejected with a toast before any network call, and the listener is not
        // called; the mobile number is checked first, then the image code.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showMessage(R.string.tip_input_your_account);
            return;
        }
        if(TextUtils.isEmpty(imageGraphicCode)){
            ToastUtil.showMessage(R.string.tip_input_graphic_verification_code);
            return;
        }
        // The reply is handled on whatever thread Retrofit uses for callbacks; the listener is
        // read at that moment, so a listener set after this call still receives the result.
        UserRequestUtils.getVerifyCode(loginName,"1", LoginCheckUtils.VerifyCodeType.SmsValicode.value(), mobile,captchaId,imageGraphicCode,new Callback<Response<GetVerifyCodeResp>>() {
            @Override
            public void onResponse(Call<Response<GetVerifyCodeResp>> call, retrofit2.Response<Response<GetVerifyCodeResp>> response) {
                // A null response returns without telling the listener, so the caller gets no
                // success or failure callback.
                if (response == null) return;
                // Any exception while reading the reply, such as a missing body or head, is
                // logged and reported to the listener as a failure.
                try {
                   ResponseHead head = response.body().getResponse().getHead();
                    GetVerifyCodeResp body = response.body().getResponse().getBody();
                    // Only status 000000 counts as success, and the listener receives the same
                    // mobile string that was passed in.
                    if (!TextUtil.isEmpty(head.getStatusCode()) && head.getStatusCode().equals("000000")) {
                        if(iVerifyCodeState != null){
                            iVerifyCodeState.onVerifySuccess(mobile);
                        }
                    } else if (!TextUtil.isEmpty(head.getStatusCode()) && head.getStatusCode().equals("900369")) {
                        // 先获取验证码，再获取企业列表
                        ToastUtil.showMessage(head.getStatusMsg());
                        // A null body throws here and is turned into the generic server-error
                        // failure by the catch below.
                        List<ClientAuthMult> compInfoList = body.getCompInfoList();
                        // An empty or missing enterprise list ends here after the toast, with no
                        // listener callback.
                        if (compInfoList == null || compInfoList.size() <= 0) {
                            return;
                        }
                        if(iVerifyCodeState != null){
                            iVerifyCodeState.onMoreEnterprise(compInfoList);
                        }
                    } else if(head.getStatusCode().equals("160038")){
                        // Status 160038 uses a fixed local message instead of the server's
                        // statusMsg, for both the toast and the listener.
                        ToastUtil.showMessage(context.getString(R.string.str_verify_code));
                        if(iVerifyCodeState != null){
                            iVerifyCodeState.onVerifyFailed(context.getString(R.string.str_verify_code));
                        }
                    }else {
                        ToastUtil.showMessage(head.getStatusMsg());
                        if(iVerifyCodeState != null){
                            iVerifyCodeState.onVerifyFailed(head.getStatusMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(iVerifyCodeState != null){
                        iVerifyCodeState.onVerifyFailed(context.getString(R.string.errormsg_server));
                    }
                }
            }
            @Override
            public void onFailure(Call<Response<GetVerifyCodeResp>> call, Throwable e) {
                // The toast uses the string resource, while the listener gets a fixed Chinese
                // network-failure text rather than the exception's message.
                ToastUtil.showMessage(R.string.errormsg_server);
                if(iVerifyCodeState != null){
                    iVerifyCodeState.onVerifyFailed("网络请求失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Sends the SMS code for checking; no blank-input checks are made here.
     */
    public void findPassword(final String loginName,final String validcode,final String companyId){
        // loginName is passed for both of the first two parameters.
        UserRequestUtils.checkSMSCode(loginName, loginName, validcode, new SimpleCallBack<Object>() {
            @Override
            public void onGetResult(ResponseHead head, Object data) {
                //重置密码第二步
                if(head != null && "000000".equals(head.getStatusCode())) {
                    if (iFindPasswordState != null) {
                        // On success the listener receives the UserManager.SET_NEW_PASSWORD type,
                        // together with the code, login name and companyId that were passed in, so
                        // the next step can set the new password.
                        iFindPasswordState.onFindPasswordSuccess(UserManager.SET_NEW_PASSWORD,validcode,loginName,companyId);
                    }
                } else {
                    if(iFindPasswordState != null) {
                        iFindPasswordState.onFindPasswordFailed("短信验证失败");
                    }
                }
            }
        });
    }

    public void setIVerifyCodeState(IVerifyCodeState iVerifyCodeState) {
        this.iVerifyCodeState = iVerifyCodeState;
    }

    /**
     * This overload shares its name with the setter above; the argument's type decides which
     * listener field is set.
     */
    public void setIVerifyCodeState(IFindPasswordState iFindPasswordState) {
        this.iFindPasswordState = iFindPasswordState;
    }

    /**
     * Exactly one of these callbacks is made for each reply that gets past the null-response check
     * and the empty-enterprise-list case.
     */
    public interface IVerifyCodeState{
        void onVerifySuccess(String mobile);
        void onVerifyFailed(String errorMsg);
        void onMoreEnterprise(List<ClientAuthMult> compInfoList);
    }

    public interface IFindPasswordState{
        void onFindPasswordSuccess(String type,String validCode,String loginName,String companyId);
        void onFindPasswordFailed(String errorMsg);

    }

    /**
     * Only the static reference is cleared; callers that still hold the old instance keep using it
     * and its listeners.
     */
    @Override
    public void clearConfig() {
        if(loginForgetCodeHelper != null){
            loginForgetCodeHelper =null;
        }
    }
}
