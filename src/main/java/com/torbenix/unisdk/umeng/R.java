package com.torbenix.unisdk.umeng;

public final class R {
    public static final class attr {
        public static final int inner_scan_iscircle = 0x7f01004c;
        public static final int inner_scan_speed = 0x7f01004b;
        public static final int inner_scan_bitmap = 0x7f01004a;
        public static final int inner_width = 0x7f010044;
        public static final int inner_corner_width = 0x7f010049;
        public static final int inner_corner_length = 0x7f010048;
        public static final int inner_corner_color = 0x7f010047;
        public static final int inner_height = 0x7f010045;
        public static final int inner_margintop = 0x7f010046;
    }

    public static final class color {
        /** bg color
         */
        public static final int bg_color = 0x7f080001;
        public static final int cc = 0x7f080002;
        public static final int header = 0x7f080009;
        public static final int help_button_view = 0x7f08000a;
        public static final int help_view = 0x7f08000b;
        public static final int result_view = 0x7f080014;
        public static final int status_view = 0x7f080021;
        /** 扫描横线色
         */
        public static final int viewfinder_scan_line_color = 0x7f080028;
        public static final int result_image_border = 0x7f080010;
        public static final int encode_view = 0x7f080007;
        public static final int share_view = 0x7f08001f;
        /** 扫描区文字颜色
         */
        public static final int viewfinder_text_color = 0x7f080029;
        /** 扫描区背景色
         */
        public static final int viewfinder_scan_bg_color = 0x7f080026;
        public static final int contents_text = 0x7f080006;
        public static final int grgray = 0x7f080008;
        /** 扫描区边框颜色
         */
        public static final int viewfinder_scan_inner_corner_color = 0x7f080027;
        /** 扫描区镭射点颜色
         */
        public static final int viewfinder_laser = 0x7f080024;
        /** 扫描区外框颜色
         */
        public static final int viewfinder_frame = 0x7f080023;
        public static final int result_points = 0x7f080012;
        public static final int share_text = 0x7f08001e;
        public static final int result_minor_text = 0x7f080011;
        public static final int status_text = 0x7f080020;
        public static final int sbc_header_text = 0x7f080016;
        public static final int sbc_layout_view = 0x7f080018;
        public static final int sbc_snippet_text = 0x7f08001b;
        /** 扫描区背景外镂空区颜色
         */
        public static final int viewfinder_mask = 0x7f080025;
        public static final int sbc_list_item = 0x7f080019;
        public static final int possible_result_points = 0x7f08000e;
        public static final int result_text = 0x7f080013;
        public static final int transparent = 0x7f080022;
        public static final int sbc_header_view = 0x7f080017;
        public static final int sbc_page_number_text = 0x7f08001a;
    }

    public static final class dimen {
        /** 四个角落高度
         */
        public static final int qrcode_area_corner_height = 0x7f07001c;
        /** 扫描线文字距上框距离
         */
        public static final int qrcode_area_scan_text_size_margin_top = 0x7f070021;
        public static final int qrcode_area_width = 0x7f070022;
        /** 边点线宽(dp)
         */
        public static final int qrcode_area_corner_width = 0x7f07001d;
        /** 扫描线高度
         */
        public static final int qrcode_area_scan_line_height = 0x7f07001f;
        public static final int qrcode_area_height = 0x7f07001e;
        /** 文字线大小
         */
        public static final int qrcode_area_scan_text_size = 0x7f070020;
    }

    public static final class style {
        public static final int umeng_socialize_popup_dialog = 0x7f09001a;
        public static final int Theme_UMDefault = 0x7f09000e;
    }

    public static final class id {
        public static final int umeng_socialize_share_titlebar = 0x7f0a0095;
        public static final int umeng_del = 0x7f0a009c;
        public static final int umeng_share_icon = 0x7f0a009a;
        public static final int root = 0x7f0a0094;
        public static final int umeng_share_btn = 0x7f0a008f;
        public static final int umeng_socialize_follow = 0x7f0a0090;
        public static final int umeng_back = 0x7f0a008e;
        public static final int progress_bar_parent = 0x7f0a0093;
        public static final int umeng_image_edge = 0x7f0a0099;
        public static final int socialize_image_view = 0x7f0a008a;
        public static final int umeng_socialize_share_word_num = 0x7f0a0097;
        public static final int umeng_socialize_follow_check = 0x7f0a0091;
        public static final int umeng_socialize_share_edittext = 0x7f0a0096;
        public static final int umeng_socialize_titlebar = 0x7f0a008c;
        public static final int umeng_web_title = 0x7f0a009b;
        public static final int umeng_socialize_share_bottom_area = 0x7f0a0098;
        public static final int webView = 0x7f0a0092;
        public static final int umeng_title = 0x7f0a008d;
        public static final int socialize_text_view = 0x7f0a008b;
    }

