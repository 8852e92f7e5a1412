package cn.dallevan.publish;

public final class R {

    public static final class attr {
        public static final int maxLines = 0x7f010009;

        public static final int displayMaxLines = 0x7f01000a;

        public static final int expandText = 0x7f01000b;

        public static final int expandTextColor = 0x7f01000c;

        public static final int expandTextSize = 0x7f01000d;

        public static final int expandLineSpacingExtra = 0x7f01000e;

        public static final int toggleTextColor = 0x7f01000f;

        public static final int toggleTextSize = 0x7f010010;

        public static final int toggleTextLayoutGravity = 0x7f010012;

        public static final int expandTextClickable = 0x7f010011;

        public static final int toggleText = 0x7f010014;

        public static final int togglePaddingTop = 0x7f010015;

        public static final int togglePaddingBottom = 0x7f010016;

        public static final int noIcon = 0x7f010013;

        public static final int collapseText = 0x7f010017;

        public static final int toggleTextDrawable = 0x7f010018;

        public static final int collapseTextDrawable = 0x7f01001a;

        public static final int toggleTextDrawablePadding = 0x7f010019;

        public static final int collapseDrawable = 0x7f01001e;

        public static final int toggleMode = 0x7f01001b;

        public static final int toggleTextDrawablePosition = 0x7f01001c;
        public static final int toggleDrawable = 0x7f01001d;
        public static final int expandState = 0x7f01001f;


        public static final int indicator_color = 0x7f01003d;

        public static final int tabIndicatorColor = 0x7f010029;
        public static final int tabIndicatorHeight = 0x7f01002a;
        public static final int tabIndicatorWidth = 0x7f01002b;

        public static final int tabBackground = 0x7f01002d;

        public static final int tabMode = 0x7f01002e;

        public static final int tabMinWidth = 0x7f010030;
        public static final int tabMaxWidth = 0x7f010031;
        public static final int tabTextAppearance = 0x7f010032;
        public static final int tabTextColor = 0x7f010033;
        public static final int tabSelectedTextColor = 0x7f010034;
        public static final int tabSelectedNeedBold = 0x7f010035;
        public static final int tabPadding = 0x7f01003a;
        public static final int tabPaddingBottom = 0x7f010039;
        public static final int tabPaddingEnd = 0x7f010038;
        public static final int tabPaddingTop = 0x7f010037;
        public static final int tabPaddingStart = 0x7f010036;
        public static final int tabGravity = 0x7f01002f;
        public static final int tabContentStart = 0x7f01002c;
        public static final int tabBottomDividerHeight = 0x7f01003b;
        public static final int tabBottomDividerColor = 0x7f01003c;
        public static final int indicator_gravity = 0x7f010040;
        public static final int tab_mode = 0x7f010042;
        public static final int tab_height = 0x7f010043;

        public static final int inner_margintop = 0x7f010046;
        public static final int tab_margin = 0x7f010041;
        public static final int indicator_width = 0x7f01003e;
        public static final int indicator_corners = 0x7f01003f;
        public static final int inner_scan_iscircle = 0x7f01004c;

        public static final int inner_scan_speed = 0x7f01004b;

        public static final int inner_scan_bitmap = 0x7f01004a;

        public static final int inner_corner_length = 0x7f010048;
        public static final int inner_corner_width = 0x7f010049;

        public static final int inner_height = 0x7f010045;

        public static final int inner_width = 0x7f010044;

        public static final int inner_corner_color = 0x7f010047;


    }

    public static final class styleable {
        public static final int[] ExpandableTextLayout = {
                0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
                0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
                0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
                0x7f01001d, 0x7f01001e, 0x7f01001f
        };
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_maxLines = 0;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_displayMaxLines = 1;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_expandText = 2;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_expandTextColor = 3;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_expandTextSize = 4;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_expandLineSpacingExtra = 5;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleTextColor = 6;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleTextSize = 7;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_expandTextClickable = 8;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleTextLayoutGravity = 9;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleText = 11;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_collapseText = 14;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleTextDrawable = 15;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_collapseTextDrawable = 17;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleTextDrawablePadding = 16;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_collapseDrawable = 21;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleMode = 18;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleTextDrawablePosition = 19;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_toggleDrawable = 20;

        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_togglePaddingTop = 12;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_togglePaddingBottom = 13;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_noIcon = 10;
        @SuppressWarnings("WeakerAccess")
        public static final int ExpandableTextLayout_expandState = 22;


