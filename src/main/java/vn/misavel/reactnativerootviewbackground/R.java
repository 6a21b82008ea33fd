package vn.misavel.reactnativerootviewbackground;

public final class R {
  private R() {}
}
