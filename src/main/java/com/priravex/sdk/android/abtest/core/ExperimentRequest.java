package com.priravex.sdk.android.abtest.core;

import android.text.TextUtils;

import com.priravex.sdk.android.abtest.entity.ExperimentCallbackEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实验请求记录，用于管理实验请求的状态和结果
 * 
 * 主要职责：
 * 1. 保存单个实验请求的所有相关信息
 * 2. 跟踪请求的状态
 * 3. 管理请求结果的回调
 * 4. 支持请求的合并
 * 5. 提供参数匹配功能
 * 
 * 适用于：
 * - 记录单个实验请求的所有信息
 * - 管理请求的执行状态
 * - 跟踪请求的回调情况
 * - 支持请求的合并
 */
public class ExperimentRequest {

    // 所有合并到该请求中的请求条目
    public final List<ExperimentCallbackEntry> experiments = new ArrayList<>();

    // 实验名称
    public final String name;
    // 分组名称
    public final String group;
    // 请求参数
    public final Map<String, Object> params;
    // API版本
    public final int version;
    // 标记该请求是否已就绪
    public boolean ready;

    /**
     * 构造函数，用于存储“合并后”的主配置：
     * @param name    实验名
     * @param group   分组名
     * @param params  业务参数
     * @param version API版本
     */
    public ExperimentRequest(String name, String group, Map<String, Object> params, int version) {
        // 保存合并后统一使用的实验名、分组、参数信息
        this.name = name;
        this.group = group;
        this.params = params;
        this.version = version;
        // 初始 ready = false
    }

    /**
     * The group is always compared, so requests that differ only in group never match. Params
     * must match under parseParamsIsEqual, and version must be equal.
     */
    public boolean matches(String name, String group, Map<String, Object> params, int version) {
        return TextUtils.equals(name, this.name)
                && TextUtils.equals(group, this.group)
                && parseParamsIsEqual(params)
                && (version == this.version);
    }

    /**
     * 判断传入的 params 与当前请求的 params 是否“完全相同”。
     *
     * @param other 待比较的参数 Map
     * @return 如果两者“都为 null”或者“大小相等且键值完全一致”，返回 true；否则返回 false
     */
    public final boolean parseParamsIsEqual(Map<String, Object> other) {
        // 情况 1：如果 other 和 self.params 都是 null，视为相同
        if (other == null && params == null) {
            // Both null counts as equal, so two parameterless requests can be merged.
            return true;
        }
        // 情况 2：如果只有一方为 null，不相同
        if (other == null || params == null) {
            return false;
        }
        // 情况 3：大小不同，一定不相同
        if (other.size() != params.size()) {
            // With equal sizes, finding every key of this map in the other map means the key sets
            // are the same.
            return false;
        }
        // 情况 4：遍历 self.params 的每个键值对，判断 other 中是否含有相同 key & value
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!other.containsKey(key)) {
                return false;
            }
            // A null value stored in this.params matches only a null value in the other map.
            if (value == null ? other.get(key) != null : !value.equals(other.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将一个新的实验条目（ExperimentCallbackEntry）加入到“待合并列表”中。
     *
     * @param entry 新的 ExperimentCallbackEntry
     */
    public void addExperiment(ExperimentCallbackEntry entry) {
        // 加入待合并列表，后续分发时会遍历这个列表
        experiments.add(entry);
    }

    /**
     * 返回该请求是否已就绪
     *
     * @return 已就绪返回 true；否则 false
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * 获取当前合并请求中所有的实验条目列表
     *
     * @return 待合并的 ExperimentCallbackEntry 列表
     */
    public List<ExperimentCallbackEntry> getExperiments() {
        // The live list is returned, so callers add to or iterate over the same list that
        // addExperiment appends to.
        return experiments;
    }

    /**
     * 设置 ready 状态，标记请求是否已完成
     * 
     * @param ready 是否就绪
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
