/*
 * Shows a row of arrow images that fill in one at a time and then reset, as a looping progress
 * animation. initViews collects the children of the inflated row into arrows. startAnimation
 * schedules a TimerTask every 200 ms that posts each step to the given Handler, and stopAnimation
 * cancels the Timer so the next start builds a new one.
 */
package cn.com.galnevan.EnterpriseHall.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.galnevan.EnterpriseHall.R;

import java.util.Timer;
import java.util.TimerTask;

public class ArrowProgressView extends LinearLayout {

    private ImageView[] arrows;

    private int index;

    private Timer timer;

    private TimerTask timerTask;

    public ArrowProgressView(Context context) {
        super(context);
        timer = new Timer();
        initViews();
    }

    public ArrowProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timer = new Timer();
        initViews();
    }

    public ArrowProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        timer = new Timer();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.right_arrow_progress, this, true);
        // Expects the inflated layout's first child to be a LinearLayout whose children are all
        // ImageViews; any other child type makes these casts throw ClassCastException.
        LinearLayout parent = (LinearLayout) getChildAt(0);
        int subViewCount = parent.getChildCount();
        arrows = new ImageView[subViewCount];
        for (int i = 0; i < subViewCount; i++) {
            arrows[i] = (ImageView) parent.getChildAt(i);
        }
    }

    public void startAnimation(final Handler handler) {
        // A cancelled Timer cannot take new tasks, so stopAnimation nulls it and it is rebuilt
        // here.
        if (null == timer) {
            timer = new Timer();
        }
        // A non-null timerTask means an animation is already scheduled, so a repeated call adds no
        // second task.
        if (null == timerTask) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Without a handler the task still fires but changes nothing.
                    if (null != handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // index runs from 0 to arrows.length and wraps: with 3 arrows it
                                // goes 1, 2, 3, 0, showing one, two, then three arrows, and then
                                // none.
                                if (index < arrows.length) {
                                    index++;
                                } else {
                                    index = 0;
                                }

                                for (int i = 0; i < arrows.length; i++) {
                                    if (i < index) {
                                        arrows[i].setVisibility(View.VISIBLE);
                                    } else {
                                        arrows[i].setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // The first step comes after 200 ms, then one every 200 ms; the Timer thread only
            // posts, and the views change on the handler's thread.
            timer.schedule(timerTask, 200, 200);
        }
    }


    /**
     * index is not reset, so a restarted animation carries on from where it stopped.
     */
    public void stopAnimation() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
    }


}
