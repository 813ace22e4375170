/*
 * Exposes a NativeCrashFiles through the NativeSessionFileProvider interface, reading its fields
 * on each call; any getter may return null.
 */
package com.aliyun.emas.apm.crash.ndk;

import com.aliyun.emas.apm.crash.internal.NativeSessionFileProvider;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;

import java.io.File;

public class NativeSessionFiles implements NativeSessionFileProvider {
    public final NativeCrashFiles files;

    public NativeSessionFiles(NativeCrashFiles files) {
        this.files = files;
    }

    @Override
    public CrashAnalysisReport.ApplicationExitInfo getApplicationExitInto() {
        // Exit info and the minidump both come from the ExitRecord; with no record, both getters
        // return null instead of throwing.
        NativeCrashFiles.ExitRecord loader = this.files.loader;
        return loader != null ? loader.exitInfo : null;
    }

    @Override
    public File getBinaryImagesFile() {
        return this.files.binaryImagesFile;
    }

    @Override
    public File getLogcatFile() {
        return this.files.logcatFile;
    }

    @Override
    public File getMeminfoFile() {
        return this.files.meminfoFile;
    }

    @Override
    public File getMetadataFile() {
        return this.files.metadataFile;
    }

    @Override
    public File getMinidumpFile() {
        // The file is returned without checking that it exists.
        NativeCrashFiles.ExitRecord loader = this.files.loader;
        return loader != null ? loader.file : null;
    }

    @Override
    public File getStatusFile() {
        return this.files.statusFile;
    }
}
