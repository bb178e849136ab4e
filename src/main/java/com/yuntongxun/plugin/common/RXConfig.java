/*
 * Holds the client's global settings as mutable static fields, filled in two passes. init records
 * the protocol, host and port, then calls initBaseConfig and then initBaseIp. initBaseConfig reads
 * feature switches from an XML file in the app assets chosen by flavor. initBaseIp then reads
 * server addresses and credentials from shared preferences, which setConfig writes under the
 * CONFIG_* keys. The helpers at the end rewrite URLs that point at port 8888 so they use the first
 * LVS host.
 */
package com.yuntongxun.plugin.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 容信客户端配置参数.
 */
@SuppressWarnings("ALL")
public class RXConfig {
    public static String APP_NAME = "";//APP名称
    public static String IP;

    public static int BASE_PORT = 0;//端口号
    public static String BASE_HTTP = "http://"; //协议
    public static String BASE_HTTPS ="https://";
    public static String FLAVOR = "RongXin";
    public static String CIRCLE_IP; // 动态接口
    public static String RED_PACKET_IP; // 红包接口
    /**
     * Starts from the rx.rest.host system property, but initBaseIp replaces it with the stored
     * CONFIG_REST_HOST value, or "" when that key was never saved.
     */
    public static  String REST_HOST = System.getProperty("rx.rest.host", "127.0.0.1:30030");// 内部ip

    public static  String WBSS_IP; //黑板报接口
    public static  String WBSS_APP_ID; //黑板报appId

    public static String CONF_DIAL_REGEX; // 视频召回第三方拨打群组正则
    public static String APP_ID;
    public static String APP_TOKEN;
    public static String DEFAULT_SIGNATURE = "";

    public static String CONNECTOR_ARRAY;// 底层IP

    /**
     * This default and the one below last only until initBaseIp runs, which sets the field to the
     * stored value or to "".
     */
    public static String LVS_ARRAY = "127.0.0.1:30052";//白板IP

    public static String FILESERVER_ARRAY = "127.0.0.1:30053";//文件下载上传IP

    /**
     * Null until initBaseIp runs if the rx.approve.host property is not set, since no fallback is
     * given here.
     */
    public static String APPROVE_IP = System.getProperty("rx.approve.host");//审批接口IP

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String BUGLY_ID;

    // 展示部门和职务
    public static final boolean SHOW_DEPARTMENT_AND_POSITION = false;

    // 临时扩展图片
    public static final String IS_LOCAL_PHOTO = "ISLOCALPHOTO";

    public static final String FILE_TRANSFER_SESSION_ID = "~ytxfa";

    public static final String MONITOR_PLATFORM_SESSION_ID = "rx2";

    /**
     * 官方推送消息
     */
    public static final String OFFICIAL_ACCOUNT_SESSION_ID = "10086";
    public static final String ATTEN_DANCE_SESSION_ID = "rx4";
    /**
     * Keys in the ECPreferences store. setConfig writes values under these names and initBaseIp
     * reads them back into the matching static fields.
     */
    public static final String CONFIG_FILESERVER = "config_fileserver";
    public static final String CONFIG_LVS = "config_lvs";
    public static final String CONFIG_CONNECTOR = "config_connector";
    public static final String CONFIG_CONF_DIAL_REGEX = "config_conf_dial_regex";
    public static final String CONFIG_CIRCLE_IP = "config_circle_ip";
    public static final String CONFIG_RED_PACKET_IP = "config_red_packet_ip";
    public static final String CONFIG_WBSS_IP = "config_wbss_ip";
    public static final String CONFIG_WBSS_APP_ID = "config_wbss_app_id";
    public static final String CONFIG_APPROVE_IP = "config_approve_id";
    public static final String CONFIG_REST_HOST = "config_rest_host";
    public static final String CONFIG_APPID = "config_appid";
    public static final String CONFIG_APPTOKEN = "config_apptoken";
    /** 开关 **/
    public static boolean SHOW_LOCAL_VIDEO = true;      //悬浮窗 视频置顶功能
    public static boolean SHOW_USER_STATE = true;       //在线状态功能开关
    public static boolean CLOSE_REPLY_INVITE = true;    //视频召回
    public static boolean SHOW_PHONE_CALL = true;       //显示号码呼出
    public static boolean BIG_ADDRESS_BOOK = true;      //大通讯录功能
    public static boolean MSG_NOTICE_SET_MUTE = true;   //消息免打扰是否RX；true：rx  ; false： 融云
    public static boolean MSG_NOTICE_SET_SINGLE_MUTE = true; //更多-单聊设置是否显示免打扰;false:不显示
    public static boolean UPDATE_MESSAGE_READ_STATUS = false; //如果是RX则为true ； 融云则为false
    public static boolean MESSAGE_NOTICE_READ_COUNT = false; //RX 为false ; 融云则为 true ; 判断会议邀请创建群组是否更新未读消息
    public static boolean BUILD_GROUP = false;          //创建群组是否使用成员列表
    public static boolean LIVE  = true;                 //直播功能
    public static boolean UPGRADE_GROUP = false;        //群组升级
    public static boolean LOGIN_FACE = false;           //使用人脸登录
    public static boolean SHOW_WBSS = true;             //黑板报
    public static boolean MESSAGE_READ_STATUS  = true;  //消息已读状态
    public static boolean SCAN_CODE_GROUP  = true;      //扫码加入群组
    /**
     * Stays 0 unless a group_type element parses as an int in initBaseConfig.
     */
    public static int GROUP_TYPE;                       //群组形式
    public static boolean SHOW_ENTERPRISE = false;      //显示企业职员管理（员工证号、通讯时间）
    public static boolean VOICE_MEETING = false;        // 语音会议
    public static boolean USER_UNIFIED_CERTIFICATION = false;//用户一证认证
    public static boolean RED_PACKET = false;           //红包功能
    public static boolean SEND_FILE_ENCREYPYTE = false;//文件是否加解密
    public static boolean SHOW_CHAT_USER_STATE = true;
    public static boolean IGNORE_STICKY_ON_TOP_SYNC = false;//消息置顶不走通讯录同步
    public static boolean UPDATE_PROFILE = false;//编辑同僚信息功能；true:rx  ; false ：融云
    public static boolean INVITE_CODE = false;//再次邀请会议功能
    public static boolean BREAKPOINT_RESUME = false;//断点续传
    public static boolean SHOW_INTER_PHONE = false;//是否显示内部号码