    public static final class drawable {
        public static final int umeng_socialize_wxcircle = 0x7f02004a;
        public static final int umeng_socialize_sina = 0x7f020048;
        public static final int umeng_socialize_copyurl = 0x7f02003d;
        public static final int umeng_socialize_fav = 0x7f020040;
        public static final int umeng_socialize_copy = 0x7f02003c;
        public static final int umeng_socialize_btn_bg = 0x7f02003b;
        public static final int umeng_socialize_qq = 0x7f020043;
        public static final int umeng_socialize_wechat = 0x7f020049;
        public static final int umeng_socialize_menu_default = 0x7f020041;
        public static final int umeng_socialize_share_video = 0x7f020046;
        public static final int umeng_socialize_back_icon = 0x7f02003a;
        public static final int umeng_socialize_share_music = 0x7f020045;
        public static final int umeng_socialize_share_web = 0x7f020047;
        public static final int umeng_socialize_qzone = 0x7f020044;
        public static final int umeng_socialize_more = 0x7f020042;
        public static final int umeng_socialize_delete = 0x7f02003e;
        public static final int umeng_socialize_edit_bg = 0x7f02003f;
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 0x7f03002c;
        public static final int umeng_socialize_share = 0x7f03002e;
        public static final int umeng_socialize_oauth_dialog = 0x7f03002d;
    }

    public static final class string {
        public static final int share_copy_link = 0x7f05003e;
        public static final int flatform_name_qq = 0x7f050004;
        public static final int share_game_review_card = 0x7f05003f;
        public static final int umeng_app_key = 0x7f050042;
        public static final int editor_game_review = 0x7f050003;
        public static final int flatform_name_qzone = 0x7f050005;
        public static final int share_more = 0x7f050040;
        public static final int share_app_not_installed = 0x7f05003d;
        public static final int flatform_name_sina = 0x7f050006;
        public static final int report_game_review = 0x7f05003c;
        public static final int umeng_qq_appid = 0x7f050043;
        public static final int umeng_socialize_sharetotwitter = 0x7f05004d;
        public static final int umeng_qq_appsec = 0x7f050044;
        public static final int umeng_socialize_sharetosina = 0x7f05004b;
        public static final int umeng_sina_appsec = 0x7f050047;
        public static final int umeng_sina_appid = 0x7f050046;
        public static final int umeng_wechat_appsec = 0x7f05004f;
        public static final int umeng_socialize_sharetodouban = 0x7f050048;
        public static final int umeng_wechat_appid = 0x7f05004e;
        public static final int flatform_name_wechat = 0x7f050008;
        public static final int umeng_socialize_sharetolinkin = 0x7f050049;
        public static final int umeng_socialize_sharetorenren = 0x7f05004a;
        public static final int umeng_qq_schema = 0x7f050045;
        public static final int umeng_socialize_sharetotencent = 0x7f05004c;
        public static final int flatform_name_timeline = 0x7f050007;
    }

    /**
     * Attributes of innerrect; the int fields below are their offsets in {@link #innerrect}.
     */
    public static final class styleable {
        public static final int[] innerrect = { 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c };
        public static final int innerrect_inner_corner_color = 3;
        public static final int innerrect_inner_corner_length = 4;
        public static final int innerrect_inner_scan_speed = 7;
        public static final int innerrect_inner_scan_iscircle = 8;
        public static final int innerrect_inner_corner_width = 5;
        public static final int innerrect_inner_margintop = 2;
        public static final int innerrect_inner_width = 0;
        public static final int innerrect_inner_scan_bitmap = 6;
        public static final int innerrect_inner_height = 1;
    };
}