        public static final int[] innerrect = {
                0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
                0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c
        };
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_corner_length = 0x00000004;
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_corner_width = 0x00000005;
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_corner_color = 0x00000003;
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_height = 0x00000001;
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_margintop = 0x00000002;
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_scan_bitmap = 0x00000006;
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_scan_iscircle = 0x00000008;
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_scan_speed = 0x00000007;
        @SuppressWarnings("WeakerAccess")
        public static final int innerrect_inner_width = 0x00000000;

        public static final int[] TabLayout = {
                R.attr.tabIndicatorColor, R.attr.tabIndicatorHeight, R.attr.tabIndicatorWidth,
                R.attr.tabContentStart, R.attr.tabBackground, R.attr.tabMode,
                R.attr.tabGravity, R.attr.tabMinWidth, R.attr.tabMaxWidth,
                R.attr.tabTextAppearance, R.attr.tabTextColor, R.attr.tabSelectedTextColor,
                R.attr.tabSelectedNeedBold, R.attr.tabPaddingStart, R.attr.tabPaddingTop,
                R.attr.tabPaddingEnd, R.attr.tabPaddingBottom, R.attr.tabPadding,
                R.attr.tabBottomDividerHeight, R.attr.tabBottomDividerColor
        };
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabIndicatorColor = 0;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabIndicatorHeight = 1;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabIndicatorWidth = 2;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabContentStart = 3;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabBackground = 4;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabMode = 5;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabGravity = 6;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabMinWidth = 7;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabMaxWidth = 8;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabTextAppearance = 9;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabTextColor = 10;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabSelectedTextColor = 11;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabSelectedNeedBold = 12;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabPaddingStart = 13;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabPaddingTop = 14;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabPaddingEnd = 15;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabPaddingBottom = 16;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabPadding = 17;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabBottomDividerHeight = 18;
        @SuppressWarnings("WeakerAccess")
        public static final int TabLayout_tabBottomDividerColor = 19;


        public static final int[] VerticalTabLayout = {
                0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
                0x7f010042, 0x7f010043
        };

        @SuppressWarnings("WeakerAccess")
        public static final int VerticalTabLayout_indicator_color = 0;
        @SuppressWarnings("WeakerAccess")
        public static final int VerticalTabLayout_indicator_width = 1;
        @SuppressWarnings("WeakerAccess")
        public static final int VerticalTabLayout_indicator_corners = 2;
        @SuppressWarnings("WeakerAccess")
        public static final int VerticalTabLayout_indicator_gravity = 3;
        @SuppressWarnings("WeakerAccess")
        public static final int VerticalTabLayout_tab_margin = 4;
        @SuppressWarnings("WeakerAccess")
        public static final int VerticalTabLayout_tab_mode = 5;
        @SuppressWarnings("WeakerAccess")
        public static final int VerticalTabLayout_tab_height = 6;

    }

    public static final class drawable {
        public static final int fly_close_icon_black = 0x7f020004;
        public static final int fly_dialog_bg = 0x7f020005;
        public static final int loading_bg = 0x7f02002c;
        public static final int loading_icon = 0x7f02002d;
        public static final int fly_msg_tips_icon = 0x7f020007;
        public static final int fly_red_point_bg = 0x7f020009;
        public static final int fly_num_red_point_bg = 0x7f020008;
        public static final int fly_round_bg_black = 0x7f02000a;
        public static final int fly_round_bg_white = 0x7f02000c;
        public static final int fly_round_bg_blue = 0x7f02000b;
        public static final int fly_round_btn_bg = 0x7f02000d;
        public static final int fly_round_btn_normal_bg = 0x7f02000e;
        public static final int fly_round_btn_press_bg = 0x7f02000f;
        public static final int checked = 0x7f020001;
        public static final int uncheck = 0x7f02004b;
        public static final int close_icon = 0x7f020002;

        public static final int fly_sdk_anim_loading = 0x7f020010;

        public static final int fly_sdk_btn_wb_bottom_back = 0x7f020011;

        public static final int fly_sdk_btn_wb_bottom_close = 0x7f020012;

