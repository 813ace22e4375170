/*
 * Process-wide registry of shown notification ids and of PushNotification objects grouped by a
 * string key. Callers record ids with addId and notifications with add. cancelAll cancels every
 * recorded id through NotificationManager and then empties the grouped map, while remove drops one
 * key's group. Both collections are static, so the lazily created singleton serves only as the
 * access point to them.
 */
package com.aliyun.ams.emas.push.cache;

import android.app.NotificationManager;
import android.content.Context;

import com.aliyun.ams.emas.push.notification.PushNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationCache {
    private static NotificationCache instance;
    /**
     * Assigned by the private constructor, which getInstance runs only when no instance exists
     * yet.
     */
    private static List<Integer> ids;
    private static final ConcurrentHashMap<String, List<PushNotification>> notifications = new ConcurrentHashMap();

    private NotificationCache() {
        ids = new ArrayList();
    }

    public static NotificationCache getInstance() {
        if(instance == null) {
            instance = new NotificationCache();
        }

        return instance;
    }

    /**
     * Each group list is cleared before the map itself, so any caller still holding a list sees it
     * empty. Any exception during this is swallowed.
     */
    private void clearAll() {
        if(!notifications.isEmpty()) {
            try {
                Iterator<Map.Entry<String, List<PushNotification>>> iterator = notifications.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, List<PushNotification>> entrySet = iterator.next();
                    List<PushNotification> innList = entrySet.getValue();
                    if(innList != null) {
                        innList.clear();
                    }
                }

                notifications.clear();
            } catch (Exception ignored) {
            }

        }
    }

    public void addId(int id) {
        ids.add(id);
    }

    public void cancelAll(Context context) {
        // "notification" is the Context.NOTIFICATION_SERVICE name.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");

        // Cancel from the most recently added id backwards
        while(!ids.isEmpty()) {
            int lastId = ((Integer) ids.get(ids.size() - 1)).intValue();
            notificationManager.cancel(lastId);
            ids.remove(ids.size() - 1);
        }

        this.clearAll();
    }

    public void add(String large, PushNotification notification) {
        List<PushNotification> list = (List)notifications.get(large);
        // A missing or empty group gets a fresh list that replaces the old entry; otherwise the
        // notification is appended. For example, two adds under one key give a list of two.
        if(list == null || list.isEmpty()) {
            list = new ArrayList();
            ((List)list).add(notification);
            notifications.put(large, list);
        } else {
            list.add(notification);
        }

    }

    public void remove(String largeUrl) {
        List<PushNotification> list = (List)notifications.get(largeUrl);
        // Unknown keys are ignored. The list is cleared before removal so references held
        // elsewhere also see it empty.
        if(list != null) {
            list.clear();
            notifications.remove(largeUrl);
        }

    }
}
