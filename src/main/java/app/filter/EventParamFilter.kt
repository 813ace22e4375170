/*
 * Removes event parameters from a Bundle when remotely loaded rules do not allow their values.
 * loadRules reads a JSON array of per-key entries into two maps, one of regex patterns and one of
 * exact values compared without case. Once enabled is set, filterBundle checks each param against
 * its key's rules and drops the params that match none; keys with no rules pass untouched. Each
 * entry point first asks ErrorGuard whether it is disabled, and hands any throwable to
 * ErrorGuard.handleThrowable instead of raising it.
 */
package app.filter

import android.os.Bundle
import app.guard.ErrorGuard
import app.util.CommonUtils
import org.json.JSONArray

object EventParamFilter {

    var enabled = false
    private val potentialMatches = HashMap<String, HashSet<String>?>()
    private val exactMatches = HashMap<String, HashSet<String>?>()

    /**
     * Filters event params, removing each param that has rules for its key
     * but whose value matches none of them.
     *
     * A value is kept when it matches one of the key's patterns or equals,
     * ignoring case, one of the key's exact values.
     */
    @JvmStatic
    fun filterBundle(bundle: Bundle?) {
        if (ErrorGuard.isDisabled(EventParamFilter::class.java)) return
        try {
            if (!enabled) return

            val potentialMap = potentialMatches
            val exactMap = exactMatches

            if (bundle == null) return

            val keysToRemove = ArrayList<String>()

            for (key in bundle.keySet()) {
                // Stringify via Object.toString()
                val value = "${bundle.get(key)}"
                // The value is stringified by a template, so a null param is tested as the text
                // "null".
                val matchPotential = potentialMap[key] != null
                val matchExact = exactMap[key] != null
                if (!matchPotential && !matchExact) {
                    // We don't have filters for this key, move along!
                    continue
                }

                // Determine if the value is allowed for this key.
                val isAllowedPotential = matchPotential && matchesAnyPattern(value, potentialMap[key]) ||
                    matchExact && containsIgnoreCase(value, exactMap[key])

                // Example: patterns {"^home"} for "screen" keep "home_page" and drop "settings";
                // exact values {"home"} also keep "HOME".
                if (!isAllowedPotential) {
                    keysToRemove.add(key)
                }
            }

            // Removals wait for this second loop so the key set is not changed while it is being
            // iterated.
            for (key in keysToRemove) {
                bundle.remove(key)
            }
        } catch (e: Throwable) {
            ErrorGuard.handleThrowable(EventParamFilter::class.java, e)
        }
    }

    /**
     * Merges entries shaped like {key, value: [{require_exact_match, potential_matches}]}, so
     * several entries for one key add to the same set; does nothing once enabled is true.
     */
    fun loadRules(array: JSONArray?) {
        val potentialMap = potentialMatches
        val exactMap = exactMatches

        if (ErrorGuard.isDisabled(this) || array == null) return
        try {
            if (enabled) return

            for (i in 0 until array.length()) {
                // A missing key field or an element that is not an object throws to the outer
                // catch, which ends the load for every later element.
                val obj = array.getJSONObject(i)
                val key = obj.getString("key")
                if (key.isNullOrEmpty()) continue
                try {
                    val valueArray = obj.getJSONArray("value")
                    for (j in 0 until valueArray.length()) {
                        val requireExactMatch =
                            valueArray.getJSONObject(j).getBoolean("require_exact_match")
                        val potentialMatchesList =
                            valueArray.getJSONObject(j).getJSONArray("potential_matches")
                        val potentialMatches = potentialMatchesList.toStringSet()

                        if (requireExactMatch) {
                            val currentExactMatches = exactMap[key]
                            // An existing set grows in place; otherwise the new set becomes the
                            // key's set. A null set makes the !! throw, and the catch below then
                            // drops the key.
                            currentExactMatches?.addAll(potentialMatches!!)
                            exactMap[key] = currentExactMatches ?: potentialMatches
                        } else {
                            val currentPotentialMatches = potentialMap[key]
                            currentPotentialMatches?.addAll(potentialMatches!!)
                            potentialMap[key] = currentPotentialMatches ?: potentialMatches
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while reading a key's values removes all of that key's rules
                    // from both maps, including rules merged from earlier entries.
                    potentialMap.remove(key)
                    exactMap.remove(key)
                }
            }
        } catch (e: Throwable) {
            ErrorGuard.handleThrowable(this, e)
        }
    }

    /** Converts the array to a set of strings, empty when it can't be read. */
    private fun JSONArray.toStringSet(): HashSet<String>? {
        if (ErrorGuard.isDisabled(this@EventParamFilter)) return null
        try {
            return try {
                // An unreadable array yields an empty set, so a rule with no values lets nothing
                // through that map.
                CommonUtils.jsonArrayToHashSet(this) ?: HashSet()
            } catch (e: Exception) {
                HashSet()
            }
        } catch (e: Throwable) {
            ErrorGuard.handleThrowable(this@EventParamFilter, e)
        }
        return null
    }

    private fun matchesAnyPattern(value: String, patterns: Set<String>?): Boolean {
        if (ErrorGuard.isDisabled(this) || patterns == null) return false
        try {
            // Each pattern is compiled on every call and may match anywhere in the value; an
            // invalid pattern throws, goes to ErrorGuard and counts as no match.
            return patterns.any { pattern -> Regex(pattern).containsMatchIn(value) }
        } catch (e: Throwable) {
            ErrorGuard.handleThrowable(this, e)
        }
        return false
    }

    private fun containsIgnoreCase(str: String, set: Set<String>?): Boolean {
        if (ErrorGuard.isDisabled(this) || set == null) return false
        try {
            return set.any { item -> item.lowercase() == str.lowercase() }
        } catch (e: Throwable) {
            ErrorGuard.handleThrowable(this, e)
        }
        return false
    }
}
