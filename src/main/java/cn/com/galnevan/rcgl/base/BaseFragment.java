package cn.com.galnevan.rcgl.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.eventBus.RefreshEvent;
import cn.com.galnevan.utils.AppConfig;

/**
 * Inflates getLayoutId(), then lets the view find its views (bindViews, initViews) and set them up
 * (setupListeners, initData). While its view lives it hears each RefreshEvent.
 */
public abstract class BaseFragment extends Fragment implements RefreshEvent.Subscriber {
    protected final String TAG = getClass().getSimpleName();
    /** Colour of the bars: the host's theme colour, or the calendar's own. */
    protected int themeColor;

    protected abstract int getLayoutId();

    protected void bindViews(View view) {
    }

    protected void initViews(View rootView) {
    }

    protected void setupListeners(View view) {
    }

    protected void initData(View rootView) {
    }

    @Override
    public void onRefresh(RefreshEvent event) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        themeColor = AppConfig.themeColor != 0 ? AppConfig.themeColor
                : ContextCompat.getColor(view.getContext(), R.color.rcgl_theme);
        bindViews(view);
        initViews(view);
        setupListeners(view);
        initData(view);
        RefreshEvent.register(this);
    }

    @Override
    public void onDestroyView() {
        RefreshEvent.unregister(this);
        super.onDestroyView();
    }
}
