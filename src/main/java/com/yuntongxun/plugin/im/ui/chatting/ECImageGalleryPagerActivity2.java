/*
 * Shows chat image and video messages full screen in a swipeable pager, backed either by a
 * database cursor of messages found from a message id or by one message passed in the intent.
 * onCreate runs initViews, then initData, which opens the cursor, then builds the adapter and
 * picks the starting page. The cursor field is shared with the adapter, which moves its row on
 * every lookup. onStart plays an enter animation from thumbnail bounds passed in the intent. The
 * back key plays an exit animation toward those bounds, or fresher ones from ImagePreViewMgr,
 * before finishing. Page changes refresh the counter and the "view original" button, and a long
 * press offers forward, save and QR-code actions.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.zxing.Result;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.helper.RXContentMenuHelper;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MD5Util;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.common.view.HackyViewPager;
import com.yuntongxun.plugin.common.ui.RongXinCompatActivity;
import com.yuntongxun.plugin.common.ui.tools.ImagePreViewMgr;
import com.yuntongxun.plugin.gallery.Utils.ImagePreviewAnimation;
import com.yuntongxun.plugin.gallery.picture.OnAttachListener;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.chatting.fragment.NewImageGalleryFragment2;
import com.yuntongxun.plugin.im.ui.transmit.ForwardHelper;
import com.yuntongxun.plugin.zxing.OnScanQRCodeListener;

import java.io.File;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ECImageGalleryPagerActivity2 extends RongXinCompatActivity implements OnAttachListener{
	/**
	 * Intent extra key holding the id of the message to open; initData reads it.
	 */
	public static final String MESSAGE_ID = "message_id";
	private static final String TAG = "ImageGralleryPagerActivity";
	/**
	 * Bundle key: onSaveInstanceState writes the current page under it and onCreate reads it back,
	 * overriding the cursor position.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	private View ivSave;
	private TextView indicator;
	private HackyViewPager mPager;
	private int pagerPosition;

	private View mPageRootView;
	private View mPageControlView;

	/**
	 * Null when only a single message was passed in. Otherwise the adapter repositions it on every
	 * getItem and getECMessage call, and onDestroy closes it.
	 */
	private Cursor mCursor;

	private String msgId;
	private RXContentMenuHelper mMenuHelper;
	private ImagePagerAdapter mAdapter;
	private TextView mCheckOriginalImage;

	/**
	 * Non-null only when the activity is recreated from saved state; onStart then skips the enter
	 * animation.
	 */
	private Bundle mBundle;
	/**
	 * Thumbnail bounds read from intent extras in onStart; onPreviewFinish uses them as the exit
	 * target unless the preview listener supplies newer ones.
	 */
	private int mLeft;
	private int mTop;
	private int mHeight;
	private int mWidth;

	/**
	 * Root view size, taken just before each animation, once its layout is known.
	 */
	private int mPagerWidth;
	private int mPagerHeight;

	/**
	 * Displayed image size reported by the current fragment through OnImageViewCallBack;
	 * onPreviewFinish uses it to fit the exit height.
	 */
	private int mImageWidth;
	private int mImageHeight;

	private ImagePreviewAnimation mPreviewAnimation;
    private ImageView mPreviewHolder;

	@TargetApi(12)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mPreviewAnimation = new ImagePreviewAnimation(this);
        mBundle = savedInstanceState;

        // On Lollipop and later the window goes full screen with a transparent navigation bar,
        // which is why initViews lifts the controls by the navigation bar height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0 以上，实现透明
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        initViews();
        // initViews must run first: initData changes the visibility of views that initViews looks
        // up.
        initData();
        // initData finishes the activity when it has no message to show.
        if (isFinishing()) {
            return;
        }

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());

		// Without a cursor, the adapter shows the intent's message as its only page, and the save
		// button is hidden.
		if (mCursor == null) {
			ivSave.setVisibility(View.GONE);
			mAdapter.setRXMessage((RXMessage) getIntent().getParcelableExtra("rx_message_info"));
			pagerPosition = 0;
		}else{
			// The starting page is the row the query left the cursor on.
			pagerPosition = mCursor.getPosition();
		}

        mPager.setAdapter(mAdapter);

        ivSave.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null){
                    RXMessage message = mAdapter.getECMessage(mPager.getCurrentItem());
                    save(message);
                }
            }
        });

		mCheckOriginalImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                RXMessage message = mAdapter.getECMessage(mPager.getCurrentItem());
                downOriginalImg(message);
			}
		});

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                initIndicatorIndex(position);
            }
        });

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState
                    .getInt(STATE_POSITION);
		}
		// The indicator is set by hand here because setCurrentItem does not call onPageSelected
		// for the page it starts on.
		mPager.setCurrentItem(pagerPosition);
        initIndicatorIndex(pagerPosition);
	}

	/**
	 * Takes the message from the parcelable intent extra, or else loads it by id from the
	 * database. The activity finishes only when both the id and the message are missing. If the
	 * message is found, it opens a cursor over burn-after-reading messages or over image messages
	 * for that id; save and counter are hidden for burn messages.
	 */
	private void initData() {
		msgId = getIntent().getStringExtra(MESSAGE_ID);
		RXMessage message = getIntent().getParcelableExtra("rx_message_info");
		if(message == null){
          message = DBECMessageTools.getInstance().getECMessage(msgId);
		}
		if (msgId == null && message == null) {
			finish();
			LogUtil.e(TAG, "exception msgId is null ");
			return;
		}

        if (message != null) {
			UserData.messagType messageType = message.getMessageType();
			if (messageType == UserData.messagType.BurnMsg_OPEN || messageType == UserData.messagType.BurnMsg) {
				mCursor = DBECMessageTools.getInstance().queryBurnMsgsCursor(msgId);
				ivSave.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.imagebrower_iv_save).setVisibility(View.VISIBLE);
				mCursor = DBECMessageTools.getInstance().queryImageMsgsCursor(msgId);
			}
			// An empty or null cursor hides the save button, but the activity stays open.
			if (mCursor == null || mCursor.getCount() == 0) {
				findViewById(R.id.imagebrower_iv_save).setVisibility(View.GONE);
				LogUtil.e(TAG, "exception msgId is " + msgId + ",  cursor is null");
			}
		}
	}

	private void initViews() {
		mPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		ivSave = findViewById(R.id.imagebrower_iv_save);
        mPreviewHolder = (ImageView) findViewById(R.id.ytx_preview_holder);
		mPageControlView = findViewById(R.id.imagebrower_layout_pagelayout);
		// The bottom margin equals the navigation bar height, so the control bar sits above the
		// transparent navigation bar.
		int height = BackwardSupportUtil.getNavigationBarHeight(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPageControlView.getLayoutParams();
		if (params != null){
			params.setMargins(0, 0, 0, height);
			mPageControlView.setLayoutParams(params);
		}
		mPageRootView = findViewById(R.id.ytx_page_root);
		mCheckOriginalImage = (TextView) findViewById(R.id.check_original_image);
		// Keeps the original-image button drawn above the pager pages.
		mCheckOriginalImage.bringToFront();
	}

	/**
	 * Formats the one-based page number and the adapter count. For example, position 2 of 10 pages
	 * gives "3" and "10" in the resource. The text before the first "/" is then enlarged 1.5
	 * times, so the formatted resource must contain a "/".
	 */
	private void initIndicatorIndex(int position) {
        CharSequence title = getString(R.string.viewpager_indicator, (position + 1), mPager.getAdapter().getCount());
		SpannableString content = new SpannableString(title);
        content.setSpan(new RelativeSizeSpan(1.5f), 0, title.toString().indexOf("/"), Spanned.SPAN_PRIORITY);
		indicator.setText(content);
		initCheckOriginalImg();
	}

	/**
	 * Reloads the current page's message from the database by id, so the body reflects any
	 * completed HD download. The button is shown only for received images whose body is marked as
	 * an HD picture, and its label carries the formatted original size.
	 */
	private void initCheckOriginalImg(){
		RXMessage message = mAdapter.getECMessage(mPager.getCurrentItem());
		message = DBECMessageTools.getInstance().getECMessage(message.getMsgId());
		if (message != null && message.getType() != null) {
			if ((ECMessage.Type.IMAGE == message.getType())
					&& message.getDirection() == ECMessage.Direction.RECEIVE) {
				ECImageMessageBody imageBody = (ECImageMessageBody) message.getBody();

				mCheckOriginalImage.setVisibility(imageBody.isHPicture() ? View.VISIBLE:View.GONE);
				mCheckOriginalImage.setText(getString(R.string.ytx_chatting_check_original_img, FileUtils.formatFileLength(imageBody.getLength())));
				return;
			}
		}
		mCheckOriginalImage.setVisibility(View.GONE);
	}

	/**
	 * Rewrites the image body so its remote URL is the HD URL and its local path is a file in the
	 * app cache named by the MD5 of that URL. It then downloads the message through the SDK chat
	 * manager.
	 */
	private void downOriginalImg(final RXMessage rxMessage){
		ECMessage ecMessage =  rxMessage.toMessage();
		final ECImageMessageBody imageMessageBody = (ECImageMessageBody) ecMessage.getBody();
		imageMessageBody.setRemoteUrl(imageMessageBody.gethDImageURL());

		final String diskPath = getCacheDir().getAbsolutePath() + "/image_manager_disk_cache/"
				+ MD5Util.md5(imageMessageBody.gethDImageURL());
		File diskFile = new File(diskPath);
		imageMessageBody.setLocalUrl(diskFile.getAbsolutePath());
		ECDevice.getECChatManager().downloadMediaMessage(ecMessage, new ECChatManager.OnDownloadMessageListener() {

			@Override
			public void onProgress(String msgId, int total, int progress) {
				// The long multiply keeps progress*100 from overflowing int for large byte counts;
				// 512 of 2048 gives 25.
				long percentage = progress * 100L / total;
				LogUtil.d(TAG,"正在下载...(" + percentage + "%)");

				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// The label is updated only while this activity is the top task activity and the
				// visible page's message id matches the download. Progress from an earlier page
				// therefore does not overwrite another page's label.
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				if(cn.getClassName().equals(ECImageGalleryPagerActivity2.class.getName())){
					RXMessage rxMessage = mAdapter.getECMessage(mPager.getCurrentItem());
					String oldid = rxMessage.getMsgId();

					if(oldid.equals(msgId)) {
						mCheckOriginalImage.setText(percentage +  "%");
					}
				}
			}

			@Override
			public void onDownloadMessageComplete(ECError error, ECMessage message) {
				// Only error code 200 is treated as success; any other result leaves the button
				// and the stored message unchanged.
				if (error.errorCode == 200) {
					try {
						LogUtil.i(TAG,imageMessageBody.getLocalUrl());
						BitmapFactory.Options opts = DemoUtils.getBitmapOptions(imageMessageBody.getLocalUrl());

						mCheckOriginalImage.setVisibility(View.GONE);

						// Width and height from the message body are preferred. When either is not
						// positive, the sizes decoded from the downloaded file are used.
						int  outWidth = imageMessageBody.getWidth();
						int  outHeight = imageMessageBody.getHeight();
						// Clearing the HD flag keeps initCheckOriginalImg from showing the button
						// again for this message.
						imageMessageBody.setIsHPicture(false);
						String imgInfo = "";
						if((outWidth > 0) && (outHeight > 0)){
							imgInfo = "outWidth://" + outWidth
									+",outHeight://"+ outHeight+",THUMBNAIL://"+rxMessage.getMsgId();
						}else{
							imgInfo = "outWidth://" + opts.outWidth
									+",outHeight://"+ opts.outHeight+",THUMBNAIL://"+rxMessage.getMsgId();
						}
						UserData messageImage=UserData.getInstance();
						messageImage.clear();
						messageImage.appendUserData("imginfo", imgInfo);
						rxMessage.setImgInfo(messageImage.create());

						LogUtil.d(TAG, "map imgInfo " + rxMessage.getImgInfo());

						rxMessage.setBody(imageMessageBody);
						// The updated body and image info are written to the database before the
						// current fragment redraws with them.
						DBECMessageTools.getInstance().update(rxMessage);

						mAdapter.refreshCurrentFragment(rxMessage);

					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * An empty remote URL means the file is not yet available, so the user is asked to wait.
	 * Images are saved from the remote URL; videos are saved from their local path.
	 */
	private void save(RXMessage message){
		ECFileMessageBody fileMessageBody = (ECFileMessageBody) message.getBody();

		final String imgUrl = fileMessageBody.getRemoteUrl();
		if (TextUtils.isEmpty(imgUrl)) {
			ToastUtil.showMessage(R.string.save_img_waite_download);
			return;
		}

		if (fileMessageBody instanceof ECImageMessageBody) {
			savePhoto(imgUrl);
		} else if (fileMessageBody instanceof ECVideoMessageBody) {
			saveVideo(fileMessageBody.getLocalUrl());
		} else {
			ToastUtil.showMessage("暂不支持该类型文件下载");
		}
	}

	private void savePhoto(final String url){
		// Single.just(null) only starts a chain so that the map step runs on the IO scheduler.
		// Glide's future.get() blocks until the file is in its cache, so it must stay off the main
		// thread.
		Single.just(null).map(new Func1<Object, Boolean>() {
			@Override
			public Boolean call(Object o) {
				FutureTarget<File> future = Glide.with(ECImageGalleryPagerActivity2.this)
						.load(url)
						.downloadOnly(500, 500);
				try {
					File cacheFile = future.get();
					String path = cacheFile.getAbsolutePath();
					// Any URL containing ".gif" is saved as a GIF; everything else goes through
					// saveImage.
					if (url.contains(".gif")) {
						return DemoUtils.saveGif(path);
					}
					return DemoUtils.saveImage(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any failure in the download or the save returns false instead of reaching the
				// subscriber as an error.
				return false;
			}
		}).subscribeOn(Schedulers.io())
		  .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean result) {
				if (result) {
					return;
				}
			}
		});
	}

	private void saveVideo(final String viewImageInfo){
		// Copies the local video file on the IO scheduler; exceptions become a false result.
		Single.just(null).map(new Func1<Object, Boolean>() {
			@Override
			public Boolean call(Object o) {
				try {
					return DemoUtils.saveMp4(viewImageInfo);
				}catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean result) {
			}
		});
	}

	/**
	 * 长按事件
	 * @param message 选中的消息
	 */
    public void handleLongClickEvent(final RXMessage message) {
        // Burn-after-reading messages get no menu at all.
        UserData.messagType messageType = message.getMessageType();
        if (UserData.messagType.BurnMsg == messageType || UserData.messagType.BurnMsg_OPEN == messageType) {
            return;
        }
		// For images, the remote URL is scanned for a QR code in the background. A successful scan
		// calls showMenu again with the result, which adds the QR entry.
		if ((ECMessage.Type.IMAGE == message.getType())) {
			ECImageMessageBody imageBody = (ECImageMessageBody) message.getBody();
			IMPluginManager.getManager().startScanQRCode(ECImageGalleryPagerActivity2.this,
					imageBody.getRemoteUrl(),
					new OnScanQRCodeListener() {
						@Override
						public void onScanStart() {}
						@Override
						public void onScanError(final Throwable error) {
						}
						@Override
						public void onScanResult(final Result result) {
							showMenu(message, result);
						}
					});
		}
        // The menu is shown at once without the QR entry, for images and other types alike.
        showMenu(message, null);
	}

	/**
	 * The helper is created once and reused. Both listeners are replaced on every call, so the
	 * menu ids 2 (forward), 1 (save) and 4 (QR result) act on this call's message and result.
	 */
	private void showMenu(final RXMessage message, final Result result) {
		if (mMenuHelper == null) {
			mMenuHelper = new RXContentMenuHelper(this);
		}
		mMenuHelper.setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
			@Override
			public void OnCreateActionMenu(ActionMenu actionMenu) {
				actionMenu.add(2, R.string.menu_send_to_friend);
				actionMenu.add(1, R.string.save_to_local);
                if (result != null) {
					actionMenu.add(4, R.string.menu_QR_code);
                }
            }

		});
		mMenuHelper.setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
			@Override
			public void OnActionMenuSelected(MenuItem menuItem, int i) {
				final int itemId = menuItem.getItemId();
				switch (itemId) {
					case 2:
						ForwardHelper.getInstance().startForwardSingleMessage(ECImageGalleryPagerActivity2.this, message);
						break;
					case 1:
						ECImageGalleryPagerActivity2.this.save(message);
						break;
					case 4:
						IMPluginManager.getManager().startQRCodeResult(ECImageGalleryPagerActivity2.this,result);
						break;
					default:
						break;
				}
			}
		});
		mMenuHelper.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		mPager = null;
		// The cursor is closed here because the adapter keeps using it for as long as the pager
		// exists.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = null;
		System.gc();
	}

	/**
	 * Pages are built from the activity's shared cursor, or from a single message held at position
	 * 0.
	 */
	public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private NewImageGalleryFragment2 currentFragment;
        private RXMessage message;

        public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

        public void setRXMessage(RXMessage message) {
            this.message = message;
        }
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		@Override
		public int getCount() {
			// The cursor count when a cursor exists; otherwise 1 for a single message, or 0 when
			// there is neither.
			return mCursor == null ? (message != null ? 1 : 0) : mCursor.getCount();
		}

		@Override
		public Fragment getItem(int position) {
            RXMessage rxMessage;
            if (message != null && position == 0) {
                rxMessage = message;
            } else {
    			// Moves the shared cursor to the requested row and hands it to a new FILE-typed
    			// message, which the fragment is built from.
    			mCursor.moveToPosition(position);
                rxMessage = new RXMessage();
                rxMessage.setType(ECMessage.Type.FILE);
                rxMessage.setCursor(mCursor);
            }
            return  NewImageGalleryFragment2.newInstance(rxMessage);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the page shown now, so refreshCurrentFragment can redraw it after an HD
            // download.
            currentFragment = (NewImageGalleryFragment2) object;
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Resolves a page to its message the same way getItem does, also moving the shared cursor.
         */
        public RXMessage getECMessage(int position){
			// 设置当前的第几个
            if (message !=null && position == 0) {
                return message;
            }
			mCursor.moveToPosition(position);
			RXMessage rxMessage = new RXMessage();
			rxMessage.setType(ECMessage.Type.FILE);
			rxMessage.setCursor(mCursor);
			return rxMessage;
        }

        public void refreshCurrentFragment(RXMessage message){
            if(currentFragment == null){
                return;
            }
            currentFragment.refreshImage(message);
        }

		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so every data-set change recreates all pages
			// instead of reusing them.
			return -2;
		}
	}

    @Override
    public boolean hasActionBar() {
        return false;
    }

    public int getLayoutId() {
        return R.layout.ytx_image_grallery_container;
    }

    @Override
    public boolean enableConvertFromTranslucent(){
         return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onViewDrag(float v) {
		LogUtil.d(TAG, "alpha , %f", v);
		// Alpha never drops below 0.2 during a drag: 0.05 becomes 0.2, while 0.6 stays 0.6.
		v = v <= 0.2 ? 0.2f : v;
		if (mPreviewHolder != null)
        	mPreviewHolder.setAlpha(v);
    }

    @Override
    public void onViewAnimationEnd(float x, float y, float width, float height, float scale) {

    }

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key presses are consumed on key-down and replaced by the exit animation, so the
		// default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			LogUtil.d("dispatchKeyEvent");
			onPreviewFinish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Starts from the intent's thumbnail bounds. If a preview listener is registered, it is asked
	 * for the current bounds of this page's thumbnail and then cleared, so it is used only once.
	 */
	private void onPreviewFinish() {
		int width = mWidth;
		int height = mHeight;
		int left = mLeft;
		int top = mTop;
		if(ImagePreViewMgr.mOnPreviewImageListener != null) {
			RXMessage rxMessage = mAdapter.getECMessage(mPager.getCurrentItem());
			ImagePreViewMgr.ImageEntry imageEntry = ImagePreViewMgr.mOnPreviewImageListener.onPreviewImage(rxMessage.getMsgId());
			if (imageEntry != null) {
				left = imageEntry.left;
				top = imageEntry.top;
				width = imageEntry.width;
				height = imageEntry.height;
			}
			ImagePreViewMgr.mOnPreviewImageListener = null;
			LogUtil.v(TAG, "jorstin set mOnPreviewImageListener nil ");
		}
		mPagerWidth = mPageRootView.getWidth();
		mPagerHeight = mPageRootView.getHeight();
		// The current fragment is looked up through instantiateItem. Any exception here is
		// ignored, which keeps the previously stored image size.
		try {
			Fragment fragment = (Fragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
			if (fragment != null && fragment instanceof OnImageViewCallBack) {
				mImageWidth = ((OnImageViewCallBack) fragment).getImageWidth();
				mImageHeight = ((OnImageViewCallBack) fragment).getImageHeight();
				LogUtil.d(TAG, "onImageSize mImageWidth " + mImageWidth +" mImageHeight " + mImageHeight);
			}
		} catch (Exception exp) {

		}
		// Fits the image to the pager width and clamps the height to the root view. Example: a
		// 1080x1920 root and a 1000x3000 image give scale 1.08 and height 3240. Because 3240 is
		// below 4800 and there is one page, the target height shrinks by 1920/3240, then the
		// height is capped at 1920.
		if(mImageWidth > 0 && mImageHeight > 0) {
			float scale = mPagerWidth / (float) mImageWidth;
			mPagerHeight = (int) (mImageHeight * scale);
			LogUtil.d(TAG, "onPreviewFinish mImageHeight * scale , mPagerHeight " + mPagerHeight);
			if (mPagerHeight > mPageRootView.getHeight()) {
				if (mPagerHeight < mPageRootView.getHeight() * 2.5 && mAdapter.getCount() == 1) {
					// 长图变更为原图展示的动画
					height = height * mPageRootView.getHeight() / mPagerHeight;
				}
				mPagerHeight = mPageRootView.getHeight();
				LogUtil.d(TAG, mPreviewAnimation + "onPreviewFinish mPagerHeight > mPageRootView.getHeight then , mPagerHeight " + mPagerHeight);
			}
		}
		mPreviewAnimation.setImageViewSize(mPagerWidth, mPagerHeight);
		mPreviewAnimation.setPreviewParams(left, top, width, height);
		mPreviewAnimation.startExitAnimation(mPageRootView, mPreviewHolder,
				new ImagePreviewAnimation.OnImagePreviewAnimationListener() {
			@Override
			public void onAnimationEnd() {
				((ViewGroup) mPageRootView.getParent()).setVisibility(View.GONE);
				// Finishing is posted rather than run inside the animation callback. The pending
				// transition is disabled so no second animation plays.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						finish();
						overridePendingTransition(0, 0);
					}
				});
			}

			@Override
			public void onAnimationStart() {
				mPageControlView.setVisibility(View.GONE);
			}
		}, new ImagePreviewAnimation.OnImagePreviewBackListener() {
			@Override
			public void onFinalBounds(int left, int top, int width, int height) {
				LogUtil.d(TAG, "onFinalBounds left " + left + " , top " + top + " , width " + width + " , height " + height);
				// Clip bounds need API 18.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					 mPageRootView.setClipBounds(new Rect(left, top, width, height));
			}
		});
	}

	/**
	 * Public entry to the same animated exit as the back key.
	 */
	public void onFinish(){
		onPreviewFinish();
	}

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler mHandler = new Handler();
	@Override
	protected void onStart() {
		super.onStart();
		// Only the first onStart reads the bounds and may animate; later starts just show the
		// controls.
		if (!mStartPreview) {
			mStartPreview = true;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				mTop = getIntent().getIntExtra("img_gallery_top", 0);
				mLeft = getIntent().getIntExtra("img_gallery_left", 0);
				mWidth = getIntent().getIntExtra("img_gallery_width", 0);
				mHeight = getIntent().getIntExtra("img_gallery_height", 0);
				mPreviewAnimation.setPreviewParams(mLeft, mTop, mWidth, mHeight);
				if (mBundle == null){
					// The enter animation waits for the first pre-draw, when the root view has its
					// size. The listener removes itself so it runs once, and returning false
					// cancels that frame.
					mPageRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							mPageRootView.getViewTreeObserver().removeOnPreDrawListener(this);
							mPagerWidth = mPageRootView.getWidth();
							mPagerHeight = mPageRootView.getHeight();
							mPreviewAnimation.setImageViewSize(mPagerWidth, mPagerHeight);
							mPreviewAnimation.startEnterAnimation(mPageRootView, mPreviewHolder, new ImagePreviewAnimation.OnImagePreviewAnimationListener() {
								@Override
								public void onAnimationStart() {

								}

								@Override
								public void onAnimationEnd() {
									if (mPageControlView != null)
										mPageControlView.setVisibility(View.VISIBLE);
								}
							});
							return false;
						}
					});
					// Returning early keeps the controls hidden until the enter animation ends.
					return;
				}
			}
		}
		if (mPageControlView !=null) {
			mPageControlView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onDealWithContentViewAttach(View contentView) {
		// Moves the activity's layout view from its current parent into the window decor view at
		// index 0, behind the decor's other children.
		View rootView = getActivityLayoutView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		parent.removeView(rootView);
		ViewGroup mDecorVIew  = (ViewGroup)getWindow().getDecorView();
		mDecorVIew.addView(rootView, 0);
		return super.onDealWithContentViewAttach(contentView);
	}

	private boolean mStartPreview = false;
	@Override
	protected boolean isEnableSwipe() {
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// pagerPosition changes only in onCreate, not on swipes, so a restart jumps back to the
		// page the activity opened on.
		mPager.setCurrentItem(pagerPosition);
		initIndicatorIndex(pagerPosition);
	}

	/**
	 * Implemented by gallery fragments to report the displayed image size that onPreviewFinish
	 * uses for the exit animation.
	 */
	public interface OnImageViewCallBack{
		public int getImageWidth();
		public int getImageHeight();
	}
}
