// Stand-in for Aliyun EMAS APM crash analysis's StackFrame (the SDK class is not held): one frame
// of a custom exception's stack, as ExceptionModel lists them.
package com.aliyun.emas.apm.crash;

public final class StackFrame {
    public final String symbol;
    public final String file;
    public final int line;

    public StackFrame(String symbol, String file, int line) {
        this.symbol = symbol;
        this.file = file;
        this.line = line;
    }
}
