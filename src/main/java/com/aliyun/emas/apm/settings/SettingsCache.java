/*
 * Persists the settings JSON in one file under the app's files directory, so a later start can use
 * the last fetched settings before the network answers. readCache returns null when the file is
 * missing, empty or unreadable. writeCache overwrites the whole file. Failures in either method
 * are logged, not thrown.
 */
package com.aliyun.emas.apm.settings;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.json.JSONObject;

public class SettingsCache {
    private final File cacheFile;
    private final Logger logger;

    public SettingsCache(Context context, Logger logger){
        this.logger = logger;
        cacheFile = new File(context.getFilesDir(), "com.emas.apm.settings.json");
    }

    private File getCacheFile(){
        return cacheFile;
    }

    public JSONObject readCache(){
        JSONObject json = null;

        FileInputStream inputStream = null;
        try {
            final File cacheFile = getCacheFile();
            if (!cacheFile.exists()){
                logger.d("Settings file does not exist.");
                return null;
            }
            inputStream = new FileInputStream(cacheFile);
            final String body = CommonUtils.streamToString(inputStream);
            // An empty file yields null instead of the JSONException that new JSONObject("") would
            // throw.
            if (!TextUtils.isEmpty(body)){
                json = new JSONObject(body);
            }
        } catch (Exception e) {
            logger.d("Failed to fetch cached settings", e);
        }finally {
            CommonUtils.closeSafely(inputStream);
        }
        return json;
    }

    public void writeCache(JSONObject json){
        if (json == null){
            return;
        }

        FileWriter fileWriter = null;
        try {
            // FileWriter truncates the file, so each write replaces the previous settings
            // entirely.
            fileWriter = new FileWriter(getCacheFile());
            fileWriter.write(json.toString());
            fileWriter.flush();
        } catch (Exception e) {
            logger.w("Failed to cache settings", e);
        }finally {
            CommonUtils.closeSafely(fileWriter);
        }
    }
}
