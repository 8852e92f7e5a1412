package com.torbenix.unisdk.jf;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /**
         * 内矩形高度
         */
        public static final int inner_height=0x7f010045;
        /**
         * 内矩形宽度
         */
        public static final int inner_width=0x7f010044;
        /**
         * 内矩形在y轴的偏移量
         */
        public static final int inner_margintop=0x7f010046;
        public static final int inner_corner_color=0x7f010047;
        public static final int inner_corner_length=0x7f010048;
        public static final int inner_corner_width=0x7f010049;
        public static final int inner_scan_bitmap=0x7f01004a;
        public static final int inner_scan_speed=0x7f01004b;
        public static final int inner_scan_iscircle=0x7f01004c;
    }
    public static final class color {
        public static final int bg_color=0x7f080001;
        public static final int cc=0x7f080002;
        public static final int contents_text=0x7f080006;
        public static final int encode_view=0x7f080007;
        public static final int grgray=0x7f080008;
        public static final int header=0x7f080009;
        public static final int help_button_view=0x7f08000a;
        public static final int help_view=0x7f08000b;
        public static final int possible_result_points=0x7f08000e;
        public static final int result_image_border=0x7f080010;
        public static final int result_minor_text=0x7f080011;
        public static final int result_points=0x7f080012;
        public static final int result_text=0x7f080013;
        public static final int result_view=0x7f080014;
        public static final int sbc_header_text=0x7f080016;
        public static final int sbc_header_view=0x7f080017;
        public static final int sbc_layout_view=0x7f080018;
        public static final int sbc_list_item=0x7f080019;
        public static final int sbc_page_number_text=0x7f08001a;
        public static final int sbc_snippet_text=0x7f08001b;
        public static final int share_text=0x7f08001e;
        public static final int share_view=0x7f08001f;
        public static final int status_text=0x7f080020;
        public static final int status_view=0x7f080021;
        public static final int transparent=0x7f080022;
        public static final int viewfinder_frame=0x7f080023;
        public static final int viewfinder_laser=0x7f080024;
        public static final int viewfinder_mask=0x7f080025;
        public static final int viewfinder_scan_bg_color=0x7f080026;
        public static final int viewfinder_scan_inner_corner_color=0x7f080027;
        public static final int viewfinder_scan_line_color=0x7f080028;
        public static final int viewfinder_text_color=0x7f080029;
    }
    public static final class dimen {
        /**
         * Corner height.
         */
        public static final int qrcode_area_corner_height=0x7f07001c;
        /**
         * Corner width.
         */
        public static final int qrcode_area_corner_width=0x7f07001d;
        /**
         * The height of scan area.
         */
        public static final int qrcode_area_height=0x7f07001e;
        /**
         * The height of the line which moving on the scan area.
         */
        public static final int qrcode_area_scan_line_height=0x7f07001f;
        /**
         * Status text.
         */
        public static final int qrcode_area_scan_text_size=0x7f070020;
        public static final int qrcode_area_scan_text_size_margin_top=0x7f070021;
        /**
         * Scan area width width.
         */
        public static final int qrcode_area_width=0x7f070022;
    }
    public static final class drawable {
        public static final int close_icon=0x7f020002;
        public static final int fenvevio_notification_smallicon=0x7f020003;
    }
    public static final class id {
        public static final int close=0x7f0a001f;
        public static final int qrcodeViewContainer=0x7f0a001e;
    }
    public static final class layout {
        public static final int fenvevio_qrcode_scan=0x7f030000;
    }
    public static final class string {
        public static final int qrcode_desc=0x7f05003a;
        public static final int qrcode_neterror=0x7f05003b;
    }
    public static final class style {
        /**
         * 扫码界面的activity主题样式
         */
        public static final int fenvevio_qrcode_activity_theme=0x7f09000b;
    }
    public static final class styleable {
        /**
         * 扫描框取景器
         * 属性
         */
        public static final int[] innerrect = {
                0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047,
                0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b,
                0x7f01004c
        };
        public static final int innerrect_inner_corner_color = 3;
        public static final int innerrect_inner_corner_length = 4;
        public static final int innerrect_inner_corner_width = 5;
        public static final int innerrect_inner_height = 1;
        public static final int innerrect_inner_margintop = 2;
        public static final int innerrect_inner_scan_bitmap = 6;
        public static final int innerrect_inner_scan_iscircle = 8;
        public static final int innerrect_inner_scan_speed = 7;
        public static final int innerrect_inner_width = 0;
    }
}
