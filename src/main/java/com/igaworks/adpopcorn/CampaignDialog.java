/*
 * Builds and shows a campaign offer dialog entirely in code: a top strip with the app icon, title,
 * action badge and reward, a middle area with an optional image and a scrolling description, and a
 * bottom row with two buttons. In onCreate the window dim and animation are set first, then
 * initDrawables fills the shared background and colour fields, and only then does
 * createContentView read those fields while building the view tree. Nearly all sizes, colours and
 * flags come from the StyleConfig singleton, and the campaign's action type picks the badge look
 * and whether a play overlay appears. The positive button runs the caller's listener; the negative
 * button only dismisses.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * A Dialog whose layout is built at creation time rather than inflated; the constructor only
 * stores its inputs, so nothing is measured or loaded until onCreate runs.
 */
@SuppressWarnings({"deprecation", "unused"})
public class CampaignDialog extends Dialog {
    // Source of the icon URL, title, reward, description, image URL and action type read in
    // createContentView.
    private Campaign campaignInfo;
    // Supplies the badge text through TextStyler and the labels of both buttons.
    private AppSession dialogTexts;

    // Attached only to the positive button; the negative button uses its own listener that
    // dismisses the dialog.
    private View.OnClickListener buttonClickListener;
    private Context context;
    // Wide layout uses a 487dp width, centers the dialog, never shows the campaign image and gives
    // the description a fixed 103dp height.
    private boolean isWideLayout;
    // When true the campaign image is never loaded, and the description area grows to take its
    // place in the narrow layout.
    private boolean hideImage;

    // State lists built in initDrawables; they are applied only when the material style is off, so
    // they must exist before createContentView runs.
    private StateListDrawable positiveButtonBackground, negativeButtonBackground;
    // The top and bottom drawables round only their outer corners, so the three stacked sections
    // read as one rounded card.
    private GradientDrawable bottomLayoutBackground, middleLayoutBackground, topLayoutBackground, rewardBackground;
    // Pressed and default text colours for both buttons, used in place of background drawables
    // when the material style is on.
    private ColorStateList buttonTextColor;


    // The theme is passed straight to Dialog; all building is deferred to onCreate.
    public CampaignDialog(Context context, int theme, Campaign campaignInfo, AppSession dialogTexts, View.OnClickListener buttonClickListener, boolean isWideLayout, boolean hideImage) {
        super(context, theme);
        this.context = context;
        this.campaignInfo = campaignInfo;
        this.dialogTexts = dialogTexts;
        this.buttonClickListener = buttonClickListener;
        this.isWideLayout = isWideLayout;
        this.hideImage = hideImage;
    }

