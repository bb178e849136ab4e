package galnevan.ydpt.base.frame.network;

import galnevan.ydpt.base.frame.base.BaseView;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one hall API call: an answer with a success code goes to onSucceed, any other code
 * or a transport failure to onError. The screen's loading view, if given, is hidden at the end.
 */
public abstract class HttpObserver<T> implements Observer<T> {

    private final BaseView baseView;

    /** Show the screen's loading view while the call runs. */
    private final boolean showLoading;

    /** The loading view may be cancelled by the user (kept for the callers; the view decides). */
    private final boolean cancelable;

    public HttpObserver() {
        this(null);
    }

    public HttpObserver(BaseView baseView) {
        this(baseView, false, true);
    }

    public HttpObserver(BaseView baseView, boolean showLoading) {
        this(baseView, showLoading, true);
    }

    public HttpObserver(BaseView baseView, boolean showLoading, boolean cancelable) {
        this.baseView = baseView;
        this.showLoading = showLoading;
        this.cancelable = cancelable;
    }

    /** Called on subscription, before the request goes out. */
    public void onStart() {
        if (showLoading && baseView != null) baseView.showLoadingView();
    }

    public abstract void onSucceed(T t);

    @Override
    public void onError(Throwable e) {
        hideLoading();
    }

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    @Override
    public void onNext(T t) {
        if (t instanceof TDataBean && !((TDataBean) t).isSuccess()) {
            TDataBean bean = (TDataBean) t;
            hideLoading();
            onError(new ApiException(bean.getMessage()));
            return;
        }
        onSucceed(t);
    }

    @Override
    public void onComplete() {
        if (showLoading) hideLoading();
    }

    private void hideLoading() {
        if (baseView != null) baseView.hideLoadingView();
    }
}
