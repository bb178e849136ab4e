/*
 * Saves each codec's enabled flag in shared preferences as a JSON array of objects with "name" and
 * "enabled" keys, and applies those flags to an ECVoIPSetupManager. saveCodecPreference reads the
 * array, updates or adds the entry for one codec, and writes the whole array back. setUpCodec
 * reads the same array and calls setCodecEnabled for each entry whose name matches a Codec
 * constant. Both methods return quietly when no preferences are available. They print and swallow
 * JSON errors, so codecs already applied before a bad entry stay applied.
 */
package com.yuntongxun.plugin.common.ui.setting

import android.os.Build
import com.yuntongxun.ecsdk.ECVoIPSetupManager
import com.yuntongxun.plugin.common.AppMgr
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings
import com.yuntongxun.plugin.common.common.utils.LogUtil
import com.yuntongxun.plugin.common.common.utils.TextUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SettingCodecUtil {

    companion object {
        private var TAG = "RongXin.SettingCodecUtil"
        fun setUpCodec(manager: ECVoIPSetupManager?) {
            LogUtil.d(TAG, "setUpCodec")
            // A null manager ends the call before preferences are read.
            val instance = manager ?: return
            val sp = AppMgr.getSharePreference() ?: return
            try {
                // When nothing is stored, the setting's default value, converted to a string, is
                // parsed instead.
                val defaultValue = sp.getString(ECPreferenceSettings.SETTINGS_CODEC.id,
                        ECPreferenceSettings.SETTINGS_CODEC.defaultValue.toString())
                LogUtil.d(TAG, "defaultValue:${defaultValue!!}")
                // An empty string skips all work. A string that is not a JSON array throws
                // JSONException, which is caught below.
                if (!TextUtil.isEmpty(defaultValue)) {
                    val codecArray = JSONArray(defaultValue)
                    if (codecArray.length() > 0) {
                        for (i in 0 until codecArray.length()) {
                            val obj = codecArray.getJSONObject(i)
                            val name = obj.getString("name")
                            val enabled = obj.getBoolean("enabled")
                            // Entries with no matching Codec constant are skipped. Entries are
                            // applied in order, so a later entry for the same name overrides an
                            // earlier one.
                            val codec = ECVoIPSetupManager.Codec.values().firstOrNull { it.name == name } ?: continue
                            LogUtil.d(TAG, "obj" + obj + " ,name:" + name + " ,enabled:" + enabled + " ,codec:" + codec)
                            instance.setCodecEnabled(codec, enabled)
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        fun saveCodecPreference(codec: ECVoIPSetupManager.Codec, enabled: Boolean) {
            LogUtil.d(TAG, "codec:$codec , enabled:$enabled")
            val sp = AppMgr.getSharePreference() ?: return
            try {
                val defaultValue = sp.getString(ECPreferenceSettings.SETTINGS_CODEC.id, ECPreferenceSettings.SETTINGS_CODEC.defaultValue.toString())
                LogUtil.d(TAG, "defaultValue:${defaultValue!!}")
                val codecArray: JSONArray
                if (TextUtil.isEmpty(defaultValue)) {
                    codecArray = JSONArray()
                } else {
                    codecArray = JSONArray(defaultValue)
                }
                // Starts as a new object, but is replaced by the stored entry when one exists for
                // this codec, so any extra keys on that entry are kept.
                var obj = JSONObject()
                // Example: with the stored array [A true, B false], saving B=true finds B at index
                // 1, removes it, updates it and appends it, giving [A true, B true]. Saving A
                // instead would move A to the end.
                for (i in 0 until codecArray.length()) {
                    val tempObj = codecArray.getJSONObject(i)
                    if (tempObj == null || codec.name != tempObj.getString("name")) {
                        continue
                    }
                    obj = tempObj
                    // JSONArray.remove is only available from API 19
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        codecArray.remove(i)
                    }
                    // Only the first entry whose name matches is updated.
                    break
                }
                obj.put("name", codec.name)
                obj.put("enabled", enabled)
                codecArray.put(obj)
                LogUtil.d(TAG, "newValue:" + codecArray.toString())
                // The whole array is written back as one string, replacing the previous value.
                AppMgr.savePreference(ECPreferenceSettings.SETTINGS_CODEC, codecArray.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

}
