package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The chat screen's confirm dialog: a message, a confirm button that runs the listener and a
 * cancel button.
 */
public class ChattingAlertDialog extends AlertDialog {

    protected ChattingAlertDialog(Context context) {
        super(context);
    }

    /** {@code positiveText} null keeps the system's OK text. */
    public static ChattingAlertDialog build(Context context, int messageRes, Integer positiveText,
                                            DialogInterface.OnClickListener listener) {
        return buildWithMessage(context, context.getString(messageRes), positiveText, listener);
    }

    public static ChattingAlertDialog buildWithMessage(Context context, String message,
                                                       DialogInterface.OnClickListener listener) {
        return buildWithMessage(context, message, null, listener);
    }

    private static ChattingAlertDialog buildWithMessage(Context context, String message, Integer positiveText,
                                                        DialogInterface.OnClickListener listener) {
        ChattingAlertDialog dialog = new ChattingAlertDialog(context);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, context.getString(positiveText != null ? positiveText : android.R.string.ok),
                listener);
        dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
        return dialog;
    }
}
