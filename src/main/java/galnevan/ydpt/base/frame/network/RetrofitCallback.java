package galnevan.ydpt.base.frame.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that also hears the progress of an upload or download. A successful HTTP
 * answer goes to onSuccess, an unsuccessful one to onFailure.
 */
public abstract class RetrofitCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onFailure(call, new RuntimeException("HTTP " + response.code() + " " + response.message()));
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    /**
     * Progress in bytes of the body being read or written.
     */
    public void onLoading(long total, long progress) {
    }
}
