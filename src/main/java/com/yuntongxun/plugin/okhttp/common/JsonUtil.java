/*
 * Static helpers that convert between JSON text and Gson maps, beans and lists, read one field
 * with org.json, and flatten a simple XML Response document into a map. parseMapToJson,
 * parseJsonToBean and parseJsonToMap swallow errors and return null, parseJsonToList(String, Type)
 * lets them propagate, and the Class-based list parser skips bad elements. Each call creates its
 * own Gson or parser, so calls share no state.
 */
package com.yuntongxun.plugin.okhttp.common;

import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供JSON相关的解析方法方法<BR>
 */
public class JsonUtil {

    /**
     * 将MAP转换成JSON格式字符串
     *
     * @param map
     * @return
     */
    public static String parseMapToJson(Map<?, ?> map) {
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(map);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * JSON转换object
     *
     * @param json
     * @param cs
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseJsonToBean(String json, Class<T> cs) {
        // Malformed text or a type mismatch yields null, the same result as a JSON null.
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(json, cs);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * JSON转换Map
     *
     * @param json
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public static HashMap<String, Object> parseJsonToMap(String json) {
        Gson gson = new Gson();
        HashMap<String, Object> m = null;
        // The TypeToken keeps the generic type at runtime; for Object values Gson turns numbers
        // into Double, so {"n":1} gives n = 1.0.
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        try {
            m = gson.fromJson(json, type);
        } catch (Exception e) {
        }
        return m;
    }

    /**
     * 数组类型不定,可以使用此方法，返回一个List也可以通过增强for循环来使用
     *
     * @param json
     * @param type
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<?> parseJsonToList(String json, Type type) {
        List<?> list = null;
        Gson gson = new Gson();
        // Syntax errors are not caught here and reach the caller.
        list = gson.fromJson(json, type);
        return list;
    }

    /**
     * 功能描述：JSON数组转换List,解析失败的元素被跳过。
     *
     * @param json
     * @param cs
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseJsonToList(String json, Class<T> cs) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        // Non-array input throws here, uncaught; only a per-element JsonSyntaxException is
        // skipped, so [1, "x"] read as Integer yields [1].
        JsonArray array = parser.parse(json).getAsJsonArray();
        for (JsonElement elem : array) {
            try {
                list.add(gson.fromJson(elem, cs));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static boolean isZip(JSONObject jso) {
        boolean returnFlag = false;
        try {
            // A null object or a missing isZip key leaves the result false; a JSONException is
            // logged and also gives false.
            if (jso != null && jso.has("isZip")) {
                String isZip = jso.getString("isZip");
                if ("1".endsWith(isZip)) {
                    returnFlag = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnFlag;
    }

    /**
     * 获取Json对象的字段属性
     *
     * @param json
     * @param fieldName
     * @return
     */
    public static String getFieldValue(String json, String fieldName) {
        String fieldValue = null;
        // Returns null for empty input or unparsable JSON, an empty string when fieldName is
        // absent from the text, and otherwise the field's value.
        if (TextUtils.isEmpty(json)) {
            return fieldValue;
        }
        // This is a substring test on the raw text, so a name that appears only inside a value
        // passes it; getString then throws and the result is null.
        if (json.contains(fieldName)) {
            try {
                JSONObject jso = new JSONObject(json);
                fieldValue = jso.getString(fieldName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fieldValue = "";
        }
        return fieldValue;
    }

    /**
     * 将xml转换为Map(只支持简单的xml格式)
     *
     * @param strXml
     * @return
     */
    static public Map<String, Object> xml2Map(String strXml) {
        // Each start tag other than Response stores the text of the next event under its tag name,
        // and a repeated tag overwrites the earlier entry.
        org.xmlpull.v1.XmlPullParser xmlPullParser = Xml.newPullParser();
        Map<String, Object> map = null;
        try {
            xmlPullParser.setInput(new StringReader(strXml));
            int eventType = xmlPullParser.getEventType();
            while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case org.xmlpull.v1.XmlPullParser.START_TAG:
                        String tag = xmlPullParser.getName();
                        // The map exists only after a Response tag, so Response must be the first
                        // start tag; a later Response tag starts a fresh map.
                        if (tag.equals("Response")) {
                            map = new HashMap<String, Object>();
                        } else {
                            xmlPullParser.next();
                            // For <Code>7</Code>, next() moves to the text 7 and Code maps to "7";
                            // the loop's next() then reaches the end tag.
                            map.put(tag, xmlPullParser.getText());
                        }
                        break;
                    case org.xmlpull.v1.XmlPullParser.TEXT:
                        break;
                    case org.xmlpull.v1.XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
}
