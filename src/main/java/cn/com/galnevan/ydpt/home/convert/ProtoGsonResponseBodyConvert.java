/*
 * Converts a response body to T after rewriting its JSON: an encrypted data string is SM4-ECB
 * decrypted with the application's key and replaced by the parsed array or object, and a failure
 * result with empty data gets data set to an object holding message under gsonTag. The Gson
 * adapter then reads the rewritten text.
 */
package cn.com.galnevan.ydpt.home.convert;

import cn.com.galnevan.ydpt.home.MPApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import galnevan.ydpt.base.frame.utils.sm4.SM4Utils;

import retrofit2.Converter;

public class ProtoGsonResponseBodyConvert<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    ProtoGsonResponseBodyConvert(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() drains the body, so the next line rebuilds it from the saved text for the case
        // where no rewrite happens.
        String body = value.string();
        JSONObject jsonObject = JSON.parseObject(body);
        value = ResponseBody.create(value.contentType(), body);
        if (jsonObject != null && jsonObject.containsKey("data")) {
            //取出返回中的data数据
            String data = jsonObject.getString("data");
            // Empty data, null or "{}", skips decryption and goes on to the failure check.
            if (data != null && !"{}".equals(data)) {
                //如果返回了data数据的话则解密并放入到数据中
                String decryptData = SM4Utils.decryptData_ECB(MPApplication.getApplication().sm4SecretKey,
                        data);
                jsonObject.remove("data");
                try {
                    // The decrypted text is tried as an array first; if that parse throws, it is
                    // parsed as an object.
                    JSONArray jsonArray = JSON.parseArray(decryptData);
                    jsonObject.put("data", jsonArray);
                } catch (Exception ex) {
                    JSONObject dataJSON = JSON.parseObject(decryptData);
                    jsonObject.put("data", dataJSON);
                } finally {
                    value = ResponseBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toJSONString());
                }
            } else if ("failure".equals(jsonObject.getString("result"))) {
                //如果返回结果为失败的情况下
                String message = jsonObject.getString("message");
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                //移除掉data空数据
                jsonObject.remove("data");
                JSONObject newJSONObject = new JSONObject();
                //放入自定义JSON数据(用message中的值去拼装GsonTag)
                newJSONObject.put("gsonTag", message);
                jsonObject.put("data", newJSONObject);
                value = ResponseBody.create(mediaType, jsonObject.toJSONString());
            }
        }
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            return adapter.read(jsonReader);
        } finally {
            // Closes the body that was read, even when the adapter throws.
            value.close();
        }
    }
}
