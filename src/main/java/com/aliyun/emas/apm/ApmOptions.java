/*
 * Configuration for the monitoring SDK. Every field is final except the cached online flag, and
 * instances come only from the nested Builder, whose build checks text lengths and duplicate
 * product options. The static extract methods read private fields so that Builder(ApmOptions) can
 * start from an existing set, which Apm uses to change the user id or nick before start. isOnline
 * reads a manifest meta-data flag once and caches the answer.
 */
package com.aliyun.emas.apm;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.emas.apm.util.CommonUtils;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ApmOptions {
    /**
     * Distinct single-bit values, so OR-ing them keeps each one recoverable; for example,
     * NO_DEVICE_DATA | NO_NETWORK_DATA = 5.
     */
    public static final int NO_DEVICE_DATA = 1;
    public static final int NO_OS_DATA = 2;
    public static final int NO_NETWORK_DATA = 4;
    private final String appKey;
    private final String appSecret;
    private final Application application;
    private final List components;
    private final boolean openDebug;
    private final List productOptions;
    private final int noCollectionDataType;
    private final String channel;
    private final String appRsaSecret;
    private final String userId;
    private final String userNick;
    /**
     * Null until isOnline first runs, then holds its cached result.
     */
    private Boolean onlineOverride = null;

    public static Application extractApplication(ApmOptions options) {
        return options.application;
    }

    public static String extractAppKey(ApmOptions options) {
        return options.appKey;
    }

    public static boolean extractOpenDebug(ApmOptions options) {
        return options.openDebug;
    }

    public static String extractAppSecret(ApmOptions options) {
        return options.appSecret;
    }

    public static String extractAppRsaSecret(ApmOptions options) {
        return options.appRsaSecret;
    }

    public static List extractComponents(ApmOptions options) {
        return options.components;
    }

    public static String extractUserId(ApmOptions options) {
        return options.userId;
    }

    public static String extractUserNick(ApmOptions options) {
        return options.userNick;
    }

    public static String extractChannel(ApmOptions options) {
        return options.channel;
    }

    public static int extractNoCollectionDataType(ApmOptions options) {
        return options.noCollectionDataType;
    }

    public static List extractProductOptions(ApmOptions options) {
        return options.productOptions;
    }

    @NonNull
    public String getAppKey() {
        return this.appKey;
    }

    @Nullable
    public String getAppRsaSecret() {
        return this.appRsaSecret;
    }

    @NonNull
    public String getAppSecret() {
        return this.appSecret;
    }

    @NonNull
    public Application getApplication() {
        return this.application;
    }

    @NonNull
    public String getApplicationId() {
        return this.application.getPackageName();
    }

    @Nullable
    public String getChannel() {
        return this.channel;
    }

    @NonNull
    public List<Class<? extends BaseComponent>> getComponents() {
        return this.components;
    }

    public int getNoCollectionDataType() {
        return this.noCollectionDataType;
    }

    @NonNull
    public List<ApmProductOptions> getProductOptions() {
        return this.productOptions;
    }

    @Nullable
    public String getUserId() {
        return this.userId;
    }

    @Nullable
    public String getUserNick() {
        return this.userNick;
    }

    public boolean isOnline() {
        if(this.onlineOverride != null) {
            return this.onlineOverride.booleanValue();
        } else {
            // Defaults to online when the package manager is missing, the package lookup fails, or
            // the meta-data lacks the key.
            this.onlineOverride = true;
            PackageManager pm = this.application.getPackageManager();
            if(pm != null) {
                try {
                    // 128 is PackageManager.GET_META_DATA, needed for applicationInfo.metaData to
                    // be filled.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(this.application.getPackageName(), 128);
                    if(applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("emas_apm_pre_enable")) {
                        // The flag is inverted: emas_apm_pre_enable set to true makes isOnline
                        // return false.
                        this.onlineOverride = Boolean.valueOf(!applicationInfo.metaData.getBoolean("emas_apm_pre_enable"));
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }

            return this.onlineOverride.booleanValue();
        }
    }

    public boolean isOpenDebug() {
        return this.openDebug;
    }

    /**
     * Lists are stored as passed, so the options share them with the Builder that produced them.
     */
    private ApmOptions(Application application, String appKey, String appSecret, String appRsaSecret, List components, String userId, String userNick, String channel, boolean openDebug, List productOptions, int noCollectionDataType) {
        this.application = application;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appRsaSecret = appRsaSecret;
        this.components = components;
        this.userId = userId;
        this.userNick = userNick;
        this.channel = channel;
        this.openDebug = openDebug;
        this.productOptions = productOptions;
        this.noCollectionDataType = noCollectionDataType;
    }

    public static final class Builder {
        private Application application;
        private String appKey;
        private String appSecret;
        private String appRsaSecret;
        private String userId;
        private String userNick;
        private String channel;
        private int noCollectionDataType = 0;
        /**
         * Starts empty; addComponent appends classes in call order, duplicates included.
         */
        List components = new ArrayList();
        private List productOptions = new ArrayList();
        private boolean openDebug = false;

        public Builder() {
        }

        @NonNull
        public Builder addComponent(@NonNull Class<? extends BaseComponent> clazz) {
            this.components.add(clazz);
            return this;
        }

        @NonNull
        public <T extends ApmProductOptions> Builder addProductOptions(@NonNull T options) {
            this.productOptions.add(options);
            return this;
        }

        @NonNull
        public ApmOptions build() {
            // Each of userId, userNick and channel longer than 128 characters throws in a
            // debuggable app. Otherwise it is set to null on the builder; for example, a
            // 200-character channel becomes null in a release build.
            if(!TextUtils.isEmpty(this.userId) && this.userId.length() > 128) {
                if(CommonUtils.isDebuggable(this.application)) {
                    throw new IllegalArgumentException("userId is longer than 128 char");
                }

                this.userId = null;
            }

            if(!TextUtils.isEmpty(this.userNick) && this.userNick.length() > 128) {
                if(CommonUtils.isDebuggable(this.application)) {
                    throw new IllegalArgumentException("userNick is longer than 128 char");
                }

                this.userNick = null;
            }

            if(!TextUtils.isEmpty(this.channel) && this.channel.length() > 128) {
                if(CommonUtils.isDebuggable(this.application)) {
                    throw new IllegalArgumentException("channel is longer than 128 char");
                }

                this.channel = null;
            }

            // Duplicates are detected by concrete class, not by equals. Outside debuggable apps, a
            // duplicate stays in the list.
            HashSet set = new HashSet();
            Iterator iterator = this.productOptions.iterator();

            while(iterator.hasNext()) {
                ApmProductOptions productOptions = (ApmProductOptions)iterator.next();
                if(set.contains(productOptions.getClass())) {
                    if(CommonUtils.isDebuggable(this.application)) {
                        throw new IllegalArgumentException(String.valueOf(productOptions.getClass()) + " added more than once");
                    }
                } else {
                    set.add(productOptions.getClass());
                }
            }

            // The builder's own lists are handed over, so later addComponent or addProductOptions
            // calls on this builder also change the built options.
            return new ApmOptions(this.application, this.appKey, this.appSecret, this.appRsaSecret, this.components, this.userId, this.userNick, this.channel, this.openDebug, this.productOptions, this.noCollectionDataType);
        }

        @NonNull
        public Builder openDebug(boolean debug) {
            this.openDebug = debug;
            return this;
        }

        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            // Fails at set time, through checkNotEmpty, for a null or empty value; setters without
            // this check defer to build or do no checking.
            this.appKey = Preconditions.checkNotEmpty(appKey, "AppKey must be set.");
            return this;
        }

        @NonNull
        public Builder setAppRsaSecret(@NonNull String appRsaSecret) {
            this.appRsaSecret = Preconditions.checkNotEmpty(appRsaSecret, "AppRsaSecret must be set.");
            return this;
        }

        @NonNull
        public Builder setAppSecret(@NonNull String appSecret) {
            this.appSecret = Preconditions.checkNotEmpty(appSecret, "AppSecret must be set.");
            return this;
        }

        @NonNull
        public Builder setApplication(@NonNull Application application) {
            this.application = application;
            return this;
        }

        @NonNull
        public Builder setChannel(@NonNull String channel) {
            // Length is enforced only in build.
            this.channel = channel;
            return this;
        }

        @NonNull
        public Builder setNoCollectionDataType(int noCollectionDataType) {
            this.noCollectionDataType = noCollectionDataType;
            return this;
        }

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setUserNick(@Nullable String userNick) {
            this.userNick = userNick;
            return this;
        }

        /**
         * Copies field values by reference, so both lists stay shared with the source options. Apm
         * uses this constructor to replace only the user id or nick.
         */
        public Builder(@NonNull ApmOptions options) {
            this.application = ApmOptions.extractApplication(options);
            this.appKey = ApmOptions.extractAppKey(options);
            this.appSecret = ApmOptions.extractAppSecret(options);
            this.appRsaSecret = ApmOptions.extractAppRsaSecret(options);
            this.components = ApmOptions.extractComponents(options);
            this.userId = ApmOptions.extractUserId(options);
            this.userNick = ApmOptions.extractUserNick(options);
            this.channel = ApmOptions.extractChannel(options);
            this.noCollectionDataType = ApmOptions.extractNoCollectionDataType(options);
            this.productOptions = ApmOptions.extractProductOptions(options);
            this.openDebug = ApmOptions.extractOpenDebug(options);
        }
    }
}