    // Builds the whole view tree in three stacked sections and fills them with campaign data. It
    // reads the drawable and colour fields, so initDrawables must run first. Remote images are
    // requested through ImageLoader at the end, so the views exist before any bitmap arrives.
    private View createContentView() {
        String appIconUrl = campaignInfo.getIconUrl();
        String appTitle = campaignInfo.getTitle();
        String rewardValue = campaignInfo.getReward();
        String description = campaignInfo.getDescription();
        int act = campaignInfo.getActionType();


        LinearLayout base = new LinearLayout(this.context);
        base.setOrientation(LinearLayout.VERTICAL);
        base.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Narrow layout pins the card to the bottom of the screen, while wide layout centers it.
        if (this.isWideLayout)
            base.setGravity(Gravity.CENTER);
        else
            base.setGravity(Gravity.BOTTOM | Gravity.CENTER);

        boolean isUseMaterialStyle = StyleConfig.getInstance().getBoolean("USE_MATERIAL_STYLE_CAMPAIGN_DIALOG");

        int viewWidth = 0;
        int dialogContentHeight = 0;
        // Description heights in dp for the wide case (no image) and the narrow case; the narrow
        // one also gets the hidden image's height added further down.
        int dessareaHeightWithoutImageHeight = 103;
        int dessareaHeightWithImageHeight = 124;
        // Image height keeps the 720:376 ratio of a 336dp-wide card; at density 2, 672px becomes
        // 672 / 720 * 376 = 350px after truncation.
        int imageViewHeight = scaleHeight(DisplayUtil.dpToPx(context, 336));
        int iconViewSideWidth = 30;

        LinearLayout titleArea = new LinearLayout(this.context);
        if (this.isWideLayout) {
            viewWidth = DisplayUtil.dpToPx(this.context, 487);
            dialogContentHeight = DisplayUtil.dpToPx(this.context, 96);
            titleArea.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, dialogContentHeight));
        } else {
            viewWidth = DisplayUtil.dpToPx(this.context, 336);
            dialogContentHeight = DisplayUtil.dpToPx(this.context, 96);
            titleArea.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, dialogContentHeight));
        }

        titleArea.setOrientation(LinearLayout.HORIZONTAL);
        titleArea.setGravity(Gravity.CENTER_VERTICAL);
        titleArea.setBackgroundDrawable(topLayoutBackground);

        APSize appIconSize = StyleConfig.getInstance().getSize("CAMPAIGN_DIALOG_APP_ICON_SIZE");

        // App Icon
        FrameLayout appIconFrame = new FrameLayout(this.context);
        // The icon frame is 30dp wider than the configured icon, which leaves a margin around the
        // icon, which is centered inside it.
        appIconFrame.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, appIconSize.getWidth() + iconViewSideWidth), dialogContentHeight));

        // Icon view with corners rounded by 10dp.
        RoundedImageView rivAppIcon = new RoundedImageView(this.context, DisplayUtil.dpToPx(this.context, 10));
        FrameLayout.LayoutParams rivAppIconParam = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.context, appIconSize.getWidth()), DisplayUtil.dpToPx(this.context, appIconSize.getHeight()));   // APP_ICON Width, Height
        rivAppIconParam.gravity = Gravity.CENTER;
        rivAppIcon.setLayoutParams(rivAppIconParam);
        appIconFrame.addView(rivAppIcon);

        ImageView ivPlay = new ImageView(this.context);
        // Fixed 37dp play overlay centered on top of the icon; it is added after the icon, so it
        // draws above it, and it is shown or hidden near the end of this method.
        FrameLayout.LayoutParams ivPlayParam = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 37), DisplayUtil.dpToPx(this.context, 37));
        ivPlayParam.gravity = Gravity.CENTER;
        ivPlay.setLayoutParams(ivPlayParam);
        appIconFrame.addView(ivPlay);
        titleArea.addView(appIconFrame);

        //TextView and Reward TextView Frame
        LinearLayout titleRelativeLayout = new LinearLayout(this.context);
        // Zero width with weight 1 makes the text column take whatever width is left after the
        // icon frame.
        titleRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
        titleRelativeLayout.setOrientation(LinearLayout.VERTICAL);
        titleRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);

        // app name view
        TextView tvAppName = new TextView(this.context);
        LinearLayout.LayoutParams tvAppNameParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tvAppNameParam.rightMargin = DisplayUtil.dpToPx(this.context, 16);
        tvAppName.setLayoutParams(tvAppNameParam);
        tvAppName.setMaxLines(1);
        titleRelativeLayout.addView(tvAppName);

        LinearLayout bottomLL = new LinearLayout(this.context);
        // A 20dp-high row holding the badge and the reward text, 9dp below the title.
        LinearLayout.LayoutParams bllParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(this.context, 20));
        bllParam.topMargin = DisplayUtil.dpToPx(this.context, 9);
        bottomLL.setLayoutParams(bllParam);
        bottomLL.setOrientation(LinearLayout.HORIZONTAL);
        bottomLL.setGravity(Gravity.CENTER_VERTICAL);
        titleRelativeLayout.addView(bottomLL);

        TextView badgeTv = new TextView(this.context);
        APSize badgeViewSize = StyleConfig.getInstance().getSize("CAMPAIGN_DIALOG_BADGE_SIZE");
        LinearLayout.LayoutParams badgeTvParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, badgeViewSize.getWidth()), DisplayUtil.dpToPx(this.context, badgeViewSize.getHeight()));
        badgeTv.setLayoutParams(badgeTvParam);
        badgeTv.setSingleLine();
        badgeTv.setIncludeFontPadding(false);
        badgeTv.setGravity(Gravity.CENTER);
        int textColor = TextStyler.getBadgeTextColor(act);

        int badgeColor = TextStyler.getBadgeColor(act);
        // Two equal colours make the linear gradient a solid fill.
        int[] badgeColors = new int[] { badgeColor, badgeColor};
        GradientDrawable badgeDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, badgeColors);
        badgeDrawable.setShape(GradientDrawable.RECTANGLE);
        // Half the badge height as radius gives pill-shaped ends; for a 20dp badge at density 3,
        // 60px / 2 = 30px.
        badgeDrawable.setCornerRadius(DisplayUtil.dpToPx(context, badgeViewSize.getHeight()) / 2);
        badgeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        badgeTv.setBackgroundDrawable(badgeDrawable);

        String nameStr = TextStyler.getBadgeText(dialogTexts, act);

        int dialogBadgeTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BADGE_TEXT_SIZE_DP");

        TextStyler.applyStyle(badgeTv, nameStr,
                dialogBadgeTextSize, textColor,
                null, 0, 1,
                TextUtils.TruncateAt.END, false);

        // Shrink the badge text when it is longer than 9 characters
        if (nameStr != null && nameStr.length() > 9)
            badgeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BADGE_TEXT_SIZE_DP") - 6);

        bottomLL.addView(badgeTv);

        TextView rewardTv = new TextView(this.context);
        APSize rewardTvSize = StyleConfig.getInstance().getSize("CAMPAIGN_DIALOG_REWARD_VIEW_SIZE");
        // Takes the rest of the badge row after an 8dp gap; its height comes from the configured
        // reward view size.
        LinearLayout.LayoutParams rewardTvParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(this.context, rewardTvSize.getHeight()));
        rewardTvParam.leftMargin = DisplayUtil.dpToPx(context, 8);
        rewardTv.setLayoutParams(rewardTvParam);
        rewardTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        bottomLL.addView(rewardTv);

        titleArea.addView(titleRelativeLayout);
        // Top area end

        // Middle area
        LinearLayout descriptionLL = new LinearLayout(this.context);
        descriptionLL.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT));
        descriptionLL.setOrientation(LinearLayout.VERTICAL);
        descriptionLL.setBackgroundDrawable(middleLayoutBackground);

        ImageView imageView = new ImageView(this.context);
        int imgHg = imageViewHeight;
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, imgHg));
        // The image is loaded only when it is not hidden, the layout is narrow and the URL is
        // longer than 4 characters; otherwise the view stays in the tree but is set to GONE.
        if (!this.hideImage && !this.isWideLayout && this.campaignInfo.getImageUrl() != null && this.campaignInfo.getImageUrl().length() > 4) {
            ImageLoader.load(this.context, this.campaignInfo.getImageUrl(), imageView, 0, 0, null);
            // With the image shown, the description area gets no extra height
            imgHg = 0;
        } else {
            if (isUseMaterialStyle) {
                ImageView topDividerImage = new ImageView(this.context); // 최상단 구분선 Material 에서만 사용
                // Divider width is the card width minus the configured padding on both sides. With
                // a 336dp card and a padding of 24, it is about 336 - 48 = 288dp.
                int topDividerWidth = viewWidth - DisplayUtil.dpToPx(this.context, StyleConfig.getInstance().getInt("DIALOG_DIVIDER_LR_PADDING") * 2); // 구분선 padding 양쪽을 뺀 가로길이
                LinearLayout.LayoutParams tdiParam = new LinearLayout.LayoutParams(topDividerWidth, DisplayUtil.dpToPx(this.context, 1));
                tdiParam.gravity = Gravity.CENTER;
                topDividerImage.setLayoutParams(tdiParam);
                topDividerImage.setBackgroundColor(Color.parseColor("#251904"));
                descriptionLL.addView(topDividerImage);
            }
            imageView.setVisibility(View.GONE);
        }
        descriptionLL.addView(imageView);

        LinearLayout descScroll = new LinearLayout(this.context);
        if (this.isWideLayout) {
            descScroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(this.context, dessareaHeightWithoutImageHeight)));
        } else {
            // Narrow case without the image at density 2: 248px + 350px = 598px, so the text fills
            // the image's space; with the image it is just 248px.
            descScroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(this.context, dessareaHeightWithImageHeight) + imgHg));
        }
        descScroll.setOrientation(LinearLayout.HORIZONTAL);
        descScroll.setVerticalScrollBarEnabled(true);


        // Inner base Description View
        final TextView descTv = new TextView(this.context);
        LinearLayout.LayoutParams descParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        descParam.gravity = Gravity.TOP;
        descParam.leftMargin = DisplayUtil.dpToPx(this.context, 15);
        descParam.rightMargin = DisplayUtil.dpToPx(this.context, 15);
        descTv.setLayoutParams(descParam);
        // The TextView scrolls its own text inside the fixed-height row, because the row itself is
        // a LinearLayout and cannot scroll.
        descTv.setMovementMethod(new ScrollingMovementMethod());

        // The leading line break starts the text one blank line below the top of the scroll area.
        description = "\n" + description;

        TextStyler.applyStyle(descTv, description,
                StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_DESC_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_DESC_TEXT_COLOR")), null,
                0, 0, TextUtils.TruncateAt.END, false);

        descTv.setPadding(0, DisplayUtil.dpToPx(context, 0), 0, DisplayUtil.dpToPx(context, 3));
        descScroll.addView(descTv);

        descriptionLL.addView(descScroll);

        ImageView dividerImage = new ImageView(this.context); // 공통 : 설명 하단 구분선
        // The material style insets the bottom divider by the same side padding as the top
        // divider; otherwise it spans the full card width.
        if(isUseMaterialStyle){
            int dividerWidth = viewWidth - DisplayUtil.dpToPx(this.context, StyleConfig.getInstance().getInt("DIALOG_DIVIDER_LR_PADDING") * 2) ; // 구분선 padding 양쪽을 뺀 가로길이
            LinearLayout.LayoutParams diParam = new LinearLayout.LayoutParams(dividerWidth, DisplayUtil.dpToPx(this.context, 1));
            diParam.gravity = Gravity.CENTER;
            dividerImage.setLayoutParams(diParam);
        }
        else
        {
            dividerImage.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, DisplayUtil.dpToPx(this.context, 1)));
        }
        dividerImage.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_BOTTOM_DIVIDER_COLOR")));


        descriptionLL.addView(dividerImage);
        // Middle area end

        // BOTTOM button
        APSize positiveBtnSize = StyleConfig.getInstance().getSize("CAMPAIGN_DIALOG_POSITIVE_BTN_SIZE");
        APSize negativeBtnSize = StyleConfig.getInstance().getSize("CAMPAIGN_DIALOG_NEGATIVE_BTN_SIZE");
        LinearLayout buttonArea = new LinearLayout(this.context);
        // The button row is 32dp taller than the positive button, and its 16dp bottom margin lifts
        // the card off the screen edge.
        LinearLayout.LayoutParams buttonAreaParam = new LinearLayout.LayoutParams(viewWidth, DisplayUtil.dpToPx(this.context, positiveBtnSize.getHeight() + 32));
        if(isUseMaterialStyle) {
            // Material style pushes the buttons to the right edge; the default style centers them.
            buttonArea.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        else
        {
            buttonArea.setGravity(Gravity.CENTER);
        }
        buttonAreaParam.bottomMargin = DisplayUtil.dpToPx(this.context, 16);
        buttonArea.setLayoutParams(buttonAreaParam);

        buttonArea.setOrientation(LinearLayout.HORIZONTAL);
        buttonArea.setBackgroundDrawable(bottomLayoutBackground);

        boolean exchangePosition = StyleConfig.getInstance().getBoolean("CAMPAIGN_DIALOG_EXCHANGE_BTN_POSITION");

        // Positive Button
        TextView positiveBtn = new TextView(this.context);
        LinearLayout.LayoutParams positiveBtnParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, positiveBtnSize.getWidth()), DisplayUtil.dpToPx(this.context, positiveBtnSize.getHeight()));
        positiveBtnParam.gravity = Gravity.CENTER;
        // Margins depend on button order and style. For example, with the default style and no
        // swap, the positive button comes first with a 16dp right margin and the negative button
        // has none, giving a 16dp gap between them.
        if(exchangePosition)
        {
            if(isUseMaterialStyle) {
                positiveBtnParam.rightMargin = DisplayUtil.dpToPx(this.context, 5);
            }
            else{
                positiveBtnParam.rightMargin = 0;
            }
        }
        else
        {
            if(isUseMaterialStyle) {
                positiveBtnParam.rightMargin =  DisplayUtil.dpToPx(this.context, 8);
            }
            else{
                positiveBtnParam.rightMargin =  DisplayUtil.dpToPx(this.context, 16);
            }
        }
        positiveBtn.setLayoutParams(positiveBtnParam);
        positiveBtn.setGravity(Gravity.CENTER);

        int dialogPositiveBtnTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_SIZE_DP");
        int dialogPositiveBtnTextColor = Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_COLOR"));

        TextStyler.applyStyle(positiveBtn, dialogTexts.positiveButtonText,
                dialogPositiveBtnTextSize, dialogPositiveBtnTextColor,
                null, 0, 1,
                TextUtils.TruncateAt.END, false);
        // Material buttons have no background and show pressed state through text colour;
        // otherwise the pressed state comes from the state-list background.
        if(isUseMaterialStyle) {
            positiveBtn.setTextColor(buttonTextColor);
        }
        else{
            positiveBtn.setBackgroundDrawable(positiveButtonBackground);
        }
        // Only the caller's listener runs here; the dialog does not dismiss itself on a positive
        // click.
        positiveBtn.setOnClickListener(buttonClickListener);

        // Negative Button
        TextView negativeBtn = new TextView(this.context);
        LinearLayout.LayoutParams negativeBtnParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, negativeBtnSize.getWidth()), DisplayUtil.dpToPx(this.context, negativeBtnSize.getHeight()));
        negativeBtnParam.gravity = Gravity.CENTER;
        if(exchangePosition)
        {
            if(isUseMaterialStyle)
            {
                negativeBtnParam.rightMargin =  DisplayUtil.dpToPx(this.context, 8);
            }
            else
            {
                negativeBtnParam.rightMargin =  DisplayUtil.dpToPx(this.context, 10);
            }
        }
        else{
            if(isUseMaterialStyle){
                negativeBtnParam.rightMargin = DisplayUtil.dpToPx(this.context, 15);
            }
            else{
                negativeBtnParam.rightMargin = 0;
            }
        }
        negativeBtn.setLayoutParams(negativeBtnParam);
        negativeBtn.setGravity(Gravity.CENTER);

        int dialogNegativeBtnTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_SIZE_DP");
        int dialogNegativeBtnTextColor = Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_COLOR"));

        TextStyler.applyStyle(negativeBtn, dialogTexts.negativeButtonText,
                dialogNegativeBtnTextSize, dialogNegativeBtnTextColor,
                null, 0, 1,
                TextUtils.TruncateAt.END, false);
        if(isUseMaterialStyle) {
            negativeBtn.setTextColor(buttonTextColor);
        }
        else{
            negativeBtn.setBackgroundDrawable(negativeButtonBackground);
        }
        // The negative button closes the dialog without telling the caller.
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The swap flag only changes the order in which the buttons are added, which sets their
        // left-to-right position.
        if(exchangePosition)
        {
            buttonArea.addView(negativeBtn);
            buttonArea.addView(positiveBtn);
        }
        else
        {
            buttonArea.addView(positiveBtn);
            buttonArea.addView(negativeBtn);
        }
        // button area end

        base.addView(titleArea);
        base.addView(descriptionLL);
        base.addView(buttonArea);

        // Set Widget Data that will appear in title area
        if (act == 16 || act == 26 || act == 27) {
            ivPlay.setVisibility(View.VISIBLE);
            AssetImageLoader.setImage(context, "igaw_ap_ic_play.png", ivPlay, false);
        } else {
            ivPlay.setVisibility(View.GONE);
        }

        int dialogTitleTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_TITLE_TEXT_SIZE_DP");
        int dialogTitleTextColor = Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_TITLE_TEXT_COLOR"));

        TextStyler.applyStyle(tvAppName, appTitle,
                dialogTitleTextSize, dialogTitleTextColor,
                null, 0, 1,
                TextUtils.TruncateAt.END, true);

        int dialogRewardViewTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_SIZE_DP");

        // 보상 글자수에 따라 글자 크기를 -2 or -4
        if (rewardValue != null && rewardValue.length() >= 9)
            dialogRewardViewTextSize = dialogRewardViewTextSize - 4;
        else if (rewardValue != null && rewardValue.length() >= 7)
            dialogRewardViewTextSize = dialogRewardViewTextSize - 2;

        // A null or empty reward hides the reward view; it is still styled below but never shown.
        if(rewardValue == null || rewardValue.length() < 1) {
            rewardTv.setVisibility(View.GONE);
        }

        int dialogRewardViewTextColor = Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_COLOR"));
        TextStyler.applyStyle(rewardTv, "+" + rewardValue,
                dialogRewardViewTextSize, dialogRewardViewTextColor,
                null, 0, 1,
                TextUtils.TruncateAt.END, true);

        // The icon is requested at the configured icon size converted to pixels.
        ImageLoader.init(this.context);
        ImageLoader.load(this.context, appIconUrl, rivAppIcon, DisplayUtil.dpToPx(this.context, appIconSize.getWidth()), DisplayUtil.dpToPx(this.context, appIconSize.getHeight()), null);
        return base;
    }

    // Adds the show-when-locked window flag only if the stored preference is set; it defaults to
    // false when absent.
    @Override
    public void onAttachedToWindow() {
        if (ParticipationStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    // Window settings are applied before the content is set, and initDrawables must run before
    // createContentView, which reads the drawable fields it fills.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog Background Opacity : A percentage of background opacity & Dim amount is a float value in the range 0.0 to 1.0
        float _dialogOpacity = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / 100f;


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = _dialogOpacity;
        // The dialog opens and closes with the animation style from the R.style resource.
        layoutParams.windowAnimations = R.style.IGAWDialogAnimationFromBottom;
        getWindow().setAttributes(layoutParams);

        initDrawables();

        setContentView(createContentView());
    }

    // Scales a width to the 720:376 image aspect ratio
    private int scaleHeight(int height) {
        return (int) (height / 720.0 * 376.0);
    }
    // Builds the section backgrounds, button state lists and button text colours into fields for
    // createContentView. It reads StyleConfig on each call, so calling it again picks up changed
    // values.
    private void initDrawables() {
        // setting round size
        int innerCorner = DisplayUtil.dpToPx(context, 6);

        int[] rewardColors = new int[] { 0, 0};
        // Built with a fill of two zero colours plus a configured stroke and corner radius.
        rewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, rewardColors);
        rewardBackground.setShape(GradientDrawable.RECTANGLE);
        rewardBackground.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_REWARD_VIEW_CORNER_ROUND_DP")));
        rewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        rewardBackground.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_REWARD_VIEW_LINE_COLOR")));

        // Background colours are read as ready int colours, while text and line colours elsewhere
        // are hex strings parsed with Color.parseColor.
        int[] topLayoutColor = new int[] {StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR")};
        topLayoutBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, topLayoutColor);
        topLayoutBackground.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for top-left, top-right, bottom-right and
        // bottom-left; only the top two corners are rounded here.
        topLayoutBackground.setCornerRadii(new float[] {innerCorner, innerCorner, innerCorner, innerCorner, 0, 0, 0, 0});
        topLayoutBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] middleLayoutColor = new int[] {StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_MIDDLE_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_MIDDLE_LAYOUT_BG_COLOR")};
        middleLayoutBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, middleLayoutColor);
        middleLayoutBackground.setShape(GradientDrawable.RECTANGLE);
        middleLayoutBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] bottomLayoutColor = new int[] {StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR")};
        bottomLayoutBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bottomLayoutColor);
        bottomLayoutBackground.setShape(GradientDrawable.RECTANGLE);
        // Mirror of the top section: only the bottom-left and bottom-right corners are rounded.
        bottomLayoutBackground.setCornerRadii(new float[]{0, 0, 0, 0, innerCorner, innerCorner, innerCorner, innerCorner});
        bottomLayoutBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);


        int[] positiveButtonViewColor = new int[] { StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR")};
        GradientDrawable positiveButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, positiveButtonViewColor);
        positiveButtonDrawable.setShape(GradientDrawable.RECTANGLE);
        positiveButtonDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BTN_CORNER_ROUND_DP")));
        positiveButtonDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] positivePressedColor =  new int[] { StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR"),StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR")};
        GradientDrawable positivePressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, positivePressedColor);
        // Alpha 125 of 255 makes the pressed button about half transparent over the same colour
        // and shape.
        positivePressedDrawable.setAlpha(125);
        positivePressedDrawable.setShape(GradientDrawable.RECTANGLE);
        positivePressedDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BTN_CORNER_ROUND_DP")));
        positivePressedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] negativeButtonViewColor = new int[] { StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR")};
        GradientDrawable negativeButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, negativeButtonViewColor);
        negativeButtonDrawable.setShape(GradientDrawable.RECTANGLE);
        negativeButtonDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BTN_CORNER_ROUND_DP")));
        negativeButtonDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Only the negative button gets an outline, with the configured stroke width and line
        // colour.
        negativeButtonDrawable.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BTN_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_NEGATIVE_BTN_LINE_COLOR")));


        int[] negativePressedViewColor = new int[] { StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR")};
        GradientDrawable negativePressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, negativePressedViewColor);
        negativePressedDrawable.setShape(GradientDrawable.RECTANGLE);
        negativePressedDrawable.setAlpha(125);
        negativePressedDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BTN_CORNER_ROUND_DP")));
        negativePressedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        negativePressedDrawable.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_BTN_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_NEGATIVE_BTN_LINE_COLOR")));

        positiveButtonBackground = new StateListDrawable();
        // The pressed entry is added before the wildcard because a StateListDrawable uses the
        // first match; with the wildcard first, the pressed look would never show.
        positiveButtonBackground.addState(new int[] {android.R.attr.state_pressed}, positivePressedDrawable);
        positiveButtonBackground.addState(StateSet.WILD_CARD, positiveButtonDrawable);

        negativeButtonBackground = new StateListDrawable();
        negativeButtonBackground.addState(new int[] {android.R.attr.state_pressed}, negativePressedDrawable);
        negativeButtonBackground.addState(StateSet.WILD_CARD, negativeButtonDrawable);

        // Button Text Color
        String buttonTextColor50 = TextStyler.toAlphaColorString(StyleConfig.getInstance().getInt("MATERIAL_STYLE_DIALOG_BTN_TEXT_COLOR"), 50);
        this.buttonTextColor = new ColorStateList(
                new int[][] {new int[]
                        {android.R.attr.state_pressed},
                        new int[]{}},
                new int[] {Color.parseColor(buttonTextColor50), StyleConfig.getInstance().getInt("MATERIAL_STYLE_DIALOG_BTN_TEXT_COLOR")});

    }
    // Once the dialog stops, its whole view tree starting at the decor view is passed to
    // ViewCleaner.release.
    @Override
    protected void onStop() {
        super.onStop();
        ViewCleaner.release(getWindow().getDecorView());
    }
}
