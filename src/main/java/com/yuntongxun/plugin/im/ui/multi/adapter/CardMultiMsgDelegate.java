/*
 * Shows a shared card inside a merged-message list, for items whose merge type is -1. convert
 * parses the item's merge user data as JSON, reads its ShareCard object, fills the avatar, name,
 * account line and card label, and sends card-body clicks to IMultiItemMsgView. A personal card
 * calls onOpenPersonalCard with the account, and an official account card calls onOpenOACard with
 * its id. isForViewType picks the row and getItemViewLayoutId names its layout. refresh does
 * nothing, so payload updates leave the row as it was bound.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CardMultiMsgDelegate extends MultiMsgDelegate {
    public CardMultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_card_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {
        // Returns true only when the trimmed merge type parses to -1. A null item or type gives
        // false, and a non-numeric type makes Integer.parseInt throw NumberFormatException.
        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        if (!TextUtil.isEmpty(item.getMerge_type()) && -1 == Integer.parseInt(item.getMerge_type().trim())) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, MultiMsgItem multiMsgItem, int position) {
        super.convert(holder, multiMsgItem, position);
        ImageView personal_avatar = (ImageView) holder.getView(R.id.personal_avatar);
        TextView personal_name = (TextView) holder.getView(R.id.personal_name);
        TextView personal_account = (TextView) holder.getView(R.id.personal_account);
        TextView chatting_personal_card_type = (TextView) holder.getView(R.id.chatting_personal_card_type);
        View card_body = holder.getView(R.id.card_body);
        if (multiMsgItem != null) {
            // Logs the raw user data at error level on every bind.
            LogUtil.e("CardMultiMsgDelegate", "[ShareCard] data=" + multiMsgItem.getMerge_userData());
            // The texts and click handler are cleared first, so a recycled row never keeps the
            // previous card's. Malformed JSON or a missing required key throws JSONException,
            // which ends binding at that point.
            personal_name.setText("");
            personal_account.setText("");
            card_body.setOnClickListener(null);
            try {
                JSONObject object = new JSONObject(multiMsgItem.getMerge_userData());
                // Data without a ShareCard key is valid JSON but binds nothing, leaving the row
                // with the cleared texts and no click handler.
                if (object.has("ShareCard")) {
                    JSONObject sharecard = object.getJSONObject("ShareCard");
                    String cardType = sharecard.getString("type");
                    // Type "1" is a personal card and needs "account". Type "2" is an official
                    // account and needs "pn_id". Any other type, or a type without its key, leaves
                    // the views cleared.
                    if (cardType.equals("1") && sharecard.has("account")) {
                        // Held final so the click listener below captures this row's account.
                        final String account = sharecard.getString("account");
                        // optString returns an empty string when pn_name is absent, and the empty
                        // name falls through to the nickname looked up from the account.
                        String pn_name = sharecard.optString("pn_name");
                        IMPluginHelper.initAvatarBindCallBack(context, personal_avatar, account);
                        personal_name.setText(TextUtil.isEmpty(pn_name) ? IMPluginHelper.initNickName(context, account) : pn_name);
                        personal_account.setText("");
                        // Set VISIBLE explicitly because the type 2 branch sets it GONE, and a
                        // recycled row may arrive in that state.
                        personal_account.setVisibility(View.VISIBLE);
                        chatting_personal_card_type.setText(R.string.personal_card);
                        card_body.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (iMultiItemMsgView != null) {
                                    iMultiItemMsgView.onOpenPersonalCard(account);
                                }
                            }
                        });
                    } else if (cardType.equals("2") && sharecard.has("pn_id")) {
                        final String pn_id = sharecard.getString("pn_id");
                        // Unlike the type 1 branch, pn_photourl and pn_name are read with
                        // getString. If either key is missing, it throws before the avatar or name
                        // is set.
                        String pn_photo = sharecard.getString("pn_photourl");
                        String pn_name = sharecard.getString("pn_name");
                        GlideHelper.displayNormalPhoto(context, pn_photo, personal_avatar, R.drawable.official_account_icon);
                        personal_name.setText(pn_name);
                        chatting_personal_card_type.setText(R.string.official_account_card);
                        // The account line is hidden for official accounts, and the type 1 branch
                        // shows it again.
                        personal_account.setVisibility(View.GONE);
                        card_body.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (iMultiItemMsgView != null) {
                                    iMultiItemMsgView.onOpenOACard(pn_id);
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed, and the row keeps whatever was set before the
                // failing read.
                e.printStackTrace();
            }


        }
    }

    /**
     * Empty, so partial updates with a payload change nothing on a card row.
     */
    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }

}
