// Stand-in for Aliyun EMAS APM's remote log options (not held): the file size cap ApmInitTask sets.
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.ApmProductOptions;

public final class RemoteLogOptions extends ApmProductOptions {
    private final int remoteLogFileMaxSize;

    private RemoteLogOptions(int remoteLogFileMaxSize) {
        this.remoteLogFileMaxSize = remoteLogFileMaxSize;
    }

    public int getRemoteLogFileMaxSize() {
        return remoteLogFileMaxSize;
    }

    public static final class Builder {
        private int remoteLogFileMaxSize;

        public Builder setRemoteLogFileMaxSize(int size) {
            this.remoteLogFileMaxSize = size;
            return this;
        }

        public RemoteLogOptions build() {
            return new RemoteLogOptions(remoteLogFileMaxSize);
        }
    }
}
