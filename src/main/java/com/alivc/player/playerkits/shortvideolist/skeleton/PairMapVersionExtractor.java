/*
 * Supplies a version string derived from a Context for Firebase's library version component, plus
 * a static helper that turns one key and value into a Map through a Pair.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

import android.content.Context;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.M_2;

public final class PairMapVersionExtractor implements LibraryVersionComponent.VersionExtractor {
    public static Map pairToMap(String key, String value) {
        return M_2.b(new Pair(key, value));

    }

    @Override
    public String extract(Object context) {
        return FirebaseCommonRegistrar.a((Context) context);
    }
}
