/*
 * Holds fixed integer identifiers grouped by kind into nested holder classes (attr, bool, color,
 * dimen, drawable, id, integer, layout, string, style, styleable), laid out like an Android
 * generated resource class. Nothing here runs logic: callers read the static fields and pass them
 * to resource lookups. The only links between members are inside styleable. There, each int array
 * lists attribute identifiers and the companion int fields give positions into that array, so an
 * index field and its array must change together. Several array entries repeat values from attr,
 * which ties those two groups as well.
 */
package com.alibaba.sdk.android.tbrest;

/**
 * Final with a private constructor and only static members, so it works purely as a namespace;
 * every nested class below follows the same pattern.
 */
public final class AppResources {

    private AppResources() {}

    /**
     * Attribute identifiers that reappear inside the styleable arrays: alpha equals the fourth
     * entry of ColorStateListItem and font equals the sixth entry of FontFamilyFont, so editing a
     * value here without the matching array entry splits them apart.
     */
    public static final class attr {

        private attr() {}

        public static int alpha = 2130903092;

        public static int font = 2130903597;

        public static int fontProviderAuthority = 2130903599;

        public static int fontProviderCerts = 2130903600;

        public static int fontProviderFetchStrategy = 2130903602;

        public static int fontProviderFetchTimeout = 2130903603;

        public static int fontProviderPackage = 2130903604;

        public static int fontProviderQuery = 2130903605;

        public static int fontStyle = 2130903607;

        public static int fontVariationSettings = 2130903608;

        public static int fontWeight = 2130903609;

        public static int ttcIndex = 2130904469;
    }
    /**
     * The field holds only an identifier, not the boolean itself, which has to be resolved through
     * a resource lookup.
     */
    public static final class bool {
        private bool(){}

        public static int tbrest_test = 2130968585;
    }
    /**
     * Each int is a key for a resource lookup, not a packed color value.
     */
    public static final class color {

        private color() {}

        public static int notification_action_color_filter =
            2131035042;

        public static int notification_icon_bg_color =
            2131035043;

        public static int ripple_material_light =
            2131035096;

        public static int secondary_text_default_material_light =
            2131035110;
    }
    /**
     * Values rise in step with field order within each run: the compat_ entries go from 2131099761
     * to 2131099767, and the notification_ entries from 2131100510 to 2131100524.
     */
    public static final class dimen {
        private dimen(){}
        public static int compat_button_inset_horizontal_material
            =2131099761;
        public static int compat_button_inset_vertical_material
            =2131099762;
        public static int compat_button_padding_horizontal_material
            =2131099763;
        public static int compat_button_padding_vertical_material
            =2131099764;
        public static int compat_control_corner_material
            =2131099765;
        public static int compat_notification_large_icon_max_height
            =2131099766;
        public static int compat_notification_large_icon_max_width
            =2131099767;

        public static int notification_action_icon_size
            =2131100510;

        public static int notification_action_text_size
            =2131100511;

        public static int notification_big_circle_margin
            =2131100512;

        public static int notification_content_margin_start
            =2131100513;

        public static int notification_large_icon_height
            =2131100514;

        public static int notification_large_icon_width
            =2131100515;

        public static int notification_main_column_padding_top
            =2131100516;

        public static int notification_media_narrow_margin
            =2131100517;

        public static int notification_right_icon_size
            =2131100518;

        public static int notification_right_side_padding_top
            =2131100519;

        public static int notification_small_icon_background_padding
            =2131100520;

        public static int notification_small_icon_size_as_large
            =2131100521;

        public static int notification_subtext_size
            =2131100522;

        public static int notification_top_pad
            =2131100523;

        public static int notification_top_pad_large_text
            =2131100524;
    }

    /**
     * Values are not strictly consecutive: 2131165966 is skipped between
     * notification_icon_background and notification_template_icon_bg, so a value cannot be
     * inferred from its position.
     */
    public static final class drawable {

        private drawable() {}

        public static int notification_action_background =
            2131165958;

        public static int notification_bg =
            2131165959;

        public static int notification_bg_low =
            2131165960;

        public static int notification_bg_low_normal =
            2131165961;

        public static int notification_bg_low_pressed =
            2131165962;

        public static int notification_bg_normal =
            2131165963;

        public static int notification_bg_normal_pressed =
            2131165964;

        public static int notification_icon_background =
            2131165965;

        public static int notification_template_icon_bg =
            2131165967;

        public static int notification_template_icon_low_bg =
            2131165968;

        public static int notification_tile_bg =
            2131165969;

        public static int notify_panel_notification_icon_bg =
            2131165970;
    }
    /**
     * All values in this group are distinct, which matters because two views sharing an identifier
     * could not be told apart by a lookup on it.
     */
    public static final class id {

        private id() {}

