/*
 * Binds a shared contact card row, which is either a personal card or an official-account card,
 * from JSON in the message's user data. A card with sMsgType "13" has its fields at the top level.
 * Any other card carries them inside a ShareCard object, and that text may first need Base64
 * decoding when it starts with "customtype=300,". Both layouts then fill the same name, avatar,
 * label and visibility fields. The shared UserData instance is cleared and reloaded with this
 * message's data on each bind. Parsing failures are swallowed, so the tap and long-press wiring at
 * the end always runs.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCardViewHolder extends BaseHolder {

    public PersonalCardViewHolder(int type) {
        super(type);
    }

    public TextView personalNameTv;
    public TextView personalAccountTv;
    public TextView departmentTv;
    public TextView personalCardtypeTv;
    public ImageView personalAvatar;
    private View personalCardBodyView;

    /**
     * Type 28 for the isSender case and 29 otherwise. Only the second case binds the state icon
     * and the upload progress bar.
     */
    public BaseHolder initBaseHolder(View baseView, boolean isSender) {
        super.initBaseHolder(baseView);
        this.chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        this.chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        this.checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        this.chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        this.personalNameTv = (TextView) baseView.findViewById(R.id.personal_name);
        this.personalAvatar = (ImageView) baseView.findViewById(R.id.personal_avatar);
        this.personalAccountTv = (TextView) baseView.findViewById(R.id.personal_account);
        this.departmentTv = (TextView) baseView.findViewById(R.id.ytx_tips);
        this.personalCardBodyView = baseView.findViewById(R.id.chatting_personal_card_body);
        this.personalCardtypeTv=(TextView)baseView.findViewById(R.id.chatting_personal_card_type);

        if (isSender) {
            type = 28;
        } else {
            this.uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
            this.progressBar = (ProgressBar) baseView.findViewById(R.id.uploading_pb);
            type = 29;
        }
        return this;
    }

    public void init(final MessagePageAble ui, final RXMessage message, int position) {
        if (message == null) {
            return;
        }
        try {
            String data = message.getUserData();
            LogUtil.e("PersonalCardViewHolder", "init...    userData = " + data);
            String sMsgType = UserData.getInstance().getValuetByKey(data, "sMsgType");
            if (sMsgType.equals("13")) {
                // The shared UserData singleton is cleared and reloaded with this card's data, so
                // anything that reads it afterwards sees this message's values.
                UserData uData = UserData.getInstance();
                uData.clear();
                uData.setUserData(data);
                JSONObject obj = new JSONObject(data);
                // getString throws when "type" is missing. The catch below handles that, and the
                // row keeps its previous contents.
                String cardType = obj.getString("type");
                // Type "1" with an account is a personal card: the avatar is loaded by account,
                // and the name comes from pn_name. optString returns "" when pn_name is absent, so
                // the nickname lookup for the account is used then.
                if (cardType.equals("1") && obj.has("account")) {
                    String account = obj.getString("account");
                    String name = obj.optString("pn_name");
                    IMPluginHelper.initAvatarBindCallBack(ui.getCurrentActivity(), personalAvatar, account);
                    personalNameTv.setText(TextUtil.isEmpty(name) ? IMPluginHelper.initNickName(ui.getCurrentActivity(), account) : name);
                    // Account and department text are blanked but kept visible. This undoes the
                    // GONE state a recycled official-account row may have left behind.
                    personalAccountTv.setText("");
                    personalAccountTv.setVisibility(View.VISIBLE);
                    departmentTv.setText("");
                    departmentTv.setVisibility(View.VISIBLE);
                    personalCardtypeTv.setText(ui.getCurrentActivity().getString(R.string.personal_card));
                } else if (cardType.equals("2") && obj.has("pn_id")) {
                    String photoUrl = obj.getString("pn_photourl");
                    String name = obj.getString("pn_name");
                    GlideHelper.displayNormalPhoto(ui.getCurrentActivity(), photoUrl, personalAvatar, R.drawable.official_account_icon);
                    personalNameTv.setText(name);
                    personalAccountTv.setVisibility(View.GONE);
                    departmentTv.setVisibility(View.GONE);
                    personalCardtypeTv.setText(ui.getCurrentActivity().getString(R.string.official_account_card));
                }
            } else {
                // For "customtype=300,XYZ", only XYZ (the text after the first comma) is
                // Base64-decoded and used as the JSON string. Other data is parsed as it stands.
                if (data.startsWith("customtype=300,")) {
                    String str = data.substring(data.indexOf(",") + 1, data.length());
                    data = new String(Base64.decode(str));
                }
                UserData uData = UserData.getInstance();
                uData.clear();
                uData.setUserData(data);
                JSONObject json = new JSONObject(data);
                // Without a ShareCard object nothing is filled in, but the row is still tagged and
                // clickable below.
                if (json.has("ShareCard")) {
                    JSONObject obj = json.getJSONObject("ShareCard");
                    String cardType = obj.getString("type");
                    if (cardType.equals("1") && obj.has("account")) {
                        String account = obj.getString("account");
                        String name = obj.optString("pn_name");
                        IMPluginHelper.initAvatarBindCallBack(ui.getCurrentActivity(), personalAvatar, account);
                        personalNameTv.setText(TextUtil.isEmpty(name) ? IMPluginHelper.initNickName(ui.getCurrentActivity(), account) : name);
                        personalAccountTv.setText("");
                        personalAccountTv.setVisibility(View.VISIBLE);
                        departmentTv.setText("");
                        departmentTv.setVisibility(View.VISIBLE);
                        personalCardtypeTv.setText(ui.getCurrentActivity().getString(R.string.personal_card));
                    } else if (cardType.equals("2") && obj.has("pn_id")) {
                        String photoUrl = obj.getString("pn_photourl");
                        String name = obj.getString("pn_name");
                        GlideHelper.displayNormalPhoto(ui.getCurrentActivity(), photoUrl, personalAvatar, R.drawable.official_account_icon);
                        personalNameTv.setText(name);
                        personalAccountTv.setVisibility(View.GONE);
                        departmentTv.setVisibility(View.GONE);
                        personalCardtypeTv.setText(ui.getCurrentActivity().getString(R.string.official_account_card));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Kind 14 in the tag identifies a card row to the shared click handlers.
        ViewHolderTag tag = ViewHolderTag.createTag(message, 14, position);
        personalCardBodyView.setTag(tag);
        View.OnLongClickListener listener = ui.getOnLongClickListener();
        personalCardBodyView.setOnLongClickListener(listener);
        personalCardBodyView.setOnClickListener(ui.getOnClickListener());
    }
}
