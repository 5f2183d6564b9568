package com.peldatia.android.library.ui;

public final class R {
    public static final class anim {
        public static final int anim_zoom_in_2 = 0x7f040000;
    }
    public static final class color {
        public static final int holo_blue = 0x7f07000e;
    }
    public static final class drawable {
        public static final int bg_black = 0x7f02006f;
        public static final int bg_listitem_mytoplist_pressed = 0x7f0200ea;
        public static final int bg_listitem_recent_pressed = 0x7f0200e9;
        public static final int bg_listitem_search_pressed = 0x7f0200e8;
        public static final int btn_mypage_option_menu = 0x7f020088;
        public static final int btn_top_cancel = 0x7f02008e;
        public static final int btn_top_cancel_normal = 0x7f02008f;
        public static final int btn_top_cancel_press = 0x7f020090;
        public static final int ic_launcher = 0x7f0200be;
        public static final int transparent = 0x7f0200eb;
    }
    public static final class id {
        public static final int description = 0x7f050053;
        public static final int icon = 0x7f05007a;
        public static final int imageView_Cancel = 0x7f050092;
        public static final int popup_window = 0x7f050090;
        public static final int textView_Title = 0x7f050091;
        public static final int title = 0x7f050052;
        public static final int LinearLayout_ScrollView = 0x7f050093;
    }
    public static final class layout {
        public static final int dodol_apps = 0x7f03002c;
        public static final int popupwindow_share = 0x7f030037;
        public static final int popupwindow_moremenu = 0x7f030035;
        public static final int popupwindow_moremenu_item = 0x7f030036;
    }
    public static final class string {
        public static final int logHelper_send_email_to_developer = 0x7f060029;
        public static final int app_name = 0x7f060028;
        public static final int update_title = 0x7f06002d;
        public static final int update_content = 0x7f06002a;
        public static final int update_later = 0x7f06002b;
        public static final int update_now = 0x7f06002c;
    }
    public static final class style {
        public static final int Animation_PopupWindow_2 = 0x7f09005b;
    }
}
