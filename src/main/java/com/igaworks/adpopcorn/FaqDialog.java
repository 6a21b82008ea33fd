/*
 * Shows a bottom-anchored information sheet with a banner image, a title, a message containing one
 * tappable link, and a single confirm button that dismisses it. The constructor stores the session
 * text, the link callback and the current orientation. onCreate sets the dim and the animation,
 * then calls initDrawables before buildContentView, because the view tree reads the drawable
 * fields those calls fill. Widths are capped at 480dp. In landscape the content is wrapped in a
 * height-limited scroll view, with a fade overlay shown while more content lies below.
 * onAttachedToWindow adjusts lock-screen and system-bar handling.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.style.StyleConfig;

public class FaqDialog extends Dialog {

    /**
     * This holds titleText, messageText, linkText and buttonText, and it is read only while the
     * view tree is built.
     */
    private AppSession data;
    private Context context;
    /**
     * The orientation is captured once, in the constructor. The layout is built a single time in
     * onCreate and is not rebuilt if the orientation changes afterwards.
     */
    private boolean isLandscape;
    /**
     * Receives taps on the link span. If it is null, taps on the link do nothing.
     */
    private View.OnClickListener linkClickListener;
    /**
     * Created only in landscape, and assigned after the scroll callbacks are registered. It is
     * null in portrait and before that assignment, which is why every callback checks it.
     */
    private LinearLayout scrollHintLayout;
    /**
     * These four drawables and colors are null until initDrawables runs in onCreate.
     * buildContentView assumes they are already set.
     */
    private GradientDrawable topRoundBackground;
    private GradientDrawable fadeOverlay;
    private StateListDrawable buttonBackground;
    private ColorStateList buttonTextColors;
    /**
     * In landscape this column goes inside the scroll view. In portrait it is added directly to
     * the outer column.
     */
    private LinearLayout contentLayout;
    /**
     * context must be an Activity, because isLandscape casts it and would otherwise throw
     * ClassCastException.
     */
    public FaqDialog(Context context, int themeResId, AppSession data , View.OnClickListener linkClickListener) {
        super(context, themeResId);
        this.context = context;
        this.data = data;
        this.isLandscape = isLandscape(context);
        this.linkClickListener = linkClickListener;
    }

    @Override
    public void onAttachedToWindow() {

        // Opt-in flag read from persisted storage. When it is true, the window is allowed to show
        // over the lock screen.
        if(ParticipationStore.getInstance().getBoolean(this.context,"adpopcorn_sdk_flag","use_flag_show_When_locked_sp",false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        Window window = getWindow();
        // On the newest API level, edge-to-edge is either applied with manual inset padding or
        // switched off. Older levels take the else branch, which colors the status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if(window != null && ApRewardStyle.enableEdgeToEdge) {
                window.setDecorFitsSystemWindows(false);
                // Pads the decor view with the status-bar top inset and the navigation-bar bottom
                // inset, so the sheet is not drawn under either bar while the window draws behind
                // them.
                window.getDecorView().setOnApplyWindowInsetsListener((v, insets)->{
                    v.setPadding(
                            0,
                            insets.getInsets(WindowInsets.Type.statusBars()).top,
                            0,
                            insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                    );
                    return insets;
                });
            } else {
                if (window != null) {
                    // Without edge-to-edge, the system keeps the decor inside the system bars, so
                    // no manual padding is needed.
                    window.setDecorFitsSystemWindows(true);
                }
            }
        }else {
            // Gives a white status bar with the light-status-bar flag, so the icons stay visible
            // against the white background.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.WHITE);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The config gives opacity as a percent, so for example 60 becomes a dim amount of 0.6.
        float bg_opacity = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / 100f;
        // A fresh params object is applied. It carries only the dim flag, the dim amount and the
        // animation style set here.
        WindowManager.LayoutParams params =  new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = bg_opacity;
        params.windowAnimations = R.style.IGAWDialogAnimationFromBottom;
        getWindow().setAttributes(params);

        // Must come before buildContentView, which reads topRoundBackground, fadeOverlay,
        // buttonBackground and buttonTextColors.
        initDrawables();
        setContentView(buildContentView());
    }

    @Override
    protected void onStop() {
        super.onStop();
        ViewCleaner.release(getWindow().getDecorView());
    }

    private void initDrawables() {
        // Top rounded background
        topRoundBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.WHITE, Color.WHITE}
        );
        topRoundBackground.setShape(GradientDrawable.RECTANGLE);
        // The array holds x,y radius pairs for top-left, top-right, bottom-right and bottom-left.
        // This gives 15dp top corners and square bottom corners, so the sheet looks joined to the
        // screen bottom.
        topRoundBackground.setCornerRadii(new float[] {
                DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 15),
                DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 15),
                0, 0, 0, 0
        });
        topRoundBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 가로 모드 스크롤 유도 배경
        fadeOverlay = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00FFFFFF, 0xB3FFFFFF, 0xFFFFFFFF}
        );
        fadeOverlay.setShape(GradientDrawable.RECTANGLE);
        fadeOverlay.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 일반 확인 버튼 배경

        // normal background
        GradientDrawable normalDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        StyleConfig.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR"),
                        StyleConfig.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR")
                }
        );
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setCornerRadius(
                DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP"))
        );
        normalDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        normalDrawable.setStroke(
                DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_STROKE_DP")),
                Color.parseColor(StyleConfig.getInstance().getString("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR"))
        );

        // pressed background (with alpha)
        GradientDrawable pressedDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        StyleConfig.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR"),
                        StyleConfig.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR")
                }
        );
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setAlpha(204); // 80% opacity
        pressedDrawable.setCornerRadius(
                DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP"))
        );
        pressedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        pressedDrawable.setStroke(
                DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_STROKE_DP")),
                Color.parseColor(StyleConfig.getInstance().getString("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR"))
        );

        // create selector
        buttonBackground = new StateListDrawable();
        buttonBackground.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        buttonBackground.addState(StateSet.WILD_CARD, normalDrawable);

        // ColorStateList also takes the first match. The empty state set matches anything, so it
        // has to stay last.
        buttonTextColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        Color.parseColor("#7f4b469c"), // 눌림 상태 색상
                        Color.parseColor("#4b469c")    // 기본 색상
                }
        );
    }

    /**
     * Reads the orientation from the Activity's resources. A null configuration counts as
     * portrait.
     */
    public boolean isLandscape(Context context) {
        Configuration config = ((Activity)context).getResources().getConfiguration();
        return config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Worked example at density 3: 310dp is 930 px, so a 930 px width gives 120 and a 465 px width
     * gives 60. The result is a height in dp, which the caller converts to pixels.
     */
    private int calculateScaledHeight(int actualWidth) {
        // 이미지 비율(310:120)에 맞춰 높이(dp) 계산
        return (int) ((double) actualWidth / DisplayUtil.dpToPx(context,310) * 120.0);
    }

    private View buildContentView() {
        // 최상위 레이아웃
        FrameLayout contentView = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Bottom gravity pushes the header, content and buttons to the bottom edge, so the dialog
        // reads as a bottom sheet.
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        contentView.addView(layout);

        // Measured in pixels and compared against 480dp converted to pixels, to decide whether
        // each part is capped at 480dp or fills the width.
        int screenWidth = DisplayUtil.getScreenWidth();
        // 헤더 레이아웃
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The header is 480dp wide in landscape or when the screen is at least 480dp wide, and
        // full width otherwise. It is 30dp tall in landscape and 25dp otherwise, and its
        // rounded-top background supplies the sheet's top corners.
        container.setLayoutParams(
                isLandscape
                        ? new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), DisplayUtil.dpToPx(context, 30))
                        : (screenWidth >= DisplayUtil.dpToPx(context, 480)
                        ? new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), DisplayUtil.dpToPx(context, 25))
                        : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 25)))
        );
        container.setBackgroundDrawable(topRoundBackground);
        layout.addView(container);


        final ScrollView scrollView = new ScrollView(context);

        // Uses the same width rule as the header, so the strip, the content and the buttons line
        // up.
        if (isLandscape) {
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            if (screenWidth >= DisplayUtil.dpToPx(context, 480)) {
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,480), FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        layout.addView(scrollView);


        // 컨텐츠 레이아웃
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // In landscape only, the content is placed inside the scroll view and its visible height
        // is limited after layout.
        if (isLandscape) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DisplayUtil.dpToPx(context, 480),
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            contentLayout.setLayoutParams(params);
            scrollView.addView(contentLayout);
            // Posted so it runs after the first layout pass, when getHeight reflects the content.
            // The limit is 90% of the screen height minus 25dp for the header and 80dp; at 1080 px
            // tall and density 3 that is 972 − 75 − 240 = 657 px. If the content reaches the
            // limit, the scroll view is fixed at that height and the rest scrolls.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int width = (int) (DisplayUtil.getScreenHeight() *0.9) - DisplayUtil.dpToPx(context,25) - DisplayUtil.dpToPx(context,80);
                    if (scrollView != null && scrollView.getHeight() >= width) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), width);
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        scrollView.setLayoutParams(params);
                    } else if (scrollHintLayout != null) {
                        // Content that fits never scrolls, so the hint would never be hidden.
                        scrollHintLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Fires on every scroll. At the bottom, where the view can no longer scroll down, the
            // hint hides, and anywhere above it the hint shows again.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (!scrollView.canScrollVertically(1)) {
                        if (scrollHintLayout != null)
                            scrollHintLayout.setVisibility(View.INVISIBLE);
                    } else {
                        if (scrollHintLayout != null)
                            scrollHintLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // In portrait the content is added after the scroll view, not inside it, and no scroll
            // hint is created.
            layout.addView(contentLayout);
            if (screenWidth >= DisplayUtil.dpToPx(context, 480)) {
                contentLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,480), LayoutParams.WRAP_CONTENT));
            } else {
                contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // ImageView 추가
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams;

        if (isLandscape) {
            imageParams = new LinearLayout.LayoutParams(
                    DisplayUtil.dpToPx(context, 430),
                    DisplayUtil.dpToPx(context, 120)
            );
            imageView.setImageResource(R.drawable.onestore_faq_landscape);
        } else {
            // The portrait image is the screen width less 50dp. Beyond 480dp it becomes 430dp,
            // matching the landscape image width. For example, 1080 px at density 3 gives 930 px
            // wide and 120dp, which is 360 px tall.
            int width = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(context,50);

            // 최대 너비 제한
            if (width > DisplayUtil.dpToPx(context,480)) {
                width = DisplayUtil.dpToPx(context,480) - DisplayUtil.dpToPx(context,50);
            }
            int height = calculateScaledHeight(width);

            imageParams = new LinearLayout.LayoutParams(
                    width,
                    DisplayUtil.dpToPx(context,height)
            );

            imageView.setImageResource(R.drawable.onestore_faq_portrait);
        }

        imageParams.bottomMargin = DisplayUtil.dpToPx(context,20);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        contentLayout.addView(imageView);

        // 메시지 텍스트
        TextView messageText = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        textParams.bottomMargin = DisplayUtil.dpToPx(context,11);
        textParams.leftMargin = DisplayUtil.dpToPx(context,25);
        textParams.rightMargin = DisplayUtil.dpToPx(context,25);
        messageText.setLayoutParams(textParams);
        messageText.setGravity(Gravity.LEFT);

        TextStyler.applyStyle(messageText, this.data.titleText, 16, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
        messageText.setLineSpacing(DisplayUtil.dpToPx(context,6), 1.0f);

        contentLayout.addView(messageText);

        // 서브 메시지 텍스트
        TextView subMessageText = new TextView(context);
        LinearLayout.LayoutParams subTextParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        subTextParams.leftMargin = DisplayUtil.dpToPx(context,25);
        subTextParams.rightMargin = DisplayUtil.dpToPx(context,25);
        subMessageText.setLayoutParams(subTextParams);
        subMessageText.setGravity(Gravity.LEFT);
        // Styled first to set size and color. Its text is replaced by the spannable further down.
        TextStyler.applyStyle(subMessageText, "", 13, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
        subMessageText.setLineSpacing(DisplayUtil.dpToPx(context,6), 1.0f);
        String fullText = this.data.messageText;
        String linkText = this.data.linkText;
        // If linkText does not occur in messageText, indexOf returns -1 and no link is set. A null
        // field throws before that point.
        int linkStart = fullText.indexOf(linkText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (linkClickListener != null)
                    linkClickListener.onClick(widget);
            }
        };
        // The span covers linkText only where it first occurs. Later occurrences of the same text
        // stay plain.
        SpannableString spannableString = new SpannableString(fullText);
        // The span covers linkText where it first occurs.
        if (linkStart >= 0)
            spannableString.setSpan(clickableSpan, linkStart, linkStart + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subMessageText.setText(spannableString);
        subMessageText.setClickable(true);
        // LinkMovementMethod routes taps to the ClickableSpan. Without it, taps on the link are
        // not delivered.
        subMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        subMessageText.setPadding(0, 0,0,DisplayUtil.dpToPx(context,25));

        contentLayout.addView(subMessageText);

        // 버튼 레이아웃
        LinearLayout buttonLayout = new LinearLayout(context);
        // The button row is 55dp tall in landscape and 70dp otherwise. Widths follow the same
        // 480dp rule as the header.
        buttonLayout.setLayoutParams(
                isLandscape
                        ? new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), DisplayUtil.dpToPx(context, 55))
                        : (screenWidth >= DisplayUtil.dpToPx(context, 480)
                        ? new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), DisplayUtil.dpToPx(context, 70))
                        : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 70)))
        );
        buttonLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        TextView confirmButton = new TextView(context);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setLayoutParams(
                isLandscape
                        ? new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 180), DisplayUtil.dpToPx(context, 40))
                        : new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 180), DisplayUtil.dpToPx(context, 45))
        );
        // This is the dialog's only button, and it simply dismisses the dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonLayout.addView(confirmButton);
        TextStyler.applyStyle(confirmButton, this.data.buttonText, 16, Color.parseColor("#3e3877"), null, 0, 0, TextUtils.TruncateAt.END, false);

        // Applied after TextStyler, so the pressed and default colors from initDrawables override
        // the single color passed to applyStyle.
        confirmButton.setBackgroundDrawable(buttonBackground);
        confirmButton.setTextColor(buttonTextColors);
        layout.addView(buttonLayout);

        // 가로 모드 스크롤 유도 레이어
        if (isLandscape) {
            // Built last so it is drawn over the column in the root frame. Its 55dp bottom margin
            // equals the landscape button row height, which puts the fade just above the buttons.
            scrollHintLayout = new LinearLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), DisplayUtil.dpToPx(context, 42));
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = DisplayUtil.dpToPx(context, 55);
            scrollHintLayout.setLayoutParams(params);
            scrollHintLayout.setOrientation(LinearLayout.VERTICAL);
            scrollHintLayout.setBackgroundDrawable(fadeOverlay);
            contentView.addView(scrollHintLayout);
        }

        return contentView;
    }
}
