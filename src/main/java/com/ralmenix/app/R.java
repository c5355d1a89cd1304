package com.ralmenix.app;

public final class R {
    private R() {}

    public static final class color {
        public static int ralmenix_blush = 0x7f050068;
        public static int ralmenix_cream = 0x7f050069;
        public static int ralmenix_ink = 0x7f05006a;
        public static int ralmenix_muted = 0x7f05006b;
        public static int ralmenix_plum = 0x7f05006c;
        public static int ralmenix_rose = 0x7f05006d;
        public static int ralmenix_surface = 0x7f05006e;
        public static int ralmenix_wine = 0x7f05006f;

        private color() {}
    }

    public static final class drawable {
        public static int apple_logo = 0x7f070077;
        public static int google_logo = 0x7f07009a;
        public static int ralmenix_icon = 0x7f07009d;
        public static int ralmenix_intro_marriage = 0x7f07009e;
        public static int ralmenix_intro_meet = 0x7f07009f;
        public static int ralmenix_intro_story = 0x7f0700a0;
        public static int ralmenix_logo = 0x7f0700a1;
        public static int welcome_cross = 0x7f070100;

        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int google_web_client_id = 0x7f0e0046;
        public static int ralmenix_api_base_url = 0x7f0e0047;
        public static int ralmenix_laravel_api_base_url = 0x7f0e0048;

        private string() {}
    }

    public static final class style {
        public static int Theme_Ralmenix = 0x7f0f0227;
        public static int Theme_Ralmenix_DatePicker = 0x7f0f0228;

        private style() {}
    }
}
