/*
 * A title bar that inflates head_bar into itself and exposes left, center and right slots. The
 * left and right slots each switch between an image mode, where the wrapping layout is shown and
 * the text hidden, and a text mode, which is the reverse. Clicks from the slot views all arrive at
 * onClick, which maps view ids to one of three optional callbacks. A loading spinner is driven by
 * the AnimationDrawable set as the loading image's background.
 */
package cn.com.galnevan.EnterpriseHall.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.util.DeviceUtils;

/**
 * 顶部导航条
 */
public class CommonTopBar extends RelativeLayout implements View.OnClickListener {
    public RelativeLayout leftLayout;
    private ImageView leftImage;
    public TextView leftText,centerTitle,centerStatus,rightText;
    public ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private RelativeLayout rightLayout;
    public Button rightButton;
    public ImageView rightImage;
    /**
     * A second reference to the same ImageView as rightImage.
     */
    public ImageView rightView;
    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;
    private OnCenterTitleClickListener centerTitleClickListener;

    public CommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonTopBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        // attachToRoot is true, so the inflated views become children of this bar and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.head_bar, this, true);
        // The background is chosen once, at construction, from DeviceUtils.isWindowTheme.
        if (!DeviceUtils.isWindowTheme(getContext())){
            setBackgroundResource(R.drawable.blue_rectangle_1);
        }else{
            setBackgroundResource(R.drawable.window_rectangle_bg);
        }
        leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        leftText = (TextView) findViewById(R.id.tv_left);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        centerTitle = (TextView) findViewById(R.id.tv_center_title);
        rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        rightView = rightImage;
        rightText = (TextView) findViewById(R.id.tv_right);
        centerStatus = (TextView)findViewById(R.id.tv_center_status);
        rightButton = (Button)findViewById(R.id.btn_right);

        // The center title is registered only by setOnCenterTitleClickListener.
        leftLayout.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // The loading image's background must be an AnimationDrawable, or this cast throws. The
        // same object is started and stopped by setLoadingVisible.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
    }



    /**
     * Image mode: the left layout that holds the image is shown, and the left text is set to GONE
     * so it takes no space.
     */
    public void setLeftImage(int resId) {
        leftLayout.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);
        leftImage.setImageResource(resId);
    }

    public void setLeftDrawable(Drawable img){
        leftLayout.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);
        leftImage.setImageDrawable(img);
    }

    /**
     * Text mode: the image layout is set to GONE, so it takes no space and gets no clicks, and the
     * text is shown.
     */
    public void setLeftTextId(int resId) {
        leftLayout.setVisibility(View.GONE);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(resId);
    }

    public void setLeftText(String str){
        leftLayout.setVisibility(View.GONE);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(str);
    }

    /**
     * Turns off click handling on both left views without hiding them.
     */
    public void setLeftClickable(boolean flag) {
        leftLayout.setClickable(flag);
        leftText.setClickable(flag);
    }

    /**
     * INVISIBLE, rather than GONE, keeps the space that both views take up.
     */
    public void setLeftInVisible() {
        setLeftClickable(false);
        leftLayout.setVisibility(View.INVISIBLE);
        leftText.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows both the image layout and the text at once, unlike setLeftImage and setLeftText, which
     * each show only one.
     */
    public void setLeftVisible() {
        setLeftClickable(true);
        leftLayout.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        centerTitle.setVisibility(View.VISIBLE);
        centerTitle.setText(title);
    }

    public void setTitle(int resId) {
        centerTitle.setVisibility(View.VISIBLE);
        centerTitle.setText(resId);
    }

    public void setTitleColor(int color) {
        centerTitle.setTextColor(color);
    }

    public void setCenterStatus(String title) {
        centerStatus.setVisibility(View.VISIBLE);
        centerStatus.setText(title);
    }

    /**
     * Hides the status line and also clears its text.
     */
    public void setCenterStatusInVisible()
    {
        centerStatus.setVisibility(View.GONE);
        centerStatus.setText("");
    }

    public void setCenterStatus(int resId) {
        centerStatus.setVisibility(View.VISIBLE);
        centerStatus.setText(resId);
    }

    /**
     * INVISIBLE keeps the title's space in the layout.
     */
    public void setTitleInvisible(){
        centerTitle.setVisibility(View.INVISIBLE);
    }

    public void setRightImage(int resId) {
        rightLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        rightImage.setImageResource(resId);
    }

    public void setRightDrawable(Drawable img){
        rightLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        rightImage.setImageDrawable(img);
    }

    public void setRightTextId(int resId) {
        rightLayout.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(resId);
    }

    public void setRightText(String str){
        rightLayout.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(str);
    }

    /**
     * The button takes the right text's place. The text is made INVISIBLE, and the image layout is
     * left as it was.
     */
    public void setRightButtonVisible(){
        rightButton.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.INVISIBLE);
    }

    /**
     * Only sets the label; setRightButtonVisible is what shows the button.
     */
    public void setRightButtonText(int id){
        rightButton.setText(id);
    }

    public void setRightClickable(boolean flag) {
        rightLayout.setClickable(flag);
        rightText.setClickable(flag);
    }

    /**
     * Mirrors setLeftInVisible: clicks are turned off and the space is kept.
     */
    public void setRightInVisible() {
        setRightClickable(false);
        rightLayout.setVisibility(INVISIBLE);
        rightText.setVisibility(INVISIBLE);
    }

    public void setRightVisible() {
        setRightClickable(true);
        rightLayout.setVisibility(VISIBLE);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * Showing starts the frame animation and hiding stops it, so the animation runs only while the
     * image is visible.
     */
    public void setLoadingVisible(boolean isVisible){
        if(isVisible){
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }else{
            loadingImage.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Both left views report to the left callback, and the right layout, button and text all
        // report to the right callback. Each callback is optional.
        switch(v.getId()){
            case R.id.rl_left:
            case R.id.tv_left:
                if(leftClickListener!=null){
                    leftClickListener.onLeftClick();
                }
                break;
            // Reached only after setOnCenterTitleClickListener has made this bar the title's click
            // listener.
            case R.id.tv_center_title:
                if(centerTitleClickListener!=null){
                    centerTitleClickListener.onCenterTitleClick();
                }
                break;
            case R.id.rl_right:
            case R.id.btn_right:
            case R.id.tv_right:
                if(rightClickListener!=null){
                    rightClickListener.onRightClick();
                }
                break;
        }
    }

    public void setOnLeftClickListener(OnLeftClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setOnCenterTitleClickListener(OnCenterTitleClickListener centerTitleClickListener) {
        this.centerTitleClickListener = centerTitleClickListener;
        // Registering here is what makes the title clickable. If null is passed, the title still
        // routes to onClick, which then does nothing.
        centerTitle.setOnClickListener(this);
    }

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public interface OnCenterTitleClickListener {
        void onCenterTitleClick();
    }
}
