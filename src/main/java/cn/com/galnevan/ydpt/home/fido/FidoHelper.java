/*
 * Runs the device's FIDO flows (support check, registration, verification, deletion and QR-code
 * login) by pairing server calls made through ApiManager with local processing in FidoAppSDK. Each
 * server flow first asks the server for a UAF request and hands it to the SDK. Registration,
 * verification and QR login then send the SDK's response back in a second completion call, while
 * deletion stops after the SDK step. One lazily created instance holds the application object,
 * whose deviceId and deviceType go into every server call. Results reach the caller through
 * FidoResultCallback: Boolean flows report false on failure and the others report null, and every
 * SDK result is posted to the UI thread before it is acted on.
 */
package cn.com.galnevan.ydpt.home.fido;

import android.app.Activity;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.ExecuteTaskManager;
import cn.com.galnevan.ydpt.home.network.response.FidoResponse;
import cn.com.galnevan.ydpt.home.network.response.LoginResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusCodeResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusResponse;

import com.gmrz.appsdk.FIDOReInfo;
import com.gmrz.appsdk.FidoAppSDK;
import com.gmrz.appsdk.FidoIn;
import com.gmrz.appsdk.commlib.api.FidoCallback;
import com.gmrz.appsdk.commlib.api.FidoStatus;
import com.gmrz.appsdk.commlib.api.FidoType;

import galnevan.ydpt.base.frame.base.BaseActivity;
import galnevan.ydpt.base.frame.base.BaseView;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import galnevan.ydpt.fido.control.FidoControl;
import galnevan.ydpt.fido.plugin.GestureControl;

public class FidoHelper {

    private MPApplication mpApplication;

    /**
     * Created on the first getInstance call and kept in a static field from then on; the
     * constructor is private, so getInstance is the only way to obtain the helper.
     */
    private static FidoHelper instance;

