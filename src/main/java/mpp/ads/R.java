package mpp.ads;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int attack_mark=0x7f020000;
		public static final int background=0x7f020001;
		public static final int cloud=0x7f020002;
		public static final int controls_checkbox_checked=0x7f020003;
		public static final int controls_checkbox_unchecked=0x7f020004;
		public static final int defense_mark=0x7f020005;
		public static final int facebook_icon=0x7f020006;
		public static final int finger_here_alert=0x7f020007;
		public static final int hand=0x7f020008;
		public static final int ic_launcher=0x7f020009;
		public static final int life_bar_red_texture=0x7f02000a;
		public static final int life_bar_yellow_texture=0x7f02000b;
		public static final int lock_checked=0x7f02000c;
		public static final int lock_unchecked=0x7f02000d;
		public static final int logo_hand=0x7f02000e;
		public static final int logo_lettering=0x7f02000f;
		public static final int main_menu_background=0x7f020010;
		public static final int menu_alternative_button=0x7f020011;
		public static final int menu_alternative_button_highlight=0x7f020012;
		public static final int menu_option_background=0x7f020013;
		public static final int menu_option_background_highlighted=0x7f020014;
		public static final int menu_sub_background=0x7f020015;
		public static final int miss_slot_checked=0x7f020016;
		public static final int miss_slot_unchecked=0x7f020017;
		public static final int tip=0x7f020018;
		public static final int touch_mark=0x7f020019;
		public static final int touch_socket=0x7f02001a;
		public static final int touch_socket_highlighted=0x7f02001b;
	}
	public static final class string {
		public static final int app_name=0x7f040001;
		public static final int hello=0x7f040000;
		public static final int help=0x7f040003;
		public static final int options=0x7f040004;
		public static final int start_game=0x7f040002;
	}
	public static final class raw {
		public static final int dst_game_forest = 0x7f030000;
		public static final int finger_slot_in = 0x7f030001;
		public static final int finger_slot_out = 0x7f030002;
		public static final int hit_1 = 0x7f030003;
		public static final int hit_2 = 0x7f030004;
		public static final int hit_3 = 0x7f030005;
		public static final int hit_wood = 0x7f030006;
		public static final int miss_chicken_1 = 0x7f030007;
		public static final int miss_chicken_2 = 0x7f030008;
		public static final int miss_chicken_3 = 0x7f030009;
		public static final int miss_chicken_4 = 0x7f03000a;
		public static final int miss_hit_1 = 0x7f03000b;
		public static final int miss_hit_2 = 0x7f03000c;
		public static final int miss_hit_3_loud = 0x7f03000d;
		public static final int miss_hit_4_loud = 0x7f03000e;
		public static final int miss_peacock = 0x7f03000f;
		public static final int miss_slot_1 = 0x7f030010;
		public static final int miss_slot_2 = 0x7f030011;
		public static final int miss_slot_lock = 0x7f030012;
		public static final int pain_level_1_1 = 0x7f030013;
		public static final int pain_level_1_2 = 0x7f030014;
		public static final int pain_level_2_1 = 0x7f030015;
		public static final int pain_level_2_2 = 0x7f030016;
		public static final int pain_level_3_1 = 0x7f030017;
		public static final int pain_level_3_2 = 0x7f030018;
	}
}
