/*
 * Shows a file entry of a merged message, chosen when the merge type equals the FILE ordinal or 7.
 * convert fills in the file name, a type icon picked from the name and a formatted size. It then
 * sends row clicks to IMultiItemMsgView.onOpenFile with the bound position, and refresh does
 * nothing.
 */
package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ViewHolder;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.multi.MultiMsgItem;

public class FileMultiMsgDelegate extends MultiMsgDelegate {
    public FileMultiMsgDelegate(Context context, IMultiItemMsgView iMultiItemMsgView) {
        super(context, iMultiItemMsgView);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.multi_msg_file_item;
    }

    @Override
    public boolean isForViewType(MultiMsgItem item, int position) {
        if (item == null || item.getMerge_type() == null) {
            return false;
        }
        // The type is parsed without trimming, and a non-numeric value throws
        // NumberFormatException.
        if (ECMessage.Type.FILE.ordinal() == Integer.parseInt(item.getMerge_type()) ||
                7 == Integer.parseInt(item.getMerge_type())) {
            return true;
        }
        return false;
    }

    @Override
    public void convert(ViewHolder holder, final MultiMsgItem multiMsgItem, final int position) {
        super.convert(holder, multiMsgItem, position);
        final TextView file_name_tv = (TextView) holder.getView(R.id.file_name_tv);
        final TextView file_length_tv = (TextView) holder.getView(R.id.file_length_tv);

        final ImageView iv_file_icon = (ImageView) holder.getView(R.id.chatting_content_iv);
        if (multiMsgItem != null) {
            // An empty or null title shows a fixed placeholder name, while the icon below still
            // uses the raw title.
            file_name_tv.setText(TextUtils.isEmpty(multiMsgItem.getMerge_title()) ? "文件" : multiMsgItem.getMerge_title());
            iv_file_icon.setImageResource(FileUtils.getFileTypeRes(multiMsgItem.getMerge_title()));
            // The size string must parse as a long. A null or non-numeric value throws
            // NumberFormatException and ends binding here, before the click handler is set. A size
            // of zero or less hides the label: "0" gives GONE, while "2048" is passed to
            // FileUtils.formatFileLength.
            Long fileLength = Long.parseLong(multiMsgItem.getMerge_fileSize());
            if (fileLength <= 0) {
                file_length_tv.setVisibility(View.GONE);
            } else {
                file_length_tv.setVisibility(View.VISIBLE);
                file_length_tv.setText(FileUtils.formatFileLength(fileLength));
            }

            // The listener covers the whole row and reports the position captured at this bind.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iMultiItemMsgView != null) {
                        iMultiItemMsgView.onOpenFile(position);
                    }

                }
            });
        }

    }

    @Override
    public void refresh(ViewHolder holder, MultiMsgItem item, int position, Object payload) {

    }

}
