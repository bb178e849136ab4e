/*
 * Builds and parses message user-data text of the form UserData={key="value";key2="value2"}, and
 * pulls single values out of such text or out of JSON. An instance keeps ordered pairs in
 * mUserDataMap. appendUserData and removeUserData edit the pairs, create() writes them out, and
 * setUserData and build read text back into them. The getters that take a raw string keep no
 * state: containsKey(s, key) is a cheap substring gate, findContent cuts the text between the
 * prefix and the suffix, and string2JSON turns the pairs into a JSONObject. getInstance hands out
 * one shared instance that is emptied on every call, and the text buffer is static, so all
 * instances share it.
 */
package com.yuntongxun.plugin.common.common.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云通讯 USER DATA
 *
 */
public class UserData {

    /**
     * 新的朋友系统保留消息账号
     */
    public static String NEW_FRIEND_SENDER = "800000001";
    /**
     * Text before this prefix is dropped when parsing, because findContent starts its cut just
     * after the first place the prefix occurs.
     */
    public static final String USER_DATA_PREFIX = "UserData={";
    /**
     * This is static, so every instance shares one buffer. create() builds into its own buffer from
     * createUserData() on each call.
     */
    public static StringBuffer mUserData;
    /**
     * Keeps insertion order, so create() writes keys in the order they were first appended.
     * Putting an existing key again replaces its value but keeps its place.
     */
    public LinkedHashMap<String, String> mUserDataMap;

    public static UserData mInstance;

    /**
     * Readers find this with lastIndexOf, so only the final } closes the block, and any earlier }
     * stays inside a value.
     */
    public static final String USER_DATA_SUFFIX = "}";

    /**
     * create() joins pairs with this, and setUserData and string2JSON split on every occurrence of
     * it, so a value must not contain it to be read back whole.
     */
    public static final String SEPARTOR = ";";


    public enum anonMode {
        ANON_ON,
        ANON_OFF
    }

    public enum burnMode {
        BURN_ON,
        BURN_UNLOCK,
        BURN_OFF
    }

    /**
     * 客户端自定义的消息类型，IM 类型，作为请求参数中 
     */
    public enum messagType {
        None,
        CardMsg,
        FriendPushMsg,
        VIDEOTOVOICE,
        VOICE_MEETING,
        VIDEO_MEETING,
        VOICE_CALL,
        VIDEO_CALL,
        CALL_RECORD,
        GROUP_NOTICE,
        BurnMsg,
        BurnMsg_OPEN,
        ReadPacketInfoMsg,
        ReadPacketStateMsg,
        GroupVoteMsg,
        GroupVoteStateMsg,
        RICH_IMAGE,
        COORINVITE,
        GOUUSE_APP,
        WBSS_SHOWMSG,
        WBSS_SENDMSG,
        WBSS_HIDE,
        WBSS_VOICE,
        PublicCardMsg,
        PersonalCardMsg,
        MultiMsg,
        APPROVE,
        LOCATION,
        LIVE_APPLY,
        PC_online,
        PC_offline,
        StickyOnTopChanged,
        ProfileChanged,
        Forward_filese,
        NewMsgNotiSetMute,// 刷新消息免打扰
        TxtUrlMsg,//  txtUrl消息翻译
        TxtFinalUrlMsg // txtUrl消息回执
    }

    public static class UserDataKey {
        /** 消息模式 */
        public final static String MESSAGE_TYPE = "com.yuntongxun.rongxin.message_type";

        /** 文件消息名称 */
        public final static String FILE_NAME = "com.yuntongxun.rongxin.file_name";
/**
         * 例子：会议的ID，如果其他模块不传，则默认是IM的messageId用以关联会议
         * <pre>UserDataKey.MEETING_ID 相当于 UserData.json.meetingId（通话模块自己的meetingId）
         */
        public static final String MEETING_ID = "com.yuntongxun.rongxin.meeting_id";
        /** 阅后即焚缩略图 */
        public static final String BITMAP_OPTIONS = "com.yuntongxun.rongxin.bitmap.ptions";

        /** 文件 名称 */
        public static final String FILENAME = "fileName";

        /** 在线状态 */
        public static final String ONLINE = "online";
        //撤回消息type
        public static final String RICH_TXT = "Rich_text";
        public static final String CONTENT = "content";
        //sMsgType  sdk加上标识用于区别 云之讯UserData
        public final static String SMSGTYPE = "sMsgType";
        public final static String CONTACT_NICKNAME = "contact_nickname";
        public final static String CONTACT_PHOTOURL = "contact_photourl";
        public final static String CONTACT_SEX = "contact_sex";
        public final static String CONTACT_MOBILE = "contact_mobile";
        public final static String COMPANY_ID = "company_id";
        public final static String COMPANY_NAME = "company_name";
        public final static String UserData_Json = "json";

