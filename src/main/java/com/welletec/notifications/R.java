package com.welletec.notifications;

public final class R {
    public static final class color {
        public static final int fatapp_local_notfn_color = 0x7f080027;
    }
    public static final class drawable {
        public static final int fatapp_local_notfn_small_icon = 0x7f020056;
    }
}
