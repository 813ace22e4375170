/*
 * Holds one row of the language list, with Gson field names on each property. equals and hashCode
 * both use all four fields, so two entries that differ only in select are unequal and usually hash
 * differently. toString prints every field.
 */
package com.white.light.valvora.profile.setting.language.entity

import com.google.gson.annotations.SerializedName as JsonField

class LanguageSettingEntity(
    @JsonField("title")
    val title: String,
    @JsonField("sub")
    val sub: String,
    @JsonField("language")
    val language: String,
    @JsonField("select")
    val select: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanguageSettingEntity) return false

        if (title != other.title) return false
        if (sub != other.sub) return false
        if (language != other.language) return false
        return select == other.select
    }

    override fun hashCode(): Int {
        // Folds the fields with factor 31 in declaration order, matching the fields equals
        // compares, so equal entries always share a hash.
        var result = title.hashCode()
        result = 31 * result + sub.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + select.hashCode()
        return result
    }

    override fun toString(): String {
        return "LanguageSettingEntity(title=$title, sub=$sub, language=$language, select=$select)"
    }
}
