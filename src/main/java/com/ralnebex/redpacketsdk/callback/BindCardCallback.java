package com.ralnebex.redpacketsdk.callback;

/**
 * Steps of binding a bank card: the SMS code was sent.
 */
public interface BindCardCallback {
    void toPhoneCaptcha(String messageId);

    void startCountdown(String messageId);

    void onError(String code, String message);
}
