package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;

/**
 * The security key login dialog: it tells which key it waits for (TF card or bracelet) and takes
 * the key's PIN. The PIN is handed to the OnPinListener.
 */
public class KeyDialog extends Dialog implements View.OnClickListener {

	/** 1: the PIN is typed in at once; 0: the dialog first waits for the key. */
	public static int inputMode = 0;

	public interface OnPinListener {
		void onPinEntered(String pin);

		void onCancel();
	}

	private TextView statusView;
	private TextView errorView;
	private EditText pinEdit;
	private OnPinListener listener;

	public KeyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.key_dialog);
		statusView = (TextView) findViewById(R.id.tv_key_status);
		errorView = (TextView) findViewById(R.id.tv_key_error);
		pinEdit = (EditText) findViewById(R.id.et_key_pin);
		pinEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		((Button) findViewById(R.id.btn_key_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_key_cancel)).setOnClickListener(this);
	}

	public void setOnPinListener(OnPinListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_key_ok) {
			if (listener != null) {
				listener.onPinEntered(pinEdit.getText().toString());
			}
		} else {
			dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		}
	}

	public void showKeyInput() {
		statusView.setText(R.string.key_input_pin);
		pinEdit.setEnabled(true);
	}

	public void showTfKeyDialog() {
		statusView.setText(R.string.key_insert_tf);
		pinEdit.setEnabled(true);
	}

	public void loginWithTf() {
		showTfKeyDialog();
	}

	public void showBraceletLogin() {
		statusView.setText(R.string.key_connect_bracelet);
		pinEdit.setEnabled(false);
	}

	public void showConnectedPrompt() {
		statusView.setText(R.string.key_bracelet_connected);
		pinEdit.setEnabled(true);
	}

	public void loginWithBracelet() {
		showConnectedPrompt();
	}

	public void setPassword(String pin) {
		pinEdit.setText(pin);
	}

	public void resetInput() {
		pinEdit.setText("");
	}

	public void clearInput() {
		resetInput();
	}

	public void setErrorText(String text) {
		errorView.setText(text);
	}

	public void setStatusText(String text) {
		setErrorText(text);
	}
}
