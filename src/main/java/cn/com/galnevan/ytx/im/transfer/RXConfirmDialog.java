/*
 * Builds a retransmit confirmation dialog on top of RXAlertDialog. Builder wraps an
 * RXAlertDialog.Builder, and setRetransmit fills in the recipient section through the first static
 * build. A single contact that passes isPeerChat gets a group title and a member grid, any other
 * single contact gets a name and avatar, and several contacts get a list with an avatar loader for
 * each account. setOnConfirmListener creates the RXAlertDialog and wires its buttons through the
 * second build. The positive button reports the typed text and its length, and the negative button
 * reports false, null and 0.
 */
package cn.com.galnevan.ytx.im.transfer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.galnevan.ytx.im.R;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.ResourceHelper;
import com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.greendao3.helper.RXPhotoGlideHelper;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:转发确认构建
 */
public class RXConfirmDialog {

	/**
	 * Positive or negative click callback
	 * */
	public interface OnButtonClickListener {
		/**
		 * isPositive tells the buttons apart. obj and inputLength hold the dialog's text and
		 * length for the positive button, and null and 0 for the negative one.
		 */
		void onClick(boolean isPositive, final String obj, int inputLength);

	}

	/**
	 * 确认构建
	 * */
	static void build(final Context context, final RXAlertDialog.Builder builder, Object object) {
		// A null object leaves the builder untouched.
		if (object == null) {
			return ;
		}
		List<String> contacts = null;
		if (object instanceof String) {
			// A comma-joined string is split, so "a,b" gives two contacts and takes the
			// multi-contact path. Any type other than String or List leaves contacts null.
			contacts = BackwardSupportUtil.stringsToList(((String) object).split(","));
		}else {
			if (object instanceof List) {
				// An unchecked cast: the list's elements are expected to be account strings.
				contacts = (List<String>) object;
			}
		}
		if (contacts == null) {
			return;
		}
		// Exactly one contact uses the single-recipient title. Every other size, zero included,
		// goes to the list branch below.
		if (contacts.size() == 1) {
			builder.setTitle(R.string.ytx_retransmit_to);
			if (BackwardSupportUtil.isPeerChat(contacts.get(0))) {
				final String account = contacts.get(0);
				ECGroup ecGroup = DBECGroupTools.getInstance().getECGroup(account);
				// If the group is not in the local database, the count text is empty.
				String count = ecGroup == null ? "" : context.getString(R.string.ytx_count, ecGroup.getCount());
				SpannableString sp = BackwardSupportUtil.getText(context,(ecGroup == null ? "" : ecGroup.getName()) + count,BackwardSupportUtil.fromDPToPix(context, 20));

				View groupView = LayoutInflater.from(context).inflate(R.layout.ytx_retransmit_group_member_layout, null);
				GridView frdGridView = (GridView) groupView.findViewById(R.id.ytx_grid_view);
				final List<String> groupMember = DBRXGroupMemberTools.getInstance().queryVoipIds(contacts.get(0));
				final List<String> displayNames = new ArrayList<String>();
				final List<String> displayName = contacts;
                // If the group is not found, the label is the raw account id followed by the empty
                // span text. If it is found, the label is the group name plus the count.
                builder.setContact(contacts.get(0), (ecGroup == null ? contacts.get(0) : "") +  sp.toString(), true, new RXAlertDialog.OnExtendUnfoldListener() {

					@Override
					public void onExtendUnfold() {
						// Fills displayNames from groupMember only on the first unfold, because
						// the size check stops duplicates. The adapter shares this same list and
						// fills no cell while it is empty.
						if (groupMember == null) {
                            return;
						}else {
							if (displayNames.size() == 0) {
								if (!BackwardSupportUtil.isNullOrNil(displayName.get(0))) {
									for (String string : groupMember) {
										displayNames.add(string);
									}
								}
							}
						}
					}
				});
				// Gets the still-empty displayNames list, so member cells stay blank until
				// onExtendUnfold has run.
				GroupMemberTransmitAdapter mAdapter = new GroupMemberTransmitAdapter(context, groupMember, displayNames,account);
				frdGridView.setAdapter(mAdapter);
				frdGridView.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
				if (groupMember != null) {
					// Up to 16 members only get bottom padding. Larger groups get a fixed
					// YuntxDialogMaxHeight height and horizontal padding. A null member list skips
					// both.
					if (groupMember.size() <= 2*8) {
						frdGridView.setPadding(0, 0, 0, ResourceHelper.getDimensionPixelSize(context, R.dimen.BasicTextSize));
					} else {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								ResourceHelper.getDimensionPixelSize(context, R.dimen.YuntxDialogMaxHeight)
						);
						frdGridView.setLayoutParams(params);
						int dp = ResourceHelper.getDimensionPixelSize(context, R.dimen.LargerPadding);
						frdGridView.setPadding(dp, 0, dp, 0);
					}
				}
				//加载头像
				builder.mAlertParams.mLoadListener = new RXAlertDialog.OnImageLoadListener() {

					@Override
					public void onLoad(String account, ImageView v) {
						RongXinPortraitureUtils.initRongxinPortraiture(context, v, account);
					}
				};
				// The member grid layout becomes the dialog's custom view.
				builder.mAlertParams.customView = groupView;
				
			}else {//单聊
				String account = contacts.get(0);
				DBRXEmployeeTools dbrxEmployeeTools = DBRXEmployeeTools.getInstance();
				// If no employee record exists, a placeholder carries just the account. Only the
				// "~ytxfa" account also gets the transfer_file_name label.
				RXEmployee employee = dbrxEmployeeTools.innerQueryEmployeeByAccount(account);
				if (employee == null) {
					employee = new RXEmployee();
					employee.setAccount(contacts.get(0));
					if (employee.getAccount().equals("~ytxfa")) {
						employee.setUnm(context.getString(R.string.transfer_file_name));
					}
				}
				builder.setContact(employee.getAccount(), employee.getUnm(), false, null);
				builder.mAlertParams.mLoadListener = new RXAlertDialog.OnImageLoadListener() {

					@Override
					public void onLoad(String account, ImageView v) {
						// The same special account shows a fixed icon instead of a loaded photo.
						if (account.equals("~ytxfa")) {
							v.setImageResource(R.drawable.transfer_file_icon);
						}else {
							RXPhotoGlideHelper.display(context, account, v);
						}
					}
				};
			}
		}else {
			// The raw contact list goes to the dialog, and the loader below is called once for
			// each account it shows.
			builder.mAlertParams.mList = contacts;
			builder.mAlertParams.mLoadListener = new RXAlertDialog.OnImageLoadListener() {
				
				@Override
				public void onLoad(String account, ImageView v) {
					// Accounts that pass isPeerChat get the group portrait. Others get the
					// file-transfer icon or a photo, as in the single-contact case.
					if (BackwardSupportUtil.isPeerChat(account)) {
						RongXinPortraitureUtils.initRongxinPortraiture(context, v, account);
					}else {
						if (account.equals("~ytxfa")) {
							v.setImageResource(R.drawable.transfer_file_icon);
						}else {
							RXPhotoGlideHelper.display(context, account, v);
						}
					}
				}
			};
			builder.setTitle(R.string.ytx_retransmit_multi_to);
		}
	}
	
	
	/**
	 * A null or empty label falls back to app_send or app_cancel. The positive click reads the
	 * text and length when it is clicked, not when it is built.
	 */
	static void build(final Context context, final RXAlertDialog builder, final String positive, final String negative, final OnButtonClickListener positiveListener, final OnButtonClickListener negativeListener) {
		String left;
		String right;
		if (BackwardSupportUtil.isNullOrNil(positive)) {
			right = context.getString(R.string.app_send);
		}else {
			right = positive;
		}
		if (BackwardSupportUtil.isNullOrNil(negative)) {
			left = context.getString(R.string.app_cancel);
		}else {
			left = negative;
		}
		builder.setPositiveButton(right, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (positiveListener != null) {
					positiveListener.onClick(true, builder.getText(), builder.getLength());
				}
			}
		}, true);
		builder.setNegativeButton(left, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (negativeListener != null) {
					negativeListener.onClick(false, null, 0);
				}
			}
		}, true);
	}
	
	/**
	 * RXConfirmDialog Builder
	 * */
	public static class Builder {

		/**
		 * RXConfirmDialog 内部持有RXAlertDialog对象引用
		 * */
		public final RXAlertDialog.Builder mBuilder;

		/**
		 * Stays null until setOnConfirmListener creates the dialog.
		 */
		public RXAlertDialog mAlertDialog;

		Context mContext;

		/**
		 * Null means the positive button uses the default send label.
		 */
		private String mPositiveText;


		public Builder(Context context) {
			this.mContext = context;
			mPositiveText = null;
			mBuilder = new RXAlertDialog.Builder(mContext);
			// Together these keep touches outside the dialog and the back key from dismissing it.
			mBuilder.setCancelable(false);
			mBuilder.setOnCancelBackKey(false);
			// Installs a text-binding hook that returns null for every input.
			mBuilder.mAlertParams.onBindTextListener = new RXAlertDialog.OnBindTextListener() {

				@Override
				public CharSequence onBindText(CharSequence sequence, float textSize) {
					return null;
				}
			};
		}

		public Builder setPositiveText(int stringId) {
			// Takes effect only if called before setOnConfirmListener, which reads this field.
			mPositiveText = mContext.getResources().getString(stringId);
			return this;
		}


		public RXConfirmDialog.Builder setPreview(String content) {
			// Uses a 14dp text size. A null or empty preview sets no summary at all.
			int sizeBig = BackwardSupportUtil.fromDPToPix(mContext, 14);
			if (!BackwardSupportUtil.isNullOrNil(content)) {
				SpannableString sp = BackwardSupportUtil.getText(mContext, content, sizeBig);
				mBuilder.setSummary(sp);
			}
			return this;
		}

		public RXConfirmDialog.Builder setPreviewImage(final Bitmap bitmap, boolean fromAppRes, int resId) {
			mBuilder.setMedia(bitmap, fromAppRes, resId);
			mBuilder.setReferenceStyle(false);
			// Recycles the bitmap when the dialog is dismissed, so callers must not use it
			// afterwards.
			mBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			});
			return this;
		}

		public RXConfirmDialog.Builder setPreviewClickListener(final RXAlertDialog.OnSubViewClickListener listener) {
			mBuilder.mAlertParams.mSubViewClickListener = listener;
			return this;
		}

		public RXConfirmDialog.Builder setInputEnable(boolean enable) {
			if (enable) {
				mBuilder.setHint(mContext.getString(R.string.ytx_leave_message_to));
			} else {
				mBuilder.setHint(null);
			}
			return this;
		}


		public RXConfirmDialog.Builder setRetransmit(Object object) {
			RXConfirmDialog.build(mContext, mBuilder, object);
			// Sets reference style to true, while setPreviewImage sets it to false, so whichever
			// of the two is called last decides the style.
			mBuilder.setReferenceStyle(true);
			return this;
		}

		/**
		 * 设置确认按钮回调
		 * */
		public RXConfirmDialog.Builder setOnConfirmListener(final OnButtonClickListener confirm) {
			// The one place where mAlertDialog is created. The same listener serves both buttons,
			// which pass null as the negative label so the default cancel text is used.
			mAlertDialog = mBuilder.create();
			RXConfirmDialog.build(mContext, mAlertDialog, mPositiveText, null, confirm, confirm);
			return this;
		}

	}

}