        public static final int fly_sdk_btn_wb_bottom_next = 0x7f020013;

        public static final int fly_sdk_btn_wb_bottom_renovate = 0x7f020014;

        public static final int fly_sdk_icon_exit = 0x7f020015;

        public static final int fly_sdk_icon_plain = 0x7f020016;

        public static final int fly_sdk_icon_remind = 0x7f020017;

        public static final int fly_sdk_icon_success = 0x7f020018;

        public static final int fly_sdk_icon_wb_bottom_back_dis = 0x7f020019;

        public static final int fly_sdk_icon_wb_bottom_back_nom = 0x7f02001a;

        public static final int fly_sdk_icon_wb_bottom_back_pre = 0x7f02001b;

        public static final int fly_sdk_icon_wb_bottom_close_dis = 0x7f02001c;

        public static final int fly_sdk_icon_wb_bottom_close_nom = 0x7f02001d;

        public static final int fly_sdk_icon_wb_bottom_close_pre = 0x7f02001e;

        public static final int fly_sdk_icon_wb_bottom_next_dis = 0x7f02001f;

        public static final int fly_sdk_icon_wb_bottom_next_nom = 0x7f020020;

        public static final int fly_sdk_icon_wb_bottom_next_pre = 0x7f020021;

        public static final int fly_sdk_icon_wb_bottom_renovate_dis = 0x7f020022;

        public static final int fly_sdk_icon_wb_bottom_renovate_nom = 0x7f020023;

        public static final int fly_sdk_icon_wb_bottom_renovate_pre = 0x7f020024;

        public static final int fly_sdk_icon_wb_load_error = 0x7f020025;

        public static final int fly_sdk_progressbar = 0x7f020026;

        public static final int fly_sdk_progressbar_fore = 0x7f020027;

    }

    public static final class style {
        public static final int fly_sdk_content_downloading_text_view = 0x7f090012;

        public static final int fly_sdk_content_view = 0x7f090014;

        public static final int fly_sdk_content_text_view = 0x7f090013;

        public static final int fly_sdk_title_text = 0x7f090019;

        public static final int fly_sdk_button_container = 0x7f090011;

        public static final int fly_sdk_button = 0x7f090010;

        public static final int fly_sdk_dialog = 0x7f090015;

        public static final int fly_sdk_dialog_transparent = 0x7f090018;

        public static final int fly_sdk_dialog_theme = 0x7f090017;

        public static final int fly_sdk_dialog_nwb_theme = 0x7f090016;

    }

    public static final class id {
        public static final int left = 0x7f0a0010;
        public static final int right = 0x7f0a0011;
        public static final int fill = 0x7f0a000d;
        public static final int fixed = 0x7f0a001c;
        public static final int scrollable = 0x7f0a001d;
        public static final int drawable = 0x7f0a0016;
        public static final int center = 0x7f0a0007;
        public static final int text = 0x7f0a0003;
        public static final int qrcodeViewContainer = 0x7f0a001e;
        public static final int close = 0x7f0a001f;

        public static final int iv_close = 0x7f0a0027;
        public static final int ll_error_container = 0x7f0a0028;

        public static final int tv_error_tips = 0x7f0a0029;
        public static final int iv_image = 0x7f0a002a;
        public static final int tv_btn = 0x7f0a002b;
        public static final int vg_tab_item = 0x7f0a002c;
        public static final int tv_tab = 0x7f0a002d;
        public static final int iv_tag = 0x7f0a002e;
        public static final int iv_reward = 0x7f0a002f;
        public static final int tv_reward_count = 0x7f0a0030;
        public static final int ll_container = 0x7f0a0031;

        public static final int tv_title = 0x7f0a0032;

        public static final int tv_fail_tips = 0x7f0a0033;

        public static final int ll_item_container = 0x7f0a0034;
        public static final int tv_tips = 0x7f0a0036;

        public static final int vg_item_btn = 0x7f0a0035;

        public static final int list_view = 0x7f0a0020;
        public static final int tv_loading = 0x7f0a0021;

        public static final int tv_time = 0x7f0a0022;
        public static final int tv_content = 0x7f0a0023;

        public static final int v_tab_bg = 0x7f0a0024;


        public static final int view_pager = 0x7f0a0025;
        public static final int tab_layout = 0x7f0a0026;

