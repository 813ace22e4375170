/*
 * Describes an exception report as a name, a reason, a source language, optional stack frames and
 * three flags. Instances are made only through Builder, whose build copies the builder fields into
 * a new model. build replaces a null name or reason with an empty string and a null language with
 * Unknown, which keeps the NonNull getters true. The stack frame list may stay null.
 */
package com.aliyun.emas.apm.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class ExceptionModel {
    private String name;
    private String reason;
    private SourceLanguage language;
    /**
     * May be null when the builder never received a list, which matches the Nullable getter.
     */
    private List stackFrames;
    private boolean custom;
    private boolean urgent;
    private boolean quitApp;

    @NonNull
    public SourceLanguage getLanguage() {
        return language;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getReason() {
        return reason;
    }

    @Nullable
    public List<StackFrame> getStackFrames() {
        return stackFrames;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isQuitApp() {
        return quitApp;
    }

    public boolean isUrgent() {
        return urgent;
    }

    /**
     * Defaults: empty name and reason, Unknown language, no stack frames, custom true, urgent and
     * quitApp false. Each build makes a fresh model, so one builder can produce several.
     */
    public static final class Builder {
        private String name = "";
        private String reason = "";
        private List stackFrames;
        private SourceLanguage language = SourceLanguage.Unknown;
        private boolean custom = true;
        private boolean urgent = false;
        private boolean quitApp = false;

        public Builder() {
        }

        @NonNull
        public ExceptionModel build() {
            ExceptionModel exception = new ExceptionModel();
            // The setters are marked NonNull but accept null at run time, and these checks turn
            // such a null into an empty string.
            exception.name = this.name == null ? "" : name;
            exception.reason = this.reason == null ? "" : reason;
            exception.language = this.language == null ? SourceLanguage.Unknown : language;
            // The caller's list reference is kept as given, so later changes to that list are
            // visible through getStackFrames.
            exception.stackFrames = this.stackFrames;
            exception.custom = custom;
            exception.urgent = urgent;
            exception.quitApp = quitApp;
            return exception;
        }

        @NonNull
        public Builder setCustom(boolean custom) {
            this.custom = custom;
            return this;
        }

        @NonNull
        public Builder setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        @NonNull
        public Builder setQuitApp(boolean quitApp) {
            this.quitApp = quitApp;
            return this;
        }

        @NonNull
        public Builder setReason(@NonNull String reason) {
            this.reason = reason;
            return this;
        }

        @NonNull
        public Builder setSourceLanguage(@NonNull SourceLanguage language) {
            this.language = language;
            return this;
        }

        @NonNull
        public Builder setStackTrace(@Nullable List<StackFrame> stackFrames) {
            this.stackFrames = stackFrames;
            return this;
        }


        @NonNull
        public Builder setUrgent(boolean urgent) {
            this.urgent = urgent;
            return this;
        }
    }
}
