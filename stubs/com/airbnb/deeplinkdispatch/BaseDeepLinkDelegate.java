// Stand-in for Airbnb DeepLinkDispatch's BaseDeepLinkDelegate (the library is not served here):
// dispatchFrom matches the intent's link against the registries and starts the activity that
// declares it. The started intent carries the link as data, each {placeholder} and query parameter
// as a string extra, the source intent's extras, "is_deep_link_flag" = true and "deep_link_uri".
package com.airbnb.deeplinkdispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseDeepLinkDelegate {
    private final List<? extends BaseRegistry> registries;

    public BaseDeepLinkDelegate(List<? extends BaseRegistry> registries) {
        this.registries = new ArrayList<>(registries);
    }

    public DeepLinkResult dispatchFrom(Activity activity, Intent sourceIntent) {
        Uri uri = sourceIntent == null ? null : sourceIntent.getData();
        if (uri == null) {
            return new DeepLinkResult(false, null, "No Uri in given activity's intent.");
        }
        BaseRegistry.Match match = null;
        // The first match found wins, whereas the library weighs all matches and picks the most
        // concrete template.
        for (BaseRegistry registry : registries) {
            match = registry.idxMatch(uri);
            if (match != null) break;
        }
        if (match == null) {
            return new DeepLinkResult(false, uri.toString(), "DeepLink Entry not found");
        }
        Class<?> target;
        try {
            target = Class.forName(match.entry.className);
        } catch (ClassNotFoundException e) {
            return new DeepLinkResult(false, uri.toString(), "Deep link to non-existent class: " + match.entry.className);
        }
        Bundle parameters = new Bundle();
        for (Map.Entry<String, String> value : match.parameters.entrySet()) {
            parameters.putString(value.getKey(), value.getValue());
        }
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                parameters.putString(name, uri.getQueryParameter(name));
            }
        }
        // Only activity classes are started here; the library can also call an annotated static
        // method that returns the intent or a task stack.
        Intent intent = new Intent(activity, target);
        if (sourceIntent.getExtras() != null) intent.putExtras(sourceIntent.getExtras());
        intent.putExtras(parameters);
        intent.putExtra("is_deep_link_flag", true);
        intent.putExtra("deep_link_uri", uri.toString());
        intent.setAction(sourceIntent.getAction());
        intent.setData(uri);
        if (activity.getCallingActivity() != null) intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        return new DeepLinkResult(true, uri.toString(), null);
    }
}
