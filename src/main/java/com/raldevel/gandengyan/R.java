package com.raldevel.gandengyan;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int ali_feedback_common_title_left_btn_shadow = 2131165186;
        public static final int ali_feedback_common_title_style = 2131165187;
        public static final int ali_feedback_common_title_text_shadow = 2131165188;
        public static final int ali_feedback_commont_title_right_btn_shadow = 2131165189;
        public static final int ali_feedback_contentoverlay = 2131165190;
    }
    public static final class id {
        public static final int activityRoot = 2131230720;
        public static final int error_view_refresh_btn = 2131230728;
        public static final int hybird_container = 2131230721;
        public static final int title = 2131230722;
        public static final int title_back = 2131230723;
        public static final int title_button = 2131230724;
        public static final int title_text = 2131230725;
        public static final int webview_icon_back = 2131230726;
        public static final int title_bar_shadow_view = 2131230727;
    }
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int goods_name = 2131099649;
        public static final int goods_price = 2131099650;
        public static final int kefu_qq = 2131099651;
    }
    public static final class layout {
        public static final int ali_feedback_container_layout = 2130903040;
        public static final int ali_feedback_error = 2130903041;
    }
    public static final class dimen {
        
        public static final int ali_feedback_column_up_unit_margin = 2131034112;
        public static final int ali_feedback_common_text_size = 2131034113;
        public static final int ali_feedback_title_bar_height = 2131034114;
        public static final int ali_feedback_title_middle_margin = 2131034115;    	
        
    }
    public static final class drawable {
        public static final int ali_feedback_common_back_btn_bg = 2130837504;
        public static final int ali_feedback_common_back_btn_normal = 2130837505;
        public static final int ali_feedback_common_back_btn_pressed = 2130837506;
        public static final int ali_feedback_commont_title_btn_text = 2130837507;
        public static final int ali_feedback_ic_element_noresult = 2130837508;
        public static final int ali_feedback_icon_back_white = 2130837509;
        public static final int ali_feedback_icon_more = 2130837510;
        public static final int ali_feedback_popup_bg = 2130837511;
        public static final int ali_feedback_progress_bar_states = 2130837512;
        public static final int ali_feedback_pub_btn_white_nor = 2130837513;
        public static final int ic_launcher = 2130837514;
        public static final int yw_1222 = 2130837515;
    }
    public static final class attr {
        
    }
    public static final class color {
        public static final int ali_feedback_black = 2130968576;
        public static final int ali_feedback_color_white = 2130968577;
        public static final int ali_feedback_grey_btn_default = 2130968578;
        public static final int ali_feedback_halftransparentwhite = 2130968579;
        public static final int ali_feedback_normal_title_bg = 2130968580;
        public static final int ali_feedback_white = 2130968581;
        public static final int ali_feedback_wxtribe_title_color  = 2130968582;
    }
}
