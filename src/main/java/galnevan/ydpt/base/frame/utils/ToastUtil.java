/*
 * Shows a short Toast using the context from UiUtil.getContext(), or only logs a debug line when
 * the text is null or empty.
 */
package galnevan.ydpt.base.frame.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

public class ToastUtil {

    /**
     * Toast提示
     *
     * @param tip 提示语
     */
    public static void showInfo (String tip) {
        if (TextUtils.isEmpty(tip)) {
            Logger.d("要输出的message为空");
        } else {
            Toast.makeText(UiUtil.getContext(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toast提示
     *
     * @param id 提示语资源
     */
    public static void showInfo (int id) {
        // The resolved resource text goes through the same empty check.
        showInfo(UiUtil.getString(id));
    }

}