        /** 云通讯后台部分参数需要自己封装，前台使用标识 */
        public static final String TYPE_SHNAP_BURN = "10";// 阅后即焚
        public static final String TYPE_RICH_TXT = "11";// 撤回
        public static final String TYPE_CARD = "13";// 点对点名片
        public static final String TYPE_COMBINE_MSG = "14";// 合并转发
        public static final String TYPE_WBSS = "15"; //微语音
        public static final String TYPE_CALL = "18"; // 音视频通话
        public static final String TYPE_ONLINE = "20"; // 多点登录
        public static final String TYPE_STICKY_ON_TOP = "21"; // 会话置顶
        public static final String TYPE_PROFILE_SYNC = "22"; // userProfile
        public static final String TYPE_FORWARD = "23"; // 转发
        public static final String TYPE_READ_SYNC = "24"; // 消息同步，走全部数据同步
        public static final String TYPE_FRIEND = "25"; // 云通讯新朋友推送
        public static final String TYPE_TXT_URL = "26"; // txtUrl，显示原内容，翻译为最终结果
        public static final String TYPE_TXT_URL_PARSE = "27"; // txtUrl翻译结束
        public static final String TYPE_NO_DISTURB = "29"; // 消息免打扰

        /** 群消息类型（作为请求参数中） */
        public static final String GROUP_10089 = "GroupNotice";

        /** 是否是发送方 */
        public static final boolean TYPE_IS_SEND = true;

        /** 已读 */
        //使用数据库字段 readNum
        @Deprecated
        public static final String READ_INFO = "readInfo";

        /**
         * 预发送消息标记
         */
        public static final String READ_INFO_PRE = "readInfo_PRE";

        /** 阅读群消息后群聊未读人数 */
        public static final String READ_UNREAD_COUNT = "readUnreadCount";

        /**
         * 邀请入群接口返回错误的GroupId
         */
        public static final String GROUP_InviteMember = "GroupInviteMember";

        /**
         *  群开启审批模式
         */
        public static final String APPROVE_MODE = "IM_Mode";

        /**
         * 邀请入群接口返回错误的邀请列表
         */
        public static final String GROUP_InviteMemberList = "GroupInviteMemberList";

        /**
         * 移除群成员成功成员列表
         */
        public static final String GROUP_REMOVE_MEMBER = "GROUP_REMOVE_MEMBER";

        //邀请进群认证信息
        public static final String INVITE_TYPE = "invite_type";

        /**
         * 群投票title(投票主题)
         */
        public static final String GROUPVOTING_TITLE = "GroupVoting_Title";
        /**
         * 群投票(投票选项1)
         */
        public static final String GroupVoting_Option1 = "GroupVoting_Option1";
        /**
         * 群投票(投票选项2)
         */
        public static final String GroupVoting_Option2 = "GroupVoting_Option2";
        /**
         * 群投票类型（0/1）
         */
        public static final String GROUPVOTING_TYPE = "GroupVoting_Type";
        /**
         * 群投票图片
         */
        public static final String GROUPVOTING_IMAGEURL = "GroupVoting_ImageUrl";
        /**
         *  群投票连接
         */
        public static final String GROUPVOTING_URL = "GroupVoting_Url";
        /**
         *  表情小表情
         */
        public static final String SMILEY_EMOJI = "SmileyEmoji";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 创建实例对象
     * @return
     */
    public static UserData getInstance() {
        if (mInstance == null) {
            mInstance = new UserData();
        }
        // Clearing here means each caller starts from an empty map, and anyone still holding this
        // shared object from an earlier call loses its pairs too.
        mInstance.clear();
        return mInstance;
    }
    public UserData() {
        this.mUserDataMap = new LinkedHashMap<String, String>();
    }

    /**
     * Replaces the shared static buffer with a fresh one that holds only the prefix. create()
     * compares the buffer's length against the prefix to decide whether a separator is needed.
     */
    private StringBuffer createUserData() {
        mUserData = new StringBuffer(USER_DATA_PREFIX);
        return mUserData;
    }

    /**
     * 添加一个自定义的 USER DATA Key、Value
     * @param key
     * @param value
     * @return
     */
    public synchronized UserData appendUserData(String key, String value) {
        if (mUserDataMap == null) {
            mUserDataMap = new LinkedHashMap<String, String>();
        }
        mUserDataMap.put(key, value);
        // Returns this so calls can chain, as in appendUserData("a", "1").appendUserData("b",
        // "2").create().
        return this;
    }

    /**
     * 删除 UserData 参数
     * @return
     */
    public synchronized UserData removeUserData(String key) {
        if (mUserDataMap != null ) {
            if(mUserDataMap.containsKey(key)) {
                mUserDataMap.remove(key);
            }
        }
        return this;
    }

