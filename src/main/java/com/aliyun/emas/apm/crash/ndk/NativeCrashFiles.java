/*
 * Groups the files and exit data gathered for one native crash into an immutable object. Callers
 * fill a Builder through chainable setters and call build, which copies each builder field once.
 * Fields left unset stay null, and later builder changes do not reach an instance already built.
 */
package com.aliyun.emas.apm.crash.ndk;

import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;

import java.io.File;

public final class NativeCrashFiles {
    /**
     * Pairs a crash file with exit info; NativeSessionFiles reports its file as the minidump.
     */
    public final ExitRecord loader;
    public final File binaryImagesFile;
    public final File metadataFile;
    public final File meminfoFile;
    public final File statusFile;
    public final File logcatFile;

    public NativeCrashFiles(Builder builder) {
        this.loader = Builder.getLoader(builder);
        this.binaryImagesFile = Builder.getBinaryImagesFile(builder);
        this.metadataFile = Builder.getMetadataFile(builder);
        this.meminfoFile = Builder.getMeminfoFile(builder);
        this.statusFile = Builder.getStatusFile(builder);
        this.logcatFile = Builder.getLogcatFile(builder);
    }

    public static final class ExitRecord {
        public final File file;
        public final CrashAnalysisReport.ApplicationExitInfo exitInfo;

        public ExitRecord(File file, CrashAnalysisReport.ApplicationExitInfo exitInfo) {
            this.file = file;
            this.exitInfo = exitInfo;
        }

        /**
         * && binds before ||, so a null file with exit info still counts, while a missing file
         * without exit info does not.
         */
        public boolean hasData() {
            return this.file != null && this.file.exists() || this.exitInfo != null;
        }
    }

    public static final class Builder {
        public ExitRecord loader;
        /**
         * Set only by assigning the public field, since no setter covers it.
         */
        public File binaryImagesFile;
        public File metadataFile;
        public File meminfoFile;
        public File statusFile;
        public File logcatFile;

        public static ExitRecord getLoader(Builder builder) {
            return builder.loader;
        }

        public static File getBinaryImagesFile(Builder builder) {
            return builder.binaryImagesFile;
        }

        public static File getMetadataFile(Builder builder) {
            return builder.metadataFile;
        }

        public static File getMeminfoFile(Builder builder) {
            return builder.meminfoFile;
        }

        public static File getStatusFile(Builder builder) {
            return builder.statusFile;
        }

        public static File getLogcatFile(Builder builder) {
            return builder.logcatFile;
        }

        public Builder setLoader(ExitRecord exit) {
            this.loader = exit;
            return this;
        }

        public Builder setMeminfoFile(File meminfoFile) {
            this.meminfoFile = meminfoFile;
            return this;
        }

        public Builder setMetadataFile(File metadataFile) {
            this.metadataFile = metadataFile;
            return this;
        }

        public Builder setStatusFile(File statusFile) {
            this.statusFile = statusFile;
            return this;
        }

        public Builder setLogcatFile(File logcatFile) {
            this.logcatFile = logcatFile;
            return this;
        }

        /**
         * Each call returns a new instance holding the builder's current values.
         */
        public NativeCrashFiles build() {
            return new NativeCrashFiles(this);
        }
    }
}
