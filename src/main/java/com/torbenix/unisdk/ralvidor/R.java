package com.torbenix.unisdk.ralvidor;

public final class R {
    public static final class string {
        public static final int ng_app_id = 2131034167;
        public static final int mi_app_id = 2131034166;
        public static final int oppo_app_id = 2131034169;
        public static final int vivo_app_id = 2131034192;
        public static final int hw_app_id = 2131034165;
        public static final int ohayoo_app_id = 2131034168;
        public static final int tiktok_app_id = 2131034177;
    }
    public static final class xml {
        public static final int adp_file_path = 2130968576;
    }
}
