package com.test;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200cc;
        public static final int welcome=0x7f0202d4;
    }
    public static final class layout {
        public static final int main=0x7f030083;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
