/*
 * Holds the parsed experiment configuration in memory and keeps the raw server JSON in the
 * key-value store under "key_experiment". Raw JSON comes in through replaceAndSave, loadFromDisk
 * or updateExperiment and goes through parseExperiments, which maps each variable name to the
 * ExperimentConfig that declares it. applyExperiments swaps that map into the shared cache.
 * Lookups go through getExperimentValue, getExperiment and buildResult, which fall back to the
 * caller's default. A separate set of "expid_groupId" tags is reported again to the property
 * callback and QtTrackAgent after every add, remove or clear.
 */
package com.priravex.sdk.android.abtest.core;

import android.text.TextUtils;

import com.quick.qt.analytics.QtTrackAgent;
import com.priravex.sdk.android.abtest.QTABResult;
import com.priravex.sdk.android.abtest.QTABTest;
import com.priravex.sdk.android.abtest.entity.ExperimentConfig;
import com.priravex.sdk.android.abtest.log.ABTestLog;
import com.priravex.sdk.android.abtest.store.StoreProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.TextJoiner;

/**
 * 管理实验数据的本地缓存，支持将原始 JSON 持久化到磁盘，
 * 并在内存中维护一个可快速查询的实验配置缓存
 * 
 * 主要职责：
 * 1. 维护实验数据的内存缓存
 * 2. 管理实验数据的持久化存储
 * 3. 提供实验数据的快速查询功能
 * 4. 处理实验数据的合并和更新
 * 5. 管理属性上报状态
 *
 * 适用于：
 * - 实验数据的本地缓存管理
 * - 快速的实验数据查询
 * - 实验数据的持久化存储
 * - 实验数据的更新和合并
 */
public class ExperimentCacheManager {

    /**
     * 1. 内存缓存：ConcurrentHashMap<String, ExperimentConfig>
     * ---------------------------------------------------
     * - 以实验变量名(name)为 key，映射到对应的 ExperimentConfig 对象。
     * - 因为不同线程可能同时读取实验配置，所以使用并发容器避免同步问题。
     * - applyExperiments(...) 会将解析出来的最新实验配置更新到这里。
     */
    public final ConcurrentHashMap<String, ExperimentConfig> cache = new ConcurrentHashMap<>();

    /**
     * 2. 待上报的实验分组标识集合: CopyOnWriteArraySet<String>
     * -------------------------------------------------------------
     * - 每个元素的格式为 "expid_groupId"，便于区分同一实验的多个分组。
     * - 每次增删后都会作为 AB 测试属性重新上报。
     */
    public final Set<String> pendingKeys = new CopyOnWriteArraySet<>();

    /**
     * 使用单例模式获取缓存管理器实例
     * 
     * @return 实验数据缓存管理器的单例实例
     */
    public static ExperimentCacheManager getInstance() {
        // The holder's field is created when SingletonHolder is first initialized, which the JVM
        // does once and thread-safely, so every caller shares one cache and one pending set.
        return SingletonHolder.get();
    }

    /**
     * 将原始的实验配置 JSON 数据持久化到磁盘
     * 
     * @param originalJson 原始 JSON 数据
     */
    public void saveToDisk(String originalJson) {

        ABTestLog.info("QTABTestCacheManager", "\u66f4\u65b0\u8bd5\u9a8c\u6570\u636e\u6210\u529f:\n" + originalJson);

        // The string is stored as given, including the empty string written by reset, so the next
        // loadFromDisk reproduces exactly this state.
        StoreProvider.getStore().putString("key_experiment", originalJson);
    }

    /**
     * 重置实验数据，清除所有缓存
     */
    public void reset() {
        // An empty string makes applyExperiments clear the cache and return early, and it then
        // overwrites the stored JSON, so a later loadFromDisk also finds nothing.
        replaceAndSave("");
    }

    /**
     * 从本地磁盘中读取缓存的实验配置 JSON，并解析到内存缓存
     */
    public void loadFromDisk() {
        // Tag: 从缓存获取试验数据
        String diskJson = StoreProvider.getStore().getString("key_experiment", "");

        // A missing key yields the empty default, which applyExperiments treats as no experiments,
        // leaving the cache empty.
        ABTestLog.info("QTABTestCacheManager", "loadExperimentsFromDiskCache | experiments:\n" + diskJson);

        // 2. 访问给定的缓存内容，更新到内存中
        applyExperiments(diskJson);
    }

