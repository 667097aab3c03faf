package androidx.viewpager;

public final class R {

    public static final class attr {

        public static int alpha = 2130968638;
        public static int font = 2130969269;
        public static int fontProviderAuthority = 2130969271;
        public static int fontProviderCerts = 2130969272;
        public static int fontProviderFetchStrategy = 2130969274;
        public static int fontProviderFetchTimeout = 2130969275;
        public static int fontProviderPackage = 2130969276;
        public static int fontProviderQuery = 2130969277;
        public static int fontStyle = 2130969279;
        public static int fontVariationSettings = 2130969281;
        public static int fontWeight = 2130969282;
        public static int ttcIndex = 2130970299;
    }

    public static final class color {

        public static int notification_action_color_filter = 2131100721;
        public static int notification_icon_bg_color = 2131100722;
        public static int ripple_material_light = 2131100841;
        public static int secondary_text_default_material_light = 2131100843;
    }

    public static final class dimen {

        public static int compat_button_inset_horizontal_material = 2131165322;
        public static int compat_button_inset_vertical_material = 2131165323;
        public static int compat_button_padding_horizontal_material = 2131165324;
        public static int compat_button_padding_vertical_material = 2131165325;
        public static int compat_control_corner_material = 2131165326;
        public static int compat_notification_large_icon_max_height = 2131165327;
        public static int compat_notification_large_icon_max_width = 2131165328;
        public static int notification_action_icon_size = 2131166369;
        public static int notification_action_text_size = 2131166370;
        public static int notification_big_circle_margin = 2131166371;
        public static int notification_content_margin_start = 2131166372;
        public static int notification_large_icon_height = 2131166373;
        public static int notification_large_icon_width = 2131166374;
        public static int notification_main_column_padding_top = 2131166375;
        public static int notification_media_narrow_margin = 2131166376;
        public static int notification_right_icon_size = 2131166377;
        public static int notification_right_side_padding_top = 2131166378;
        public static int notification_small_icon_background_padding = 2131166379;
        public static int notification_small_icon_size_as_large = 2131166380;
        public static int notification_subtext_size = 2131166381;
        public static int notification_top_pad = 2131166382;
        public static int notification_top_pad_large_text = 2131166383;
    }

    public static final class drawable {

        public static int notification_action_background = 2131231579;
        public static int notification_bg = 2131231581;
        public static int notification_bg_low = 2131231582;
        public static int notification_bg_low_normal = 2131231583;
        public static int notification_bg_low_pressed = 2131231584;
        public static int notification_bg_normal = 2131231585;
        public static int notification_bg_normal_pressed = 2131231586;
        public static int notification_icon_background = 2131231587;
        public static int notification_template_icon_bg = 2131231589;
        public static int notification_template_icon_low_bg = 2131231590;
        public static int notification_tile_bg = 2131231591;
        public static int notify_panel_notification_icon_bg = 2131231592;
    }

    public static final class id {

        public static int action_container = 2131361855;
        public static int action_divider = 2131361857;
        public static int action_image = 2131361860;
        public static int action_text = 2131361869;
        public static int actions = 2131361870;
        public static int async = 2131361911;
        public static int blocking = 2131361944;
        public static int chronometer = 2131362073;
        public static int forever = 2131362366;
        public static int icon = 2131362421;
        public static int icon_group = 2131362423;
        public static int info = 2131362442;
        public static int italic = 2131362449;
        public static int line1 = 2131362545;
        public static int line3 = 2131362546;
        public static int normal = 2131362795;
        public static int notification_background = 2131362797;
        public static int notification_main_column = 2131362798;
        public static int notification_main_column_container = 2131362799;
        public static int right_icon = 2131362943;
        public static int right_side = 2131362944;
        public static int tag_transition_group = 2131363196;
        public static int tag_unhandled_key_event_manager = 2131363197;
        public static int tag_unhandled_key_listeners = 2131363198;
        public static int text = 2131363204;
        public static int text2 = 2131363205;
        public static int time = 2131363237;
        public static int title = 2131363238;
    }

    public static final class integer {

        public static int status_bar_notification_info_maxnum = 2131427423;
    }

    public static final class layout {

        public static int notification_action = 2131558676;
        public static int notification_action_tombstone = 2131558677;
        public static int notification_template_custom_big = 2131558684;
        public static int notification_template_icon_group = 2131558685;
        public static int notification_template_part_chronometer = 2131558689;
        public static int notification_template_part_time = 2131558690;
    }

    public static final class string {

        public static int status_bar_notification_info_overflow = 2131952800;
    }

    public static final class style {

        public static int TextAppearance_Compat_Notification = 2132017893;
        public static int TextAppearance_Compat_Notification_Info = 2132017894;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017896;
        public static int TextAppearance_Compat_Notification_Time = 2132017899;
        public static int TextAppearance_Compat_Notification_Title = 2132017901;
        public static int Widget_Compat_NotificationActionContainer = 2132018335;
        public static int Widget_Compat_NotificationActionText = 2132018336;
    }

    public static final class styleable {

        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968638, 2130969419};
        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int[] FontFamily = {2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969269, 2130969279, 2130969281, 2130969282, 2130970299};
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;
        public static int FontFamily_fontProviderPackage = 0x00000005;
        public static int FontFamily_fontProviderQuery = 0x00000006;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
    }
}
