// Stand-in for Aliyun EMAS APM crash analysis's internal Logger holder (the SDK class is not
// held): the APM logger the registrar sets, or one over android.util.Log until then.
package com.aliyun.emas.apm.crash.internal;

public final class Logger {
    private static volatile com.aliyun.emas.apm.logger.Logger logger = new com.aliyun.emas.apm.ApmLogger("ApmCrash");

    private Logger() {
    }

    public static void setLogger(com.aliyun.emas.apm.logger.Logger value) {
        logger = value;
    }

    public static com.aliyun.emas.apm.logger.Logger getLogger() {
        return logger;
    }
}
