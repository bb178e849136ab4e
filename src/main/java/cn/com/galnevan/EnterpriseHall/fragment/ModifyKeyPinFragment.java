/*
 * Changes the PIN held by the application's secSdk. The user types the current PIN, a new one and
 * a confirmation, and the button unlocks only when all three have at least 6 characters. On click,
 * the new PIN must pass isValidPin and equal the confirmation. Then the current PIN is checked
 * with secCheckPIN on the activity's executor, and a message 0 to the handler starts secChangePIN
 * on the executor. Results return to the handler as messages 1 to 3, which re-enable the button
 * and show an alert. The three PIN fields carry values captured at click time to those background
 * tasks.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CleanableEditText;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

/**
 * 修改钥匙PIN码界面
 */
public class ModifyKeyPinFragment extends BaseFragment implements View.OnClickListener,
		CleanableEditText.OnStatusChangeListener, CommonTopBar.OnLeftClickListener {
	private CleanableEditText rawPinEdit;
	private CleanableEditText newPinEdit;
	private CleanableEditText ensurePinEdit;
	private Button modifyButton;
	private CommonTopBar topBar;
	/**
	 * Written in onClick and read later by the background tasks and the success dialog, so they
	 * hold the values from the most recent click.
	 */
	private String rawPin;
	private String confirmPin;
	private String newPin;

	public ModifyKeyPinFragment() {
	}

	@Override
	public void onArgsReceived(Object obj) {
		super.onArgsReceived(obj);
		// topBar is non-null only after initContentView, so each later arrival of arguments clears
		// the form and disables the button.
		if (topBar != null) {
			rawPinEdit.setText("");
			newPinEdit.setText("");
			ensurePinEdit.setText("");
			// Alpha 128 only dims the button; setClickable(false) is what actually blocks taps.
			modifyButton.getBackground().setAlpha(128);
			modifyButton.setClickable(false);
		}
	}
	
	@Override
	public int getLayoutId() { 
		return R.layout.modify_key_pin_fragment;
	}

	@Override
	public void initContentView(View rootView) {
		topBar = (CommonTopBar) rootView.findViewById(R.id.commonTopBar);
		topBar.setTitle(R.string.modify_keyPin);
		if (!getBaseActivity().application.isPad) {
			topBar.setLeftImage(R.mipmap.back);
			topBar.setOnLeftClickListener(this);
		}

		rawPinEdit = (CleanableEditText) rootView.findViewById(R.id.et_raw_keyPin);
		rawPinEdit.setOnStatusChangeListener(this);
		rawPinEdit.setClearDrawableVisible(false);
		newPinEdit = (CleanableEditText) rootView.findViewById(R.id.et_new_keyPin);
		newPinEdit.setOnStatusChangeListener(this);
		newPinEdit.setClearDrawableVisible(false);
		ensurePinEdit = (CleanableEditText) rootView.findViewById(R.id.et_ensure_keyPin);
		ensurePinEdit.setOnStatusChangeListener(this);
		ensurePinEdit.setClearDrawableVisible(false);
		modifyButton = (Button) rootView.findViewById(R.id.btn_modify_keyPin);
		modifyButton.setOnClickListener(this);
		modifyButton.getBackground().setAlpha(128);
		// setOnClickListener makes a View clickable, so setClickable(false) must come after it for
		// the button to start locked.
		modifyButton.setClickable(false);
	}

	@Override
	public void onLeftClick() {
		if (!getBaseActivity().application.isPad) {
			getBaseActivity().handleBackPress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_keyPin:
			getBaseActivity().hideInputMethod();
			rawPin = rawPinEdit.getText().toString();
			newPin = newPinEdit.getText().toString();
			confirmPin = ensurePinEdit.getText().toString();
			// The current PIN is not checked by isValidPin; it is verified only by secCheckPIN.
			if (isValidPin(newPin)) {
				if (!newPin.equals(confirmPin)) {
					getBaseActivity().dialogManager.showAlert(getHostActivity(),
							getResources().getString(R.string.keyPin_ensure_diff), null);
					break;
				}
				// The button stays locked while the check and change run, which blocks a second
				// submit; handler cases 1, 2 and 3 unlock it.
				modifyButton.getBackground().setAlpha(128);
				modifyButton.setClickable(false);
				getBaseActivity().executor.submit(new Runnable() {

					@Override
					public void run() {
						try {
							// 0 means the current PIN was accepted and moves on to message 0. Any
							// other code gives message 1, and an exception gives message 3.
							int res = getBaseActivity().application.secSdk.secCheckPIN(rawPin);
							if (res == 0) {
                                handler.sendEmptyMessage(0);
							} else {
                                handler.sendEmptyMessage(1);
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
					}
				});
				break;
			} else {
				getBaseActivity().dialogManager.showAlert(getHostActivity(),
						getResources().getString(R.string.keyPin_not_fit), null);
				break;
			}
		}
	}

	@Override
	public void onStatusChanged(boolean isEnable, String newStatus) {
		if (isEnable) {
			String rawPin = rawPinEdit.getText().toString();
			String newPin = newPinEdit.getText().toString();
			String ensurePin = ensurePinEdit.getText().toString();
			if (rawPin.length() >= 6 && newPin.length() >= 6 && ensurePin.length() >= 6) {
				modifyButton.getBackground().setAlpha(255);
				modifyButton.setClickable(true);
			} else {
				modifyButton.getBackground().setAlpha(128);
				modifyButton.setClickable(false);
			}
		} else {
			modifyButton.getBackground().setAlpha(128);
			modifyButton.setClickable(false);
		}
	}

	Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has lost its host activity are dropped.
			if (getHostActivity() != null) {
				switch (msg.what) {
				case 0: // 修改钥匙PIN码
					// Case 0 leaves the button locked because a second background call follows.
					getBaseActivity().executor.submit(new Runnable() {

						@Override
						public void run() {
							try {
								// confirmPin equals newPin here, because onClick rejected any
								// mismatch before submitting.
								int res = getBaseActivity().application.secSdk.secChangePIN(rawPin,confirmPin);
								if (res == 0) {
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(3);
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							}
						}
					});
					break;
				case 1: // 钥匙PIN码不正确
					modifyButton.getBackground().setAlpha(255);
					modifyButton.setClickable(true);
					getBaseActivity().dialogManager.showAlert(getHostActivity(), getResources()
							.getString(R.string.keyPin_error_alert), null);
					break;
				case 2: // 修改钥匙PIN码成功
					modifyButton.getBackground().setAlpha(255);
					modifyButton.setClickable(true);
					getBaseActivity().dialogManager.showAlert(getHostActivity(), getResources()
							.getString(R.string.success_modify_keyPin), new ConfirmDialog.ConfirmListener() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							// On a phone, the confirmed PIN is returned as the "password" extra
							// with RESULT_OK and the activity closes; on a pad the alert only
							// dismisses.
							if (!getBaseActivity().application.isPad) {
								Intent intent = new Intent();
								intent.putExtra("password", confirmPin);
								getBaseActivity().setResult(Activity.RESULT_OK, intent);
								getBaseActivity().finish();
								getBaseActivity().overridePendingTransition(R.anim.slide_left_in,
										R.anim.slide_right_out);
							}
						}
					});
					break;
				case 3: // 修改钥匙PIN码失败
					modifyButton.getBackground().setAlpha(255);
					modifyButton.setClickable(true);
					getBaseActivity().dialogManager.showAlert(getHostActivity(), getResources()
							.getString(R.string.error_modify_keyPin), null);
					break;
				}
			}
		};
	};

	/**
	 * Returns true when the PIN has at least one letter from the lowercase set and at least one
	 * digit; specialCount is counted but plays no part. For example, "abc123" gives 3 letters and
	 * 3 digits, so true; "ABC123" gives 0 letters, so false; "123456" is false. Characters outside
	 * all three sets are ignored.
	 */
	private boolean isValidPin(String keyPin) {
		int numberCount = 0;
		int letterCount = 0;
		int specialCount = 0;
		char[] pinArr = keyPin.toCharArray();
		for (char chr : pinArr) {
			// The set is already lowercase, so toLowerCase leaves it unchanged, and uppercase
			// input is never counted as a letter.
			if ("qwertyuiopasdfghjklzzxcvbnm".toLowerCase().contains(String.valueOf(chr)))
				letterCount++;
			else if ("~!@#$%^&*()_+-=".contains(String.valueOf(chr)))
				specialCount++;
			else if ("0123456789".contains(String.valueOf(chr)))
				numberCount++;
		}
		// 至少包含一个字母和一个数字
		if (letterCount > 0 && numberCount > 0)
			return true;
		else
			return false;
	}

}
