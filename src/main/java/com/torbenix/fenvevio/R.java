package com.torbenix.fenvevio;

public final class R {

    public static final class dimen {
        public static final int qrcode_area_corner_height = 2131165212;
        public static final int qrcode_area_corner_width = 2131165213;
        public static final int qrcode_area_height = 2131165214;
        public static final int qrcode_area_scan_line_height = 2131165215;
        public static final int qrcode_area_scan_text_size = 2131165216;
        public static final int qrcode_area_scan_text_size_margin_top = 2131165217;
        public static final int qrcode_area_width = 2131165218;
    }

    public static final class xml {
        public static final int ejoy_file_paths = 2130968578;
    }

    public static final class color {
        public static final int bg_color = 2131230721;
        public static final int cc = 2131230722;
        public static final int contents_text = 2131230726;
        public static final int encode_view = 2131230727;
        public static final int grgray = 2131230728;
        public static final int header = 2131230729;
        public static final int help_button_view = 2131230730;
        public static final int help_view = 2131230731;
        public static final int possible_result_points = 2131230734;
        public static final int result_image_border = 2131230736;
        public static final int result_minor_text = 2131230737;
        public static final int result_points = 2131230738;
        public static final int result_text = 2131230739;
        public static final int result_view = 2131230740;
        public static final int sbc_header_text = 2131230742;
        public static final int sbc_header_view = 2131230743;
        public static final int sbc_layout_view = 2131230744;
        public static final int sbc_list_item = 2131230745;
        public static final int sbc_page_number_text = 2131230746;
        public static final int sbc_snippet_text = 2131230747;
        public static final int share_text = 2131230750;
        public static final int share_view = 2131230751;
        public static final int status_text = 2131230752;
        public static final int status_view = 2131230753;
        public static final int transparent = 2131230754;
        public static final int viewfinder_frame = 2131230755;
        public static final int viewfinder_laser = 2131230756;
        public static final int viewfinder_mask = 2131230757;
        public static final int viewfinder_scan_bg_color = 2131230758;
        public static final int viewfinder_scan_inner_corner_color = 2131230759;
        public static final int viewfinder_scan_line_color = 2131230760;
        public static final int viewfinder_text_color = 2131230761;
    }

    public static final class drawable {
        public static final int close_icon = 2130837506;
        public static final int fenvevio_notification_smallicon = 2130837507;
    }

    public static final class id {
        public static final int close = 2131361823;
        public static final int qrcodeViewContainer = 2131361822;
    }

    public static final class layout {
        public static final int fenvevio_qrcode_scan = 2130903040;
    }

    public static final class string {
        public static final int qrcode_desc = 2131034170;
        public static final int qrcode_neterror = 2131034171;
    }

    public static final class style {
        public static final int fenvevio_qrcode_activity_theme = 2131296267;
    }

    public static final class attr {
        public static final int inner_corner_color = 2130772039;
        public static final int inner_corner_length = 2130772040;
        public static final int inner_corner_width = 2130772041;
        public static final int inner_height = 2130772037;
        public static final int inner_margintop = 2130772038;
        public static final int inner_scan_bitmap = 2130772042;
        public static final int inner_scan_iscircle = 2130772044;
        public static final int inner_scan_speed = 2130772043;
        public static final int inner_width = 2130772036;
    }

    public static final class styleable {
        public static final int innerrect_inner_corner_color = 3;
        public static final int innerrect_inner_corner_length = 4;
        public static final int innerrect_inner_corner_width = 5;
        public static final int innerrect_inner_height = 1;
        public static final int innerrect_inner_margintop = 2;
        public static final int innerrect_inner_scan_bitmap = 6;
        public static final int innerrect_inner_scan_iscircle = 8;
        public static final int innerrect_inner_scan_speed = 7;
        public static final int innerrect_inner_width = 0;
        public static final int[] innerrect = {2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044};
    }
}
