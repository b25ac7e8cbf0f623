package com.welletec.fatapp;

public final class R {
    public static final class xml {
        public static final int file_paths=0x7f040000;
    }
    public static final class string {
        public static final int send_image_to=0x7f050088;
        public static final int send_text_to=0x7f050089;
        public static final int send_unknown_to=0x7f05008a;
    }
}