        public static final int vg_reward_container = 0x7f0a0038;

        public static final int scroll_view = 0x7f0a0037;

        public static final int float_layout = 0x7f0a003f;

        public static final int tv_float = 0x7f0a0040;

        public static final int ll_float = 0x7f0a0039;

        public static final int float_title = 0x7f0a003a;

        public static final int float_content = 0x7f0a003b;

        public static final int expandableText = 0x7f0a003d;
        public static final int toggleText = 0x7f0a003e;

        public static final int fl_tab_container = 0x7f0a003c;
        public static final int fl_webView_container = 0x7f0a004b;

        public static final int flysdk_activity_bottom_container = 0x7f0a0049;

        public static final int flysdk_activity_bottom_menu = 0x7f0a0043;

        public static final int ll_left_tool_bar = 0x7f0a0044;

        public static final int ibBack = 0x7f0a0045;

        public static final int ibNext = 0x7f0a0046;

        public static final int ibRenovate = 0x7f0a0047;

        public static final int ibClose = 0x7f0a0048;

        public static final int flysdk_dialog_webview = 0x7f0a004c;

        public static final int iv_load_error = 0x7f0a004a;

        public static final int flysdk_loading_vg = 0x7f0a004d;

        public static final int flysdk_err_view = 0x7f0a004e;

        public static final int flysdk_close_btn = 0x7f0a004f;

        public static final int flysdk_refresh_btn = 0x7f0a0050;

        public static final int flysdk_img_close = 0x7f0a0042;

        public static final int flysdk_tv_content = 0x7f0a0041;

        public static final int ll_content = 0x7f0a0073;

        public static final int flysdk_download_error_title_content = 0x7f0a0051;

        public static final int flysdk_download_error_dialog_cancel_btn = 0x7f0a0055;

        public static final int flysdk_download_error_dialog_ok_btn = 0x7f0a0054;

        public static final int flysdk_download_error_msg = 0x7f0a0053;

        public static final int flysdk_download_error_title = 0x7f0a0052;

        public static final int flysdk_exit_dialog_cancel_btn = 0x7f0a0059;

        public static final int flysdk_exit_dialog_exit_btn = 0x7f0a005a;

        public static final int flysdk_exit_msg = 0x7f0a0058;

        public static final int flysdk_exit_title = 0x7f0a0057;

        public static final int flysdk_exit_title_content = 0x7f0a0056;

        public static final int flysdk_no_open_dialog_ok_btn = 0x7f0a005e;

        public static final int flysdk_no_open_msg = 0x7f0a005d;

        public static final int flysdk_no_open_title = 0x7f0a005c;

        public static final int flysdk_no_open_title_content = 0x7f0a005b;

        public static final int flysdk_download_cancel_dialog_cancel = 0x7f0a0063;

        public static final int flysdk_download_cancel_dialog_continue = 0x7f0a0062;

        public static final int flysdk_download_cancel_msg = 0x7f0a0061;

        public static final int flysdk_download_cancel_title = 0x7f0a0060;

        public static final int flysdk_download_cancel_title_content = 0x7f0a005f;

        public static final int flysdk_downloaded_dialog_ok_btn = 0x7f0a0067;

        public static final int flysdk_downloaded_msg = 0x7f0a0066;

        public static final int flysdk_downloaded_title = 0x7f0a0065;

        public static final int flysdk_downloaded_title_content = 0x7f0a0064;

        public static final int flysdk_downloading_dialog_ok_btn = 0x7f0a006c;

        public static final int flysdk_downloading_dialog_resume_btn = 0x7f0a006d;

        public static final int flysdk_downloading_msg = 0x7f0a006a;

        public static final int flysdk_downloading_progress_bar = 0x7f0a006b;

        public static final int flysdk_downloading_title = 0x7f0a0069;

        public static final int flysdk_downloading_title_content = 0x7f0a0068;

        public static final int flysdk_update_dialog_cancel_btn = 0x7f0a0072;

        public static final int flysdk_update_dialog_ok_btn = 0x7f0a0071;

        public static final int flysdk_update_msg = 0x7f0a0070;

        public static final int flysdk_update_title = 0x7f0a006f;

        public static final int flysdk_update_title_content = 0x7f0a006e;