    private static final String TAG = LogUtil.getLogUtilsTag(RXConfig.class);

    /**
     * 初始化配置
     * @param flavor 客户端版本
     * @param protocol 协议
     * @param urlBase 服务器地址
     * @param port 端口号
     */
    public static void init(String flavor,String protocol, String urlBase, int port) {
        // Every field is static, so a second call overwrites the first call's values instead of
        // creating a separate configuration.
        LogUtil.d(TAG, flavor + " start ini...");
        FLAVOR = flavor;
        BASE_HTTPS = protocol;
        IP = urlBase;
        BASE_PORT = port;
        BASE_URL = BASE_HTTPS+IP + ":" + BASE_PORT+ "/";
        FileAccessor.initFileAccess();
        // The XML switches are applied before initBaseIp, and neither pass writes a field the
        // other reads, so their order only matters for logging.
        initBaseConfig(RongXinApplicationContext.getContext(), FLAVOR);
        initBaseIp();
    }

    /**
     * 初始化配置文件
     */
    public static void initBaseIp() {
        SharedPreferences preferences = AppMgr.getSharePreference();
        if(null != preferences){
            // The previously built BASE_URL is the fallback, so without a saved server IP the
            // value from init is kept.
            BASE_URL = preferences.getString(ECPreferenceSettings.SETTINGS_SERVERIP.getId(),BASE_URL);
        }

        SharedPreferences sp = ECPreferences.getSharedPreferences();
        if(null == sp){
            LogUtil.e(TAG, "[initBaseIp] error SharedPreferences is null...");
            // An early return here leaves every field below at its previous value, including the
            // non-empty LVS and file-server defaults.
            return ;
        }
        // Each missing key yields "", so an empty string in these fields means nothing was stored.
        CIRCLE_IP = sp.getString(CONFIG_CIRCLE_IP, "");
        RED_PACKET_IP = sp.getString(CONFIG_RED_PACKET_IP, "");

        WBSS_IP = sp.getString(CONFIG_WBSS_IP, "");
        WBSS_APP_ID = sp.getString(CONFIG_WBSS_APP_ID,"");

        // Unlike the other keys, this one falls back to the rx.approve.host system property before
        // defaulting to "".
        APPROVE_IP = sp.getString(CONFIG_APPROVE_IP, System.getProperty("rx.approve.host", ""));//审批接口IP

        CONF_DIAL_REGEX = sp.getString(CONFIG_CONF_DIAL_REGEX, "");

        CONNECTOR_ARRAY = sp.getString( CONFIG_CONNECTOR, "");
        LVS_ARRAY = sp.getString( CONFIG_LVS, "");
        FILESERVER_ARRAY = sp.getString( CONFIG_FILESERVER, "");

        // This replaces the system-property default of REST_HOST. Without a stored value it
        // becomes "".
        REST_HOST = sp.getString(CONFIG_REST_HOST, "");
        APP_ID = sp.getString(CONFIG_APPID, "");
        APP_TOKEN = sp.getString(CONFIG_APPTOKEN, "");

        printParam();
    }

