package com.bridefen.android;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165258;
		public static final int activity_vertical_margin = 2131165259;
	}
	public static final class drawable {
		public static final int ic_launcher = 2130837631;
	}
	public static final class id {
	}
	public static final class layout {
		public static final int activity_main = 2130903072;
	}
	public static final class string {

		public static final int App_Code = 2131230750;
		public static final int Channel_Code = 2131230751;
		public static final int Client_Type = 2131230748;
		public static final int Http_Prefix = 2131230747;
		public static final int Lang = 2131230752;
		public static final int Version_Num = 2131230749;
		public static final int action_settings = 2131230746;
		public static final int app_name = 2131230744;
		public static final int hello_world = 2131230745;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131493156;

		public static final int AppTheme = 2131493157;
	}
}
