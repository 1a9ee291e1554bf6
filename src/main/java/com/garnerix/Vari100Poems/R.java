package com.garnerix.Vari100Poems;

public final class R {
    public static final class array {
        public static final int defaultcards=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_dscr=0x7f040001;
        public static final int app_name=0x7f040000;
        public static final int defaultgroup0=0x7f040009;
        public static final int defaultgroup1=0x7f04000a;
        public static final int defaultgroup2=0x7f04000b;
        public static final int err_nosdcard=0x7f040007;
        public static final int err_novarianki=0x7f040008;
        public static final int err_oops=0x7f040006;
        public static final int msg_processing=0x7f040005;
        public static final int ui_cancel=0x7f040004;
        public static final int ui_getnow=0x7f040003;
        public static final int ui_info=0x7f040002;
    }
}
