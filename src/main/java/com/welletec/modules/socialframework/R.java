package com.welletec.modules.socialframework;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f010011;
        public static final int circleCrop = 0x7f010010;
        public static final int colorScheme = 0x7f010012;
        public static final int imageAspectRatio = 0x7f01000f;
        public static final int imageAspectRatioAdjust = 0x7f01000e;
        public static final int scopeUris = 0x7f010013;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f080016;
        public static final int common_google_signin_btn_text_dark = 0x7f080034;
        public static final int common_google_signin_btn_text_dark_default = 0x7f080017;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f080018;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f080019;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f08001a;
        public static final int common_google_signin_btn_text_light = 0x7f080035;
        public static final int common_google_signin_btn_text_light_default = 0x7f08001b;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f08001c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f08001d;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f08001e;
        public static final int common_plus_signin_btn_text_dark = 0x7f080036;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f08001f;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f080020;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f080021;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f080022;
        public static final int common_plus_signin_btn_text_light = 0x7f080037;
        public static final int common_plus_signin_btn_text_light_default = 0x7f080023;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f080024;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f080025;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f080026;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f02001c;
        public static final int common_google_signin_btn_icon_dark = 0x7f02001d;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02001e;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02001f;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020020;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020021;
        public static final int common_google_signin_btn_icon_light = 0x7f020022;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020023;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020024;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020025;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020026;
        public static final int common_google_signin_btn_text_dark = 0x7f020027;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020028;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020029;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02002a;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02002b;
        public static final int common_google_signin_btn_text_light = 0x7f02002c;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f02002d;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02002e;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02002f;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020030;
        public static final int common_ic_googleplayservices = 0x7f020031;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020032;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020033;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020034;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020035;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020036;
        public static final int common_plus_signin_btn_icon_light = 0x7f020037;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020038;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020039;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f02003a;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02003b;
        public static final int common_plus_signin_btn_text_dark = 0x7f02003c;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f02003d;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f02003e;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f02003f;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020040;
        public static final int common_plus_signin_btn_text_light = 0x7f020041;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f020042;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020043;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f020044;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f020045;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0b0000;
        public static final int adjust_width = 0x7f0b0001;
        public static final int auto = 0x7f0b0006;
        public static final int dark = 0x7f0b0007;
        public static final int icon_only = 0x7f0b0003;
        public static final int light = 0x7f0b0008;
        public static final int none = 0x7f0b0002;
        public static final int standard = 0x7f0b0004;
        public static final int wide = 0x7f0b0005;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f090000;
    }
    public static final class string {
        public static final int app_id = 0x7f05007f;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f050081;
        public static final int auth_google_play_services_client_google_display_name = 0x7f050082;
        public static final int common_android_wear_notification_needs_update_text = 0x7f050011;
        public static final int common_android_wear_update_text = 0x7f050012;
        public static final int common_android_wear_update_title = 0x7f050013;
        public static final int common_google_play_services_api_unavailable_text = 0x7f050014;
        public static final int common_google_play_services_enable_button = 0x7f050015;
        public static final int common_google_play_services_enable_text = 0x7f050016;
        public static final int common_google_play_services_enable_title = 0x7f050017;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f050018;
        public static final int common_google_play_services_install_button = 0x7f050019;
        public static final int common_google_play_services_install_text_phone = 0x7f05001a;
        public static final int common_google_play_services_install_text_tablet = 0x7f05001b;
        public static final int common_google_play_services_install_title = 0x7f05001c;
        public static final int common_google_play_services_invalid_account_text = 0x7f05001d;
        public static final int common_google_play_services_invalid_account_title = 0x7f05001e;
        public static final int common_google_play_services_needs_enabling_title = 0x7f05001f;
        public static final int common_google_play_services_network_error_text = 0x7f050020;
        public static final int common_google_play_services_network_error_title = 0x7f050021;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f050022;
        public static final int common_google_play_services_notification_ticker = 0x7f050023;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f050024;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f050025;
        public static final int common_google_play_services_unknown_issue = 0x7f050026;
        public static final int common_google_play_services_unsupported_text = 0x7f050027;
        public static final int common_google_play_services_unsupported_title = 0x7f050028;
        public static final int common_google_play_services_update_button = 0x7f050029;
        public static final int common_google_play_services_update_text = 0x7f05002a;
        public static final int common_google_play_services_update_title = 0x7f05002b;
        public static final int common_google_play_services_updating_text = 0x7f05002c;
        public static final int common_google_play_services_updating_title = 0x7f05002d;
        public static final int common_open_on_phone = 0x7f05002e;
        public static final int common_signin_button_text = 0x7f05002f;
        public static final int common_signin_button_text_long = 0x7f050030;
        public static final int gamehelper_app_misconfigured = 0x7f050032;
        public static final int gamehelper_license_failed = 0x7f050033;
        public static final int gamehelper_sign_in_failed = 0x7f050034;
        public static final int gamehelper_sign_in_other_error = 0x7f050035;
        public static final int gamehelper_unknown_error = 0x7f050036;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f01000e, 0x7f01000f, 0x7f010010 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f010011, 0x7f010012, 0x7f010013 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