    /**
     * Logs every address field on one debug line. APP_TOKEN is shown only as "***" or as empty, so
     * the token never reaches the log.
     */
    public static void printParam() {
        LogUtil.d(TAG, "[printParam] BASE_URL:" + BASE_URL + ",CIRCLE_IP:" + CIRCLE_IP
             + ",RED_PACKET_IP:" + RED_PACKET_IP + ",WBSS_IP:" + WBSS_IP + ",WBSS_APP_ID:"
                + WBSS_APP_ID + ",APPROVE_IP:"+APPROVE_IP+",CONF_DIAL_REGEX:"+CONF_DIAL_REGEX + ","
                + "CONNECTOR_ARRAY:" + CONNECTOR_ARRAY
                + ",LVS_ARRAY:" + LVS_ARRAY + ",FILESERVER_ARRAY:" + FILESERVER_ARRAY
                + ",REST_HOST:" + REST_HOST + ",APP_ID:" + APP_ID
                // token不输出明文
                + ",APP_TOKEN:" + (TextUtils.isEmpty(APP_TOKEN) ? "" : "***")
                );
    }

    /**
     * Sets feature switches from assets/config/<flavor>.xml. Elements that are absent leave their
     * fields at the declared defaults, and element names that are not listed are ignored.
     */
    public static void initBaseConfig(Context context, String flavor) {
        InputStream is = null;
        try {
            if (TextUtils.isEmpty(flavor)) {
                // A null or empty flavor falls back to the file config/rongxin.xml.
                flavor = "rongxin";
            }
            // Lowercasing maps flavor "RongXin" to "config/rongxin.xml", so asset file names must
            // be all lowercase.
            String fileName = "config/" + flavor.toLowerCase() + ".xml";
            AssetManager am = context.getResources().getAssets();
            is = am.open(fileName);

            DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            Document doc = builder.parse(is);

            // Only the first Config element is read. If there is none, item(0) returns null, the
            // next call throws, and the catch below swallows the error, leaving all defaults in
            // place.
            Element element = (Element) doc.getElementsByTagName("Config").item(
                    0);

            NodeList node = element.getChildNodes();

            // Only direct children of Config are checked. Nested elements and text or whitespace
            // nodes are skipped by the instanceof test below.
            for (int i = 0; i < node.getLength(); i++) {
                Node item = node.item(i);

                if (item == null) {
                    continue;
                }

                // 遍历所有xml属性节点
                if (item instanceof Element) {
                    Element elem = (Element) item;
                    if ("app_name".equals(elem.getNodeName())) {
                        APP_NAME = getNodeValue(elem);

                    } else if ("login_face".equals(elem.getNodeName())) {
                        // A switch becomes true only for the exact text "true". Any other text,
                        // including "True" or " true " with spaces, sets it to false.
                        LOGIN_FACE = "true".equals(getNodeValue(elem));
                    } else if ("show_message_read_status".equals(elem.getNodeName())) {
                        MESSAGE_READ_STATUS = "true".equals(getNodeValue(elem));
                    } else if ("scan_qr_group".equals(elem.getNodeName())) {
                        SCAN_CODE_GROUP = "true".equals(getNodeValue(elem));
                    } else if ("group_type".equals(elem.getNodeName())) {
                        // Non-numeric text throws NumberFormatException, which is caught outside
                        // the loop. That ends parsing, so elements after group_type keep their
                        // defaults while earlier ones stay applied.
                        GROUP_TYPE = Integer.parseInt(getNodeValue(elem));
                    } else if ("show_enterprise".equals(elem.getNodeName())) {
                        SHOW_ENTERPRISE = "true".equals(getNodeValue(elem));
                    } else if ("voice_meeting".equals(elem.getNodeName())) {
                        VOICE_MEETING = "true".equals(getNodeValue(elem));
                    } else if ("user_unified_certification".equals(elem.getNodeName())) {
                        USER_UNIFIED_CERTIFICATION = "true".equals(getNodeValue(elem));
                    } else if ("default_signature".equals(elem.getNodeName())) {
                        DEFAULT_SIGNATURE = getNodeValue(elem);
                    } else if ("red_packet".equals(elem.getNodeName())) {
                        RED_PACKET = "true".equals(getNodeValue(elem));
                    } else if ("send_file_encreypted".equals(elem.getNodeName())) {
                        SEND_FILE_ENCREYPYTE = "true".equals(getNodeValue(elem));
                    } else if ("bugly_app_id".equals(elem.getNodeName())) {
                        BUGLY_ID = getNodeValue(elem);
                    } else if ("show_chat_user_state".equals(elem.getNodeName())) {
                        SHOW_CHAT_USER_STATE = "true".equals(getNodeValue(elem));
                    } else if ("show_user_state".equals(elem.getNodeName())) {
                        SHOW_USER_STATE = "true".equals(getNodeValue(elem));
                    } else if ("ignore_sticky_on_top_sync".equals(elem.getNodeName())) {
                        IGNORE_STICKY_ON_TOP_SYNC = "true".equals(getNodeValue(elem));
                    } else if ("update_profile".equals(elem.getNodeName())) {
                        UPDATE_PROFILE = "true".equals(getNodeValue(elem));
                    } else if ("invite_code".equals(elem.getNodeName())) {
                        INVITE_CODE = "true".equals(getNodeValue(elem));
                    } else if ("breakpoint_resume".equals(elem.getNodeName())) {
                        BREAKPOINT_RESUME = "true".equals(getNodeValue(elem));
                    } else if ("show_local_video".equals(elem.getNodeName())) {
                        SHOW_LOCAL_VIDEO = "true".equals(getNodeValue(elem));
                    } else if ("close_reply_invite".equals(elem.getNodeName())) {
                        CLOSE_REPLY_INVITE = "true".equals(getNodeValue(elem));
                    } else if ("msg_notice_set_mute".equals(elem.getNodeName())) {
                        MSG_NOTICE_SET_MUTE = "true".equals(getNodeValue(elem));
                    } else if ("big_address_book".equals(elem.getNodeName())) {
                        BIG_ADDRESS_BOOK = "true".equals(getNodeValue(elem));
                    } else if ("msg_notice_set_single_mute".equals(elem.getNodeName())) {
                        MSG_NOTICE_SET_SINGLE_MUTE = "true".equals(getNodeValue(elem));
                    } else if ("update_message_read_status".equals(elem.getNodeName())) {
                        UPDATE_MESSAGE_READ_STATUS = "true".equals(getNodeValue(elem));
                    } else if ("message_notice_read_count".equals(elem.getNodeName())) {
                        MESSAGE_NOTICE_READ_COUNT = "true".equals(getNodeValue(elem));
                    } else if ("build_group".equals(elem.getNodeName())) {
                        BUILD_GROUP = "true".equals(getNodeValue(elem));
                    }else if ("upgrade_group".equals(elem.getNodeName())) {
                        UPGRADE_GROUP = "true".equals(getNodeValue(elem));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream whether parsing succeeded or failed. It is null
            // only when am.open itself threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Declared after the other fields but still set when the class is initialised. The rx.pbs.url
     * system property supplies the default, which init then overwrites.
     */
    public static String BASE_URL = System.getProperty("rx.pbs.url", "http://127.0.0.1:30054/");

    /**
     * Returns the value of the first child node only, with no trimming. An empty element like
     * <app_name/> has no child and gives "".
     */
    private static String getNodeValue(Element elem) {
        Node firstChild = elem.getFirstChild();
        String nodeValue = "";
        if (firstChild != null) {
            nodeValue = firstChild.getNodeValue();
        }
        return nodeValue;
    }

    /**
     * Saves synchronously with commit(). The matching static field keeps its old value until
     * initBaseIp reads the stores again.
     */
    public static void setConfig(String name, String value) {
        ECPreferences.getSharedPreferencesEditor().putString(name, value).commit();
    }

    public static boolean isRongXin() {
        // Case-sensitive, so "rongxin" does not match. Before init runs, FLAVOR is "RongXin" and
        // this returns true.
        return FLAVOR.equals("RongXin");
    }
    public static boolean isRongXinPlatform() {
        return FLAVOR.equals("RongXinPlatform");
    }

    /**
     * The first host of the LVS list, which login stores as a JSON array.
     */
    public static String getLvsHost() {
        // Removes brackets and double quotes, then keeps the text before the first comma. For
        // example, ["hostA:80","hostB:80"] gives hostA:80. An empty LVS_ARRAY gives "".
        return LVS_ARRAY.replaceAll("[\\[\\]\"]", "").split(",")[0];
    }

    /**
     * 将8888端口的http地址替换为LVS地址
     * @param url 统一资源定位符
     * @return 替换后的地址
     */
    public static String getExternalUrl(String url) {
        String result = url;
        // Only plain-http URLs are rewritten, and ":8888" may appear anywhere in them. Any https
        // URL is returned unchanged.
        if (url.startsWith(RXConfig.BASE_HTTP) && url.contains(":8888")) {
            String noPrefixUrl = url.substring(7);
            int pathIndex = noPrefixUrl.indexOf("/");
            // Everything from the first "/" is kept as the path. A URL with no "/" after the host
            // loses everything past the host, query included.
            String routeDomain = pathIndex < 0 ? "" : noPrefixUrl.substring(pathIndex);
            result = "http://" + getLvsHost() + routeDomain;
        }
        return result;
    }
}
