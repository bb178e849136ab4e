/*
 * Shows one local image file in a zoomable view, taking the path from the "pic_file_path" Intent
 * extra. onArgsReceived stores the path; initContentView builds the top bar and loads whatever
 * path is stored at that point. A later, different path reloads at once. Back leaves through the
 * activity on a phone; on a pad it puts ChattingFragment back in whichever parent pane holds this
 * fragment.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.view.imageview.zoom.TouchImageView;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.core.XmppConfig;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.UriDisplayer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.srain.cube.util.CLog;

import java.io.File;

/**
 * 图片预览界面
 */
public class ImageGalleryFragment extends BaseFragment implements CommonTopBar.OnLeftClickListener {
    private TouchImageView imageView;
    private CommonTopBar topBar;
    private String filePath;

    public ImageGalleryFragment() {
    }

    @Override
    public void onArgsReceived(Object obj) {
        super.onArgsReceived(obj);
        if (obj != null && obj instanceof Intent) {
            Intent intent = (Intent) obj;
            // The first path is only stored, because initContentView loads it once the view
            // exists. A later path reloads only if it differs. If the extra is absent,
            // equals(null) is false, so filePath becomes null and loadImage falls to the
            // placeholder branch.
            if (TextUtils.isEmpty(filePath)) {
                filePath = intent.getStringExtra("pic_file_path");
            } else {
                String newFilePath = intent.getStringExtra("pic_file_path");
                if (!filePath.equals(newFilePath)) {
                    filePath = newFilePath;
                    loadImage();
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_grallery;
    }

    @Override
    public void initContentView(View rootView) {
        topBar = (CommonTopBar) rootView.findViewById(R.id.commonTopBar);
        if (getBaseActivity().application.isPad) {
            topBar.setLeftImage(R.drawable.back_pad);
        } else {
            topBar.setLeftImage(R.mipmap.back);
        }
        topBar.setTitle(R.string.preview);
        topBar.setRightInVisible();
        topBar.setOnLeftClickListener(this);

        imageView = (TouchImageView) rootView.findViewById(R.id.image);
        loadImage();
    }

    /**
     * An empty path sets the placeholder as background. A missing file returns without touching
     * the view, so the previous image stays.
     */
    public void loadImage() {
        String imageUri;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file == null || !file.exists()) {
                return;
            }
            imageUri = "file://" + filePath;
            CLog.d(XmppConfig.TAG, "imageUri = " + imageUri);
            DisplayImageOptions options = null;
            ImageScaleType scaleType = ImageScaleType.NONE;
            // 文件大于2M时按视图尺寸缩放
            long maxCacheSize = 2 * 1024 * 1024;
            // Files up to 2,097,152 bytes are decoded with NONE, which means no scaling; for
            // example, a 3,000,000-byte file uses EXACTLY and is decoded down to the view's size.
            if (file.length() > maxCacheSize) {
                scaleType = ImageScaleType.EXACTLY;
            }
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pic_thumb_bg) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.pic_thumb_bg)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.pic_thumb_bg)  //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .imageScaleType(scaleType)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new UriDisplayer(imageUri))
                    .build();
            // RGB_565 in the options stores 2 bytes per pixel with no alpha, half of ARGB_8888.
            ImageLoader.getInstance().displayImage(imageUri, imageView, options);
        } else {
            imageView.setBackgroundResource(R.drawable.pic_thumb_bg);
        }
    }

    @Override
    public void onLeftClick() {
        if (!getBaseActivity().application.isPad) {
            getBaseActivity().handleBackPress();
        } else {
            // On a pad, ChattingFragment is restored with null arguments in the matching parent's
            // pane; any other parent type is ignored.
            if (getParentFragment() instanceof MessageFragment) {
                ((MessageFragment) getParentFragment()).replaceFragment(R.id.fl_message_content, ChattingFragment.class, null);
            } else if (getParentFragment() instanceof ContactsFragment) {
                ((ContactsFragment) getParentFragment()).replaceFragment(R.id.fl_contacts_content, ChattingFragment.class, null);
            }
        }
    }

}
