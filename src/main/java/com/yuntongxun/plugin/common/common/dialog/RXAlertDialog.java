/*
 * A configurable alert dialog built in two stages. Builder setters fill one AlertParams, and
 * create() builds the dialog: its constructor inflates ytx_alert_confirm and caches every view
 * reference, then setAlertParams reads the params once and shows, hides, fills or replaces those
 * views in a fixed order. Views are filled before the dialog is shown, and the inflated tree is
 * attached only in onCreate. Later sub-content replaces earlier sub-content in the shared sub
 * layout. The text hook, cancel flags and button fields are state shared between setAlertParams
 * and the public setters. dismiss() may be called from any thread because it reposts itself to the
 * main looper.
 */
package com.yuntongxun.plugin.common.common.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.base.PasterEditText;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.ResourceHelper;

import java.util.List;

/**
 * 自定义的Dialog组件，可显示文本内容、图片、成员列表以及可展开的联系人信息
 */
public class RXAlertDialog extends Dialog {
    /**
     * Log tag for the reposted dismiss and for failures swallowed in show().
     */
    private static final String TAG = "RongXin.RXAlertDialog";
	private View mContentView;
	/**
	 * Used for inflating the optional layouts and for the resource and dp-to-pixel lookups in
	 * setAlertParams.
	 */
	public Context mContext;
	/**
	 * Final and assigned in the constructor; its padding is cleared only when
	 * AlertParams.isHasPadding is false.
	 */
	private final LinearLayout mAlertView;
	private final LinearLayout mAlertParent;

	private TextView mTitle;
	private TextView mMessageTitle;
	private TextView mMessageContentView;
	private TextView mMessageContentSecondView;
	private TextView mSource;
	private EditText mEditText;
	private EditText mSubEditText;
	private ImageView mCdbImageView;
	/**
	 * The view currently placed in mSubLayout, set by setSubLayout. While it is non-null,
	 * mDrawable and icon are not shown in mCdbImageView.
	 */
	private View mSubView;
	private View mCustomView;
	private View mTitleLayout;
	/**
	 * A single stub that both the contact block and the members grid target. Android inflates a
	 * ViewStub only once, so only the first of the two to run can fill it.
	 */
	private ViewStub mViewStub;
	private LinearLayout mMessageLayout; // 消息内容部分的 顶层 Layout
	private ViewGroup mBottomViewGroup;
	private View mRXBottomContainer;
	private Button mPositive;
	private Button mNegative;
	private LinearLayout mSubLayout;// 消息内容中的子布局
	private ViewGroup mCustomViewGroup;
	/**
	 * Optional hook that rewrites title, message, summary and nickname text, given the target
	 * view's text size in pixels.
	 */
	OnBindTextListener mOnBindTextListener;
	// the members list
	private int[] mMemberIds = new int[]{
			R.id.ytx_img_one,
			R.id.ytx_img_two,
			R.id.ytx_img_three,
			R.id.ytx_img_four,
			R.id.ytx_img_five,
			R.id.ytx_img_six,
			R.id.ytx_img_seven,
			R.id.ytx_img_eight,
			R.id.ytx_img_nine
	};

	/**
	 * Mirrors the last cancelable flag passed through setCancelable or setAlertParams.
	 */
	private boolean mCancelable;
	/**
	 * Set once a source line has been shown; showLayout toggles mSource only when this is true, so
	 * an unused source stays hidden.
	 */
	private boolean mSourceSet = false;
	/**
	 * The in and out animations are each loaded twice. One copy drives mCustomViewGroup and the
	 * underscored copy drives mMessageLayout, so both views can fade at the same time.
	 */
	private Animation mAlphaIn;
	private Animation _mAlphaIn;
	private Animation mAlphaOut;
	private Animation _mAlphaOut;

	/**
	 * Fluent collector: every setter writes into the same AlertParams and returns this. Values
	 * changed after create() have no effect, because setAlertParams reads them only once.
	 */
	public static class Builder {

		private Context mContext;
		public AlertParams mAlertParams;

		/**
		 * The context serves both the int-resource overloads, through getString, and the dialog
		 * built by create().
		 */
		public Builder(Context context) {
			mContext = context;
			mAlertParams = new AlertParams();
		}

		public Builder setSummary(CharSequence summary) {
			mAlertParams.summary = summary;
			return this;
		}

		public Builder setHint(String hint) {
			mAlertParams.hint = hint;
			return this;
		}

		public Builder setSubHint(String subHint) {
			mAlertParams.subHint = subHint;
			return this;
		}

		public Builder setSubCustomView(View view) {
			return setSubView(view);
		}

		/**
		 * With padding true the custom view is added but its container stays GONE; the title and
		 * bottom areas are hidden and the container shown only when padding is false.
		 */
		public Builder setCustomView(View view) {
			mAlertParams.customView = view;
			mAlertParams.padding = true;
			return this;
		}

		public Builder setCustomView(View view, boolean padding) {
			mAlertParams.customView = view;
			mAlertParams.padding = padding;
			return this;
		}

		public Builder setBottomView(View view) {
			return this;
		}

		public Builder setBottomViewWithLayoutParams(View view, ViewGroup.LayoutParams params) {
			setBottomView(view);
			mAlertParams.bottomLayoutParams = params;
			return this;
		}

		/**
		 * Controls whether the positive button dismisses the dialog after its listener has run;
		 * the default is true.
		 */
		public Builder setOkClickDismiss(boolean dismiss) {
			mAlertParams.okDismiss = dismiss;
			return this;
		}

