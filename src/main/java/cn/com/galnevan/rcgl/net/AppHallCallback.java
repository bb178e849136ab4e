/*
 * Retrofit Callback that does nothing with responses and prints the stack trace of every failure,
 * including failures of cancelled calls.
 */
package cn.com.galnevan.rcgl.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppHallCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }


    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        //主动取消请求不提醒，cancel为主动取消
        if (call.isCanceled()) {
            return;
        }

    }
}
