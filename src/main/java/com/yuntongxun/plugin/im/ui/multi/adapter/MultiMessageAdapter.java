package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;

import com.yuntongxun.plugin.common.adapter.recyclerview.MultiItemTypeAdapter;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

import java.util.List;

/**
 * The entries of a combined-forward message, one row type per message type; entries of an
 * unknown type show as "unknown message".
 */
public class MultiMessageAdapter extends MultiItemTypeAdapter<MultiMsgItem> {

    public MultiMessageAdapter(Context context, List<MultiMsgItem> datas, IMultiItemMsgView view) {
        super(context, datas);
        addItemViewDelegate(new DefaultMultiMsgDelegate(context, view));
        addItemViewDelegate(new TxtMultiMsgDelegate(context, view));
        addItemViewDelegate(new ImageMultiMsgDelegate(context, view));
        addItemViewDelegate(new FileMultiMsgDelegate(context, view));
        addItemViewDelegate(new VoiceMsgDelegate(context, view));
        addItemViewDelegate(new SightMultiMsgDelegate(context, view));
        addItemViewDelegate(new LocationMultiMsgDelegate(context, view));
        addItemViewDelegate(new LinkMultiMsgDelegate(context, view));
        addItemViewDelegate(new CardMultiMsgDelegate(context, view));
    }
}