    /**
     * 将传入的原始 JSON 数据解析为 ExperimentConfig 映射，并更新到内存缓存中
     * 
     * @param experimentsJson 原始的实验配置 JSON 数据
     * @return 解析后的实验配置映射
     */
    public ConcurrentHashMap<String, ExperimentConfig> applyExperiments(String experimentsJson) {
        // A fresh map is returned even on failure, so callers see only what this call parsed.
        ConcurrentHashMap<String, ExperimentConfig> result = new ConcurrentHashMap<>();
        // The cache is cleared before parsing, so readers see no experiments until putAll runs. On
        // empty input or a missing "experiments" field the method returns with the cache left
        // empty.
        cache.clear();
        try {
            if (TextUtils.isEmpty(experimentsJson)) {
                return result;
            }
            // The input must be an object whose "experiments" field holds the array; optString
            // returns that array as text, which parseExperiments parses again.
            JSONObject data = new JSONObject(experimentsJson);
            String experiments = data.optString("experiments");
            if (TextUtils.isEmpty(experiments)) {
                return result;
            }
            parseExperiments(experiments, result);
        } catch (Exception ex) {
            // Only a malformed outer object reaches here, because parseExperiments catches its own
            // errors; result is then empty and the cache stays cleared.
            ABTestLog.logException(ex);
        }
        // This also runs after a partial parse where parseExperiments stopped early, so every key
        // parsed before the stop becomes visible.
        cache.putAll(result);
        return result;
    }

    /**
     * 从缓存中移除指定的实验配置
     * 
     * @param exp_id 实验ID
     */
    public void removeExperiment(String exp_id) {
        // Cache keys are the variable names put by parseExperiments, so the argument is matched
        // against those names. Null or empty input is ignored, which also avoids the
        // NullPointerException ConcurrentHashMap throws for a null key.
        if (!TextUtils.isEmpty(exp_id)) {
            cache.remove(exp_id);
        }
    }

    /**
     * 仅接受“某一个实验”的原始 JSON 数据，并更新到内存缓存中。
     * 
     * @param afterExpJsonStr 最新的“单个实验数据”的 JSON 字符串
     * @param exp_id          要更新的缓存 key
     */
    public ConcurrentHashMap<String, ExperimentConfig> updateExperiment(String afterExpJsonStr, String exp_id) {
        ConcurrentHashMap<String, ExperimentConfig> result = new ConcurrentHashMap<>();
        try {
            // afterExpJsonStr must have the same shape as the full payload: an object with an
            // "experiments" array.
            JSONObject afterObj = new JSONObject(afterExpJsonStr);
            String onlyOneExpJson = afterObj.optString("experiments");
            // A response with no experiments removes the entry from memory only; the stored JSON
            // is left as it was.
            if (TextUtils.isEmpty(onlyOneExpJson)) {
                cache.remove(exp_id);
                return result;
            }

            parseExperiments(onlyOneExpJson, result);
            // The parsed map is keyed by variable name, so the update applies only when exp_id is
            // one of those names; otherwise neither memory nor disk changes.
            if (!result.isEmpty() && result.get(exp_id) != null) {
                ExperimentConfig one = result.get(exp_id);
                cache.put(exp_id, one);

                // 只更新当前更新的 experiment 数据

                String mCacheData = StoreProvider.getStore().getString("key_experiment", "");
                // Disk is rewritten only when something is already stored. mergeExperiments
                // returns the stored text unchanged when nothing matches, so saveToDisk may write
                // back identical JSON.
                if (!TextUtils.isEmpty(mCacheData)) {
                    String responseParam = mergeExperiments(exp_id, mCacheData, afterExpJsonStr);
                    saveToDisk(responseParam);
                }
            }
        } catch (Exception e) {
            ABTestLog.logException(e);
        }
        return result;
    }

