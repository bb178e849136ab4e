package cn.com.galnevan.ydpt.home.secure.listener;

/**
 * listener for key login.
 */
public interface OnKeyLoginListener {
	void loginSuccess();
	/**
	 * msg describes the failure, and KeyLoginManager forwards it with its access record.
	 */
	void loginFailure(String msg);
}
