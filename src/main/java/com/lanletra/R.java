package com.lanletra;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int background = 2131099703;
    public static int colorAccent = 2131099740;
    public static int notification_action_accept = 2131100560;
    public static int notification_action_decline = 2131100562;
    public static int primary_dark = 2131100582;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_answer = 2131231065;
    public static int ic_avatar_default = 2131231068;
    public static int ic_decline = 2131231077;
    public static int ic_launcher_background = 2131231081;
    public static int ic_launcher_foreground = 2131231082;
    public static int splash_screen_background = 2131231336;
  }

  public static final class id {
    private id() {}

    public static int ivAcceptCall = 2131362154;
    public static int ivDeclineCall = 2131362155;
    public static int lnAcceptCall = 2131362172;
    public static int lnDeclineCall = 2131362173;
    public static int reactNativeFragment = 2131362316;
    public static int tvInfo = 2131362462;
    public static int tvName = 2131362463;
  }

  public static final class layout {
    private layout() {}

    public static int activity_call_incoming = 2131558428;
    public static int custom_ingcoming_call_rn = 2131558443;
  }

  public static final class string {
    private string() {}

    public static int accept = 2131951686;
    public static int decline = 2131951798;
  }
}
