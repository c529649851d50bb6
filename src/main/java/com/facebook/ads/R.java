package com.facebook.ads;

public final class R {
  public static final class drawable {
    public static final int common_full_open_on_phone = 0x7f08006d;

    public static final int common_google_signin_btn_icon_dark = 0x7f08006e;

    public static final int common_google_signin_btn_icon_dark_focused = 0x7f08006f;

    public static final int common_google_signin_btn_icon_dark_normal = 0x7f080070;

    public static final int common_google_signin_btn_icon_light = 0x7f080073;

    public static final int common_google_signin_btn_icon_light_focused = 0x7f080074;

    public static final int common_google_signin_btn_icon_light_normal = 0x7f080075;

    public static final int common_google_signin_btn_text_dark = 0x7f080077;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f080078;

    public static final int common_google_signin_btn_text_dark_normal = 0x7f080079;

    public static final int common_google_signin_btn_text_light = 0x7f08007c;

    public static final int common_google_signin_btn_text_light_focused = 0x7f08007d;

    public static final int common_google_signin_btn_text_light_normal = 0x7f08007e;
  }

  public static final class style {
    public static final int Theme_IAPTheme = 0x7f0e0121;
  }

  public static final class string {
    public static final int common_google_play_services_enable_button = 0x7f0d0025;

    public static final int common_google_play_services_enable_text = 0x7f0d0026;

    public static final int common_google_play_services_enable_title = 0x7f0d0027;

    public static final int common_google_play_services_install_button = 0x7f0d0028;

    public static final int common_google_play_services_install_text = 0x7f0d0029;

    public static final int common_google_play_services_install_title = 0x7f0d002a;

    public static final int common_google_play_services_notification_ticker = 0x7f0d002c;

    public static final int common_google_play_services_unknown_issue = 0x7f0d002d;

    public static final int common_google_play_services_unsupported_text = 0x7f0d002e;

    public static final int common_google_play_services_update_button = 0x7f0d002f;

    public static final int common_google_play_services_update_text = 0x7f0d0030;

    public static final int common_google_play_services_update_title = 0x7f0d0031;

    public static final int common_google_play_services_updating_text = 0x7f0d0032;

    public static final int common_google_play_services_wear_update_text = 0x7f0d0033;

    public static final int common_open_on_phone = 0x7f0d0034;

    public static final int common_signin_button_text = 0x7f0d0035;

    public static final int common_signin_button_text_long = 0x7f0d0036;
  }

  public static final class dimen {
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070088;

    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070089;

    public static final int item_touch_helper_swipe_escape_velocity = 0x7f07008a;
  }

  public static final class color {
    public static final int common_google_signin_btn_text_dark = 0x7f060035;

    public static final int common_google_signin_btn_text_dark_default = 0x7f060036;

    public static final int common_google_signin_btn_text_dark_disabled = 0x7f060037;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f060038;

    public static final int common_google_signin_btn_text_dark_pressed = 0x7f060039;

    public static final int common_google_signin_btn_text_light = 0x7f06003a;

    public static final int common_google_signin_btn_text_light_default = 0x7f06003b;

    public static final int common_google_signin_btn_text_light_disabled = 0x7f06003c;

    public static final int common_google_signin_btn_text_light_focused = 0x7f06003d;

    public static final int common_google_signin_btn_text_light_pressed = 0x7f06003e;
  }

  public static final class id {
    public static final int adjust_height = 0x7f090024;

    public static final int adjust_width = 0x7f090025;

    public static final int auto = 0x7f09002f;

    public static final int button = 0x7f090040;

    public static final int center = 0x7f090044;

    public static final int dark = 0x7f09005a;

    public static final int icon_only = 0x7f090088;

    public static final int item_touch_helper_previous_elevation = 0x7f090099;

    public static final int light = 0x7f0900a2;

    public static final int match_parent = 0x7f0900c1;

    public static final int none = 0x7f0900da;

    public static final int normal = 0x7f0900db;

    public static final int radio = 0x7f0900ef;

    public static final int standard = 0x7f090122;

    public static final int text = 0x7f090129;

    public static final int text2 = 0x7f09012a;

    public static final int wide = 0x7f09014f;

    public static final int wrap_content = 0x7f090152;
  }

  public static final class attr {
    public static final int adSize = 0x7f040025;

    public static final int adSizes = 0x7f040026;

    public static final int adUnitId = 0x7f040027;

    public static final int buttonSize = 0x7f040051;

    public static final int circleCrop = 0x7f04005f;

    public static final int colorScheme = 0x7f040070;

    public static final int imageAspectRatio = 0x7f0400ca;

    public static final int imageAspectRatioAdjust = 0x7f0400cb;

    public static final int layoutManager = 0x7f0400d8;

    public static final int reverseLayout = 0x7f040163;

    public static final int scopeUris = 0x7f040192;

    public static final int spanCount = 0x7f0401a0;

    public static final int stackFromEnd = 0x7f0401a6;
  }

  public static final class styleable {
    public static final int[] AdsAttrs = {
      0x7f040025, 0x7f040026, 0x7f040027
    };

    public static final int AdsAttrs_adSize = 0;

    public static final int AdsAttrs_adSizes = 1;

    public static final int AdsAttrs_adUnitId = 2;

    public static final int[] LoadingImageView = {
      0x7f04005f, 0x7f0400ca, 0x7f0400cb
    };

    public static final int LoadingImageView_circleCrop = 0;

    public static final int LoadingImageView_imageAspectRatio = 1;

    public static final int LoadingImageView_imageAspectRatioAdjust = 2;

    public static final int[] RecyclerView = {
      0x010100c4, 0x010100f1, 0x7f0400aa, 0x7f0400ab,
      0x7f0400ac, 0x7f0400ad, 0x7f0400ae, 0x7f0400d8,
      0x7f040163, 0x7f0401a0, 0x7f0401a6
    };

    public static final int RecyclerView_android_descendantFocusability = 1;

    public static final int RecyclerView_android_orientation = 0;

    public static final int RecyclerView_fastScrollEnabled = 2;

    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;

    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;

    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;

    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;

    public static final int RecyclerView_layoutManager = 7;

    public static final int RecyclerView_reverseLayout = 8;

    public static final int RecyclerView_spanCount = 9;

    public static final int RecyclerView_stackFromEnd = 10;

    public static final int[] SignInButton = {
      0x7f040051, 0x7f040070, 0x7f040192
    };

    public static final int SignInButton_buttonSize = 0;

    public static final int SignInButton_colorScheme = 1;

    public static final int SignInButton_scopeUris = 2;
  }

  public static final class integer {
    public static final int google_play_services_version = 0x7f0a0007;
  }
}
