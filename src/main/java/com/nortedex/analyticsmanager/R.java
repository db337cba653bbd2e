package com.nortedex.analyticsmanager;

public final class R {
    public R() {
    }

    public static final class style {
        public static final int com_mixpanel_android_TakeoverInAppActivityAnimation = 2131427744;
        public static final int com_mixpanel_android_TakeoverInAppActivityTheme = 2131427365;

        public style() {
        }
    }

    public static final class string {
        public static final int com_mixpanel_android_close = 2131296422;
        public static final int com_mixpanel_android_done = 2131296423;
        public static final int com_mixpanel_android_exit = 2131296424;
        public static final int com_mixpanel_android_logo = 2131296425;
        public static final int com_mixpanel_android_notification_image = 2131296426;

        public string() {
        }
    }

    public static final class layout {
        public static final int com_mixpanel_android_activity_notification_full = 2130903091;
        public static final int com_mixpanel_android_activity_notification_mini = 2130903092;

        public layout() {
        }
    }

    public static final class id {
        public static final int com_mixpanel_android_button_exit_wrapper = 2131755267;
        public static final int com_mixpanel_android_image_close = 2131755268;
        public static final int com_mixpanel_android_notification_bottom_wrapper = 2131755269;
        public static final int com_mixpanel_android_notification_button = 2131755272;
        public static final int com_mixpanel_android_notification_gradient = 2131755266;
        public static final int com_mixpanel_android_notification_image = 2131755274;
        public static final int com_mixpanel_android_notification_second_button = 2131755273;
        public static final int com_mixpanel_android_notification_subtext = 2131755271;
        public static final int com_mixpanel_android_notification_title = 2131755270;

        public id() {
        }
    }

    public static final class drawable {
        public static final int com_mixpanel_android_arrowleft = 2130837719;
        public static final int com_mixpanel_android_arrowleft_faded = 2130837720;
        public static final int com_mixpanel_android_arrowleft_insets = 2130837721;
        public static final int com_mixpanel_android_arrowleft_states = 2130837722;
        public static final int com_mixpanel_android_arrowright = 2130837723;
        public static final int com_mixpanel_android_arrowright_faded = 2130837724;
        public static final int com_mixpanel_android_arrowright_insets = 2130837725;
        public static final int com_mixpanel_android_arrowright_states = 2130837726;
        public static final int com_mixpanel_android_checkmark = 2130837727;
        public static final int com_mixpanel_android_checkmark_states = 2130837728;
        public static final int com_mixpanel_android_choice_first_states = 2130837729;
        public static final int com_mixpanel_android_choice_last_states = 2130837730;
        public static final int com_mixpanel_android_choice_middle_states = 2130837731;
        public static final int com_mixpanel_android_close = 2130837732;
        public static final int com_mixpanel_android_close_new = 2130837733;
        public static final int com_mixpanel_android_ic_bell = 2130837734;
        public static final int com_mixpanel_android_ic_clipboard_checkmark = 2130837735;
        public static final int com_mixpanel_android_ic_coin = 2130837736;
        public static final int com_mixpanel_android_ic_flag = 2130837737;
        public static final int com_mixpanel_android_ic_gear = 2130837738;
        public static final int com_mixpanel_android_ic_inbox = 2130837739;
        public static final int com_mixpanel_android_ic_megaphone = 2130837740;
        public static final int com_mixpanel_android_ic_phone = 2130837741;
        public static final int com_mixpanel_android_ic_rocket = 2130837742;
        public static final int com_mixpanel_android_ic_sale_tag = 2130837743;
        public static final int com_mixpanel_android_ic_sync = 2130837744;
        public static final int com_mixpanel_android_ic_trophy = 2130837745;
        public static final int com_mixpanel_android_ic_vip = 2130837746;
        public static final int com_mixpanel_android_ic_warning = 2130837747;
        public static final int com_mixpanel_android_logo = 2130837748;
        public static final int com_mixpanel_android_mini_inapp_rounded = 2130837749;
        public static final int com_mixpanel_android_nocolor_list = 2130837750;
        public static final int com_mixpanel_android_rounded_bottom = 2130837751;
        public static final int com_mixpanel_android_rounded_bottom_selected = 2130837752;
        public static final int com_mixpanel_android_rounded_top = 2130837753;
        public static final int com_mixpanel_android_rounded_top_selected = 2130837754;
        public static final int com_mixpanel_android_square = 2130837755;
        public static final int com_mixpanel_android_square_dropshadow = 2130837756;
        public static final int com_mixpanel_android_square_nodropshadow = 2130837757;
        public static final int com_mixpanel_android_square_selected = 2130837758;
        public static final int com_mixpanel_android_text_answer_border = 2130837759;

        public drawable() {
        }
    }

    public static final class color {
        public static final int com_mixpanel_android_selected = 2131558459;

        public color() {
        }
    }

    public static final class animator {
        public static final int com_mixpanel_android_slide_down = 2131034112;

        public animator() {
        }
    }

    public static final class anim {
        public static final int com_mixpanel_android_fade_in = 2130968586;
        public static final int com_mixpanel_android_fade_out = 2130968587;

        public anim() {
        }
    }
}