        public static final int iv_icon = 0x7f0a0074;

        public static final int tv_text = 0x7f0a0075;

    }

    public static final class layout {
        public static final int qrcode_scan = 0x7f03002b;

        public static final int fly_act_activity_content_layout = 0x7f030001;

        public static final int fly_act_activity_content_list_header = 0x7f030002;

        public static final int fly_act_activity_layout = 0x7f030003;

        public static final int fly_act_announce_content_layout = 0x7f030004;

        public static final int fly_act_content_tab_item = 0x7f030005;

        public static final int fly_act_include_single_reward = 0x7f030006;

        public static final int fly_act_reward_fail_dialog = 0x7f030007;

        public static final int fly_act_reward_item = 0x7f030008;

        public static final int fly_act_reward_popup = 0x7f030009;

        public static final int fly_act_reward_success_dialog = 0x7f03000a;

        public static final int fly_act_window_layout = 0x7f03000b;

        public static final int fly_act_window_tab_item = 0x7f03000c;

        public static final int fly_expandable_text_layout = 0x7f03000d;


        public static final int fly_loading_layout = 0x7f03000f;

        public static final int fly_msg_tip_content_layout = 0x7f030010;

        public static final int flysdk_activity_nwb_bottom = 0x7f030011;

        public static final int flysdk_dialog_nwb = 0x7f030012;

        public static final int flysdk_dialog_nwb_state = 0x7f030013;

        public static final int flysdk_download_error = 0x7f030014;

        public static final int flysdk_exit = 0x7f030015;

        public static final int flysdk_notopen = 0x7f030016;

        public static final int flysdk_update_download_cancel = 0x7f030017;

        public static final int flysdk_update_downloaded = 0x7f030018;

        public static final int flysdk_update_downloading = 0x7f030019;

        public static final int flysdk_update_found = 0x7f03001a;

    }

    public static final class xml {
        public static final int flysdk_file_path = 0x7f040001;
    }

    public static final class string {
        public static final int app_name = 0x7f050001;
        public static final int build_time = 0x7f050002;


        public static final int flysdk_loading = 0x7f05002c;
        public static final int flysdk_load_failed = 0x7f05002a;
        public static final int flysdk_load_empty = 0x7f050029;

        public static final int flysdk_refresh = 0x7f050030;
        public static final int flysdk_load_failed_click_refresh = 0x7f05002b;

        public static final int flysdk_check_nwb_msg_load_error = 0x7f05000e;

        public static final int flysdk_check_nwb_msg_button_refresh = 0x7f05000d;

        public static final int flysdk_check_nwb_msg_button_back = 0x7f05000a;

        public static final int flysdk_check_nwb_msg_button_next = 0x7f05000c;

        public static final int flysdk_check_nwb_msg_button_close = 0x7f05000b;

        public static final int flysdk_downloaded_dialog_title_str = 0x7f05001e;

        public static final int flysdk_downloaded_dialog_msg_str = 0x7f05001c;

        public static final int flysdk_downloaded_dialog_ok_btn_str = 0x7f05001d;

        public static final int flysdk_download_error_dialog_title_str = 0x7f05001b;

        public static final int flysdk_download_error_dialog_msg_str = 0x7f050019;

        public static final int flysdk_download_error_dialog_ok_btn_str = 0x7f05001a;

        public static final int flysdk_download_error_dialog_cancel_btn_str = 0x7f050017;

        public static final int flysdk_download_error_dialog_enter_game_btn_str = 0x7f050018;

        public static final int flysdk_download_cancel_dialog_title_str = 0x7f050016;

        public static final int flysdk_download_cancel_dialog_msg_exit_confirm = 0x7f050014;

        public static final int flysdk_download_cancel_dialog_msg_downloaded_str = 0x7f050012;

        public static final int flysdk_download_cancel_dialog_back_str = 0x7f05000f;

        public static final int flysdk_download_cancel_dialog_cancel_btn_str = 0x7f050010;

        public static final int flysdk_download_cancel_dialog_ok_btn_str = 0x7f050015;

        public static final int flysdk_download_cancel_dialog_exit_game_str = 0x7f050011;

        public static final int flysdk_update_dialog_title_str = 0x7f050034;

        public static final int flysdk_update_dialog_msg_str = 0x7f050032;