    private FidoHelper(MPApplication application) {
        this.mpApplication = application;
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * separate instances.
     */
    public static synchronized FidoHelper getInstance() {
        if (instance == null)
            instance = new FidoHelper(MPApplication.getApplication());
        return instance;
    }

    /**
     * 检测设备本地是否支持Fido
     */
    public void checkLocalSupportType(final Activity activity, FidoType fidoType, final FidoResultCallback<Boolean> callback) {
        // With a null callback the support check is not started at all, because there would be
        // nothing to report to.
        if (callback != null) {
            FidoAppSDK.getInstance().checkSupportAsync(activity, fidoType, new FidoCallback<FIDOReInfo>() {
                @Override
                public void onFidoProcess(final FIDOReInfo reInfo) {
                    // The answer is posted to the activity's UI thread before the callback runs;
                    // any status other than SUCCESS counts as unsupported.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (reInfo.getStatus() == FidoStatus.SUCCESS) {
                                callback.result(true);
                            } else {
                                callback.result(false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Fido注册
     */
    public void fidoRegister(final BaseActivity baseView, final String token, final String fidoType, final FidoResultCallback<Boolean> callback) {
        // Step one of registration: the server is asked for a UAF request for this device, token
        // and authenticator type.
        ApiManager.fidoRegister(mpApplication.deviceId, mpApplication.deviceType, token, fidoType, new HttpObserver<TDataBean<FidoResponse>>(baseView, true, false) {
            @Override
            public void onStart() {
                super.onStart();
                baseView.showLoadingView();
            }

            @Override
            public void onSucceed(TDataBean<FidoResponse> fidoRegisterResponse) {
                final FidoResponse data = fidoRegisterResponse.getData();
                // Only a non-null body with status code 1200 continues; anything else, including a
                // null body, ends registration with false.
                if (data != null && data.getStatusCode() == 1200) {
                    final String uafRequest = data.getUafRequest();
                    // The project's own FidoType is written with its full package name because the
                    // SDK's FidoType is imported under the same simple name. Gesture registration
                    // needs a policy check before processing, while other types go straight to the
                    // SDK.
                    if (fidoType.equals(cn.com.galnevan.ydpt.home.common.device.FidoType.GESTURE.getCode())) {
                        baseView.showLoadingView();
                        // This first assembly, with both flags set, is used only for the policy
                        // check below.
                        final FidoIn fidoIn = GestureControl.getInstance().assembleFidoIn(baseView, uafRequest, null, true, true);

                        // CheckPolicy手势是否存在
                        FidoAppSDK.getInstance().checkPolicyAsync(baseView, fidoIn, new FidoCallback<FIDOReInfo>() {
                            @Override
                            public void onFidoProcess(FIDOReInfo reInfo) {
                                if (reInfo.getStatus() == FidoStatus.SUCCESS) {  // 手势存在 直接去交易
                                    // On success the request is assembled a second time with the
                                    // first flag cleared, and this second FidoIn is the one that
                                    // gets processed.
                                    final FidoIn fidoIn1 = GestureControl.getInstance().assembleFidoIn(baseView, uafRequest, null, false, true);
                                    baseView.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleUafResponse(baseView, token, fidoType, fidoIn1, callback);
                                        }
                                    });
                                } else {
                                    // Any non-SUCCESS policy status ends registration with false,
                                    // also delivered on the UI thread.
                                    baseView.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.result(false);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Non-gesture types wrap the server's UAF request text unchanged in a
                        // FidoIn.
                        FidoIn fidoIn = FidoIn.Builder().setFidoIn(data.getUafRequest());
                        handleUafResponse(baseView, token, fidoType, fidoIn, callback);
                    }
                } else {
                    if (callback != null) {
                        callback.result(false);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network or server errors end registration with false, after the base observer's
                // own error handling has run.
                if (callback != null) {
                    callback.result(false);
                }
            }
        });
    }

    /**
     * FIDO注册的时候处理请求uaf响应数据
     */
    private void handleUafResponse(final BaseActivity baseView, final String token, final String fidoType, FidoIn fidoIn, final FidoResultCallback<Boolean> callback) {
        // Register-side overload: it takes a BaseActivity and the token, which the completion call
        // needs. The verify-side overload below takes a BaseView and no token.
        baseView.showLoadingView();
        FidoAppSDK.getInstance().processAsync(baseView, fidoIn, new FidoCallback<FIDOReInfo>() {
            @Override
            public void onFidoProcess(final FIDOReInfo fidoReInfo) {
                baseView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a SUCCESS status forwards the SDK's MFAC response to the server. On
                        // any other status the loading view is hidden here and false is reported.
                        if (fidoReInfo.getStatus() == FidoStatus.SUCCESS) {
                            fidoRegisterOver(baseView, token, fidoType, fidoReInfo.getMfacResponse(), callback);
                        } else {
                            baseView.hideLoadingView();
                            if (callback != null) {
                                callback.result(false);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fido注册完成
     */
    private void fidoRegisterOver(final BaseActivity baseView, String token, String fidoType, String mfacResponse, final FidoResultCallback<Boolean> callback) {
        // Step three of registration: the SDK's response is sent back with the same device values,
        // token and type used in step one.
        ApiManager.fidoRegisterOver(mpApplication.deviceId, mpApplication.deviceType, token, fidoType, mfacResponse, new HttpObserver<TDataBean<StatusCodeResponse>>(baseView, true, false) {
            @Override
            public void onStart() {
                super.onStart();
                baseView.showLoadingView();
            }

            @Override
            public void onSucceed(TDataBean<StatusCodeResponse> fidoRegisterOverResponse) {
                StatusCodeResponse data = fidoRegisterOverResponse.getData();
                if (data != null) {

                    // Registration counts as done only when the completion body is non-null and
                    // carries status 1200; both other cases report false.
                    if (data.getStatusCode() == 1200) {
                        if (callback != null) {
                            callback.result(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.result(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.result(false);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.result(false);
                }
            }
        });
    }

    /**
     * Fido校验
     */
    public void fidoVerify(final BaseView baseView, final String fidoType, final FidoResultCallback<LoginResponse> callback) {
        // Verification follows the same steps as registration but sends no token, and its result
        // is the LoginResponse from the completion call rather than a Boolean.
        ApiManager.fidoVerify(mpApplication.deviceId, mpApplication.deviceType, fidoType, new HttpObserver<TDataBean<FidoResponse>>(baseView, true, false) {
            @Override
            public void onStart() {
                super.onStart();
                baseView.showLoadingView();
            }

            @Override
            public void onSucceed(TDataBean<FidoResponse> fidoVerifyResponse) {
                final FidoResponse data = fidoVerifyResponse.getData();
                // As in registration, a null body or a status other than 1200 ends the flow, here
                // with a null result.
                if (data != null && data.getStatusCode() == 1200) {
                    final String uafRequest = data.getUafRequest();
                    if (fidoType.equals(cn.com.galnevan.ydpt.home.common.device.FidoType.GESTURE.getCode())) {
                        baseView.showLoadingView();
                        // For gestures the FidoIn is built inside the task passed to
                        // ExecuteTaskManager, and the flow continues from the second listener once
                        // that task returns it.
                        ExecuteTaskManager.getInstance().startTask(new ExecuteTaskManager.OnSubThreadTaskListener<FidoIn>() {
                            @Override
                            public FidoIn executeTask() {
                                FidoIn in = GestureControl.getInstance().assembleFidoIn(baseView.getActivity(), uafRequest, null, false, false);
                                // A null assembly is replaced by an empty FidoIn, so
                                // handleUafResponse always receives a non-null value.
                                if (in == null) {
                                    in = new FidoIn();
                                }
                                return in;
                            }
                        }, new ExecuteTaskManager.OnMainThreadTaskListener<FidoIn>() {
                            @Override
                            public void updateResult(FidoIn localInfo) {
                                // This four-argument call resolves to the verify-side overload,
                                // which needs no token.
                                handleUafResponse(baseView, fidoType, localInfo, callback);
                            }
                        });
                    } else {
                        FidoIn fidoIn = FidoIn.Builder().setFidoIn(uafRequest);
                        handleUafResponse(baseView, fidoType, fidoIn, callback);
                    }
                } else {
                    if (callback != null) {
                        callback.result(null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.result(null);
                }
            }
        });
    }

    /**
     * FIDO校验的时候处理请求uaf响应数据
     */
    private void handleUafResponse(final BaseView baseView, final String fidoType, final FidoIn fidoIn, final FidoResultCallback<LoginResponse> callback) {
        baseView.showLoadingView();
        // The SDK needs an Activity, taken from the view with getActivity(), and its result is
        // posted back to that same activity's UI thread.
        FidoAppSDK.getInstance().processAsync(baseView.getActivity(), fidoIn, new FidoCallback<FIDOReInfo>() {
            @Override
            public void onFidoProcess(final FIDOReInfo fidoReInfo) {
                baseView.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On SUCCESS the MFAC response goes to fidoVerifyOver; otherwise the
                        // loading view is hidden and null is reported.
                        if (fidoReInfo.getStatus() == FidoStatus.SUCCESS) {
                            fidoVerifyOver(baseView, fidoType, fidoReInfo.getMfacResponse(), callback);
                        } else {
                            baseView.hideLoadingView();
                            if (callback != null) {
                                callback.result(null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fido校验完成
     */
    private void fidoVerifyOver(final BaseView baseView, final String fidoType, final String mfacResponse, final FidoResultCallback<LoginResponse> callback) {
        // Final verification step: the server receives the SDK response, and its data is passed on
        // to the caller.
        ApiManager.fidoVerifyOver(mpApplication.deviceId, mpApplication.deviceType, fidoType, mfacResponse, new HttpObserver<TDataBean<LoginResponse>>(baseView, true, false) {
            @Override
            public void onStart() {
                super.onStart();
                baseView.showLoadingView();
            }

            @Override
            public void onSucceed(TDataBean<LoginResponse> fidoVerifyOverResponse) {
                if (callback != null) {
                    // No status code is checked here, so the caller gets whatever data the server
                    // returned, which may itself be null.
                    callback.result(fidoVerifyOverResponse.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.result(null);
                }
            }
        });
    }

    /**
     * Fido删除
     */
    public void fidoDelete(final BaseActivity activity, String token, final String fidoType, final FidoResultCallback<Boolean> callback) {
        // Deletion makes one server call for a UAF request and then runs local SDK processing.
        // Unlike the other flows there is no completion call, so the SDK status alone decides the
        // result.
        ApiManager.fidoDelete(mpApplication.deviceId, mpApplication.deviceType, token, fidoType, new HttpObserver<TDataBean<FidoResponse>>(activity, true) {
            @Override
            public void onStart() {
                super.onStart();
                activity.showLoadingView();
            }

            @Override
            public void onSucceed(TDataBean<FidoResponse> fidoDeleteOverResponse) {
                FidoResponse fidoResponse = fidoDeleteOverResponse.getData();
                if (fidoResponse != null && fidoResponse.getStatusCode() == 1200) {
                    activity.showLoadingView();
                    FidoIn fidoIn = FidoIn.Builder().setFidoIn(fidoResponse.getUafRequest());
                    FidoAppSDK.getInstance().processAsync(activity, fidoIn, new FidoCallback<FIDOReInfo>() {
                        @Override
                        public void onFidoProcess(final FIDOReInfo fidoReInfo) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // SUCCESS from the SDK reports true and any other status
                                    // reports false, both on the UI thread.
                                    if (fidoReInfo.getStatus() == FidoStatus.SUCCESS) {
                                        if (callback != null) {
                                            callback.result(true);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.result(false);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A null body or another status code is routed through onError, so the caller
                    // receives false in the same way as on a network error.
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.result(false);
                }
            }
        });
    }

    /**
     * 扫码登录
     */
    public void qrodeScanLogin(final BaseView baseView, final String authToken, final FidoResultCallback<StatusResponse> callback) {
        // QR-code login: the server checks the scanned auth token and returns a UAF request, the
        // SDK processes it, and qrcodeScanVerifyOver sends the SDK response back.
        ApiManager.qrcodeScanVerify(mpApplication.deviceId, mpApplication.deviceType, authToken, new HttpObserver<TDataBean<FidoResponse>>(baseView) {
            @Override
            public void onStart() {
                super.onStart();
                baseView.showLoadingView();
            }

            @Override
            public void onSucceed(final TDataBean<FidoResponse> fidoVerifyResponse) {
                final FidoResponse fidoResponse = fidoVerifyResponse.getData();
                if (fidoResponse != null && fidoResponse.getStatusCode() == 1200) {
                    // The lock is taken and the FidoIn is built inside the task; the second
                    // listener then checks the cancel flag before any SDK work starts.
                    ExecuteTaskManager.getInstance().startTask(new ExecuteTaskManager.OnSubThreadTaskListener<FidoIn>() {
                        @Override
                        public FidoIn executeTask() {
                            FidoControl.getInstance().acquireLock();
                            return FidoIn.Builder().setFidoIn(fidoResponse.getUafRequest());
                        }
                    }, new ExecuteTaskManager.OnMainThreadTaskListener<FidoIn>() {
                        @Override
                        public void updateResult(final FidoIn localInfo) {
                            // When isCancelQRLogin is set, neither SDK processing nor the
                            // completion call is started from here.
                            if (!FidoControl.getInstance().isCancelQRLogin) {
                                baseView.showLoadingView();
                                FidoAppSDK.getInstance().processAsync(baseView.getActivity(), localInfo, new FidoCallback<FIDOReInfo>() {
                                    @Override
                                    public void onFidoProcess(final FIDOReInfo fidoReInfo) {
                                        baseView.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (fidoReInfo.getStatus() == FidoStatus.SUCCESS) {
                                                    // Only SUCCESS leads to the completion call; other
                                                    // statuses hide the loading view and report null.
                                                    qrcodeScanVerifyOver(baseView, authToken, fidoReInfo.getMfacResponse(), callback);
                                                } else {
                                                    baseView.hideLoadingView();
                                                    if (callback != null) {
                                                        callback.result(null);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // A null body or a status other than 1200 ends the QR login with null.
                    if (callback != null) {
                        callback.result(null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.result(null);
                }
            }
        });
    }

    /**
     * 扫码登录验证
     */
    private void qrcodeScanVerifyOver(final BaseView baseView, final String authToken, final String mfacResponse, final FidoResultCallback<StatusResponse> callback) {
        // The StatusResponse from this call is passed to the caller without checking its contents,
        // and errors report null.
        ApiManager.qrcodeScanVerifyOver(mpApplication.deviceId, mpApplication.deviceType, authToken, mfacResponse, new HttpObserver<TDataBean<StatusResponse>>(baseView) {
            @Override
            public void onStart() {
                super.onStart();
                baseView.showLoadingView();
            }

            @Override
            public void onSucceed(TDataBean<StatusResponse> qrcodeScanVerifyOverResponse) {
                StatusResponse data = qrcodeScanVerifyOverResponse.getData();
                if (callback != null) {
                    callback.result(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.result(null);
                }
            }
        });
    }

    /**
     * Single-method result interface shared by all flows. T is Boolean for the support, register
     * and delete flows, LoginResponse for verification and StatusResponse for QR login.
     */
    public interface FidoResultCallback<T> {
        /**
         * 返回一个结果
         */
        void result(T result);
    }
}