    /**
     * 合并实验数据，将新的实验数据与缓存中的实验数据进行合并
     * 
     * @param exp_id      实验ID
     * @param mCacheData  缓存中的实验数据
     * @param responseStr 服务器返回的实验数据
     * @return 合并后的实验数据
     */
    public final String mergeExperiments(String exp_id, String mCacheData, String responseStr) {
        // Starting from the stored text means an early return, a missing match or an exception all
        // yield the stored JSON unchanged.
        String result = mCacheData;
        try {
            JSONObject mCacheObject = new JSONObject(mCacheData);
            JSONObject responseObject = new JSONObject(responseStr);
            JSONArray cacheExpArray = mCacheObject.optJSONArray("experiments");
            JSONArray responseExpArray = responseObject.optJSONArray("experiments");

            // A null "experiments" array on either side throws a NullPointerException, which the
            // catch turns into returning the text built so far.
            for (int i = 0; i < responseExpArray.length(); i++) {
                JSONObject responseObj = responseExpArray.optJSONObject(i);
                String responseId = responseObj.optString("experiment_id");

                // An entry without experiment_id stops the whole merge and returns whatever
                // earlier matches produced.
                if (TextUtils.isEmpty(responseId)) {
                    return result;
                }

                String responseGId = responseObj.optString("experiment_group_id");
                JSONArray responseVArray = responseObj.optJSONArray("variables");

                // 对同一试验结果更新本地缓存数据
                for (int j = 0; j < cacheExpArray.length(); j++) {
                    JSONObject cacheObj = cacheExpArray.optJSONObject(j);
                    String cacheId = cacheObj.optString("experiment_id");

                    // A cached entry without experiment_id ends the scan for this response entry;
                    // the next response entry scans again from the first cached one.
                    if (TextUtils.isEmpty(cacheId)) {
                        break;
                    }

                    String cacheGId = cacheObj.optString("experiment_group_id");

                    // Entries match only when both the experiment id and the group id are equal,
                    // so a response for another group leaves the stored variables as they were.
                    // cacheObj belongs to mCacheObject, so serializing mCacheObject carries the
                    // merged variables.
                    if (responseId.equals(cacheId) && responseGId.equals(cacheGId)) {
                        JSONArray cacheVArray = cacheObj.optJSONArray("variables");
                        JSONArray mergedArray = mergeVariables(responseVArray, cacheVArray);

                        cacheObj.put("variables", mergedArray);
                        result = mCacheObject.toString();
                    }
                }
            }

        } catch (Exception e) {
            ABTestLog.logException(e);
        }

        return result;

    }

    /**
     * 合并变量，用于合并实验数据中的变量
     * @param responseArray 服务器返回的变量列表
     * @param cacheArray    缓存中的变量列表
     * @return 合并后的变量列表
     */
    public JSONArray mergeVariables(JSONArray responseArray, JSONArray cacheArray) {
        // Emitted names are tracked so each name appears once, and response entries go first and
        // win. Example by name: response [a, b] and cache [b, c] give [a, b from the response, c
        // from the cache]. A null array or a non-object element throws a NullPointerException,
        // which mergeExperiments catches.
        HashSet<String> seen = new HashSet<>();
        JSONArray mergedArray = new JSONArray();
        int i = 0;

        while (i < responseArray.length()) {
            JSONObject obj = responseArray.optJSONObject(i);

            String name = obj.optString("name");
            if (!seen.contains(name)) {
                seen.add(name);
                mergedArray.put(obj);
            }

            ++i;
        }

        // The second pass appends only cached variables whose names the response did not supply.
        i = 0;

        while (i < cacheArray.length()) {
            JSONObject obj = cacheArray.optJSONObject(i);

            String name = obj.optString("name");
            if (!seen.contains(name)) {
                seen.add(name);
                mergedArray.put(obj);
            }

            ++i;
        }

        return mergedArray;
    }

