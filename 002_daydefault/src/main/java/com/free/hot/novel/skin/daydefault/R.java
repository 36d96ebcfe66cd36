package com.free.hot.novel.skin.daydefault;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int joke_skin_detail_bg = 2130903040;
        public static final int joke_skin_detail_chapter_name = 2130903041;
        public static final int joke_skin_detail_des = 2130903042;
        public static final int joke_skin_detail_liked = 2130903043;
        public static final int joke_skin_detail_line = 2130903044;
        public static final int joke_skin_detail_loading_bg = 2130903045;
        public static final int joke_skin_detail_loading_tv = 2130903046;
        public static final int joke_skin_detail_name = 2130903047;
        public static final int joke_skin_detail_unliked = 2130903048;
        public static final int joke_skin_human_color_1 = 2130903049;
        public static final int joke_skin_human_color_10 = 2130903050;
        public static final int joke_skin_human_color_2 = 2130903051;
        public static final int joke_skin_human_color_3 = 2130903052;
        public static final int joke_skin_human_color_4 = 2130903053;
        public static final int joke_skin_human_color_5 = 2130903054;
        public static final int joke_skin_human_color_6 = 2130903055;
        public static final int joke_skin_human_color_7 = 2130903056;
        public static final int joke_skin_human_color_8 = 2130903057;
        public static final int joke_skin_human_color_9 = 2130903058;
        public static final int joke_skin_loadingpage_bg = 2130903059;
        public static final int joke_skin_loadingpage_btn_bg = 2130903060;
        public static final int joke_skin_loadingpage_btn_tv = 2130903061;
        public static final int joke_skin_loadingpage_tv = 2130903062;
        public static final int joke_skin_reader_bg = 2130903063;
        public static final int joke_skin_reader_bottom_text_selected = 2130903064;
        public static final int joke_skin_reader_bottom_text_unselected = 2130903065;
        public static final int joke_skin_reader_chapter_msg1 = 2130903066;
        public static final int joke_skin_reader_chapter_msg2 = 2130903067;
        public static final int joke_skin_reader_chapter_msg2_bg = 2130903068;
        public static final int joke_skin_reader_chapter_msg3 = 2130903069;
        public static final int joke_skin_reader_chapter_msg4 = 2130903070;
        public static final int joke_skin_reader_chapter_scrollbar = 2130903071;
        public static final int joke_skin_reader_guide_text = 2130903072;
        public static final int joke_skin_reader_pb = 2130903073;
        public static final int joke_skin_reader_recommend_bg = 2130903074;
        public static final int joke_skin_reader_recommend_btn_bg = 2130903075;
        public static final int joke_skin_reader_recommend_btn_text = 2130903076;
        public static final int joke_skin_reader_recommend_chapter = 2130903077;
        public static final int joke_skin_reader_recommend_name = 2130903078;
        public static final int joke_skin_reader_recommend_notice = 2130903079;
        public static final int joke_skin_reader_title_bottom_bg = 2130903080;
        public static final int joke_skin_reader_title_bottom_line = 2130903081;
        public static final int joke_skin_reader_title_des = 2130903082;
        public static final int joke_skin_reader_title_name = 2130903083;
        public static final int joke_skin_translate = 2130903084;
    }

    public static final class drawable {
        public static final int joke_skin_detail_color_like = 2130837504;
        public static final int joke_skin_detail_comment = 2130837505;
        public static final int joke_skin_detail_drawable_like = 2130837506;
        public static final int joke_skin_detail_icon = 2130837507;
        public static final int joke_skin_detail_liked = 2130837508;
        public static final int joke_skin_detail_unliked = 2130837509;
        public static final int joke_skin_detail_uparrow_night = 2130837510;
        public static final int joke_skin_guide_bg_01 = 2130837511;
        public static final int joke_skin_guide_bg_02 = 2130837512;
        public static final int joke_skin_guide_bg_03 = 2130837513;
        public static final int joke_skin_guide_bg_04 = 2130837514;
        public static final int joke_skin_guide_btn_stop = 2130837515;
        public static final int joke_skin_loadingpage_btn = 2130837516;
        public static final int joke_skin_loadingpage_failed = 2130837517;
        public static final int joke_skin_loadingpage_nonetwork = 2130837518;
        public static final int joke_skin_loadingpage_pb = 2130837519;
        public static final int joke_skin_loadingpage_pb_bg = 2130837520;
        public static final int joke_skin_reader_chapter_bg_sence = 2130837521;
        public static final int joke_skin_reader_chapter_btn = 2130837522;
        public static final int joke_skin_reader_chapter_guide = 2130837523;
        public static final int joke_skin_reader_click = 2130837524;
        public static final int joke_skin_reader_collected = 2130837525;
        public static final int joke_skin_reader_color_navigation = 2130837526;
        public static final int joke_skin_reader_commend = 2130837527;
        public static final int joke_skin_reader_down_arrow = 2130837528;
        public static final int joke_skin_reader_drawable_collection = 2130837529;
        public static final int joke_skin_reader_drawable_like = 2130837530;
        public static final int joke_skin_reader_drawable_switch = 2130837531;
        public static final int joke_skin_reader_guide_bg = 2130837532;
        public static final int joke_skin_reader_l = 2130837533;
        public static final int joke_skin_reader_liked = 2130837534;
        public static final int joke_skin_reader_longpress = 2130837535;
        public static final int joke_skin_reader_r = 2130837536;
        public static final int joke_skin_reader_recommend_bg = 2130837537;
        public static final int joke_skin_reader_share = 2130837538;
        public static final int joke_skin_reader_title_back = 2130837539;
        public static final int joke_skin_reader_uncollected = 2130837540;
        public static final int joke_skin_reader_unliked = 2130837541;
        public static final int joke_skin_switch_to_day = 2130837542;
        public static final int joke_skin_switch_to_night = 2130837543;
    }

    public static final class string {
        public static final int app_name = 2130968576;
    }
}
