// Stand-in for the match index that DeepLinkDispatch's annotation processor writes at build time
// (neither the library nor its processor is served here): it reads the @DeepLink templates of the
// activities the app declares in its manifest, at run time, into the index BaseRegistry takes.
package com.airbnb.deeplinkdispatch;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;

public final class AnnotationMatchIndex {
    private AnnotationMatchIndex() {
    }

    /** One "template<TAB>class" line per template; activities not in the build are left out. */
    public static byte[] fromManifest(Context context) {
        StringBuilder index = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    Class<?> type;
                    try {
                        type = Class.forName(activity.name, false, context.getClassLoader());
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    // Only a class-level @DeepLink is read, so templates on annotated static
                    // methods or under custom @DeepLinkSpec annotations never reach this index,
                    // though the library's processor indexes both.
                    DeepLink deepLink = type.getAnnotation(DeepLink.class);
                    if (deepLink == null) continue;
                    for (String template : deepLink.value()) {
                        index.append(template).append('\t').append(type.getName()).append('\n');
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no package: an empty index
        }
        return index.toString().getBytes(StandardCharsets.UTF_8);
    }
}