		/**
		 * Builds the dialog first so its view fields exist, then applies the params; calling
		 * create() twice yields two dialogs sharing one params object.
		 */
		public RXAlertDialog create() {
			RXAlertDialog dialog = new RXAlertDialog(mContext);
			dialog.setAlertParams(mAlertParams);
			return dialog;
		}

		public Builder setSuperCancle() {
			mAlertParams.superCancelable = true;
			return this;
		}

		public Builder setPositiveText(int resId) {
			mAlertParams.positive = mContext.getString(resId);
			return this;
		}

		public Builder setPositiveText(String positive) {
			mAlertParams.positive = positive;
			return this;
		}

		public Builder setOnPositiveClickListener(
				DialogInterface.OnClickListener listener) {
			mAlertParams.onPositiveListener = listener;
			return this;
		}

		/**
		 * -1 is the "unset" marker checked in setAlertParams, so passing the int -1 leaves the
		 * button colour unchanged.
		 */
		public Builder setPositiveColor(int color) {
			mAlertParams.mColor = color;
			return this;
		}

		public Builder setPositiveButton(int resId,
                                         DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(resId), listener);
		}

		public Builder setPositiveButton(CharSequence positive,
                                         DialogInterface.OnClickListener listener) {
			mAlertParams.positive = positive;
			mAlertParams.onPositiveListener = listener;
			return this;
		}

		/**
		 * @param dismiss 当回调{@link android.content.DialogInterface.OnClickListener#onClick
		 *                (android.content.DialogInterface, int)}时，是否dismiss当前dialog
		 */
		public Builder setPositiveButton(boolean dismiss,
                                         DialogInterface.OnClickListener listener) {
			mAlertParams.onPositiveListener = listener;
			mAlertParams.okDismiss = dismiss;
			return this;
		}

		public Builder setNegativeText(int resId) {
			mAlertParams.negative = mContext.getString(resId);
			return this;
		}

		public Builder setNegativeText(String negative) {
			mAlertParams.negative = negative;
			return this;
		}

