/*
 * Persists per-SDK configuration entries as an encrypted JSON array in a file and reads them back
 * into a map keyed by service name. save keeps only entries with a positive ttl, serializes them,
 * encrypts them with the inherited secret using AES-GCM and overwrites the file. load reads the
 * whole file, decrypts it, parses each entry and can filter by service. Both use the same
 * location: a directory derived from the hashed appId, holding one file named by sdkId. save is
 * synchronized; load and loadAll are not.
 */
package com.alibaba.sdk.android.settingservice.loader;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.settingservice.model.ConfigEntry;
import com.alibaba.sdk.android.tool.CryptUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从持久化文件中加载配置
 */
public class FileLoader extends BaseLoader {

    /**
     * MD5 of appId, computed once in the constructor; it names the directory, so each appId gets
     * its own storage location.
     */
    private final String cacheName;

    public FileLoader(String appId, String sdkId) {
        super(appId, sdkId);
        cacheName = md5Hash(appId);
    }

    /**
     * 获取存储文件名
     */
    private String getCacheFileName() {
        // Falls back to the raw appId when hashing produced an empty string.
        if (TextUtils.isEmpty(cacheName)) {
            return appId;
        }
        return cacheName;
    }

    /**
     * Passing null services turns off filtering, so every decoded entry is returned.
     */
    public Map<String, ConfigEntry> loadAll(Context context) {
        return load(context, null);
    }

    @Override
    public Map<String, ConfigEntry> load(Context context, Set<String> services) {
        if (context == null) {
            return null;
        }

        // 1.获取持久化文件
        File file = getCacheFile(context);
        // Each missing precondition (directory, sdkId, file or secret) gives null rather than an
        // empty map, the same result as unreadable content.
        if (!file.exists()) {
            return null;
        }
        if (TextUtils.isEmpty(sdkId)) {
            return null;
        }
        File serviceFile = new File(file, sdkId);
        if (!serviceFile.exists()) {
            return null;
        }
        if (TextUtils.isEmpty(secret)) {
            return null;
        }

        // 2.读取文件内容
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(serviceFile));

            char[] buffer = new char[4096];
            StringBuilder rawConfigResp = new StringBuilder();
            int length;
            // read returns -1 at end of file; the whole file is gathered before decryption because
            // save writes the ciphertext as one string.
            while ((length = reader.read(buffer)) > 0) {
                rawConfigResp.append(buffer, 0, length);
            }

            // 3.解密配置
            String configsResponse = CryptUtils.aesGcmDecrypt(secret, rawConfigResp.toString());

            // 4.解析配置
            if (!TextUtils.isEmpty(configsResponse)) {
                JSONArray configArray = new JSONArray(configsResponse);
                // An empty array returns null, but a non-empty array whose entries are all
                // filtered out returns an empty map.
                if (configArray.length() > 0) {
                    HashMap<String, ConfigEntry> configs = new HashMap<String, ConfigEntry>();
                    for (int i = 0; i != configArray.length(); ++i) {
                        JSONObject entryJson = configArray.optJSONObject(i);
                        ConfigEntry entry = ConfigEntry.fromJson(entryJson);
                        if (entry != null) {
                            // Entries are keyed by service, so a repeated service name keeps the
                            // later entry. Example: services {a} with stored entries a and b
                            // returns only a; a null or empty set returns both.
                            if (services == null || services.isEmpty() || services.contains(entry.getService())) {
                                configs.put(entry.getService(), entry);
                            }
                        }
                    }
                    return configs;
                }
            }
        } catch (FileNotFoundException ignore) {
        } catch (IOException ignore) {
        } catch (JSONException ignore) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Reached for an empty decryption result, an empty array or any I/O or JSON error, all of
        // which are swallowed.
        return null;
    }

    /**
     * 将新的配置数据持久化
     *
     * @param context 应用上下文
     * @param configs 配置数据
     */
    public synchronized void save(Context context, Map<String, ConfigEntry> configs) {
        if (context == null) {
            return;
        }

        // 1.获取文件存放目录
        File file = getCacheFile(context);
        // mkdirs creates the directory on the first save; if that fails, nothing is written.
        if (!file.exists() && !file.mkdirs()) {
            return;
        }
        if (TextUtils.isEmpty(sdkId)) {
            return;
        }
        File serviceFile = new File(file, sdkId);

        // 2.从文件中删除该服务对应的配置
        if (configs == null || configs.isEmpty()) {
            // A null or empty map clears the stored configuration by deleting the file, so later
            // loads return null.
            if (serviceFile.exists()) {
                serviceFile.delete();
            }
            return;
        }

        // 3.校验加密密钥
        if (TextUtils.isEmpty(secret)) {
            return;
        }

        // 4.序列化对象
        String json = serialize(configs);

        // 5.加密配置
        String encryptedStr = CryptUtils.aesGcmEncrypt(secret, json);
        // An empty encryption result leaves the previous file as it was.
        if (!TextUtils.isEmpty(encryptedStr)) {
            // 6.保存至文件中
            BufferedWriter writer = null;
            try {
                // false opens the file in overwrite mode, so each save replaces the whole previous
                // content rather than appending.
                writer = new BufferedWriter(new FileWriter(serviceFile, false));
                writer.write(encryptedStr);
                writer.flush();
            } catch (IOException ignore) {
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }


    /**
     * 序列化配置
     * @param configs 配置
     * @return 序列化后的JSON字符串
     */
    private String serialize(Map<String, ConfigEntry> configs) {
        JSONArray array = new JSONArray();
        Set<Map.Entry<String, ConfigEntry>> entries = configs.entrySet();
        for (Map.Entry<String, ConfigEntry> entry : entries) {
            ConfigEntry configEntry = entry.getValue();
            // Entries with ttl zero or less are dropped. If all are dropped, the file still
            // receives an encrypted "[]", and load then returns null for it.
            if (configEntry.ttl > 0) {
                array.put(configEntry.toJson());
            }
        }
        return array.toString();
    }

    /**
     * 获取配置存放的目录
     *
     * @param context 应用上下文
     * @return 存放配置目录
     */
    private File getCacheFile(Context context) {
        // The path depends only on the app's files directory and the cache name; load and save
        // place the sdkId file inside it.
        return new File(context.getFilesDir().getAbsolutePath() + File.pathSeparator + "emas" + File.pathSeparator +
                "settingservice" + File.pathSeparator + getCacheFileName());
    }

    private String md5Hash(String str) {
        try {
            return CryptUtils.getMD5String(str);
        } catch (NoSuchAlgorithmException ignore) {
        }
        // If the MD5 algorithm is unavailable, a fixed fallback name is used, so every appId
        // shares one directory.
        return "0000000000000000";
    }
}
