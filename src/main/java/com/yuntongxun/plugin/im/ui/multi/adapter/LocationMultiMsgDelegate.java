/*
 * Shows a location entry of a merged message, chosen when the merge type equals the LOCATION
 * ordinal. convert writes the merge content into the location text and sends row clicks to
 * IMultiItemMsgView.onOpenLocation with the bound position. refresh does nothing.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

public class LocationMultiMsgDelegate extends MultiMsgDelegate {
    public LocationMultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_location_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {
        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        // A null item or type was ruled out above, and a non-numeric type throws
        // NumberFormatException here.
        if (ECMessage.Type.LOCATION.ordinal() == Integer.parseInt(item.getMerge_type())) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, final MultiMsgItem multiMsgItem, final int position) {
        super.convert(holder, multiMsgItem, position);
        final CCPTextView locationTv = (CCPTextView) holder.getView(R.id.locationTv);
        if (multiMsgItem != null) {
            locationTv.setText(multiMsgItem.getMerge_content());
        }
        // The listener is attached even for a null item and reports the position captured at this
        // bind. Only the position is passed, not the item itself.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iMultiItemMsgView != null) {
                    iMultiItemMsgView.onOpenLocation(position);
                }

            }
        });

    }

    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }

}