        public static final int flysdk_update_dialog_ok_btn_str = 0x7f050033;

        public static final int flysdk_update_dialog_cancel_btn_str = 0x7f050031;

        public static final int flysdk_downloading_dialog_title_str = 0x7f050022;

        public static final int flysdk_downloading_dialog_msg_str = 0x7f05001f;

        public static final int flysdk_downloading_dialog_ok_btn_str = 0x7f050020;

        public static final int flysdk_downloading_dialog_resume_btn_str = 0x7f050021;

        public static final int flysdk_download_cancel_dialog_msg_downloading = 0x7f050013;

        public static final int flysdk_exit_dialog_title_str = 0x7f050026;

        public static final int flysdk_exit_dialog_msg_str = 0x7f050025;

        public static final int flysdk_exit_dialog_exit_btn_str = 0x7f050024;

        public static final int flysdk_exit_dialog_cancel_btn_str = 0x7f050023;

        public static final int flysdk_no_open_dialog_title_str = 0x7f05002f;

        public static final int flysdk_no_open_dialog_msg_str = 0x7f05002d;

        public static final int flysdk_no_open_dialog_ok_btn_str = 0x7f05002e;

        public static final int flysdk_init_title = 0x7f050028;

        public static final int flysdk_init_msg = 0x7f050027;

        public static final int flysdk_check_login_msg = 0x7f050009;

        public static final int qrcode_desc = 0x7f05003a;
        public static final int qrcode_neterror = 0x7f05003b;

    }

    public static final class dimen {
        public static final int qrcode_area_height = 0x7f07001e;
        public static final int qrcode_area_width = 0x7f070022;
        public static final int qrcode_area_scan_text_size = 0x7f070020;
        public static final int qrcode_area_scan_text_size_margin_top = 0x7f070021;
        public static final int qrcode_area_corner_height = 0x7f07001c;
        public static final int qrcode_area_corner_width = 0x7f07001d;
        public static final int qrcode_area_scan_line_height = 0x7f07001f;
        public static final int game_update_msg_top_margin = 0x7f07000f;
        public static final int game_update_msg_bottom_margin = 0x7f07000e;
        public static final int game_update_title_text_size = 0x7f070010;
        public static final int game_update_btn_container_paddingX = 0x7f070009;
        public static final int game_update_btn_container_padding_bottom = 0x7f07000a;
        public static final int game_update_btn_gap = 0x7f07000b;
        public static final int game_update_btn_height = 0x7f07000c;
        public static final int game_update_btn_text_size = 0x7f07000d;

    }

    public static final class color {
        public static final int cc = 0x7f080002;
        public static final int bg_color = 0x7f080001;

        public static final int result_view = 0x7f080014;
        public static final int result_image_border = 0x7f080010;
        public static final int viewfinder_mask = 0x7f080025;
        public static final int result_points = 0x7f080012;
        public static final int header = 0x7f080009;
        public static final int viewfinder_frame = 0x7f080023;
        public static final int help_button_view = 0x7f08000a;
        public static final int grgray = 0x7f080008;
        public static final int status_view = 0x7f080021;
        public static final int help_view = 0x7f08000b;
        public static final int result_text = 0x7f080013;
        public static final int status_text = 0x7f080020;
        public static final int sbc_header_text = 0x7f080016;
        public static final int encode_view = 0x7f080007;
        public static final int sbc_layout_view = 0x7f080018;
        public static final int share_text = 0x7f08001e;
        public static final int transparent = 0x7f080022;
        public static final int result_minor_text = 0x7f080011;
        public static final int possible_result_points = 0x7f08000e;
        public static final int viewfinder_laser = 0x7f080024;
        public static final int sbc_page_number_text = 0x7f08001a;
        public static final int share_view = 0x7f08001f;
        public static final int contents_text = 0x7f080006;
        public static final int sbc_header_view = 0x7f080017;
        public static final int sbc_list_item = 0x7f080019;
        public static final int sbc_snippet_text = 0x7f08001b;
        public static final int viewfinder_scan_bg_color = 0x7f080026;
        public static final int viewfinder_scan_inner_corner_color = 0x7f080027;
        public static final int viewfinder_scan_line_color = 0x7f080028;
        public static final int viewfinder_text_color = 0x7f080029;
    }
}
