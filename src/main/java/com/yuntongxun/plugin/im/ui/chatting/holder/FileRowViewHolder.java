/*
 * Renders file-message rows and follows their transfer progress. initBaseHolder must run first: it
 * resolves every view that later calls write to, and sets type 3 for incoming rows and 4 for
 * outgoing ones. init then fills the name, size label, icon and click tag for one message, and
 * records in isReceive whether it is incoming. The transfer callbacks onProgress and done reuse
 * that flag and those views to update the progress bar and the state label. A stored download path
 * is written to the message database only when done reports success.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import java.io.File;

import org.json.JSONObject;

public class FileRowViewHolder extends BaseHolder {



    private View fileLayout;

    private ImageView fileIcon;

    private TextView contentTv;
    private TextView fileLengthTv;
    private TextView mPercentage;
    private TextView mSpeedTv;
    private TextView file_state_tv;
    /**
     * Set by each init call and read by onProgress, so the progress label matches the direction of
     * the message bound last.
     */
    private boolean isReceive;
    public FileRowViewHolder(int offset){
        super(offset);
    }
    public BaseHolder initBaseHolder(View view ,boolean isFrom){
        super.initBaseHolder(view);
        chattingTime = (TextView)view.findViewById(R.id.chatting_time_tv);
        chattingUser = (TextView)view.findViewById(R.id.chatting_user_tv);
        checkBox = (CheckBox) view.findViewById(R.id.chatting_checkbox);
        chattingMaskView = view.findViewById(R.id.chatting_maskview);

        uploadState = (ImageView) view.findViewById(R.id.chatting_state_iv);

        contentTv = (TextView) view.findViewById(R.id.chatting_content_itv);
        fileIcon = (ImageView) view.findViewById(R.id.chatting_content_iv);
        fileLayout = view.findViewById(R.id.chatting_file_layout);
        fileLengthTv = (TextView) view.findViewById(R.id.file_length_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.uploading_pb);
        mPercentage = (TextView)view.findViewById(R.id.tv_percentage);
        mSpeedTv =(TextView)view.findViewById(R.id.tv_speed);
        file_state_tv = (TextView)view.findViewById(R.id.file_state_tv);

        if(isFrom){
            type = 3;
        }else{
            type = 4;
        }
        return this;
    }


    /**
     * Fills in the file name, size label, type icon and click handling. A null detail leaves the
     * row as an earlier bind left it. Any exception, such as malformed user-data JSON or a
     * non-numeric length, is printed; the size label is then hidden, and the icon and click
     * handling are set for this message.
     */
    public void init(MessagePageAble pageAble , RXMessage detail , int position  ){

        if(detail != null){
            try {
                ECFileMessageBody fileBody = (ECFileMessageBody) detail.getBody();
                LogUtil.e("FileRowViewHolder","position = " + position +", fileBody = " + JSON.toJSONString(fileBody));
                // The flag is assigned here and again inside the branch below; the branch also
                // sets the state label only for received files. For sent files the label keeps
                // whatever text was set earlier.
                isReceive = detail.getDirection() == ECMessage.Direction.RECEIVE;
                if (detail.getDirection() == ECMessage.Direction.RECEIVE){
                    isReceive=true;
                    // A received file counts as complete only when its local path is non-empty and
                    // a file exists there; otherwise the label reads not-downloaded.
                    boolean isFileExist = !TextUtils.isEmpty(fileBody.getLocalUrl())
                            ? new File(fileBody.getLocalUrl()).exists() : false;
                    file_state_tv.setText(isFileExist ? file_state_tv.getContext().getString(R.string.ytx_file_complete) : file_state_tv.getContext().getString(R.string.ytx_file_not_downloaded));
                    setProgressBarVisibility(View.GONE);
                }
                String fileNameStr =  fileBody.getFileName();
                contentTv.setText(fileNameStr);

                long fileLength = 0;
                String userData = detail.getUserData();
                LogUtil.e("FileRowViewHolder","position = " + position +", userData = " + userData);
                // The size and display name come from the user data when it is present, and the
                // branch order decides the format used: forwarded-file metadata first, then plain
                // JSON when sMsgType is "23", then Base64-encoded JSON. The body lengths are used
                // only as a fallback.
                if(!TextUtil.isEmpty(userData)){
                    if(UserData.getInstance().getResultByKey(userData, "com.yuntongxun.rongxin.message_type").
                            equals(UserData.messagType.Forward_filese.toString())){
                        String length =  UserData.getInstance().getResultByKey(userData,"length");
                        if(!TextUtil.isEmpty(length)){
                            // A length string that is not numeric throws NumberFormatException,
                            // which the catch below handles by hiding the size label.
                            fileLength =  Long.valueOf(length);
                        }else{
                            // An origin length of 0 means none was recorded, so the body's own
                            // length is used instead. The same fallback is repeated in the later
                            // branches.
                            if (fileBody.getOriginFileLength() == 0){
                                fileLength =fileBody.getLength();
                            }else{
                                fileLength = fileBody.getOriginFileLength();
                            }
                        }
                        // Forwarded files take their display name from user data, so the icon
                        // chosen later follows this name and not the body's file name.
                        fileNameStr = UserData.getInstance().getResultByKey(userData,"fileName");
                        contentTv.setText(fileNameStr);
                    }else
                    if(UserData.getInstance().getValuetByKey(userData,"sMsgType").equals("23")){
                        JSONObject object = new JSONObject(userData);
                        fileLength = Long.valueOf(object.getString("length"));
                        fileNameStr = object.getString("fileName");
                        contentTv.setText(fileNameStr);
                    }else{

                        // For customtype=300 messages, everything up to and including the first
                        // comma is cut off before decoding; for example "customtype=300,abc"
                        // leaves "abc".
                        if(detail.getUserData().contains("customtype=300"))
                            userData =  userData.substring(userData.indexOf(",") + 1 , userData.length());
                        JSONObject object =new JSONObject(new String(Base64.decode(userData)));

                        if(object.has("length")){
                            fileLength = object.getLong("length");
                            // A stored length of zero or less is treated as missing, and the body
                            // lengths are used instead.
                            if(fileLength <=0){
                                if (fileBody.getOriginFileLength()==0){
                                    fileLength =fileBody.getLength();
                                }else{
                                    fileLength = fileBody.getOriginFileLength();
                                }
                            }
                        }else{
                            if (fileBody.getOriginFileLength()==0){
                                fileLength =fileBody.getLength();
                            }else{
                                fileLength = fileBody.getOriginFileLength();
                            }
                        }
                    }
                } else{
                    if (fileBody.getOriginFileLength()==0){
                        fileLength =fileBody.getLength();
                    }else{
                        fileLength = fileBody.getOriginFileLength();
                    }
                }
                // A length of zero or less hides the size label. Otherwise it is formatted; for
                // example, 2048 bytes goes through FileUtils.formatFileLength.
                if(fileLength <= 0){
                    fileLengthTv.setVisibility(View.GONE);
                }else{
                    fileLengthTv.setVisibility(View.VISIBLE);
                    fileLengthTv.setText(FileUtils.formatFileLength(fileLength));
                }


                fileIcon.setImageResource(FileUtils.getFileTypeRes(fileNameStr));
            }catch (Exception e){
                e.printStackTrace();
                fileLengthTv.setVisibility(View.GONE);
                // The icon is chosen from whatever name the content view already shows, which may
                // be the body name set before the failure.
                fileIcon.setImageResource(FileUtils.getFileTypeRes(contentTv.getText().toString()));
            }

            View.OnClickListener listener = pageAble.getOnClickListener();
            // Tag kind 1 marks the file area as a file row, so the shared click and long-click
            // listeners can tell which message and position were tapped.
            ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail, 1, position);

            fileLayout.setTag(viewHolderTag);
            fileLayout.setOnClickListener(listener);
            fileLayout.setOnLongClickListener(pageAble.getOnLongClickListener());
        }
    }

    public TextView getPercentage(){
        return mPercentage;
    }

    public void setProgressBarVisibility(int visibility) {
        super.setProgressBarVisibility(visibility);
    }

    /**
     * On success the downloaded path is stored against msgId. On failure only the state label
     * changes.
     */
    @Override
    public void done(String msgId, boolean isSuccess, String filePath) {
        if (isSuccess){
            DBECMessageTools.getInstance().updateMediaPath(msgId,filePath);
        }else{
            file_state_tv.setText(file_state_tv.getContext().getString(R.string.ytx_file_download_failed));
        }
    }

    @Override
    public void onProgress(String msgId ,int totalByte , int progressByte ){
        ProgressBar bar = getUploadProgressBar();
        TextView percentage = getPercentage();
        // The product is computed as a long so that large files do not overflow int. For example,
        // 30,000,000 × 100 exceeds Integer.MAX_VALUE, while 512 of 2048 bytes gives 25.
        long progress = progressByte * 100L / totalByte;
        bar.setProgress((int)progress);
        bar.setVisibility(View.VISIBLE);
        // The label chooses between downloading and sending from the isReceive value set by the
        // most recent init.
        file_state_tv.setText(isReceive ? file_state_tv.getContext().getString(R.string.ytx_file_downloading):file_state_tv.getContext().getString(R.string.ytx_sending));
        LogUtil.e("RongXin","totalByte:"+totalByte+",progressByte:"+progressByte+",percent:"+progress);
        baseView.invalidate();
    }

    @Override
    public void onUpdateSpeed(String msgId, long speed) {
    }
}
