package com.welletec.modules.adframework;

public final class R {
	public static final class attr {
		public static final int adSize=0x7f010000;
		public static final int adSizes=0x7f010001;
		public static final int adUnitId=0x7f010002;
		public static final int circleCrop=0x7f010010;
		public static final int imageAspectRatio=0x7f01000f;
		public static final int imageAspectRatioAdjust=0x7f01000e;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone=0x7f02001c;
		public static final int common_ic_googleplayservices=0x7f020031;
		public static final int unityads_background_button_pause=0x7f020051;
		public static final int unityads_icon_play=0x7f020052;
		public static final int unityads_icon_speaker_base=0x7f020053;
		public static final int unityads_icon_speaker_triangle=0x7f020054;
		public static final int unityads_icon_speaker_waves=0x7f020055;
	}
	public static final class layout {
		public static final int unityads_button_audio_toggle=0x7f030011;
		public static final int unityads_button_pause=0x7f030012;
		public static final int unityads_view_video_paused=0x7f030013;
		public static final int unityads_view_video_play=0x7f030014;
	}
	public static final class string {
		public static final int accept=0x7f05007d;
		public static final int auth_google_play_services_client_facebook_display_name=0x7f050081;
		public static final int auth_google_play_services_client_google_display_name=0x7f050082;
		public static final int common_android_wear_notification_needs_update_text=0x7f050011;
		public static final int common_android_wear_update_text=0x7f050012;
		public static final int common_android_wear_update_title=0x7f050013;
		public static final int common_google_play_services_api_unavailable_text=0x7f050014;
		public static final int common_google_play_services_enable_button=0x7f050015;
		public static final int common_google_play_services_enable_text=0x7f050016;
		public static final int common_google_play_services_enable_title=0x7f050017;
		public static final int common_google_play_services_error_notification_requested_by_msg=0x7f050018;
		public static final int common_google_play_services_install_button=0x7f050019;
		public static final int common_google_play_services_install_text_phone=0x7f05001a;
		public static final int common_google_play_services_install_text_tablet=0x7f05001b;
		public static final int common_google_play_services_install_title=0x7f05001c;
		public static final int common_google_play_services_invalid_account_text=0x7f05001d;
		public static final int common_google_play_services_invalid_account_title=0x7f05001e;
		public static final int common_google_play_services_needs_enabling_title=0x7f05001f;
		public static final int common_google_play_services_network_error_text=0x7f050020;
		public static final int common_google_play_services_network_error_title=0x7f050021;
		public static final int common_google_play_services_notification_needs_update_title=0x7f050022;
		public static final int common_google_play_services_notification_ticker=0x7f050023;
		public static final int common_google_play_services_sign_in_failed_text=0x7f050024;
		public static final int common_google_play_services_sign_in_failed_title=0x7f050025;
		public static final int common_google_play_services_unknown_issue=0x7f050026;
		public static final int common_google_play_services_unsupported_text=0x7f050027;
		public static final int common_google_play_services_unsupported_title=0x7f050028;
		public static final int common_google_play_services_update_button=0x7f050029;
		public static final int common_google_play_services_update_text=0x7f05002a;
		public static final int common_google_play_services_update_title=0x7f05002b;
		public static final int common_google_play_services_updating_text=0x7f05002c;
		public static final int common_google_play_services_updating_title=0x7f05002d;
		public static final int common_open_on_phone=0x7f05002e;
		public static final int create_calendar_message=0x7f050083;
		public static final int create_calendar_title=0x7f050084;
		public static final int decline=0x7f050085;
		public static final int store_picture_message=0x7f05008b;
		public static final int store_picture_title=0x7f05008c;
		public static final int unityads_buffering_text=0x7f05008d;
		public static final int unityads_default_video_length_text=0x7f05008e;
		public static final int unityads_lib_name=0x7f05008f;
		public static final int unityads_mute_character=0x7f050090;
		public static final int unityads_skip_video_prefix=0x7f050091;
		public static final int unityads_skip_video_suffix=0x7f050092;
		public static final int unityads_skip_video_text=0x7f050093;
		public static final int unityads_tap_to_continue=0x7f050094;
		public static final int unityads_video_end_prefix=0x7f050095;
		public static final int unityads_video_end_suffix=0x7f050096;
	}
	public static final class id {
		public static final int adjust_height=0x7f0b0000;
		public static final int adjust_width=0x7f0b0001;
		public static final int none=0x7f0b0002;
		public static final int unityAdsAudioToggleView=0x7f0b004d;
		public static final int unityAdsMuteButtonSpeakerWaves=0x7f0b0043;
		public static final int unityAdsMuteButtonSpeakerX=0x7f0b0044;
		public static final int unityAdsPauseButton=0x7f0b0045;
		public static final int unityAdsVideoBufferingText=0x7f0b0048;
		public static final int unityAdsVideoCountDown=0x7f0b0049;
		public static final int unityAdsVideoSkipText=0x7f0b0047;
		public static final int unityAdsVideoTimeLeftPrefix=0x7f0b004a;
		public static final int unityAdsVideoTimeLeftSuffix=0x7f0b004c;
		public static final int unityAdsVideoTimeLeftText=0x7f0b004b;
		public static final int unityAdsVideoView=0x7f0b0046;
	}
	public static final class integer{
		public static final int google_play_services_version=0x7f090000;
	}
	public static final class style{
		public static final int Theme_IAPTheme=0x7f070017;
	}
	public static final class styleable {
		/** Attributes that can be used with a LoadingImageView.
		@see #LoadingImageView_circleCrop
		@see #LoadingImageView_imageAspectRatio
		@see #LoadingImageView_imageAspectRatioAdjust
		*/
		public static final int[] LoadingImageView={
			0x7f01000e, 0x7f01000f, 0x7f010010
		};
		/**
		  <p>This symbol is the offset where the {@link com.welletec.modules.adframework.R.attr#circleCrop}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		  @attr name com.welletec.modules.adframework:circleCrop
		*/
		public static final int LoadingImageView_circleCrop = 2;
		/**
		  <p>This symbol is the offset where the {@link com.welletec.modules.adframework.R.attr#imageAspectRatio}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		  @attr name com.welletec.modules.adframework:imageAspectRatio
		*/
		public static final int LoadingImageView_imageAspectRatio = 1;
		/**
		  <p>This symbol is the offset where the {@link com.welletec.modules.adframework.R.attr#imageAspectRatioAdjust}
		  attribute's value can be found in the {@link #LoadingImageView} array.
		  @attr name com.welletec.modules.adframework:imageAspectRatioAdjust
		*/
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		/** Attributes that can be used with an AdsAttrs.
		@see #AdsAttrs_adSize
		@see #AdsAttrs_adSizes
		@see #AdsAttrs_adUnitId
		*/
		public static final int[] AdsAttrs={
			0x7f010000, 0x7f010001, 0x7f010002
		};
		/**
		  <p>This symbol is the offset where the {@link com.welletec.modules.adframework.R.attr#adSize}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		  @attr name com.welletec.modules.adframework:adSize
		*/
		public static final int AdsAttrs_adSize = 0;
		/**
		  <p>This symbol is the offset where the {@link com.welletec.modules.adframework.R.attr#adSizes}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		  @attr name com.welletec.modules.adframework:adSizes
		*/
		public static final int AdsAttrs_adSizes = 1;
		/**
		  <p>This symbol is the offset where the {@link com.welletec.modules.adframework.R.attr#adUnitId}
		  attribute's value can be found in the {@link #AdsAttrs} array.
		  @attr name com.welletec.modules.adframework:adUnitId
		*/
		public static final int AdsAttrs_adUnitId = 2;
	};

}
