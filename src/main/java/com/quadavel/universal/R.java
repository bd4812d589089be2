package com.quadavel.universal;

public final class R {
    private R() {}
    public static final class array {
        public static final int setting_language_select = 2130903041;
        public static final int setting_language_show = 2130903042;
        private array() {}
    }
    public static final class attr {
        public static final int iconHeight = 2130969161;
        public static final int iconNormal = 2130969162;
        public static final int iconSelected = 2130969164;
        public static final int iconWidth = 2130969169;
        public static final int itemMarginTop = 2130969199;
        public static final int itemPadding = 2130969202;
        public static final int itemText = 2130969216;
        public static final int itemTextBold = 2130969220;
        public static final int itemTextSize = 2130969222;
        public static final int lottieJson = 2130969344;
        public static final int matProg_barColor = 2130969365;
        public static final int matProg_barSpinCycleTime = 2130969366;
        public static final int matProg_barWidth = 2130969367;
        public static final int matProg_circleRadius = 2130969368;
        public static final int matProg_fillRadius = 2130969369;
        public static final int matProg_linearProgress = 2130969370;
        public static final int matProg_progressIndeterminate = 2130969371;
        public static final int matProg_rimColor = 2130969372;
        public static final int matProg_rimWidth = 2130969373;
        public static final int matProg_spinSpeed = 2130969374;
        public static final int msgTextBg = 2130969494;
        public static final int msgTextColor = 2130969495;
        public static final int msgTextSize = 2130969496;
        public static final int notifyPointBg = 2130969514;
        public static final int openTouchBg = 2130969525;
        public static final int smoothScroll = 2130969663;
        public static final int textColorNormal = 2130969801;
        public static final int textColorSelected = 2130969803;
        public static final int touchDrawable = 2130969908;
        public static final int unreadTextBg = 2130969948;
        public static final int unreadTextColor = 2130969949;
        public static final int unreadTextSize = 2130969950;
        public static final int unreadThreshold = 2130969951;
        private attr() {}
    }
    public static final class color {
        public static final int black = 2131099681;
        public static final int black_00 = 2131099682;
        public static final int black_15 = 2131099683;
        public static final int black_33 = 2131099684;
        public static final int black_33_p10 = 2131099685;
        public static final int black_36 = 2131099686;
        public static final int black_42 = 2131099687;
        public static final int black_55 = 2131099688;
        public static final int black_58 = 2131099689;
        public static final int black_66 = 2131099690;
        public static final int black_67 = 2131099691;
        public static final int black_99 = 2131099692;
        public static final int black_AB = 2131099693;
        public static final int blue_00 = 2131099694;
        public static final int blue_0037 = 2131099695;
        public static final int blue_0094 = 2131099696;
        public static final int blue_0094_p06 = 2131099697;
        public static final int blue_0094_p10 = 2131099698;
        public static final int blue_00_4D = 2131099699;
        public static final int blue_02 = 2131099700;
        public static final int blue_04 = 2131099701;
        public static final int blue_04_p10 = 2131099702;
        public static final int blue_06 = 2131099703;
        public static final int blue_06_19 = 2131099704;
        public static final int blue_15 = 2131099705;
        public static final int blue_17 = 2131099706;
        public static final int blue_1E = 2131099707;
        public static final int blue_22 = 2131099708;
        public static final int blue_2D = 2131099709;
        public static final int blue_2D_19 = 2131099710;
        public static final int blue_30 = 2131099711;
        public static final int blue_43 = 2131099712;
        public static final int blue_437B = 2131099713;
        public static final int blue_80 = 2131099714;
        public static final int blue_A4 = 2131099715;
        public static final int blue_DA = 2131099716;
        public static final int blue_E7_p50 = 2131099717;
        public static final int blue_EB = 2131099718;
        public static final int gold_EC = 2131099778;
        public static final int gold_FA = 2131099779;
        public static final int gold_FA_4B = 2131099780;
        public static final int gray_1A33 = 2131099783;
        public static final int gray_42 = 2131099784;
        public static final int gray_424c = 2131099785;
        public static final int gray_54 = 2131099786;
        public static final int gray_54_p50 = 2131099787;
        public static final int gray_80 = 2131099788;
        public static final int gray_8D = 2131099789;
        public static final int gray_8F = 2131099790;
        public static final int gray_97 = 2131099791;
        public static final int gray_9A = 2131099792;
        public static final int gray_AD = 2131099794;
        public static final int gray_C0 = 2131099795;
        public static final int gray_C8 = 2131099796;
        public static final int gray_CC = 2131099797;
        public static final int gray_D8 = 2131099798;
        public static final int gray_D9 = 2131099799;
        public static final int gray_DE = 2131099800;
        public static final int gray_E4 = 2131099801;
        public static final int gray_E5 = 2131099802;
        public static final int gray_E6 = 2131099803;
        public static final int gray_E6EB = 2131099804;
        public static final int gray_EA = 2131099805;
        public static final int gray_EB = 2131099806;
        public static final int gray_EF = 2131099807;
        public static final int gray_F0 = 2131099808;
        public static final int gray_F0F2 = 2131099809;
        public static final int gray_F1 = 2131099810;
        public static final int gray_F2 = 2131099811;
        public static final int gray_F3 = 2131099812;
        public static final int gray_F5 = 2131099813;
        public static final int gray_F57A = 2131099814;
        public static final int gray_F6 = 2131099815;
        public static final int gray_F7 = 2131099816;
        public static final int gray_F8 = 2131099817;
        public static final int gray_FA = 2131099818;
        public static final int gray_FB = 2131099819;
        public static final int gray_FD = 2131099820;
        public static final int gray_FE = 2131099821;
        public static final int gray_f1_95 = 2131099822;
        public static final int green_29 = 2131099823;
        public static final int green_2d = 2131099824;
        public static final int orange_F0 = 2131100453;
        public static final int orange_F5 = 2131100454;
        public static final int orange_FD = 2131100455;
        public static final int orange_FF64 = 2131100457;
        public static final int orange_FF65 = 2131100458;
        public static final int orange_FF96 = 2131100459;
        public static final int orange_FFC8 = 2131100460;
        public static final int orange_FFCC = 2131100461;
        public static final int orange_FFF3 = 2131100462;
        public static final int orange_f5_p70 = 2131100463;
        public static final int pink_FFF9 = 2131100474;
        public static final int purple_200 = 2131100526;
        public static final int purple_500 = 2131100527;
        public static final int purple_700 = 2131100528;
        public static final int red = 2131100529;
        public static final int red_E0 = 2131100530;
        public static final int red_E8 = 2131100531;
        public static final int red_F0 = 2131100532;
        public static final int red_F5 = 2131100533;
        public static final int red_F6 = 2131100534;
        public static final int red_FF47 = 2131100535;
        public static final int teal_200 = 2131100553;
        public static final int teal_700 = 2131100554;
        public static final int translucent_p05 = 2131100557;
        public static final int translucent_p10 = 2131100558;
        public static final int translucent_p30 = 2131100559;
        public static final int translucent_p50 = 2131100560;
        public static final int translucent_p80 = 2131100561;
        public static final int transparent = 2131100562;
        public static final int transparent_99 = 2131100563;
        public static final int white = 2131100592;
        public static final int white_FE = 2131100593;
        public static final int white_p05 = 2131100594;
        public static final int white_p10 = 2131100595;
        public static final int white_p50 = 2131100596;
        public static final int white_p70 = 2131100597;
        public static final int white_p80 = 2131100598;
        private color() {}
    }
    public static final class drawable {
        public static final int ic_empty = 2131231121;
        public static final int ps_ic_placeholder = 2131231327;
        public static final int shape_badge = 2131231405;
        public static final int shape_msg = 2131231406;
        public static final int shape_unread = 2131231407;
        private drawable() {}
    }
    public static final class id {
        public static final int base_loading = 2131296549;
        public static final int base_loading_group = 2131296550;
        public static final int base_loading_hint = 2131296551;
        public static final int empty_stub = 2131296821;
        public static final int fl_progress = 2131296883;
        public static final int hc_param_density = 2131296909;
        public static final int hc_param_direction = 2131296910;
        public static final int hc_param_dpi = 2131296911;
        public static final int hc_param_gap = 2131296912;
        public static final int hc_param_heat_mode = 2131296913;
        public static final int hc_param_material = 2131296914;
        public static final int hc_param_offset_x = 2131296915;
        public static final int hc_param_offset_y = 2131296916;
        public static final int hc_param_speed = 2131296917;
        public static final int hc_param_translate = 2131296918;
        public static final int iv_failed = 2131297063;
        public static final int iv_icon = 2131297064;
        public static final int ll_loading = 2131297124;
        public static final int lottieView = 2131297159;
        public static final int tv_empty_msg = 2131297725;
        public static final int tv_failed = 2131297727;
        public static final int tv_load_completed = 2131297732;
        public static final int tv_load_failed = 2131297733;
        public static final int tv_msg = 2131297736;
        public static final int tv_point = 2131297738;
        public static final int tv_text = 2131297748;
        public static final int tv_unred_num = 2131297751;
        private id() {}
    }
    public static final class layout {
        public static final int base_progress = 2131492967;
        public static final int base_rcv_empty = 2131492968;
        public static final int base_rcv_failed = 2131492969;
        public static final int base_rcv_footer_loading = 2131492970;
        public static final int base_rcv_loading = 2131492971;
        public static final int item_bottom_bar = 2131493046;
        private layout() {}
    }
    public static final class string {
        public static final int app_name = 2131886131;
        public static final int clean_succ = 2131886225;
        public static final int language_cn = 2131886268;
        public static final int language_en = 2131886269;
        public static final int language_system = 2131886270;
        public static final int loading = 2131886271;
        public static final int loading_completed = 2131886272;
        public static final int loading_failed_retry = 2131886273;
        private string() {}
    }
    public static final class style {
        public static final int androidX_shape_corner_circle = 2131952742;
        public static final int androidX_shape_corner_dp12 = 2131952743;
        public static final int androidX_shape_corner_dp24 = 2131952744;
        public static final int androidX_shape_corner_dp4 = 2131952745;
        private style() {}
    }
    public static final class styleable {
        public static final int BottomBarItem_iconHeight = 0;
        public static final int BottomBarItem_iconNormal = 1;
        public static final int BottomBarItem_iconSelected = 2;
        public static final int BottomBarItem_iconWidth = 3;
        public static final int BottomBarItem_itemMarginTop = 4;
        public static final int BottomBarItem_itemPadding = 5;
        public static final int BottomBarItem_itemText = 6;
        public static final int BottomBarItem_itemTextBold = 7;
        public static final int BottomBarItem_itemTextSize = 8;
        public static final int BottomBarItem_lottieJson = 9;
        public static final int BottomBarItem_msgTextBg = 10;
        public static final int BottomBarItem_msgTextColor = 11;
        public static final int BottomBarItem_msgTextSize = 12;
        public static final int BottomBarItem_notifyPointBg = 13;
        public static final int BottomBarItem_openTouchBg = 14;
        public static final int BottomBarItem_textColorNormal = 15;
        public static final int BottomBarItem_textColorSelected = 16;
        public static final int BottomBarItem_touchDrawable = 17;
        public static final int BottomBarItem_unreadTextBg = 18;
        public static final int BottomBarItem_unreadTextColor = 19;
        public static final int BottomBarItem_unreadTextSize = 20;
        public static final int BottomBarItem_unreadThreshold = 21;
        public static final int[] BottomBarItem = {
                2130969161, 2130969162, 2130969164, 2130969169, 2130969199, 2130969202, 
                2130969216, 2130969220, 2130969222, 2130969344, 2130969494, 2130969495, 
                2130969496, 2130969514, 2130969525, 2130969801, 2130969803, 2130969908, 
                2130969948, 2130969949, 2130969950, 2130969951 };
        public static final int BottomBarLayout_smoothScroll = 0;
        public static final int[] BottomBarLayout = { 2130969663 };
        public static final int ProgressWheel_matProg_barColor = 0;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 1;
        public static final int ProgressWheel_matProg_barWidth = 2;
        public static final int ProgressWheel_matProg_circleRadius = 3;
        public static final int ProgressWheel_matProg_fillRadius = 4;
        public static final int ProgressWheel_matProg_linearProgress = 5;
        public static final int ProgressWheel_matProg_progressIndeterminate = 6;
        public static final int ProgressWheel_matProg_rimColor = 7;
        public static final int ProgressWheel_matProg_rimWidth = 8;
        public static final int ProgressWheel_matProg_spinSpeed = 9;
        public static final int[] ProgressWheel = {
                2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 
                2130969371, 2130969372, 2130969373, 2130969374 };
        private styleable() {}
    }
    public static final class xml {
        public static final int provider_paths = 2132082691;
        private xml() {}
    }
}
