package com.alibaba.ha.alihacore;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int alihaprotocol_test = 0x7f040003;
        public static int alihacore_test = 0x7f040002;


        private bool() {
        }
    }
}
