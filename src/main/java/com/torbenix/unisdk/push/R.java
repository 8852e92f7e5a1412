package com.torbenix.unisdk.push;

public final class R {
  public static final class attr {
    public static final int coordinatorLayoutStyle=0x7f010000;
    public static final int font=0x7f010027;
    public static final int fontProviderAuthority=0x7f010020;
    public static final int fontProviderCerts=0x7f010023;
    public static final int fontProviderFetchStrategy=0x7f010024;
    public static final int fontProviderFetchTimeout=0x7f010025;
    public static final int fontProviderPackage=0x7f010021;
    public static final int fontProviderQuery=0x7f010022;
    public static final int fontStyle=0x7f010026;
    public static final int fontWeight=0x7f010028;
    public static final int keylines=0x7f010001;
    public static final int layout_anchor=0x7f010004;
    public static final int layout_anchorGravity=0x7f010006;
    public static final int layout_behavior=0x7f010003;
    public static final int layout_dodgeInsetEdges=0x7f010008;
    public static final int layout_insetEdge=0x7f010007;
    public static final int layout_keyline=0x7f010005;
    public static final int statusBarBackground=0x7f010002;
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs=0x7f060000;
  }
  public static final class color {
    public static final int emui_color_gray_1=0x7f08002a;
    public static final int emui_color_gray_10=0x7f08002b;
    public static final int emui_color_gray_7=0x7f08002c;
    public static final int notification_action_color_filter=0x7f080000;
    public static final int notification_icon_bg_color=0x7f08000c;
    public static final int notification_material_background_media_default_color=0x7f08000d;
    public static final int primary_text_default_material_dark=0x7f08000f;
    public static final int ripple_material_light=0x7f080015;
    public static final int secondary_text_default_material_dark=0x7f08001c;
    public static final int secondary_text_default_material_light=0x7f08001d;
    public static final int upsdk_blue_text_007dff=0x7f08002d;
    public static final int upsdk_category_button_select_pressed=0x7f08002e;
    public static final int upsdk_white=0x7f08002f;
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material=0x7f070004;
    public static final int compat_button_inset_vertical_material=0x7f070005;
    public static final int compat_button_padding_horizontal_material=0x7f070006;
    public static final int compat_button_padding_vertical_material=0x7f070007;
    public static final int compat_control_corner_material=0x7f070008;
    public static final int emui_master_body_2=0x7f070023;
    public static final int emui_master_subtitle=0x7f070024;
    public static final int margin_l=0x7f070025;
    public static final int margin_m=0x7f070026;
    public static final int margin_xs=0x7f070027;
    public static final int notification_action_icon_size=0x7f070011;
    public static final int notification_action_text_size=0x7f070012;
    public static final int notification_big_circle_margin=0x7f070013;
    public static final int notification_content_margin_start=0x7f070001;
    public static final int notification_large_icon_height=0x7f070014;
    public static final int notification_large_icon_width=0x7f070015;
    public static final int notification_main_column_padding_top=0x7f070002;
    public static final int notification_media_narrow_margin=0x7f070003;
    public static final int notification_right_icon_size=0x7f070016;
    public static final int notification_right_side_padding_top=0x7f070000;
    public static final int notification_small_icon_background_padding=0x7f070017;
    public static final int notification_small_icon_size_as_large=0x7f070018;
    public static final int notification_subtext_size=0x7f070019;
    public static final int notification_top_pad=0x7f07001a;
    public static final int notification_top_pad_large_text=0x7f07001b;
  }
  public static final class drawable {
    public static final int fenvevio_notification_smallicon=0x7f020003;
    public static final int notification_action_background=0x7f02002e;
    public static final int notification_bg=0x7f02002f;
    public static final int notification_bg_low=0x7f020030;
    public static final int notification_bg_low_normal=0x7f020031;
    public static final int notification_bg_low_pressed=0x7f020032;
    public static final int notification_bg_normal=0x7f020033;
    public static final int notification_bg_normal_pressed=0x7f020034;
    public static final int notification_icon_background=0x7f020035;
    public static final int notification_template_icon_bg=0x7f02004d;
    public static final int notification_template_icon_low_bg=0x7f02004e;
    public static final int notification_tile_bg=0x7f020036;
    public static final int notify_panel_notification_icon_bg=0x7f020037;
    public static final int stat_sys_third_app_notify=0x7f0200c5;
    public static final int upsdk_btn_emphasis_normal_layer=0x7f0200c6;
    public static final int upsdk_cancel_bg=0x7f0200c7;
    public static final int upsdk_cancel_normal=0x7f0200c8;
    public static final int upsdk_cancel_pressed_bg=0x7f0200c9;
    public static final int upsdk_third_download_bg=0x7f0200ca;
    public static final int upsdk_update_all_button=0x7f0200cb;
  }
  public static final class id {
    public static final int action=0x7f0a00b4;
    public static final int action0=0x7f0a0079;
    public static final int action_container=0x7f0a0076;
    public static final int action_divider=0x7f0a007d;
    public static final int action_image=0x7f0a0077;
    public static final int action_text=0x7f0a0078;
    public static final int actions=0x7f0a0087;
    public static final int allsize_textview=0x7f0a00c2;
    public static final int appsize_textview=0x7f0a00c1;
    public static final int async=0x7f0a0017;
    public static final int big_pic=0x7f0a00a6;
    public static final int blocking=0x7f0a0018;
    public static final int bottom=0x7f0a0006;
    public static final int cancel_action=0x7f0a007a;
    public static final int cancel_bg=0x7f0a00b7;
    public static final int cancel_imageview=0x7f0a00b8;
    public static final int chronometer=0x7f0a0082;
    public static final int content_layout=0x7f0a00c3;
    public static final int content_textview=0x7f0a00c4;
    public static final int divider=0x7f0a00bb;
    public static final int download_info_progress=0x7f0a00a0;
    public static final int end=0x7f0a000c;
    public static final int end_padder=0x7f0a0089;
    public static final int forever=0x7f0a0019;
    public static final int hms_message_text=0x7f0a009d;
    public static final int hms_progress_bar=0x7f0a009f;
    public static final int hms_progress_text=0x7f0a009e;
    public static final int icon=0x7f0a0084;
    public static final int icon_group=0x7f0a0088;
    public static final int info=0x7f0a0083;
    public static final int italic=0x7f0a001a;
    public static final int left=0x7f0a0010;
    public static final int line1=0x7f0a0000;
    public static final int line3=0x7f0a0001;
    public static final int linear_buttons=0x7f0a00a5;
    public static final int linear_icons=0x7f0a00a4;
    public static final int media_actions=0x7f0a007c;
    public static final int name_layout=0x7f0a00bc;
    public static final int name_textview=0x7f0a00bd;
    public static final int none=0x7f0a0014;
    public static final int normal=0x7f0a001b;
    public static final int notification_background=0x7f0a0085;
    public static final int notification_main_column=0x7f0a007f;
    public static final int notification_main_column_container=0x7f0a007e;
    public static final int push_big_bigtext_defaultView=0x7f0a00b0;
    public static final int push_big_bigview_defaultView=0x7f0a00b1;
    public static final int push_big_defaultView=0x7f0a00a8;
    public static final int push_big_notification=0x7f0a00ab;
    public static final int push_big_notification_content=0x7f0a00ae;
    public static final int push_big_notification_date=0x7f0a00ac;
    public static final int push_big_notification_icon=0x7f0a00a9;
    public static final int push_big_notification_icon2=0x7f0a00aa;
    public static final int push_big_notification_title=0x7f0a00ad;
    public static final int push_big_pic_default_Content=0x7f0a00a7;
    public static final int push_big_text_notification_area=0x7f0a00af;
    public static final int push_pure_bigview_banner=0x7f0a00b3;
    public static final int push_pure_bigview_expanded=0x7f0a00b2;
    public static final int right=0x7f0a0011;
    public static final int right_btn=0x7f0a00a3;
    public static final int right_icon=0x7f0a0086;
    public static final int right_side=0x7f0a0080;
    public static final int scroll_layout=0x7f0a00ba;
    public static final int size_layout=0x7f0a00c0;
    public static final int small_btn=0x7f0a00a1;
    public static final int smallicon=0x7f0a00a2;
    public static final int start=0x7f0a0012;
    public static final int status_bar_latest_event_content=0x7f0a007b;
    public static final int tag_transition_group=0x7f0a0002;
    public static final int text=0x7f0a0003;
    public static final int text2=0x7f0a0004;
    public static final int third_app_dl_progress_text=0x7f0a00b5;
    public static final int third_app_dl_progressbar=0x7f0a00b9;
    public static final int third_app_warn_text=0x7f0a00b6;
    public static final int time=0x7f0a0081;
    public static final int title=0x7f0a0005;
    public static final int top=0x7f0a0013;
    public static final int version_layout=0x7f0a00be;
    public static final int version_textview=0x7f0a00bf;
  }
  public static final class integer {
    public static final int cancel_button_image_alpha=0x7f0b0000;
    public static final int status_bar_notification_info_maxnum=0x7f0b0001;
  }
  public static final class layout {
    public static final int hms_download_progress=0x7f03000e;
    public static final int hwpush_buttons_layout=0x7f03001b;
    public static final int hwpush_icons_layout=0x7f03002f;
    public static final int hwpush_layout2=0x7f030030;
    public static final int hwpush_layout4=0x7f030031;
    public static final int hwpush_layout7=0x7f030032;
    public static final int hwpush_layout8=0x7f030033;
    public static final int notification_action=0x7f03001c;
    public static final int notification_action_tombstone=0x7f03001d;
    public static final int notification_media_action=0x7f03001e;
    public static final int notification_media_cancel_action=0x7f03001f;
    public static final int notification_template_big_media=0x7f030020;
    public static final int notification_template_big_media_custom=0x7f030021;
    public static final int notification_template_big_media_narrow=0x7f030022;
    public static final int notification_template_big_media_narrow_custom=0x7f030023;
    public static final int notification_template_custom_big=0x7f030024;
    public static final int notification_template_icon_group=0x7f030025;
    public static final int notification_template_lines_media=0x7f030026;
    public static final int notification_template_media=0x7f030027;
    public static final int notification_template_media_custom=0x7f030028;
    public static final int notification_template_part_chronometer=0x7f030029;
    public static final int notification_template_part_time=0x7f03002a;
    public static final int push_expandable_big_image_notification=0x7f030053;
    public static final int push_expandable_big_text_notification=0x7f030054;
    public static final int push_pure_pic_notification=0x7f030055;
    public static final int upsdk_app_dl_progress_dialog=0x7f030056;
    public static final int upsdk_ota_update_view=0x7f030057;
  }
  public static final class string {
    public static final int app_name=0x7f050001;
    public static final int hms_abort=0x7f050051;
    public static final int hms_abort_message=0x7f050052;
    public static final int hms_bindfaildlg_message=0x7f050053;
    public static final int hms_bindfaildlg_title=0x7f05007f;
    public static final int hms_cancel=0x7f050054;
    public static final int hms_check_failure=0x7f050055;
    public static final int hms_check_no_update=0x7f050056;
    public static final int hms_checking=0x7f050057;
    public static final int hms_confirm=0x7f050058;
    public static final int hms_download_failure=0x7f050059;
    public static final int hms_download_no_space=0x7f05005a;
    public static final int hms_download_retry=0x7f05005b;
    public static final int hms_downloading=0x7f05005c;
    public static final int hms_downloading_loading=0x7f05005d;
    public static final int hms_downloading_new=0x7f05005e;
    public static final int hms_gamebox_name=0x7f05005f;
    public static final int hms_install=0x7f050060;
    public static final int hms_install_message=0x7f050061;
    public static final int hms_push_channel=0x7f050062;
    public static final int hms_retry=0x7f050063;
    public static final int hms_update=0x7f050064;
    public static final int hms_update_message=0x7f050065;
    public static final int hms_update_message_new=0x7f050066;
    public static final int hms_update_title=0x7f050067;
    public static final int status_bar_notification_info_overflow=0x7f050000;
    public static final int upsdk_app_dl_installing=0x7f050068;
    public static final int upsdk_app_download_info_new=0x7f050069;
    public static final int upsdk_app_size=0x7f05006a;
    public static final int upsdk_app_version=0x7f05006b;
    public static final int upsdk_cancel=0x7f05006c;
    public static final int upsdk_checking_update_prompt=0x7f05006d;
    public static final int upsdk_choice_update=0x7f05006e;
    public static final int upsdk_connect_server_fail_prompt_toast=0x7f05006f;
    public static final int upsdk_detail=0x7f050070;
    public static final int upsdk_getting_message_fail_prompt_toast=0x7f050071;
    public static final int upsdk_install=0x7f050072;
    public static final int upsdk_no_available_network_prompt_toast=0x7f050073;
    public static final int upsdk_ota_app_name=0x7f050074;
    public static final int upsdk_ota_cancel=0x7f050075;
    public static final int upsdk_ota_force_cancel_new=0x7f050076;
    public static final int upsdk_ota_notify_updatebtn=0x7f050077;
    public static final int upsdk_ota_title=0x7f050078;
    public static final int upsdk_storage_utils=0x7f050079;
    public static final int upsdk_third_app_dl_cancel_download_prompt_ex=0x7f05007a;
    public static final int upsdk_third_app_dl_install_failed=0x7f05007b;
    public static final int upsdk_third_app_dl_sure_cancel_download=0x7f05007c;
    public static final int upsdk_update_check_no_new_version=0x7f05007d;
    public static final int upsdk_updating=0x7f05007e;
  }
  public static final class style {
    public static final int TextAppearance_Compat_Notification=0x7f090001;
    public static final int TextAppearance_Compat_Notification_Info=0x7f090002;
    public static final int TextAppearance_Compat_Notification_Info_Media=0x7f090003;
    public static final int TextAppearance_Compat_Notification_Line2=0x7f09000c;
    public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f09000d;
    public static final int TextAppearance_Compat_Notification_Media=0x7f090004;
    public static final int TextAppearance_Compat_Notification_Time=0x7f090005;
    public static final int TextAppearance_Compat_Notification_Time_Media=0x7f090006;
    public static final int TextAppearance_Compat_Notification_Title=0x7f090007;
    public static final int TextAppearance_Compat_Notification_Title_Media=0x7f090008;
    public static final int Widget_Compat_NotificationActionContainer=0x7f090009;
    public static final int Widget_Compat_NotificationActionText=0x7f09000a;
    public static final int Widget_Support_CoordinatorLayout=0x7f09000f;
    public static final int upsdkDlDialog=0x7f09001b;
  }
  public static final class styleable {
    public static final int[] CoordinatorLayout={
      0x7f010001, 0x7f010002
    };
    public static final int CoordinatorLayout_keylines=0;
    public static final int CoordinatorLayout_statusBarBackground=1;
    public static final int[] CoordinatorLayout_Layout={
      0x010100b3, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
      0x7f010007, 0x7f010008
    };
    public static final int CoordinatorLayout_Layout_android_layout_gravity=0;
    public static final int CoordinatorLayout_Layout_layout_behavior=1;
    public static final int CoordinatorLayout_Layout_layout_anchor=2;
    public static final int CoordinatorLayout_Layout_layout_keyline=3;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity=4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge=5;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=6;
    public static final int[] FontFamily={
      0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
      0x7f010025
    };
    public static final int FontFamily_fontProviderAuthority=0;
    public static final int FontFamily_fontProviderPackage=1;
    public static final int FontFamily_fontProviderQuery=2;
    public static final int FontFamily_fontProviderCerts=3;
    public static final int FontFamily_fontProviderFetchStrategy=4;
    public static final int FontFamily_fontProviderFetchTimeout=5;
    public static final int[] FontFamilyFont={
      0x01010532, 0x01010533, 0x0101053f, 0x7f010026, 0x7f010027,
      0x7f010028
    };
    public static final int FontFamilyFont_android_font=0;
    public static final int FontFamilyFont_android_fontWeight=1;
    public static final int FontFamilyFont_android_fontStyle=2;
    public static final int FontFamilyFont_font=4;
    public static final int FontFamilyFont_fontStyle=3;
    public static final int FontFamilyFont_fontWeight=5;
  };
}