    /**
     * Returns null both when the key is absent and when the key was stored with a null value.
     */
    public String getValueByKey(String key){

        if (mUserDataMap != null ) {
            if(mUserDataMap.containsKey(key)) {
                return mUserDataMap.get(key);
            }
        }
        return null;
    }

    /**
     * Checks this instance's map only. The two-argument overload below tests a raw string instead.
     */
    public boolean containsKey(String key){
        if (mUserDataMap != null ) {
            if(mUserDataMap.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建 UserData 参数
     * @return
     */
    public synchronized String create() {

        // The local variable shadows the static field, but both refer to the same new buffer, so
        // the static mUserData also ends up holding the result.
        StringBuffer mUserData = createUserData();

        // mUserDataMap must not be null here, because it is iterated without a check.
        for (Map.Entry<String, String> entry : mUserDataMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            /**
             * key为空的项跳过
             */
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }

            // A separator goes before every pair except the first one written, since the buffer
            // grows past the prefix only once a pair has been appended. Example: {a=1, b=2} gives
            // UserData={a="1";b="2"}, and an empty map gives UserData={}.
            if (mUserData.length() > USER_DATA_PREFIX.length()) {
                mUserData.append(SEPARTOR);
            }

            // Values are wrapped in quotes but not escaped. A null value is written as the text
            // null.
            mUserData.append(key).append("=").append("\"").append(value).append("\"");
        }
        return mUserData.append(USER_DATA_SUFFIX).toString();
    }

    /**
     * 设置 UserData 参数
     * @param userData
     */
    public synchronized void setUserData(String userData) {
        // Takes the text between the prefix and the last }; for example, UserData={a="1";b="2"}
        // gives a="1";b="2".
        String data = findContent(userData, USER_DATA_PREFIX, USER_DATA_SUFFIX);
        if (data == null) {
            return ;
        }
        // The map is cleared only after the text has been extracted, so the old pairs are replaced
        // as a whole rather than merged.
        this.mUserDataMap.clear();
        String[] subStr = data.split(SEPARTOR);
        String[] kvArr = null;
        for (String info : subStr) {
            kvArr = info.split("=", 2);
            // Pairs without "=" do not split into two parts and are dropped. A value that contains
            // "=" stays whole; for example, a="x=y" gives key a and value x=y.
            if (kvArr.length != 2) {
                continue;
            }
            // Every quote is removed from the value, not only the outer pair. A later pair with
            // the same key overwrites an earlier one.
            this.mUserDataMap.put(kvArr[0], kvArr[1].replace("\"", ""));
        }
    }




    /**
     * 获取 UserData 用拼装数据
     * @param s
     * @param key
     * @return
     */
    public String getResultByKey(String s, String key) {
        // This substring test only gates the parse. getString still throws when the key is not an
        // exact key, and that lands in the catch and yields the empty string.
        if (containsKey(s, key)) {
            String voiceStr = findContent(s, USER_DATA_PREFIX, USER_DATA_SUFFIX);
            JSONObject dataObj = string2JSON(voiceStr, SEPARTOR);
            try {
                String ret = dataObj.getString(key);
                if (TextUtil.isEmpty(ret)) {
                    return "";
                }
                return ret.replace("\"", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every failure, from a missing key to a parse error, ends as the empty string, never
        // null.
        return "";
    }
    /**
     * 获取 UserData json数据
     * @param s
     * @param key
     * @return
     */
    public String getResultJson(String s, String key) {
        if (containsKey(s, key)) {
            String voiceStr = findContent(s, USER_DATA_PREFIX, USER_DATA_SUFFIX);
            JSONObject dataObj = string2JSON(voiceStr, SEPARTOR);
            try {
                String ret = dataObj.getString(key);
                if (TextUtil.isEmpty(ret)) {
                    return "";
                }
                // Unlike getResultByKey, only the outermost quotes are cut, so quotes inside the
                // value survive: a stored value "{"k":1}" wrapped in quotes comes back as {"k":1}.
                return findContent(ret, "\"", "\"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 获取 sMsgType 类型
     * @param s
     * @param key
     * @return
     */
    public String getResultSMsgTypeByKey(String s, String key) {
        if (containsKey(s, key)) {

            try {
                // Here the whole string is parsed as a JSON object rather than as a UserData
                // block, and the value is returned with any quotes intact.
                JSONObject dataObj = new JSONObject(s);
                String ret = dataObj.getString(key);
                if (TextUtil.isEmpty(ret)) {
                    return "";
                }
                return ret;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * 获取txtUrl  显示原内容 url
     * @param s
     * @param key
     * @return
     */
    public String getTxtUrlResultByKey(String s, String key) {
        if (containsKey(s, key)) {

            try {
                JSONObject dataObj;
                // Chooses the parser by how the text starts: a UserData block goes through
                // findContent and string2JSON, and anything else must be valid JSON.
                if (s.startsWith(USER_DATA_PREFIX)){
                    String userData = this.findContent(s,USER_DATA_PREFIX,USER_DATA_SUFFIX);
                    dataObj = this.string2JSON(userData,SEPARTOR);
                }else{
                    dataObj = new JSONObject(s);
                }
                String ret = dataObj.getString(key);
                if (TextUtil.isEmpty(ret)) {
                    return "";
                }
                return ret.replace("\"", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 获取json中某个key的值
     * @param s
     * @param key
     * @return
     */
    public String getValuetByKey(String s, String key) {
        if (containsKey(s, key)) {

            try {
                // Same JSON parse as getResultSMsgTypeByKey, except that quotes are stripped from
                // the result and parse errors are logged as warnings.
                JSONObject dataObj = new JSONObject(s);
                String ret = dataObj.getString(key);
                if (TextUtil.isEmpty(ret)) {
                    return "";
                }
                return ret.replace("\"", "");
            } catch (JSONException e) {
                LogUtil.w("getValuetByKey---->[JSONException]: " + e.getLocalizedMessage());
            }
        }
        return "";
    }


    /**
     * 解析  UserData 数据
     * @param s
     * @param key
     * @return
     */
    public boolean containsKey(String s,String key){
        // A plain substring test: key "name" also matches text that contains "nickname", so a true
        // result only means the key may be present.
        if ( TextUtils.isEmpty(s)){
            return false;
        }
        return s.contains(key);
    }

    /**
     * 截取内容
     * @param s
     * @param begin
     * @param end
     * @return
     */
    public String findContent(String s, String begin, String end) {
        // s must be non-null, because indexOf runs before the empty check and outside the try.
        int postion = s.indexOf(begin);
        int length = begin.length();
        try {
            // If begin is absent, indexOf gives -1 and the cut starts at begin.length() - 1. For a
            // one-character begin such as a quote, that is 0, the start of the text.
            int start = postion + length;
            if(!TextUtil.isEmpty(s)) {
                if (end != null) {
                    int position1 = s.lastIndexOf(end);
                    // The cut happens only when end occurs after index 0. If end is missing or
                    // sits only at the very start, s comes back unchanged. Example:
                    // findContent("\"abc\"", "\"", "\"") has start 1 and end 4 and returns abc.
                    if (position1 > 0) {
                        s = s.substring(start, position1);
                    }
                } else {
                    s = s.substring(start);
                }
            }
        } catch (Exception e) {
            // 截取失败时返回原字符串
        }
        // When start lies past the end index, substring throws and the catch keeps the original s,
        // so a non-null input always gives a string back.
        return s;
    }


    /**
     * 将String转换成JSON格式数据
     * @param content
     * @param reg
     * @return
     */
    public JSONObject string2JSON(String content, String reg) {
        //以;分割字符串,生成数组
        //遍历数组,拿=左边的数据作为JSON的key,右边的数据作为JSON的value
        JSONObject jsonObject = new JSONObject();
        try {

            // Splitting on "=" only measures the key; the value is everything after the first "=",
            // so a=x=y gives key a and value x=y. An entry without "=" is skipped, and the
            // remaining entries are still parsed. Values keep their quotes,
            // and callers strip them.
            String[] split = content.split(reg);
            for (int i = 0; i < split.length; i++) {
                if (!split[i].contains("=")) {
                    continue;
                }
                String[] splitLeft = split[i].split("=");
                // A repeated key keeps the value from its last pair, because put replaces. For
                // "a=" the value is the empty string.
                jsonObject.put(splitLeft[0], split[i].substring(splitLeft[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception stops the loop, so the object holds only the pairs parsed before it. A null
        // content yields an empty object.
        return jsonObject;
    }



    public synchronized void release() {
        if (mUserDataMap != null ) {
            mUserDataMap.clear();
            // The buffer is static, so releasing one instance also drops text built by any other
            // instance. It is nulled only when the map exists.
            mUserData = null;
        }
    }

    public static UserData build(String data) {
        UserData userData = new UserData();
        userData.clear();
        if(data != null) {
            if (!TextUtils.isEmpty(data)) {
                // Text containing = is read as a UserData block, and anything else is kept whole
                // under the json key. Example: build("{\"k\":1}") gives the single pair json →
                // {"k":1}. Null or empty input gives an empty instance.
                if (data.contains("=")) {
                    userData.setUserData(data);
                } else {
                    userData.appendUserData(UserData.UserDataKey.UserData_Json, data);
                }
            }
        }
        return userData;
    }

    public synchronized void clear() {
        if (mUserDataMap != null) {
            mUserDataMap.clear();
        }
    }


}