        public static int action_container =
            2131296324;

        public static int action_divider =
            2131296326;

        public static int action_image =
            2131296327;

        public static int action_text =
            2131296334;

        public static int actions =
            2131296335;

        public static int async =
            2131296382;

        public static int blocking =
            2131296402;

        public static int chronometer =
            2131296453;

        public static int forever =
            2131296586;

        public static int icon =
            2131296632;

        public static int icon_group =
            2131296633;

        public static int info =
            2131296663;

        public static int italic =
            2131296670;

        public static int line1 =
            2131296758;

        public static int line3 =
            2131296759;

        public static int normal =
            2131297061;

        public static int notification_background =
            2131297063;

        public static int notification_main_column =
            2131297064;

        public static int notification_main_column_container =
            2131297065;

        public static int right_icon =
            2131297163;

        public static int right_side =
            2131297164;

        public static int tag_transition_group =
            2131297282;

        public static int tag_unhandled_key_event_manager =
            2131297283;

        public static int tag_unhandled_key_listeners =
            2131297284;

        public static int text =
            2131297286;

        public static int text2 =
            2131297287;

        public static int time =
            2131297304;

        public static int title =
            2131297306;
    }
    /**
     * Single integer identifier; the number it resolves to is not stored here.
     */
    public static final class integer {
        private integer(){}

        public static int status_bar_notification_info_maxnum
            =2131361861;
    }
    /**
     * Layout identifiers, used as keys for inflation lookups.
     */
    public static final class layout {
        private layout(){}
        public static int notification_action
            =2131493154;
        public static int notification_action_tombstone
            =2131493155;
        public static int notification_template_custom_big
            =2131493162;
        public static int notification_template_icon_group
            =2131493163;
        public static int notification_template_part_chronometer
            =2131493167;
        public static int notification_template_part_time
            =2131493168;
    }
    /**
     * One string identifier; the text itself is not held here.
     */
    public static final class string {
        private string() {}
        public static int status_bar_notification_info_overflow
            =2131886651;
    }
    /**
     * Style identifiers; the underscores in the names stand where dots would appear in a style
     * name.
     */
    public static final class style {
        private style(){}
        public static int TextAppearance_Compat_Notification
            =2131952119;
        public static int TextAppearance_Compat_Notification_Info
            =2131952120;
        public static int TextAppearance_Compat_Notification_Line2
            =2131952122;
        public static int TextAppearance_Compat_Notification_Time
            =2131952125;
        public static int TextAppearance_Compat_Notification_Title
            =2131952127;
        public static int Widget_Compat_NotificationActionContainer
            =2131952510;
        public static int Widget_Compat_NotificationActionText
            =2131952511;
    }
    /**
     * Each array lists identifiers in ascending numeric order, and each Name_attr field is that
     * attribute's position in array Name, so Name[field] yields its identifier. Positions follow
     * numeric order rather than name order, so inserting an identifier mid-array shifts every
     * later index.
     */
    public static final class  styleable {

        private styleable() {}

        /**
         * Worked example: ColorStateListItem_alpha = 3 selects 2130903092, the same value as
         * attr.alpha, while ColorStateListItem_android_color = 0 selects the smallest entry,
         * 16843173.
         */
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        /**
         * Index 4 selects 2130903721, a value with no field in attr, so it is reachable only
         * through this array.
         */
        public static int ColorStateListItem_lStar = 4;

        public static int[] ColorStateListItem = {
            16843173,
            16843551,
            16844359,
            2130903092,
            2130903721
        };

        /**
         * Positions 0 to 9 cover the ten-entry array; the android_ variants take the low positions
         * because their identifiers are numerically smaller. For example, FontFamilyFont_font = 5
         * selects 2130903597, equal to attr.font.
         */
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;

        public static int[] FontFamilyFont = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903597,
            2130903607,
            2130903608,
            2130903609,
            2130904469
        };

        /**
         * Positions 2 and 7 map to 2130903601 and 2130903606, which have no counterpart in attr.
         * The other six match attr values, e.g. position 0 gives 2130903599, equal to
         * attr.fontProviderAuthority.
         */
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;

        public static int[] FontFamily = {
                2130903599,
                2130903600,
                2130903601,
                2130903602,
                2130903603,
                2130903604,
                2130903605,
                2130903606
        };

        /**
         * Twelve positions, 0 to 11, with no gaps and in numeric order: startColor 0 gives
         * 16843165, type 2 gives 16843169, endY 11 gives 16844051.
         */
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;

        public static int[] GradientColor = {
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };

        /**
         * GradientColorItem_android_color = 0 selects 16843173, the same identifier found at
         * position 0 of ColorStateListItem, so both sets read one shared identifier.
         */
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;

        public static int[] GradientColorItem = {
                16843173,
                16844052
        };
    }

}
