package fm.jiecao.jcvideoplayer_lib;

public final class R {

	public static final class drawable {
		public static final int jc_back = 0x7f020191;
		public static final int jc_backward_icon = 0x7f020192;
		public static final int jc_click_error_selector = 0x7f020193;
		public static final int jc_click_pause_selector = 0x7f020194;
		public static final int jc_click_play_selector = 0x7f020195;
		public static final int jc_dialog_progress = 0x7f020196;
		public static final int jc_dialog_progress_bg = 0x7f020197;
		public static final int jc_enlarge = 0x7f020198;
		public static final int jc_error_normal = 0x7f020199;
		public static final int jc_error_pressed = 0x7f02019a;
		public static final int jc_forward_icon = 0x7f02019b;
		public static final int jc_loading = 0x7f02019c;
		public static final int jc_loading_bg = 0x7f02019d;
		public static final int jc_pause_normal = 0x7f02019e;
		public static final int jc_pause_pressed = 0x7f02019f;
		public static final int jc_play_normal = 0x7f0201a0;
		public static final int jc_play_pressed = 0x7f0201a1;
		public static final int jc_progress = 0x7f0201a2;
		public static final int jc_seek_progress = 0x7f0201a3;
		public static final int jc_seek_thumb = 0x7f0201a4;
		public static final int jc_seek_thumb_normal = 0x7f0201a5;
		public static final int jc_seek_thumb_pressed = 0x7f0201a6;
		public static final int jc_shrink = 0x7f0201a7;
		public static final int jc_title_bg = 0x7f0201a8;
		public static final int jc_volume_icon = 0x7f0201a9;
		public static final int jc_volume_progress_bg = 0x7f0201aa;
	}

	public static final class layout {
		public static final int jc_layout_base = 0x7f0300df;
		public static final int jc_layout_standard = 0x7f0300e0;
		public static final int jc_progress_dialog = 0x7f0300e1;
		public static final int jc_volume_dialog = 0x7f0300e2;
	}

	public static final class dimen {
		public static final int jc_progress_dialog_margin_top = 0x7f05020c;
		public static final int jc_volume_dialog_margin_left = 0x7f05020d;
	}

	public static final class id {
		public static final int cover = 0x7f0a049e;
		public static final int loading = 0x7f0a0385;
		public static final int layout_top = 0x7f0a049c;
		public static final int back = 0x7f0a0428;
		public static final int title = 0x7f0a00f5;
		public static final int fullscreen = 0x7f0a049b;
		public static final int total = 0x7f0a049a;
		public static final int current = 0x7f0a0499;
		public static final int progress = 0x7f0a029c;
		public static final int layout_bottom = 0x7f0a0498;
		public static final int duration_image_tip = 0x7f0a04a1;
		public static final int tv_duration = 0x7f0a04a3;
		public static final int tv_current = 0x7f0a04a2;
		public static final int duration_progressbar = 0x7f0a04a4;
		public static final int start = 0x7f0a049d;
		public static final int thumb = 0x7f0a049f;
		public static final int surface_container = 0x7f0a0497;
		public static final int bottom_progressbar = 0x7f0a04a0;
		public static final int volume_progressbar = 0x7f0a04a5;
	}

	public static final class string {
		public static final int no_url = 0x7f060072;
		public static final int tips_not_wifi = 0x7f060073;
		public static final int tips_not_wifi_cancel = 0x7f060074;
		public static final int tips_not_wifi_confirm = 0x7f060075;

	}

	public static final class style {
		public static final int jc_style_dialog_progress = 0x7f07000b;
		public static final int jc_vertical_progressBar = 0x7f07000c;
		public static final int jc_popup_toast_anim = 0x7f07000a;

	}

}
