/*
 * Displays image messages, including burn-after-reading ones, sized to a bounded thumbnail.
 * initBaseHolder resolves the views and picks the row type: 1 or 40 for incoming, 2 or 41 for
 * outgoing, with 40 and 41 used for burn messages. init sizes the image view from the stored
 * dimensions, loads the picture through Glide or RongXinImageView, and tags the click area for the
 * page's listeners. For incoming burn messages it also updates the countdown badge. Upload
 * progress goes to a circular progress view that only outgoing rows resolve.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.DensityUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.view.CircularProgressView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.CountDownManager;
import com.yuntongxun.plugin.im.ui.chatting.base.RongXinImageView;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import java.io.File;

public class ImageRowViewHolder extends BaseHolder {
    private static final String TAG = "ImageRowViewHolder";

    /** chatting item area */
    public View chatting_click_area;
    public ImageView chattingContentIv;
    /** upload progress text */
    public TextView uploadingText;

    public ImageView maskView;

    public View maskViewContainer;

    private ImageView chattingBurnCover;

    private TextView countDownTv;

    private CircularProgressView uploading_cp;


    /**
     * Looks up the countdown view on first use and caches it; the view stays null if the layout
     * has no count_down view.
     */
    public TextView getCountDownText() {
        if (countDownTv == null) {
            countDownTv = (TextView) getBaseView().findViewById(R.id.count_down);
        }
        return countDownTv;
    }

    public ImageRowViewHolder(int offset) {
        super(offset);
    }


    public BaseHolder initBaseHolder(View view ,boolean isFrom, boolean isBurnMsg){
        super.initBaseHolder(view);
        chattingTime = view.findViewById(R.id.chatting_time_tv);
        chattingContentIv = (ImageView) view.findViewById(R.id.chatting_content_iv);
        checkBox = (CheckBox) view.findViewById(R.id.chatting_checkbox);
        chattingMaskView = view.findViewById(R.id.chatting_maskview);
        chatting_click_area = view.findViewById(R.id.chatting_click_area);
        chattingBurnCover = view.findViewById(R.id.chatting_burn_cover);

        if(isFrom) {
            chattingUser = view.findViewById(R.id.chatting_user_tv);
            // Incoming rows use the download bar and outgoing rows the upload bar, so
            // getUploadProgressBar returns the bar that matches the row's direction.
            progressBar = view.findViewById(R.id.downloading_pb);
            type = isBurnMsg ? 40 : 1;
        }else{
            progressBar = view.findViewById(R.id.uploading_pb);
            uploadingText = (TextView) view.findViewById(R.id.uploading_tv);
            chattingUser = (TextView) view.findViewById(R.id.chatting_user_tv);
            uploading_cp=view.findViewById(R.id.uploading_cp);
            type = isBurnMsg ? 41 : 2;
        }
        maskView = (ImageView) view.findViewById(R.id.chatting_content_mask_iv);
        maskViewContainer = view.findViewById(R.id.ll_mask);
        return this;
    }

    public void init(MessagePageAble pageAble, RXMessage detail, int position ) {
        // The plain bind passes isBurnMsg as false, so the burn mask gets no click forwarding.
        init(pageAble, detail, position, false);
    }

    public void init(MessagePageAble pageAble, RXMessage detail, int position ,boolean isBurnMsg) {
        // 设置显示参数
        initBaseImageRowView(detail);
        // 设置图片信息
        showImageView(pageAble.getCurrentActivity(), detail);
        // chatting item area
        ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail, 3, position);
        chatting_click_area.setTag(viewHolderTag);
        View.OnClickListener listener = pageAble.getOnClickListener();
        chatting_click_area.setOnClickListener(listener);
        chatting_click_area.setOnLongClickListener(pageAble.getOnLongClickListener());

        if (isBurnMsg) {
            // Taps on the burn mask are forwarded to the click area, so they reach the same
            // listener and tag as a tap on the image.
            maskViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "maskViewContainer.onClick  performClick of chatting_click_area ");
                    chatting_click_area.performClick();
                }
            });

            maskViewContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatting_click_area.performLongClick();
                    return true;
                }
            });
        }

        // burn-after-reading countdown badge for received images
        if (getCountDownText() != null && detail.getDirection() == ECMessage.Direction.RECEIVE) {
            String value = "";
            int i = detail.getMsgTypeEx();
            UserData.messagType messageType = detail.getMessageType();
            if (i == UserData.messagType.BurnMsg.ordinal() || messageType == UserData.messagType.BurnMsg) {
                getCountDownText().setBackgroundResource(R.drawable.burn_icon);
                getCountDownText().setText(value);
            } else if (i == UserData.messagType.BurnMsg_OPEN.ordinal() || messageType == UserData.messagType.BurnMsg_OPEN) {
                getCountDownText().setBackgroundResource(R.drawable.burn_icon_bg);
                int second = CountDownManager.getInstance().getSecond(detail.getMsgId());
                // A remaining time of zero or less shows an empty badge over the open-burn
                // background; 12 seconds shows "12".
                if (second > 0) {
                    value = "" + second;
                }
                getCountDownText().setText(value);

            }
        }

    }

    public void initBaseImageRowView(RXMessage MessageDetail) {
        int width = -1;
        int height = -1;
        String imageSize = MessageDetail.getImgInfo();
        if (imageSize!= null && !imageSize.equals("")) {
            String subImageSize = null;
            String outWidthFlag = "outWidth://";
            String outHeightFlag = ",outHeight://";

            int thumbnailIndex= imageSize.indexOf("THUMBNAIL://");
            int outWidthIndex =imageSize.indexOf(outWidthFlag);
            int outHeightIndex = imageSize.indexOf(outHeightFlag);
            if(outWidthIndex!=-1&&outHeightIndex!=-1&&thumbnailIndex!=-1){
                subImageSize =imageSize.substring(outWidthIndex+outWidthFlag.length(),outHeightIndex);
                width = DemoUtils.getInt(subImageSize,-1);
                subImageSize = imageSize.substring(outHeightIndex+outHeightFlag.length(),thumbnailIndex-1);
                height = DemoUtils.getInt(subImageSize,-1);
            }
        } else {
            ECImageMessageBody body = (ECImageMessageBody) MessageDetail.getBody();
            width = (body != null ? body.getWidth() : -1);
            height = (body != null ? body.getHeight() : -1);
        }

        float density = DensityUtil.getDensity(RongXinApplicationContext.getContext());
        float maxWidth = density * 150;
        // Whichever side is longer is scaled down to 150 dp, keeping the aspect ratio. At density
        // 2 the limit is 300 px, so 600×400 scales by 0.5 to 300×200.
        if (width >= maxWidth || height >= maxWidth) {
            float scale = height > width ? maxWidth / height : maxWidth / width;
            width = (int) (width * scale);
            height = (int) (height * scale);
        }
        float minw = density * 75;
        // Each side is raised on its own to at least 75 dp, so the aspect ratio is not kept here.
        // At density 2, 100×50 becomes 150×150, and unknown -1 sizes also end at 150×150.
        if (width < minw) {
            LogUtil.d(TAG,"pic to small width is " + width);
            width = (int) minw;
        }
        if (height < minw) {
            LogUtil.d(TAG,"pic to small height is" + height);
            height = (int) minw;
        }


        onLayoutParamsInset(width, height);

    }

    /**
     * The burn cover receives the same params object, so it always matches the image's size.
     * Subclasses may override this to lay out other views.
     */
    protected void onLayoutParamsInset(int width, int height) {
        chattingContentIv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        chattingContentIv.setLayoutParams(params);
        if (chattingBurnCover != null) {
            chattingBurnCover.setLayoutParams(params);
        }
    }

    /**
     * Returns false whether or not a picture is loaded. A received image uses its local path when
     * set, otherwise the thumbnail, and passes the remote URL as the main image. A sent image uses
     * its local file when it exists, otherwise the thumbnail plus the remote URL, otherwise the
     * local path alone.
     */
    public boolean showImageView(Context context, RXMessage detail  ){
        LogUtil.d(TAG, "[showImageView] detailBody=" + JSON.toJSONString(detail.getBody()));
        ECImageMessageBody imgBody = (ECImageMessageBody)detail.getBody();
        LogUtil.d(TAG, "[showImageView] body is null ? " + (imgBody == null));
        if(imgBody == null ) {
            return false;
        }
        if( detail.getDirection() == ECMessage.Direction.RECEIVE){

          String reLocalUrl = TextUtils.isEmpty(imgBody.getLocalUrl()) ? imgBody.getThumbnailFileUrl() : imgBody.getLocalUrl();
          if (!TextUtil.isEmpty(reLocalUrl)) {
              LogUtil.d(TAG, "localUrl is " + reLocalUrl + " exists " + new File(reLocalUrl).exists());
          }

          doGlideImageView(context, reLocalUrl, imgBody.getRemoteUrl());
        } else{
            if(!TextUtil.isEmpty(imgBody.getLocalUrl()) && new File(imgBody.getLocalUrl()).exists()){
                doGlideImageView(context,null,imgBody.getLocalUrl());
            }else if(!BackwardSupportUtil.isNullOrNil(imgBody.getThumbnailFileUrl())){
                doGlideImageView(context,imgBody.getThumbnailFileUrl(),imgBody.getRemoteUrl());
            }else {
                doGlideImageView(context,null,imgBody.getLocalUrl());
            }
        }

        return false;
    }

    private void doGlideImageView(Context context, String thumbnailUrl, String url ){
        LogUtil.d(TAG, "thumbnail=" + thumbnailUrl + ", url=" + url);
        // With no context the load is skipped and the view keeps its previous picture.
        if(context == null) {
            return;
        }
        if(chattingContentIv instanceof RongXinImageView) {
            ((RongXinImageView) chattingContentIv).displayMask(context, thumbnailUrl, url);
        }else {
            // The URL counts as a GIF when it contains ".gif" anywhere. thumbnail(0.1f) first
            // shows a copy at a tenth of the size while the full image loads.
            if(!TextUtil.isEmpty(url) && url.contains(".gif")) {
                Glide.with(context).asGif().load(url).apply(new RequestOptions().dontAnimate()).thumbnail(0.1f).into(chattingContentIv);
            }else {
                LogUtil.d(TAG, "==============================>>> load picture url=" + url);
                Glide.with(context).load(url).apply(new RequestOptions().dontAnimate()).thumbnail(0.1f).into(chattingContentIv);
            }
        }

    }


    @Override
    public void onProgress(String msgId, int totalByte, int progressByte) {
        // Only outgoing rows resolve the circular view, so progress on incoming rows is ignored.
        if (uploading_cp == null)
            return;
        getUploadProgressBar();
        // Widening to long before multiplying prevents int overflow; 1024 of 4096 bytes gives
        // 25.0.
        uploading_cp.setProgress((float) ((long) progressByte * 100) / totalByte);
        baseView.invalidate();
    }

    @Override
    public void onUpdateSpeed(String msgId, long speed) {
        // The speed value is not shown; the row is only redrawn.
        baseView.invalidate();
    }


}
