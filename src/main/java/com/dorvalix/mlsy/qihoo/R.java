package com.dorvalix.mlsy.qihoo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int black = 0x7f050006;
		public static final int cmmn_black = 0x7f050000;
		public static final int cmmn_gray = 0x7f050002;
		public static final int cmmn_green = 0x7f050001;
		public static final int color_tv = 0x7f050004;
		public static final int hint_color = 0x7f050003;
		public static final int jolo_white = 0x7f050005;
		public static final int transparent = 0x7f050007;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f040000;
		public static final int activity_vertical_margin = 0x7f040001;
	}
	public static final class drawable {
		public static final int beijingtu2 = 0x7f020000;
		public static final int huamaologo = 0x7f020001;
		public static final int icon = 0x7f020002;
	}
	public static final class id {
		public static final int progressBar1 = 0x7f070000;
		public static final int textView1 = 0x7f070001;
		public static final int update_progress = 0x7f070002;
	}
	public static final class layout {
		public static final int moli_huamao = 0x7f030000;
		public static final int moli_main_activity = 0x7f030001;
		public static final int softupdate_progress = 0x7f030002;
	}
	public static final class string {
		public static final int access_token_invalid = 0x7f060002;
		public static final int app_name = 0x7f060000;
		public static final int data_format_error = 0x7f060003;
		public static final int get_token_fail = 0x7f060004;
		public static final int get_user_message = 0x7f06000e;
		public static final int get_user_title = 0x7f06000d;
		public static final int pay_callback_toast = 0x7f060001;
		public static final int soft_update_cancel = 0x7f06000c;
		public static final int soft_update_info = 0x7f060008;
		public static final int soft_update_later = 0x7f06000a;
		public static final int soft_update_no = 0x7f060006;
		public static final int soft_update_title = 0x7f060007;
		public static final int soft_update_updatebtn = 0x7f060009;
		public static final int soft_updating = 0x7f06000b;
		public static final int user_login_cancelled = 0x7f060005;
	}
}
