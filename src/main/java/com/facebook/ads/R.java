package com.facebook.ads;

public final class R {

	public static final class attr {
		public static final int adSize=0x7f020022;
		public static final int adSizes=0x7f020023;
		public static final int adUnitId=0x7f020024;
		public static final int fastScrollEnabled=0x7f02007c;
		public static final int fastScrollHorizontalThumbDrawable=0x7f02007d;
		public static final int fastScrollHorizontalTrackDrawable=0x7f02007e;
		public static final int fastScrollVerticalThumbDrawable=0x7f02007f;
		public static final int fastScrollVerticalTrackDrawable=0x7f020080;
		public static final int font=0x7f020081;
		public static final int fontProviderAuthority=0x7f020083;
		public static final int fontProviderCerts=0x7f020084;
		public static final int fontProviderFetchStrategy=0x7f020085;
		public static final int fontProviderFetchTimeout=0x7f020086;
		public static final int fontProviderPackage=0x7f020087;
		public static final int fontProviderQuery=0x7f020088;
		public static final int fontStyle=0x7f020089;
		public static final int fontWeight=0x7f02008a;
		public static final int layoutManager=0x7f02009d;
		public static final int reverseLayout=0x7f020103;
		public static final int spanCount=0x7f020111;
		public static final int stackFromEnd=0x7f020117;
	}
	public static final class bool {
		public static final int abc_action_bar_embed_tabs=0x7f030000;
	}
	public static final class color {
		public static final int notification_action_color_filter=0x7f04005f;
		public static final int notification_icon_bg_color=0x7f040060;
		public static final int notification_material_background_media_default_color=0x7f040061;
		public static final int primary_text_default_material_dark=0x7f040066;
		public static final int ripple_material_light=0x7f04006d;
		public static final int secondary_text_default_material_dark=0x7f04006e;
		public static final int secondary_text_default_material_light=0x7f04006f;
	}
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material=0x7f05004d;
		public static final int compat_button_inset_vertical_material=0x7f05004e;
		public static final int compat_button_padding_horizontal_material=0x7f05004f;
		public static final int compat_button_padding_vertical_material=0x7f050050;
		public static final int compat_control_corner_material=0x7f050051;
		public static final int fastscroll_default_thickness=0x7f050054;
		public static final int fastscroll_margin=0x7f050055;
		public static final int fastscroll_minimum_range=0x7f050056;
		public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f050061;
		public static final int item_touch_helper_swipe_escape_max_velocity=0x7f050062;
		public static final int item_touch_helper_swipe_escape_velocity=0x7f050063;
		public static final int notification_action_icon_size=0x7f050068;
		public static final int notification_action_text_size=0x7f050069;
		public static final int notification_big_circle_margin=0x7f05006a;
		public static final int notification_content_margin_start=0x7f05006b;
		public static final int notification_large_icon_height=0x7f05006c;
		public static final int notification_large_icon_width=0x7f05006d;
		public static final int notification_main_column_padding_top=0x7f05006e;
		public static final int notification_media_narrow_margin=0x7f05006f;
		public static final int notification_right_icon_size=0x7f050070;
		public static final int notification_right_side_padding_top=0x7f050071;
		public static final int notification_small_icon_background_padding=0x7f050072;
		public static final int notification_small_icon_size_as_large=0x7f050073;
		public static final int notification_subtext_size=0x7f050074;
		public static final int notification_top_pad=0x7f050075;
		public static final int notification_top_pad_large_text=0x7f050076;
	}
	public static final class drawable {
		public static final int notification_action_background=0x7f0600b5;
		public static final int notification_bg=0x7f0600b6;
		public static final int notification_bg_low=0x7f0600b7;
		public static final int notification_bg_low_normal=0x7f0600b8;
		public static final int notification_bg_low_pressed=0x7f0600b9;
		public static final int notification_bg_normal=0x7f0600ba;
		public static final int notification_bg_normal_pressed=0x7f0600bb;
		public static final int notification_icon_background=0x7f0600bc;
		public static final int notification_template_icon_bg=0x7f0600bd;
		public static final int notification_template_icon_low_bg=0x7f0600be;
		public static final int notification_tile_bg=0x7f0600bf;
		public static final int notify_panel_notification_icon_bg=0x7f0600c0;
	}
	public static final class id {
		public static final int action0=0x7f070007;
		public static final int action_container=0x7f07000f;
		public static final int action_divider=0x7f070011;
		public static final int action_image=0x7f070012;
		public static final int action_text=0x7f070018;
		public static final int actions=0x7f070019;
		public static final int async=0x7f070021;
		public static final int blocking=0x7f070025;
		public static final int cancel_action=0x7f070030;
		public static final int center=0x7f070031;
		public static final int chronometer=0x7f070037;
		public static final int end_padder=0x7f070049;
		public static final int forever=0x7f070051;
		public static final int icon=0x7f07005b;
		public static final int icon_group=0x7f07005c;
		public static final int info=0x7f070062;
		public static final int italic=0x7f070064;
		public static final int item_touch_helper_previous_elevation=0x7f070065;
		public static final int line1=0x7f070067;
		public static final int line3=0x7f070068;
		public static final int media_actions=0x7f070070;
		public static final int none=0x7f070080;
		public static final int normal=0x7f070081;
		public static final int notification_background=0x7f070082;
		public static final int notification_main_column=0x7f070083;
		public static final int notification_main_column_container=0x7f070084;
		public static final int progressBar=0x7f070096;
		public static final int radio=0x7f070099;
		public static final int right_icon=0x7f07009d;
		public static final int right_side=0x7f07009e;
		public static final int standard=0x7f0700c3;
		public static final int status_bar_latest_event_content=0x7f0700c5;
		public static final int text=0x7f0700ca;
		public static final int text2=0x7f0700cb;
		public static final int time=0x7f0700ce;
		public static final int title=0x7f0700cf;
		public static final int wrap_content=0x7f0700e0;
	}
	public static final class integer {
		public static final int cancel_button_image_alpha=0x7f080002;
		public static final int google_play_services_version=0x7f080004;
		public static final int status_bar_notification_info_maxnum=0x7f080005;
	}
	public static final class layout {
		public static final int notification_action=0x7f09002d;
		public static final int notification_action_tombstone=0x7f09002e;
		public static final int notification_media_action=0x7f09002f;
		public static final int notification_media_cancel_action=0x7f090030;
		public static final int notification_template_big_media=0x7f090031;
		public static final int notification_template_big_media_custom=0x7f090032;
		public static final int notification_template_big_media_narrow=0x7f090033;
		public static final int notification_template_big_media_narrow_custom=0x7f090034;
		public static final int notification_template_custom_big=0x7f090035;
		public static final int notification_template_icon_group=0x7f090036;
		public static final int notification_template_lines_media=0x7f090037;
		public static final int notification_template_media=0x7f090038;
		public static final int notification_template_media_custom=0x7f090039;
		public static final int notification_template_part_chronometer=0x7f09003a;
		public static final int notification_template_part_time=0x7f09003b;
	}
	public static final class string {
		public static final int common_google_play_services_unknown_issue=0x7f0a002a;
		public static final int s1=0x7f0a0052;
		public static final int s2=0x7f0a0053;
		public static final int s3=0x7f0a0054;
		public static final int s4=0x7f0a0055;
		public static final int s5=0x7f0a0056;
		public static final int s6=0x7f0a0057;
		public static final int status_bar_notification_info_overflow=0x7f0a005b;
	}
	public static final class style {
		public static final int TextAppearance_Compat_Notification=0x7f0b00e7;
		public static final int TextAppearance_Compat_Notification_Info=0x7f0b00e8;
		public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0b00e9;
		public static final int TextAppearance_Compat_Notification_Line2=0x7f0b00ea;
		public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0b00eb;
		public static final int TextAppearance_Compat_Notification_Media=0x7f0b00ec;
		public static final int TextAppearance_Compat_Notification_Time=0x7f0b00ed;
		public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0b00ee;
		public static final int TextAppearance_Compat_Notification_Title=0x7f0b00ef;
		public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0b00f0;
		public static final int Theme_IAPTheme=0x7f0b010a;
		public static final int Widget_Compat_NotificationActionContainer=0x7f0b015a;
		public static final int Widget_Compat_NotificationActionText=0x7f0b015b;
	}
	public static final class styleable {
		public static final int[] AdsAttrs={
			0x7f020022, 0x7f020023, 0x7f020024
		};
		/**
          <p>This symbol is the offset where the com.facebook.ads.R.attr.adSize
          attribute's value can be found in the AdsAttrs array.

          @attr name com.facebook.ads.R.attr.adSize
        */
		public static final int AdsAttrs_adSize=0;
		/**
			<p>This symbol is the offset where the com.facebook.ads.R.attr.adSizes
			attribute's value can be found in the AdsAttrs array.
			@attr name com.facebook.ads.R.attr.adSizes
		*/
		public static final int AdsAttrs_adSizes=1;
		/**
			<p>This symbol is the offset where the com.facebook.ads.R.attr.adUnitId
			attribute's value can be found in the AdsAttrs array.
		*/
		public static final int AdsAttrs_adUnitId=2;
		public static final int[] FontFamily={
			0x7f020083, 0x7f020084, 0x7f020085, 0x7f020086,
			0x7f020087, 0x7f020088
		};
		/**
          <p>This symbol is the offset where the com.facebook.ads.R.attr.fontProviderAuthority
          attribute's value can be found in the FontFamily array.

          @attr name com.facebook.ads.R.attr.fontProviderAuthority
        */
		public static final int FontFamily_fontProviderAuthority=0;
		/**
          <p>This symbol is the offset where the com.facebook.ads.R.attr.fontProviderCerts
          attribute's value can be found in the FontFamily array.

          @attr name com.facebook.ads.R.attr.fontProviderCerts
        */
		public static final int FontFamily_fontProviderCerts=1;
		/**
          <p>This symbol is the offset where the com.facebook.ads.R.attr.fontProviderFetchStrategy
          attribute's value can be found in the FontFamily array.

          @attr name com.facebook.ads.R.attr.fontProviderFetchStrategy
        */
		public static final int FontFamily_fontProviderFetchStrategy=2;
		/**
          <p>This symbol is the offset where the com.facebook.ads.R.attr.fontProviderFetchTimeout
          attribute's value can be found in the FontFamily array.

          @attr name com.facebook.ads.R.attr.fontProviderFetchTimeout
        */
		public static final int FontFamily_fontProviderFetchTimeout=3;
		/**
          <p>This symbol is the offset where the com.facebook.ads.R.attr.fontProviderPackage
          attribute's value can be found in the FontFamily array.

          @attr name com.facebook.ads.R.attr.fontProviderPackage
        */
		public static final int FontFamily_fontProviderPackage=4;
		/**
          <p>This symbol is the offset where the com.facebook.ads.R.attr.fontProviderQuery
          attribute's value can be found in the FontFamily array.

          @attr name com.facebook.ads.R.attr.fontProviderQuery
        */
		public static final int FontFamily_fontProviderQuery=5;
		public static final int[] FontFamilyFont={
			0x01010532, 0x01010533, 0x0101053f, 0x7f020081,
			0x7f020089, 0x7f02008a
		};
		/**
          <p>This symbol is the offset where the {@link android.R.attr#font}
          attribute's value can be found in the FontFamilyFont array.

          @attr name android:font
        */
		public static final int FontFamilyFont_android_font=0;
		/**
          <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
          attribute's value can be found in the FontFamilyFont array.

          @attr name android:fontStyle
        */
		public static final int FontFamilyFont_android_fontStyle=2;
		/**
          <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
          attribute's value can be found in the FontFamilyFont array.

          @attr name android:fontWeight
        */
		public static final int FontFamilyFont_android_fontWeight=1;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.font
		  attribute's value can be found in the FontFamilyFont array.

		  @attr name com.facebook.ads.R.attr.font
		*/
		public static final int FontFamilyFont_font=3;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.fontStyle
		  attribute's value can be found in the FontFamilyFont array.

		  @attr name com.facebook.ads.R.attr.fontStyle
		*/
		public static final int FontFamilyFont_fontStyle=4;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.fontWeight
		  attribute's value can be found in the FontFamilyFont array.

		  @attr name com.facebook.ads.R.attr.fontWeight
		*/
		public static final int FontFamilyFont_fontWeight=5;
		public static final int[] RecyclerView={
			0x010100c4, 0x010100f1, 0x7f02007c, 0x7f02007d,
			0x7f02007e, 0x7f02007f, 0x7f020080, 0x7f02009d,
			0x7f020103, 0x7f020111, 0x7f020117
		};
		/**
          <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
          attribute's value can be found in the RecyclerView array.

          @attr name android:descendantFocusability
        */
		public static final int RecyclerView_android_descendantFocusability=1;
		/**
          <p>This symbol is the offset where the {@link android.R.attr#orientation}
          attribute's value can be found in the RecyclerView array.

          @attr name android:orientation
        */
		public static final int RecyclerView_android_orientation=0;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.fastScrollEnabled
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.fastScrollEnabled
		*/
		public static final int RecyclerView_fastScrollEnabled=2;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.fastScrollHorizontalThumbDrawable
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.fastScrollHorizontalThumbDrawable
		*/
		public static final int RecyclerView_fastScrollHorizontalThumbDrawable=3;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.fastScrollHorizontalTrackDrawable
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.fastScrollHorizontalTrackDrawable
		*/
		public static final int RecyclerView_fastScrollHorizontalTrackDrawable=4;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.fastScrollVerticalThumbDrawable
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.fastScrollVerticalThumbDrawable
		*/
		public static final int RecyclerView_fastScrollVerticalThumbDrawable=5;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.fastScrollVerticalTrackDrawable
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.fastScrollVerticalTrackDrawable
		*/
		public static final int RecyclerView_fastScrollVerticalTrackDrawable=6;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.layoutManager
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.layoutManager
		*/
		public static final int RecyclerView_layoutManager=7;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.reverseLayout
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.reverseLayout
		*/
		public static final int RecyclerView_reverseLayout=8;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.spanCount
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.spanCount
		*/
		public static final int RecyclerView_spanCount=9;
		/**
		  <p>This symbol is the offset where the com.facebook.ads.R.attr.stackFromEnd
		  attribute's value can be found in the RecyclerView array.

		  @attr name com.facebook.ads.R.attr.stackFromEnd
		*/
		public static final int RecyclerView_stackFromEnd=10;
	}
}