		public Builder setOnNegativeClickListener(
				DialogInterface.OnClickListener listener) {
			mAlertParams.onNegativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId,
                                         DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(resId), listener);
		}

		public Builder setNegativeButton(CharSequence negative,
                                         DialogInterface.OnClickListener listener) {
			mAlertParams.negative = negative;
			mAlertParams.onNegativeListener = listener;
			return this;
		}

		public Builder setMessageDrawable(final Drawable drawable) {
			mAlertParams.messageIcon = drawable;
			return this;
		}

		public Builder setTitle(int resId) {
			return setTitle(mContext.getString(resId));
		}

		public Builder setTitle(CharSequence title) {
			mAlertParams.title = title;
			return this;
		}

		/**
		 * The int overload resolves the string immediately through the builder's context, so the
		 * resource must exist.
		 */
		public Builder setMessage(int resId) {
			return setMessage(mContext.getString(resId));
		}

		public Builder setMessage(CharSequence message) {
			mAlertParams.message = message;
			return this;
		}

		public Builder setSubMessage(int resId) {
			return setSubMessage(mContext.getString(resId));
		}

		public Builder setSubMessage(CharSequence subMessage) {
			mAlertParams.subMessage = subMessage;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mAlertParams.onCancelListener = listener;
			return this;
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			mAlertParams.onDismissListener = listener;
			return this;
		}

		/**
		 * The bitmap is shown only if not recycled. scale enables the aspect-ratio sizing in
		 * setAlertParams; type 0 hides the overlay icon, and type 2 shows the camera icon.
		 */
		public Builder setMedia(Bitmap mBitmap, boolean scale, int type) {
			mAlertParams.mBitmap = mBitmap;
			mAlertParams.doScaleImage = scale;
			mAlertParams.type = type;
			return this;
		}

		/**
		 * A non-null photoUrl or userName inflates the contact block. The avatar is filled only if
		 * AlertParams.mLoadListener was set directly, and showDetail enables the expand/collapse
		 * toggle.
		 */
		public Builder setContact(String photoUrl, String userName, boolean showDetail,
								  OnExtendUnfoldListener listener) {
			mAlertParams.photoUrl = photoUrl;
			mAlertParams.userName = userName;
			mAlertParams.showDetail = showDetail;
			mAlertParams.mOnExtendUnfoldListener = listener;
			return this;
		}

		public Builder setSubView(View view) {
			mAlertParams.subView = view;
			return this;
		}

		/**
		 * When true, setAlertParams gives the message area 8dp padding and the reference
		 * background; false leaves it untouched.
		 */
		public Builder setReferenceStyle(boolean style) {
			mAlertParams.mReferenceStyle = style;
			return this;
		}

		/**
		 * Besides the back key, this also sets whether a touch outside the dialog cancels it; the
		 * default is true.
		 */
		public Builder setCancelable(boolean cancelable) {
			mAlertParams.cancelable = cancelable;
			return this;
		}

		/**
		 * Read only when cancelable is false: outside touches are then ignored, and this flag
		 * alone decides whether the back key cancels.
		 */
		public Builder setOnCancelBackKey(boolean onCancelBackKey) {
			mAlertParams.onCancelBackKey = onCancelBackKey;
			return this;
		}

		public Builder setSourceGravity(int gravity) {
			mAlertParams.mSourceGravity = gravity;
			return this;
		}

		public Builder setIsHasPadding(boolean IsHasPadding) {
			mAlertParams.isHasPadding = IsHasPadding;
			return this;
		}

		/**
		 * When false, the whole bottom area is hidden at the very end of setAlertParams, after any
		 * navigator footer was installed.
		 */
		public Builder setShowButton(boolean showButton) {
			mAlertParams.showButton = showButton;
			return this;
		}

		/**
		 * Layout params for the view from setSubView; null falls back to MATCH_PARENT in both
		 * directions.
		 */
		public Builder setLayoutParam(ViewGroup.LayoutParams param) {
			mAlertParams.LayoutParams = param;
			return this;
		}
	}

	/**
	 * Plain holder. The public fields (icon, subSummary, source, mList, mLoadListener,
	 * mSubViewClickListener, navigator, iconRight, onBindTextListener and others) have no Builder
	 * setter and can be assigned directly on mAlertParams.
	 */
	public static class AlertParams {

		// 字符串部分
		public CharSequence summary;
		public Bitmap icon;
		public CharSequence subSummary;
		CharSequence title;
		/**
		 * Shown in mMessageTitle, the bold line of the message area, not in the dialog title.
		 */
		CharSequence message;// 默认是中间标题
		CharSequence positive;
		CharSequence negative;
		CharSequence subMessage;
		public CharSequence source;
		CharSequence hint;
		CharSequence subHint;

		// 布局
		View subView;
		public View customView;
		Drawable messageIcon;

		// Button 部分
		DialogInterface.OnClickListener onPositiveListener;
		DialogInterface.OnClickListener onNegativeListener;
		DialogInterface.OnCancelListener onCancelListener;
		DialogInterface.OnDismissListener onDismissListener;
		public OnBindTextListener onBindTextListener;
		String photoUrl;
		CharSequence userName;
		boolean showDetail;
		public List<String> mList;

		// ImageLoader
		public OnImageLoadListener mLoadListener;
		public OnSubViewClickListener mSubViewClickListener;
		public OnExtendUnfoldListener mOnExtendUnfoldListener;

		// 标题
		public int mTitleColor = 0;
		public int mTitleMaxLines = 0;
		public int mMsgTitleMaxLines = 0;
		// 布局整体外部
		public int mCdn = 0;
		ViewGroup.LayoutParams LayoutParams;
		ViewGroup.LayoutParams bottomLayoutParams;

		/**
		 * -1 means no custom positive colour.
		 */
		int mColor = -1;

		// 其他
		boolean cancelable = true;//是否允许触摸dialog外自动关闭
		boolean okDismiss = true;//针对是否关闭 dialog
		boolean superCancelable = false;
		boolean onCancelBackKey = false;
		/**
		 * Drawn as the background of mCdbImageView, but only when no sub view is already
		 * installed.
		 */
		Drawable mDrawable;

		Bitmap mBitmap;
		boolean mReferenceStyle = false;
		/**
		 * Non-null only reveals the message area and mCdbImageView; no image is loaded from it
		 * here.
		 */
		public String mCdnUrl;
		int mSourceGravity = Gravity.LEFT;
		/**
		 * Choose between the two icon-plus-text layouts; if both flags are set, the left variant
		 * wins.
		 */
		boolean iconLeft = false;// 图片在前面
		public boolean iconRight = false;// 图片在后面
		/**
		 * Media overlay selector read in setAlertParams: 0 no icon, 1 icon with resource 0, 2
		 * camera icon.
		 */
		int type = 0;
		private boolean doScaleImage = false;
		/**
		 * Replaces the default button row with the vertical footer layout, re-creating both
		 * buttons in it.
		 */
		public boolean navigator = false;

		// 为 false 时隐藏标题和底部区域，只显示自定义布局
		public boolean padding = true;
		public boolean isHasPadding = true;
		public boolean showButton = true;

	}

	/**
	 * Applies each option in a fixed order. subView, the icon layout and the media view all go
	 * through setSubLayout, which clears mSubLayout first, so the last one applied (media) is the
	 * one that stays. Calls must come after the constructor because every view field is
	 * dereferenced; the method is public, and a second call re-applies on top of current view
	 * state.
	 */
	public void setAlertParams(AlertParams alertParams) {
		// 标题
		if (alertParams.title != null && alertParams.title.length() > 0) {
			setTitle(alertParams.title);
		}

		if (alertParams.mTitleColor != 0) {
			mTitle.setTextColor(ColorStateList.valueOf(alertParams.mTitleColor));
		}

		if (alertParams.mTitleMaxLines != 0) {
			mTitle.setMaxLines(alertParams.mTitleMaxLines);
		}

		if (alertParams.mMsgTitleMaxLines != 0) {
			mMessageTitle.setMaxLines(alertParams.mMsgTitleMaxLines);
		}

		// The first writer of mSubView; once it is set, the drawable and icon branches below skip
		// mCdbImageView.
		if (alertParams.subView != null) {
			setSubLayout(alertParams.subView, alertParams.LayoutParams);
		}

		// 整个内容方法不留内边距
		if (!alertParams.isHasPadding) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			mMessageLayout.setLayoutParams(layoutParams);
			mAlertView.setPadding(0, 0, 0, 0);
			mAlertParent.setBackgroundResource(R.drawable.dialog_appupdate_backgroud);
		}

		// The custom view takes the place of the message area, source line and both edit texts. A
		// hint or subHint processed later in this method makes its edit text visible again.
		if (alertParams.customView != null) {
			mCustomView = alertParams.customView;
			mMessageLayout.setVisibility(View.GONE);
			mSource.setVisibility(View.GONE);
			mEditText.setVisibility(View.GONE);
			mSubEditText.setVisibility(View.GONE);
			mCustomViewGroup.removeAllViews();
			mCustomViewGroup.addView(
					mCustomView,
					new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			// Kept hidden by default; the showDetail toggle or padding=false is what makes it
			// visible.
			mCustomViewGroup.setVisibility(View.GONE);

			if (!alertParams.padding) {
				mTitleLayout.setVisibility(View.GONE);
				mBottomViewGroup.setVisibility(View.GONE);
				mCustomViewGroup.setVisibility(View.VISIBLE);
			}
		}

		if (alertParams.mDrawable != null) {
			Drawable drawable = alertParams.mDrawable;
			if (mSubView == null) {
				mMessageLayout.setVisibility(View.VISIBLE);
				mCdbImageView.setVisibility(View.VISIBLE);
				mCdbImageView.setBackgroundDrawable(drawable);

			}
		}

		// 内容部分的简单处理
		if (alertParams.message != null && alertParams.message.length() > 0) {
			setMessage(alertParams.message);
		}

		setReferenceStyle(alertParams.mReferenceStyle);

		// The pixel value computed here is not kept; only the visibility changes take effect.
		if (alertParams.mCdnUrl != null) {
			BackwardSupportUtil.fromDPToPix(mContext, 120);
			mMessageLayout.setVisibility(View.VISIBLE);
			mCdbImageView.setVisibility(View.VISIBLE);
		}

		if (alertParams.iconLeft || alertParams.iconRight) {
			View contentView = null;

			if (alertParams.iconLeft) {
				contentView = (View) LayoutInflater.from(mContext).inflate(R.layout.ytx_dialog_content_v1, null);
			} else if (alertParams.iconRight) {
				contentView = (View) LayoutInflater.from(mContext).inflate(R.layout.ytx_dialog_content_v2, null);
			}

			// Icon, summary and subSummary are bound into the inflated layout rather than into the
			// default message views, and each only if non-null.
			if (contentView != null) {
				// 显示 ImageView
				if (alertParams.icon != null) {
					ImageView imageView = (ImageView) contentView.findViewById(R.id.ytx_imageView);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(alertParams.icon);
				}
				// 显示标题
				if (alertParams.summary != null) {
					TextView title = (TextView) contentView.findViewById(R.id.ytx_msg_title);
					title.setVisibility(View.VISIBLE);
					CharSequence titleStr = alertParams.summary;
					// Text size is passed in pixels as read from the target TextView, so the hook
					// can scale inline content to match.
					if (mOnBindTextListener != null) {
						titleStr = mOnBindTextListener.onBindText(titleStr, title.getTextSize());
					}
					title.setText(titleStr);
				}
				// 显示副标题
				if (alertParams.subSummary != null) {
					TextView title = (TextView) contentView.findViewById(R.id.ytx_msg_content);
					title.setVisibility(View.VISIBLE);
					CharSequence titleStr = alertParams.subSummary;
					if (mOnBindTextListener != null) {
						titleStr = mOnBindTextListener.onBindText(titleStr, title.getTextSize());
					}
					title.setText(titleStr);
				}

				// The int overload uses MATCH_PARENT for both width and height, and replaces any
				// subView installed earlier.
				setSubLayout(contentView, LinearLayout.LayoutParams.MATCH_PARENT);

			}

		} else {
			// message
			if (alertParams.message != null && alertParams.message.length() > 0) {
				setMessage(alertParams.message);
			}

			// summary
			if (alertParams.summary != null && alertParams.summary.length() > 0) {
				mMessageLayout.setVisibility(View.VISIBLE);
				mMessageContentView.setVisibility(View.VISIBLE);
				mMessageContentView.setMaxLines(2);

				// message content
				mMessageContentView.setText(alertParams.summary);
			} else {
				setReferenceStyle(false);
			}

			// subSummary
			if (alertParams.subSummary != null && alertParams.subSummary.length() > 0) {
				CharSequence subSummaryText = alertParams.subSummary;

				if (alertParams.subSummary != null) {
					mMessageLayout.setVisibility(View.VISIBLE);
					mMessageContentSecondView.setVisibility(View.VISIBLE);
					if (mOnBindTextListener != null) {
						subSummaryText = mOnBindTextListener.onBindText(subSummaryText.toString(),
								mMessageContentSecondView.getTextSize());
					}
					mMessageContentSecondView.setText(subSummaryText);
				}
			}

			// 显示Icon
			if (alertParams.icon != null && mSubView == null) {
				mMessageLayout.setVisibility(View.VISIBLE);
				mCdbImageView.setVisibility(View.VISIBLE);
				mCdbImageView.setImageBitmap(alertParams.icon);
			}
		}

		// 联系人头像和昵称，可展开详情
		if (alertParams.photoUrl != null || alertParams.userName != null) {
			mViewStub.setLayoutResource(R.layout.ytx_dialog_chatroom);

			LinearLayout contactLayout = null;
			// ViewStub.inflate throws if the stub was already inflated. The catch then only makes
			// the earlier inflated view visible, and contactLayout stays null, so nothing below is
			// bound.
			try {
				contactLayout = (LinearLayout) mViewStub.inflate();
			} catch (Exception e) {
				mViewStub.setVisibility(View.VISIBLE);
			}

			if (contactLayout != null) {
				if (alertParams.photoUrl != null) {
					ImageView avatar = (ImageView) contactLayout.findViewById(R.id.ytx_avatar);
					avatar.setVisibility(View.VISIBLE);
					if (alertParams.mLoadListener != null) {
						alertParams.mLoadListener.onLoad(alertParams.photoUrl, avatar);
					}
				}

				if (alertParams.userName != null) {
					TextView nickname = (TextView) contactLayout.findViewById(R.id.ytx_nickname);
					nickname.setVisibility(View.VISIBLE);
					CharSequence name = alertParams.userName;
					if (mOnBindTextListener != null) {
						name = mOnBindTextListener.onBindText(name, nickname.getTextSize());
					}
					nickname.setText(name);
				}

				// Starts collapsed: the arrow is shown and the message area, sub layout and any
				// source line are visible.
				if (alertParams.showDetail) {
					final ImageView detailDown = (ImageView) contactLayout.findViewById(R.id.ytx_detail_down);
					detailDown.setVisibility(View.VISIBLE);
					showLayout(View.VISIBLE);
					// The arrow's selected state records whether the custom view is expanded, so
					// each click flips between the two branches below.
					contactLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (alertParams.mOnExtendUnfoldListener != null) {
								alertParams.mOnExtendUnfoldListener.onExtendUnfold();
							}
							// Collapse: the custom view fades out while the message area fades in.
							// At the end the custom view is GONE and the message parts are shown;
							// the arrow rotates from 180 to 0 degrees over 200 ms.
							if (detailDown.isSelected()) {
								// 收起自定义布局，恢复消息内容
								mCustomViewGroup.startAnimation(mAlphaOut);
								// The animation really begins on the next draw, so a listener
								// attached right after startAnimation still receives
								// onAnimationStart.
								mAlphaOut.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
										mMessageLayout.startAnimation(_mAlphaIn);
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										mCustomViewGroup.setVisibility(View.GONE);
										showLayout(View.VISIBLE);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								ObjectAnimator.ofFloat(detailDown, "rotation", new float[]{180.0F, 0.0F})
										.setDuration(200L).start();
								detailDown.setSelected(false);
							} else {
								// 展开自定义布局，隐藏消息内容
								mCustomViewGroup.startAnimation(mAlphaIn);
								mAlphaIn.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
										mMessageLayout.startAnimation(_mAlphaOut);
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										mCustomViewGroup.setVisibility(View.VISIBLE);
										showLayout(View.GONE);
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								ObjectAnimator.ofFloat(detailDown, "rotation", new float[]{0.0F, 180.0F})
										.setDuration(200L).start();
								detailDown.setSelected(true);
							}
						}
					});
				}
			}
		}

		// 成员列表
		if (alertParams.mList != null) {
			setListValue(alertParams.mList, alertParams.mLoadListener);
		}

		// 媒体图片
		if (alertParams.mBitmap != null && !alertParams.mBitmap.isRecycled()) {
			Bitmap mediaBitmap = alertParams.mBitmap;
			if (mediaBitmap != null) {
				View media = null;
				setReferenceStyle(false);
				mMessageLayout.setVisibility(View.VISIBLE);
				// 相册图片居中显示
				mMessageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				mMessageLayout.setPadding(0, 0, 0, 0);
				media = View.inflate(mContext, R.layout.ytx_dialog_media_layout, null);
				// 设置缩放模式
				ImageView mediaImageView = (ImageView) media.findViewById(R.id.ytx_media_img);
				// Sizes the image by its ratio h/w against two dimension resources. Example:
				// 200x150 gives 0.75, so width is the height dimension and height is 0.75 of it.
				// 100x150 gives 1.5, so height is the height dimension and width is that divided
				// by 1.5. A ratio of 2 or more uses both dimensions unchanged. A ratio of 0
				// matches no branch and the image is left unscaled.
				if (alertParams.doScaleImage) {
					// 计算宽度
					int w = mediaBitmap.getWidth();
					int h = mediaBitmap.getHeight();

					float offset = h / (float) w;
					int width = 0;
					int height = 0;

					int DialogMediaWidth = ResourceHelper.getDimensionPixelSize(mContext,
							R.dimen.YuntxDialogMediaWidth);
					int DialogMediaHeight = ResourceHelper.getDimensionPixelSize(mContext,
							R.dimen.YuntxDialogMediaHeight);

					if (offset > 0 && offset < 0.5) {
						height = DialogMediaWidth;
						width = (int) (height / offset);
					} else if (offset >= 0.5 && offset < 1.0f) {
						width = DialogMediaHeight;
						height = (int) (width * offset);
					} else if (offset >= 1.0f && offset < 2.0f) {
						height = DialogMediaHeight;
						width = (int) (height / offset);
					} else if (offset >= 2.0f) {
						width = DialogMediaWidth;
						height = DialogMediaHeight;
					}

					// Scaling happens only when a branch produced positive sizes; otherwise the
					// original bitmap is shown at its own size.
					if (height > 0 && width > 0) {
						mediaBitmap = Bitmap.createScaledBitmap(mediaBitmap, width, height, true);
						mediaImageView.setLayoutParams(new FrameLayout.LayoutParams(
								width, height));
					}
				}
				mediaImageView.setImageBitmap(mediaBitmap);

				ImageView mediaIcon = (ImageView) media.findViewById(R.id.ytx_media_icon);
				if (alertParams.type == 0) { // 图片
					mediaIcon.setVisibility(View.GONE);
				} else {
					mediaIcon.setVisibility(View.VISIBLE);

					if (alertParams.type == 1) {
						mediaIcon.setImageResource(0);
					} else if (alertParams.type == 2) {
						mediaIcon.setImageResource(R.drawable.ytx_camera_white);
					}
				}
				// The media view is sized WRAP_CONTENT both ways and replaces any earlier sub
				// content.
				setSubLayout(media, FrameLayout.LayoutParams.WRAP_CONTENT);
			}
		}

		// Click wiring happens after all content is placed. The message area becomes clickable
		// only if something made it visible above, and the sub layout only when media was shown.
		if (alertParams.mSubViewClickListener != null) {
			if (mMessageLayout != null && mMessageLayout.getVisibility() == View.VISIBLE) {
				mMessageLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (alertParams.mSubViewClickListener != null) {
								alertParams.mSubViewClickListener.onSubViewClick();
							}
						}
				});
			}
			if (alertParams.mBitmap != null && !alertParams.mBitmap.isRecycled()
					&& mSubLayout != null) {
				mSubLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (alertParams.mSubViewClickListener != null) {
								alertParams.mSubViewClickListener.onSubViewClick();
							}
						}
				});
			}
		}

		// A non-empty source shows the source line with its gravity and marks it as set, so the
		// detail toggle will also hide and show it.
		if (alertParams.source != null && alertParams.source.length() > 0) {

			if (alertParams.source != null) {
				mSource.setVisibility(View.VISIBLE);
				mSource.setText(alertParams.source);
			}
			mSourceSet = true;
			if (mSource != null) {
				mSource.setGravity(alertParams.mSourceGravity);
			}
		}

		// 输入框提示
		if (alertParams.hint != null && alertParams.hint.length() > 0) {
			mEditText.setVisibility(View.VISIBLE);
			mEditText.setHint(alertParams.hint);
		}

		if (alertParams.subHint != null && alertParams.subHint.length() > 0) {
			mSubEditText.setVisibility(View.VISIBLE);
			mSubEditText.setHint(alertParams.subHint);
		}

		// The dismiss flag comes from okDismiss, so a false value keeps the dialog open after the
		// listener runs.
		if (alertParams.positive != null && alertParams.positive.length() > 0) {
			setPositiveButton(alertParams.positive, alertParams.onPositiveListener, alertParams.okDismiss);

			// 如果外部设置了颜色属性，则用外部设置的优先
			if (alertParams.mColor != -1) {
				setPositiveColor(alertParams.mColor);
			}
		}

		// 取消按钮
		if (alertParams.negative != null && alertParams.negative.length() > 0) {
			setNegativeButton(alertParams.negative, alertParams.onNegativeListener, true);
		}

		if (alertParams.onCancelListener != null) {
			setOnCancelListener(alertParams.onCancelListener);
		}

		if (alertParams.onDismissListener != null) {
			setOnDismissListener(alertParams.onDismissListener);
		}

		// Stored only at this point, so the bind calls earlier in this method use whatever
		// listener was set before; later setTitle and setMessage calls use this one.
		if (alertParams.onBindTextListener != null) {
			mOnBindTextListener = alertParams.onBindTextListener;
		}

		// The override also sets cancel-on-touch-outside. When not cancelable, the base Dialog
		// flag is then reset from onCancelBackKey, so the back key may still cancel while outside
		// touches do not.
		setCancelable(alertParams.cancelable);
		mCancelable = alertParams.cancelable;
		if (!mCancelable) {
			super.setCancelable(alertParams.onCancelBackKey);
		}

		// 底部区域
		if (alertParams.navigator) {
			LayoutInflater li = LayoutInflater.from(mContext);
			View customView = li.inflate(R.layout.ytx_dialog_footer_vertical, null);
			mNegative = (Button) customView.findViewById(R.id.ytx_negative_btn);
			mPositive = (Button) customView.findViewById(R.id.ytx_positive_btn);

			if (alertParams.positive != null && alertParams.positive.length() > 0) {
				setPositiveButton(alertParams.positive, alertParams.onPositiveListener, alertParams.okDismiss);

				// 如果外部设置了颜色属性，则用外部设置的优先
				if (alertParams.mColor != -1) {
					setPositiveColor(alertParams.mColor);
				}
			}

			// 取消按钮
			if (alertParams.negative != null && alertParams.negative.length() > 0) {
				setNegativeButton(alertParams.negative, alertParams.onNegativeListener, true);
			}

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			mRXBottomContainer.setVisibility(View.GONE);
			mBottomViewGroup.removeAllViews();
			mBottomViewGroup.addView(customView, layoutParams);
		}

		// Applied last, so it overrides the hiding done for padding=false and any navigator
		// footer.
		mBottomViewGroup.setVisibility(alertParams.showButton ? View.VISIBLE : View.GONE);
	}

	/**
	 * 以一个 View 作为消息内容区域的子布局，宽高均为给定值
	 *
	 * @param width
	 */
	private void setSubLayout(View view, int width) {
		// A null view clears mSubView and leaves the layout untouched. Otherwise the previous
		// children are removed and the view is added with width used for both dimensions.
		mSubView = view;
		if (mSubView != null) {
			mMessageLayout.setVisibility(View.VISIBLE);
			mSubLayout.setVisibility(View.VISIBLE);
			mSubLayout.removeAllViews();
			mSubLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			mSubLayout.addView(
					mSubView,
					new LinearLayout.LayoutParams(width, width));
		}
	}

	/**
	 * Same replacement rule as the int overload; null params mean MATCH_PARENT in both directions.
	 */
	private void setSubLayout(View view, ViewGroup.LayoutParams params) {
		mSubView = view;
		if (mSubView != null) {
			mMessageLayout.setVisibility(View.VISIBLE);
			mSubLayout.setVisibility(View.VISIBLE);
			mSubLayout.removeAllViews();
			mSubLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			if (params == null) {
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
			}

			mSubLayout.addView(
					mSubView,
					params);
		}
	}

	/**
	 * Fills at most nine slots in list order; a list of 12 fills slots 0 to 8, and the rest are
	 * ignored. Null URLs and missing image views leave their slots hidden; without a listener the
	 * slots are shown but never loaded.
	 */
	private void setListValue(List<String> list, OnImageLoadListener listener) {
		mViewStub.setLayoutResource(R.layout.ytx_dialog_members_list);

		LinearLayout membersLayout = null;
		try {
			membersLayout = (LinearLayout) mViewStub.inflate();
		} catch (Exception e) {
			mViewStub.setVisibility(View.VISIBLE);
		}

		if (membersLayout != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 8) {
					break;
				}
				String url = list.get(i);
				if (url != null) {
					ImageView imageView = (ImageView) membersLayout.findViewById(mMemberIds[i]);
					if (imageView != null) {
						imageView.setVisibility(View.VISIBLE);
						if (listener != null) {
							listener.onLoad(url, imageView);
						}
					}
				}
			}
		}
	}

	/**
	 * Only true has an effect: 8dp is converted to pixels for all four paddings, and the reference
	 * background is set. false does not undo an earlier call.
	 */
	private void setReferenceStyle(boolean isReference) {
		if (isReference) { // 设置引用样式的引用背景
			int padding = BackwardSupportUtil.fromDPToPix(mContext, 8);
			mMessageLayout.setVisibility(View.VISIBLE);
			mMessageLayout.setPadding(padding, padding, padding, padding);
			mMessageLayout.setBackgroundResource(R.drawable.ytx_reference_style_bg);
		}
	}

	/**
	 * Shows or hides the message area and sub layout together, plus the source line only if one
	 * was set, for the detail toggle.
	 */
	private void showLayout(int visibility) {
		if (mMessageLayout != null) {
			mMessageLayout.setVisibility(visibility);
		}

		if (mSubLayout != null) {
			mSubLayout.setVisibility(visibility);
		}

		if (mSource != null && mSourceSet) {
			mSource.setVisibility(visibility);
		}
	}

	/**
	 * Uses the ccpalertdialog style. The content view is inflated and its views cached here, but
	 * it is attached only in onCreate, so setters can fill views before show().
	 */
	public RXAlertDialog(@NonNull Context context) {
		super(context, R.style.ccpalertdialog);
		mContext = context;
		mContentView = View.inflate(context, R.layout.ytx_alert_confirm, null);
		mPositive = (Button) mContentView.findViewById(R.id.ytx_positive_btn);
		mNegative = (Button) mContentView.findViewById(R.id.ytx_negative_btn);
		// title
		mTitle = (TextView) mContentView.findViewById(R.id.ytx_alert_title);
		mMessageTitle = (TextView) mContentView.findViewById(R.id.ytx_alert_msg_title);
		// message content
		mMessageContentView = (TextView) mContentView.findViewById(R.id.ytx_alert_msg_content);
		mMessageContentSecondView = (TextView) mContentView.findViewById(R.id.ytx_alert_msg_content_two);
		mSource = (TextView) mContentView.findViewById(R.id.ytx_dialog_source);
		mEditText = (EditText) mContentView
				.findViewById(R.id.ytx_dialog_et);
		mSubEditText = (EditText)mContentView.findViewById(R.id.ytx_dialog_sub_et);

		mCdbImageView = (ImageView) mContentView.findViewById(R.id.ytx_dialog_cdn_img);
		mTitleLayout = (View)mContentView.findViewById(R.id.ytx_alert_title_area);

		mViewStub = (ViewStub) mContentView.findViewById(R.id.ytx_dialog_vs);

		// ViewGroup
		mMessageLayout = (LinearLayout) mContentView.findViewById(R.id.ytx_alert_msg_area);
		mBottomViewGroup = (ViewGroup) mContentView.findViewById(R.id.ytx_alert_bottom_ll);
		mRXBottomContainer = mContentView.findViewById(R.id.ytx_btn_ll);
		mSubLayout = (LinearLayout) mContentView.findViewById(R.id.ytx_sub_layout);
		mCustomViewGroup = (ViewGroup) mContentView.findViewById(R.id.ytx_alert_custom_fl);
		// 默认 dialog 可以被 outside click cancle
		setCanceledOnTouchOutside(true);

		mAlertView = (LinearLayout) mContentView.findViewById(R.id.ytx_alert_content_view);
		mAlertParent = (LinearLayout) mContentView.findViewById(R.id.ytx_alert_parent);

		// Separate Animation instances let the custom container and the message area animate at
		// the same time without sharing one listener or one timeline.
		mAlphaIn = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_in);
		_mAlphaIn = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_in);

		mAlphaOut = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_out);
		_mAlphaOut = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_out);
	}

	/**
	 * Shows the button and replaces its click handler. On click the listener runs first, with
	 * BUTTON_POSITIVE, then the dialog is dismissed if dismiss is true; nothing happens if the
	 * button is null.
	 */
	public void setPositiveButton(CharSequence text,
                                  final DialogInterface.OnClickListener listener, final boolean dismiss) {
		if (mPositive != null) {
			mPositive.setVisibility(View.VISIBLE);
			mPositive.setText(text);
			mPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(RXAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
					if(dismiss){
						RXAlertDialog.this.dismiss();
					}
				}

			});
		}
	}

	/**
	 * Same pattern as the positive button, but the close uses cancel(), so the cancel listener
	 * fires before dismissal.
	 */
	public void setNegativeButton(CharSequence text,
                                  final DialogInterface.OnClickListener listener, final boolean cancel) {
		if (mNegative != null) {
			mNegative.setVisibility(View.VISIBLE);
			mNegative.setText(text);
			mNegative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(RXAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}
					if(cancel){
						RXAlertDialog.this.cancel();
					}
				}
			});
		}
	}

	/**
	 * Returns "" when there is no edit text; the field is read even if it is hidden.
	 */
	public String getText() {
		if (mEditText!=null) {
			return mEditText.getText().toString();
		}

		return "";
	}

	public String getSubText() {
		if (mSubEditText!=null) {
			return mSubEditText.getText().toString();
		}

		return "";
	}

	/**
	 * A length is reported only when the edit text is a PasterEditText; any other type gives 0.
	 */
	public int getLength() {
		if (mEditText instanceof PasterEditText) {
			return ((PasterEditText) mEditText).getLength();
		}

		return 0;
	}

	public int getSubLength() {
		if (mSubEditText instanceof PasterEditText) {
			return ((PasterEditText) mSubEditText).getLength();
		}

		return 0;
	}

	/**
	 * 这个方法可能在非UI线程中被回调关闭弹窗
	 */
	@Override
	public void dismiss() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ECHandlerHelper.postRunnOnUI(new Runnable() {

					@Override
					public final void run() {
						dismiss();
					}
			});
			LogUtil.e(TAG, "RXAlert dismiss");
			return;
		}
		try {
			super.dismiss();
		} catch (Exception e) {
			LogUtil.e("MicroMsg.MMAlertDialog", "dismiss exception, e = " + e.getMessage());
		}
	}

	/**
	 * @param whichButton {@link android.content.DialogInterface#BUTTON_POSITIVE} 或
	 *                    {@link android.content.DialogInterface#BUTTON_NEGATIVE}
	 * @return 对应的按钮，其他值返回 null
	 */
	public final Button getButton(int whichButton) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			return mPositive;
		}
		if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
			return mNegative;
		}
		return null;
	}

	/**
	 * Only BUTTON_POSITIVE and BUTTON_NEGATIVE are handled; other values are ignored. Both button
	 * fields must be non-null.
	 */
	public final void showButton(int whichButton, boolean show) {
		switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				if (show) {
					mPositive.setVisibility(View.VISIBLE);
					if (!(mNegative.getVisibility() == View.VISIBLE)) {
					}
				} else {
					mPositive.setVisibility(View.GONE);
				}
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				if (show) {
					mNegative.setVisibility(View.VISIBLE);
					if (!(mPositive.getVisibility() == View.VISIBLE)) {
					}
				} else {
					mNegative.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Calls the base method directly, so mCancelable and the touch-outside setting keep their
	 * previous values.
	 */
	public final void setCanceldisable() {
		super.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view tree built in the constructor is attached here, on the first show.
		super.onCreate(savedInstanceState);
		setContentView(mContentView);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		mCancelable = flag;
		setCanceledOnTouchOutside(mCancelable);
	}

	/**
	 * Reveals the message area and runs the text through the bind hook using the title's text
	 * size; message must be non-null when a hook is set.
	 */
	public void setMessage(CharSequence message ) {
		mMessageLayout.setVisibility(View.VISIBLE);
		mMessageTitle.setVisibility(View.VISIBLE);

		if (mOnBindTextListener != null) {
			message = mOnBindTextListener.onBindText(message.toString(), mTitle.getTextSize());
		}
		mMessageTitle.setText(message);
	}

	/**
	 * 通过资源设置标题
	 *
	 * @param titleId
	 */
	@Override
	public void setTitle(int titleId) {
		mTitleLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);

		mTitle.setMaxLines(2);
		mTitle.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);

		if (mOnBindTextListener != null) {
			title = mOnBindTextListener.onBindText(title.toString(), mTitle.getTextSize());
		}
		mTitle.setMaxLines(2);
		mTitle.setText(title);
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception " + e.getMessage());
		}
	}

	/**
	 * Colours whichever button mPositive currently refers to, which changes once the navigator
	 * footer is installed.
	 */
	public final void setPositiveColor(int color) {
		mPositive.setTextColor(color);
	}

	/**
	 * Its return value replaces the original text in the target view.
	 */
	public interface OnBindTextListener {

		/**
		 * Returns a CharSequence of the given {@code text}.
		 *
		 * @param text     The text to process.
		 * @param textSize The view text size. The unit in PX
		 * @return A CharSequence
		 */
		CharSequence onBindText(CharSequence text, float textSize);
	}

	/**
	 * Called on each tap of the contact block, before the expand or collapse animation starts.
	 */
	public interface OnExtendUnfoldListener {
		void onExtendUnfold();
	}

	/**
	 * Fills the avatar and each member slot; the dialog itself does no image loading.
	 */
	public interface OnImageLoadListener {
		void onLoad(String url, ImageView imageView);
	}

	/**
	 * Invoked from the message area or the media sub layout when those were made clickable in
	 * setAlertParams.
	 */
	public interface OnSubViewClickListener {
		void onSubViewClick();
	}
}