    /**
     * 一次性解析实验参数，将其转换为 ExperimentConfig 对象
     * @param experimentsJson 实验参数的 JSON 数据
     * @param result          解析后的实验配置映射
     */
    public final void parseExperiments(String experimentsJson, ConcurrentHashMap<String, ExperimentConfig> result) {
        // Each array element becomes one ExperimentConfig holding its ids, type and variables, and
        // each of its variable names is mapped to that shared object in result.
        try {
            JSONArray array = new JSONArray(experimentsJson);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject expJson = array.optJSONObject(i);
                    if (expJson == null) {
                        continue;
                    }
                    ExperimentConfig exp = new ExperimentConfig();
                    exp.experimentId = expJson.optString("experiment_id");
                    // An entry without experiment_id ends parsing of the rest of the array;
                    // entries parsed before it stay in result.
                    if (TextUtils.isEmpty(exp.experimentId)) {
                        return;
                    }
                    exp.groupId = expJson.optString("experiment_group_id");
                    exp.experimentType = expJson.optString("experiment_type");

                    JSONArray varArray = expJson.optJSONArray("variables");
                    // An experiment with no variables adds no key to result, so no lookup can
                    // reach it.
                    if (varArray != null && varArray.length() > 0) {
                        List<ExperimentConfig.ExperimentVariable> variables = new ArrayList<>();
                        for (int j = 0; j < varArray.length(); j++) {
                            JSONObject varJson = varArray.optJSONObject(j);
                            ExperimentConfig.ExperimentVariable var = new ExperimentConfig.ExperimentVariable();
                            var.type = varJson.optString("type");
                            var.name = varJson.optString("name");
                            var.value = varJson.optString("value");
                            variables.add(var);

                            // If two experiments declare the same variable name, the one earlier
                            // in the array keeps the key.
                            if (!result.containsKey(var.name)) {
                                result.put(var.name, exp);
                            }
                        }
                        exp.variables = variables;
                    }
                }
            }
        } catch (Exception ex) {
            // Errors such as invalid array text stop parsing here; keys already added remain in
            // result.
            ABTestLog.logException(ex);
        }
    }

    /**
     * 解析原始 JSON，将其中的实验映射更新到内存缓存中，并将原始 JSON 存入磁盘
     * 
     * @param experimentsJson 原始的实验配置 JSON
     * @return 新建的临时映射表
     */
    public ConcurrentHashMap<String, ExperimentConfig> replaceAndSave(String experimentsJson) {
        // The raw JSON is saved even when parsing failed or found nothing, so disk always holds
        // the last input passed here.
        ConcurrentHashMap<String, ExperimentConfig> result = applyExperiments(experimentsJson);

        // 2. 将原始 JSON 存入磁盘
        saveToDisk(experimentsJson);

        return result;
    }

    /**
     * 静态内部类实现单例模式，保证全局只有一个 ExperimentCacheManager 实例。
     */
    public static class SingletonHolder {
        public static final ExperimentCacheManager INSTANCE = new ExperimentCacheManager();

        public static ExperimentCacheManager get() {
            return INSTANCE;
        }
    }

    /**
     * 根据实验变量名和指定的默认值，从缓存中获取试验结果
     * 
     * @param experimentName 试验参数名
     * @param defaultValue   默认值
     * @param <T>            泛型类型
     * @return 返回一个 QTABResult 对象，包含试验结果和实验/分组 ID
     */
    public <T> QTABResult<T> getExperimentValue(String experimentName, T defaultValue) {
        // 默认返回本地的默认值（即缓存失败时）
        QTABResult<T> result = new QTABResult<>(defaultValue, "", "");
        // A null or empty name returns the default with empty ids and never reads the cache.
        if (TextUtils.isEmpty(experimentName)) {
            ABTestLog.info("QTABTestCacheManager",
                    "experiment param name\uff1a" + experimentName + "\uff0c\u8bd5\u9a8c\u53c2\u6570\u540d\u4e0d\u6b63\u786e\uff0c\u8bd5\u9a8c\u53c2\u6570\u540d\u5fc5\u987b\u4e3a\u975e\u7a7a\u5b57\u7b26\u4e32\uff01");
            return result;
        }

        // The guard is needed because the log calls defaultValue.getClass().
        if (defaultValue != null) {
            ABTestLog.info("QTABTestCacheManager", "getExperimentVariableValue param name: " + experimentName + " , type: " + defaultValue.getClass());
        }

        // 3. 从本地缓存获取对应的实验配置
        ExperimentConfig localCachedExp = getExperiment(experimentName);
        
        // 4. 构建最终的试验结果
        return buildResult(localCachedExp, experimentName, defaultValue);
    }

    /**
     * 根据本地的实验参数，构建最终的试验结果
     * 
     * @param localCachedExp 本地缓存的实验配置
     * @param experimentName 试验参数名
     * @param defaultValue   默认值
     * @param <T>            泛型类型
     * @return 返回一个 QTABResult 对象，包含试验结果和实验/分组 ID
     */
    public final <T> QTABResult<T> buildResult(ExperimentConfig localCachedExp, String experimentName, T defaultValue) {
        // 再次默认返回本地的默认值
        QTABResult<T> result = new QTABResult<>(defaultValue, localCachedExp != null ? localCachedExp.experimentId : "", localCachedExp != null ? localCachedExp.groupId : "");

        // The result already carries the config's ids, so a found config with a matching type
        // reports them even when the value is null and the default is kept.
        if (localCachedExp != null) {
            // 5. 检查本地缓存中试验的类型和传入默认值的类型是否一致
            if (localCachedExp.isTypeMatch(experimentName, defaultValue)) {
                Object value = localCachedExp.getVariableValue(experimentName, defaultValue);

                if (value != null) {
                    // The value is cast to T without a check, relying on the isTypeMatch test
                    // above.
                    result.value = (T) value;
                }

                return result;
            } else if (defaultValue != null)

            {
                // 试验结果类型与代码期望类型不一致
                ExperimentConfig.ExperimentVariable local = localCachedExp.getVariable(experimentName);
                String localType = local != null ? local.type : "";
                // 清空 experiment_id 及 experiment_group_id
                result.expid = "";
                result.gid = "";
                ABTestLog.errorWithArgs("QTABTestCacheManager", "\u8bd5\u9a8c\u7ed3\u679c\u7c7b\u578b\u4e0e\u4ee3\u7801\u671f\u671b\u7c7b\u578b\u4e0d\u4e00\u81f4\uff0c\u8bd5\u9a8c\u53c2\u6570\u540d\uff1a%s\uff0c\u5f53\u524d\u8fd4\u56de\u7c7b\u578b\u4e3a\uff1a%s\uff0c\u4ee3\u7801\u671f\u671b\u7c7b\u578b\u4e3a\uff1a%s", experimentName, localType, defaultValue.getClass().toString());
            }
        }

        // 6. 没有可用的缓存试验结果
        ABTestLog.info("QTABTestCacheManager", "checkCachedExperiment return null");

        // Reached when no config was found or the types did not match.
        return result;
    }

    /**
     * 根据 key 获取对应的 ExperimentConfig 对象
     * @param experimentId 缓存 key
     * @return 对应的 ExperimentConfig 对象，如果不存在则返回null
     */
    public ExperimentConfig getExperiment(String experimentId) {
        // The null check is needed because ConcurrentHashMap.containsKey throws on a null key; the
        // argument is a variable name, since the cache is keyed by name.
        if (experimentId != null && cache.containsKey(experimentId)) {
            return cache.get(experimentId);
        }
        return null;
    }

    /**
     * 将某个实验的某个分组加入待上报集合
     */
    public void addPending(String expid, String groupId) {
        // expid, "_" and groupId are joined in that order, and reportProperties splits the tag
        // back on "_".
        String tag = TextJoiner.join(expid, "_", groupId);   // 生成一个唯一标识字符串，比如 "expid123_group456"
        if (!pendingKeys.contains(tag)) {
            // Properties are reported again even when the tag was already present.
            pendingKeys.add(tag);
        }
        // 每次增删后都要重新更新用户属性（用于上报到后端）
        reportProperties();
    }

    /**
     * 清空所有待上报的实验列表
     */
    public void clearPending() {
        // Reporting after clearing sends an empty array to both the callback and QtTrackAgent.
        pendingKeys.clear();
        reportProperties();
    }

    /**
     * 从待上报集合中移除某个实验分组
     */
    public void removePending(String expid, String groupId) {
        String tag = TextJoiner.join(expid, "_", groupId);
        if (pendingKeys.contains(tag)) {
            pendingKeys.remove(tag);
        }
        reportProperties();
    }

    /**
     * 将当前需要上报的实验分组列表形成 JSON 属性，并调用外部回调和 QtTrackAgent 上报
     */
    public void reportProperties() {

        try {
            JSONArray propertie = new JSONArray();
            // Iterating a CopyOnWriteArraySet walks a snapshot, so concurrent add or remove calls
            // do not disturb this loop.
            for (String string : pendingKeys) {

                String[] split = string.split("_");
                // Only tags with exactly one underscore are reported. Example: "e1_g2" becomes
                // {"gid":"g2","expid":"e1"}, while "e_1_g2" splits into three parts and is left
                // out.
                if (split.length == 2) {
                    JSONObject object = new JSONObject();
                    object.put("gid", split[1]);
                    object.put("expid", split[0]);
                    propertie.put(object);
                }
            }

            // The callback is optional, and QtTrackAgent gets the same array either way. Only
            // JSONException is caught, so other failures propagate to the caller of add, remove or
            // clear.
            if (QTABTest.shareInstance().getConfigOptions() != null) {

                if (QTABTest.shareInstance().getConfigOptions().getIQTABTestPropertyChanged() != null) {

                    QTABTest.shareInstance().getConfigOptions().getIQTABTestPropertyChanged()
                            .onPropertyChanged(propertie);
                }
            }

            QtTrackAgent.registerABTestProperty(QTABTest.shareInstance().getContext(), propertie);

        } catch (JSONException e) {

            ABTestLog.info("QTABTestCacheManager", "JSONException e = " + e.getMessage());
        }
    }

}
