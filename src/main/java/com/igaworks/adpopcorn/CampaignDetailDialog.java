/*
 * Builds a full-screen campaign detail dialog entirely in code from a Campaign and the label texts
 * in an AppSession. The constructor only stores its arguments; onCreate sets the dim and animation
 * window attributes, then createContentView stacks the bar from createTopBar above a scrolling
 * body and fills the body with campaign data, remote images and label strings. onAttachedToWindow
 * then adjusts window flags for lock-screen display and for system bar handling, which differs by
 * API level, and onStop hands the decor view to ViewCleaner.release. The back icon and its tap
 * area dismiss the dialog, while the support icon and the app info row forward clicks to the
 * listeners given at construction.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.text.DecimalFormat;

/**
 * All views are created with the constructor's context except the support icon, which uses the
 * application context; no layout XML is involved, so every size, margin and color is set in this
 * class or read from StyleConfig.
 */
public class CampaignDetailDialog extends Dialog {
    /**
     * Used both to create each view and for every DisplayUtil.dpToPx conversion, so all dp values
     * below depend on this context's display metrics.
     */
    private Context context;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener supportClickListener;

    /**
     * Sole source of per-campaign data (images, texts, reward, type); it is read only inside
     * createContentView, so it must be non-null before the dialog is shown.
     */
    private Campaign campaign;
    /**
     * Created only when the campaign has a non-empty description, so both stay null otherwise; the
     * styling step in createContentView checks both before use.
     */
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Built by createGradientBackground during onCreate, before the content view is created.
     */
    private GradientDrawable buttonBackground;

    /**
     * Stores its arguments and builds no views; layout happens in onCreate, so campaign and labels
     * have to be valid by the time show() is called.
     */
    public CampaignDetailDialog(Context context,
                                int themeResId,
                                Campaign campaign,
                                  AppSession labels,
                                 View.OnClickListener itemClickListener,
                                 View.OnClickListener supportClickListener ) {
        super(context, themeResId);
        this.context = context;
        this.campaign = campaign;
        this.labels = labels;
        this.itemClickListener = itemClickListener;
        this.supportClickListener = supportClickListener;

    }
    private void createGradientBackground() {
        // Both gradient stops use the same FEED_DETAIL_DIALOG_BTN_COLOR value, so the result is a
        // uniform fill; the gradient form is what gives it a shape and corner radius.
        buttonBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_BTN_COLOR"),
                        StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_BTN_COLOR")
                });
        buttonBackground.setShape(GradientDrawable.RECTANGLE);
        // 3dp corner radius, converted to pixels with this dialog's context.
        buttonBackground.setCornerRadius(DisplayUtil.dpToPx(context, 3));
        buttonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private RelativeLayout createTopBar() {
        RelativeLayout topBar = new RelativeLayout(this.context);
        // The configured height in dp is reused for the invisible tap area further down, so that
        // area always spans the full bar height.
        int topbarHeight = StyleConfig.getInstance().getInt("TOP_BAR_HEIGHT");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, topbarHeight));
        // Leaves a 16dp gap between the bar and the scroll view that follows it in the vertical
        // root layout.
        layoutParams.bottomMargin = DisplayUtil.dpToPx(this.context, 16);
        topBar.setLayoutParams(layoutParams);
        topBar.setBackgroundColor(Color.parseColor("#F1F5F8"));


        // back button
        ImageView backButton = new ImageView(this.context);
        int backBtnRes = StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_RESOURCE_ID");
        RelativeLayout.LayoutParams backBtnLayoutParams ;

        // The value -100 selects the bundled asset image at a fixed 24x24dp; any other value is
        // used directly as a drawable resource id, sized by TOP_BAR_BACK_BTN_RESOURCE_SIZE and
        // stretched to fit.
        if(backBtnRes == -100) {
            backBtnLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 24), DisplayUtil.dpToPx(this.context, 24));
            AssetImageLoader.setImage(this.context, "igaw_ap_ic_arrow_back.png", backButton, false);
        } else {
            APSize backBtnSize = StyleConfig.getInstance().getSize("TOP_BAR_BACK_BTN_RESOURCE_SIZE");
            backBtnLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, backBtnSize.getWidth()), DisplayUtil.dpToPx(this.context, backBtnSize.getHeight()));
            backButton.setScaleType(ImageView.ScaleType.FIT_XY);
            backButton.setImageResource(backBtnRes);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Margins and alignment rules are applied after the branch, so they hold for both the
        // asset and the resource variant of the back icon.
        backBtnLayoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 16);
        backBtnLayoutParams.rightMargin = DisplayUtil.dpToPx(this.context, 8);

        backBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(backBtnLayoutParams);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);

        topBar.addView(backButton);

        // A transparent 42dp-wide strip over the left end of the bar; it is added after the icon,
        // so it lies above it and takes taps around the small icon, with the same dismiss action.
        LinearLayout backButtonTapArea = new LinearLayout(this.context);
        RelativeLayout.LayoutParams backButtonTapAreaParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(this.context, 42), DisplayUtil.dpToPx(this.context, topbarHeight)
        );
        backButtonTapAreaParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButtonTapAreaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonTapArea.setLayoutParams(backButtonTapAreaParams);
        backButtonTapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        topBar.addView(backButtonTapArea);


        // title
        TextView toptitleTV = new TextView(this.context);
        RelativeLayout.LayoutParams toptitleLParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        toptitleLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 56dp side margins keep the centered title clear of both icons: the back icon uses 16 +
        // 24 + 8 = 48dp and the support icon 16 + 24 + 6 = 46dp.
        toptitleLParams.leftMargin = DisplayUtil.dpToPx(this.context, 56);
        toptitleLParams.rightMargin = DisplayUtil.dpToPx(this.context, 56);
        toptitleTV.setLayoutParams(toptitleLParams);

        int textColor = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_COLOR");
        int textSize = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_SIZE_DP");
        boolean textBold = StyleConfig.getInstance().getBoolean("TOP_BAR_TEXT_BOLD");
        // Title text, size, color and weight all come from StyleConfig, so the bar caption is set
        // by configuration, not by the campaign.
        TextStyler.applyStyle(toptitleTV, StyleConfig.getInstance().getString("OFFERWALL_TITLE_TEXT"), textSize, textColor, null, 0, 1, TextUtils.TruncateAt.END, textBold);
        toptitleTV.setGravity(Gravity.CENTER);
        topBar.addView(toptitleTV);


        // Support icon, 24x24dp, pinned to the right edge and vertically centered.
        ImageView supportBtnIV = new ImageView( this.context.getApplicationContext() );
        RelativeLayout.LayoutParams supportBtnIVParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(this.context, 24), DisplayUtil.dpToPx(this.context, 24)
        );

        supportBtnIVParams.rightMargin = DisplayUtil.dpToPx(this.context, 16);
        supportBtnIVParams.leftMargin = DisplayUtil.dpToPx(this.context, 6);
        supportBtnIVParams.addRule(RelativeLayout.CENTER_VERTICAL);
        supportBtnIVParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        supportBtnIV.setLayoutParams(supportBtnIVParams);
        supportBtnIV.setImageResource(R.drawable.lottemem_cs);
        // Gives the support icon the fixed id 2.
        supportBtnIV.setId(2);
        // Clicks go straight to the supportClickListener passed to the constructor; this dialog
        // adds no handling of its own.
        supportBtnIV.setOnClickListener(supportClickListener);
        topBar.addView(supportBtnIV);

        return topBar;
    }

    /**
     * Supplies the fixed texts: the three guide lines, the description heading, the info heading,
     * and the default info description used when the campaign has none.
     */
    private AppSession labels;

    @Override
    public void onAttachedToWindow() {

        // Reads a stored boolean that defaults to false; only when it is true can the dialog
        // appear over the lock screen.
        if(ParticipationStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        Window dialogWindow = getWindow();
        // On API 35 and later, edge-to-edge layout depends on ApRewardStyle.enableEdgeToEdge;
        // older versions always get a white status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (dialogWindow != null && ApRewardStyle.enableEdgeToEdge) {
                dialogWindow.setDecorFitsSystemWindows(false);
                // With the decor no longer fitting system windows, this listener pads the decor
                // view by the status bar height on top and the navigation bar height at the
                // bottom, so the content is not drawn under either bar; the insets are returned
                // unconsumed.
                dialogWindow.getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                    v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0,
                            insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
                    return insets; });
            } else {
                if (dialogWindow != null) {
                    // Restores the default inset handling when edge-to-edge is off.
                    dialogWindow.setDecorFitsSystemWindows(true);
                }
            }
        } else {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect,
            // and the light-status-bar flag switches the status icons to a dark color so they stay
            // visible on the white bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast happens before the division, so a configured opacity of 60 yields 0.6f; integer
        // division would give 0 for any value below 100.
        float dimAmount = (float)StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / 100;

        // Window attributes are set from a new LayoutParams carrying only the dim flag, the dim
        // amount and the window animation style.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = dimAmount;
        lp.windowAnimations = R.style.IGAWFeedDialogAnimation;
        this.getWindow().setAttributes(lp);
        // Runs before the content view is built, so buttonBackground already exists while
        // createContentView executes.
        this.createGradientBackground();
        this.setContentView(this.createContentView());

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the whole decor view tree to ViewCleaner.release each time the dialog stops.
        ViewCleaner.release(getWindow().getDecorView());
    }

    /**
     * Builds the view tree, then fills it with data in a second pass further down once the views
     * exist; the body order is banner image, divider, app info row, optional guide list, optional
     * description, divider, info section, spacer.
     */
    private View createContentView() {
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT ));
        layout.setBackgroundColor(Color.parseColor("#F1F5F8"));

        RelativeLayout topBar = this.createTopBar();

        layout.addView(topBar);


        ScrollView rootScrollView = new ScrollView(this.context);
        rootScrollView.setBackgroundColor(Color.parseColor("#F1F5F8"));

        rootScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        ));
        // The rounded background together with setClipToOutline below clips the scroll content to
        // the background's outline, so images do not paint past the rounded corners.
        rootScrollView.setBackgroundResource(R.drawable.lottemem_card_round_bg);

        // fillViewport lets the weighted bottomSpacer stretch the body to the screen
        // height when the content is short.
        rootScrollView.setFillViewport(true);
        LinearLayout bodyLayout = new LinearLayout(this.context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT ));
        bodyLayout.setBackgroundColor(Color.parseColor("#F1F5F8"));

        rootScrollView.setClipToOutline(true);

        // Stays 0 when neither image URL passes the length check, which collapses the image view
        // to no height.
        int bannerImageLayoutHeight = 0;
        // The detail image takes precedence over the banner; a URL counts as present only when it
        // is non-null and longer than 4 characters.
        if(this.campaign.getDetailImageUrl()!=null && this.campaign.getDetailImageUrl().length() > 4) {
            bannerImageLayoutHeight = this.calcImageHeight(true, DisplayUtil.getScreenWidth());

        } else if(this.campaign.getBannerImageUrl()!=null && this.campaign.getBannerImageUrl().length() > 4) {
            bannerImageLayoutHeight = this.calcImageHeight(false, DisplayUtil.getScreenWidth());

        }

        ImageView adImage = new ImageView(this.context);
        // Full width with the height computed from the screen width, so the image area keeps a
        // fixed aspect ratio on every screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerImageLayoutHeight);
        adImage.setLayoutParams(layoutParams);

        bodyLayout.addView(adImage);

        LinearLayout divider1 = new LinearLayout(this.context);
        LinearLayout.LayoutParams divider1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context,1));
        // A 1dp translucent black line separating the image from the info row.
        divider1.setBackgroundColor(Color.parseColor("#0a000000"));
        divider1.setLayoutParams(divider1Params);
        bodyLayout.addView(divider1);

        /**
         * App Icon, Text Part
         */
        LinearLayout moriRewardInfoLayout = new LinearLayout(this.context);
        // A fixed 128dp white row holding the icon and texts.
        LinearLayout.LayoutParams moriRewardInfoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context,128));
        moriRewardInfoLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        moriRewardInfoLayout.setLayoutParams(moriRewardInfoLayoutParams);
        moriRewardInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        moriRewardInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        bodyLayout.addView(moriRewardInfoLayout);


        // The whole row is clickable and forwards clicks to itemClickListener.
        moriRewardInfoLayout.setOnClickListener(this.itemClickListener);
        APSize appIconSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");

        /**
         * App Icon (left side)
         */
        RoundedImageView appIconIV = new RoundedImageView(this.context, DisplayUtil.dpToPx(this.context, 48));
        // Icon dimensions come from CAMPAIGN_LIST_APP_ICON_SIZE; the same size is used when the
        // icon is loaded near the end of this method.
        FrameLayout.LayoutParams feedIconLayoutParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.context, appIconSize.getWidth()), DisplayUtil.dpToPx(this.context, appIconSize.getHeight()));
        feedIconLayoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 16);
        feedIconLayoutParams.rightMargin= DisplayUtil.dpToPx(this.context, 17);
        appIconIV.setLayoutParams(feedIconLayoutParams);
        moriRewardInfoLayout.addView(appIconIV);



        /**
         * App name, Text part(right side)
         */
        LinearLayout moriRewardInfoSubLayout2 = new LinearLayout(this.context);
        // Zero width with weight 1 makes the text column take whatever row width remains after the
        // icon and its 16dp + 17dp margins, minus its own 32dp right margin.
        LinearLayout.LayoutParams moriRewardInfoSubLayout2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        moriRewardInfoSubLayout2Params.rightMargin = DisplayUtil.dpToPx(this.context,32);

        moriRewardInfoSubLayout2.setLayoutParams(moriRewardInfoSubLayout2Params);
        moriRewardInfoSubLayout2.setOrientation(LinearLayout.VERTICAL);
        moriRewardInfoSubLayout2.setGravity(Gravity.CENTER_VERTICAL);


        /**
         * App Name
         */
        TextView appNameTV = new TextView(this.context);
        LinearLayout.LayoutParams appNameTVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        appNameTVParams.bottomMargin = DisplayUtil.dpToPx(this.context,4);
        appNameTV.setLayoutParams(appNameTVParams);
        // App name limited to a single line.
        appNameTV.setMaxLines(1);


        moriRewardInfoSubLayout2.addView(appNameTV);


        /**
         * App description
         */
        TextView adNameTV = new TextView(this.context);
        LinearLayout.LayoutParams adNameTVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adNameTVParams.bottomMargin = DisplayUtil.dpToPx(this.context, 2);
        adNameTV.setLayoutParams(adNameTVParams);
        adNameTV.setMaxLines(1);

        moriRewardInfoSubLayout2.addView(adNameTV);

        // Earn view
        LinearLayout rewardLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams rewardLayoutParams;

        {
            rewardLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        rewardLayout.setLayoutParams(rewardLayoutParams);

        rewardLayout.setOrientation(LinearLayout.HORIZONTAL);
        rewardLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView financialIconImage = new ImageView(this.context);
        FrameLayout.LayoutParams financialIconImageParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 16), DisplayUtil.dpToPx(this.context, 18));
        financialIconImage.setImageResource(R.drawable.lottemem_payback);
        financialIconImageParams.rightMargin= DisplayUtil.dpToPx(this.context, 6);
        financialIconImage.setLayoutParams(financialIconImageParams);
        rewardLayout.addView(financialIconImage);

        TextView earnValueLabel = new TextView(this.context);
        // Zero width with weight 1 lets the reward text fill the row after the 16dp icon and its
        // 6dp margin; height is fixed at 26dp.
        LinearLayout.LayoutParams earnValueLabelParams = new LinearLayout.LayoutParams(0,  DisplayUtil.dpToPx(this.context, 26), 1);
        earnValueLabel.setLayoutParams(earnValueLabelParams);
        earnValueLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        rewardLayout.addView(earnValueLabel);

        moriRewardInfoSubLayout2.addView(rewardLayout);

        moriRewardInfoLayout.addView(moriRewardInfoSubLayout2);


        //info Layout
        if(this.campaign.getCampaignType() == 35) {

            Drawable listBullet = this.getContext().getDrawable(R.drawable.igaw_ap_list_bullet);
            // setCompoundDrawables draws with the drawable's current bounds, so without these
            // 4x4dp bounds the bullet would have zero size and not show; the same instance is
            // shared by text1 and text2.
            listBullet.setBounds(0,0, DisplayUtil.dpToPx(this.context, 4), DisplayUtil.dpToPx(this.context, 4));


            LinearLayout listLL = new LinearLayout(this.context);
            listLL.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams listLLLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listLLLayoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 24);
            listLLLayoutParams.rightMargin = DisplayUtil.dpToPx(this.context, 24);

            listLLLayoutParams.bottomMargin = DisplayUtil.dpToPx(this.context, 16);
            listLLLayoutParams.topMargin = DisplayUtil.dpToPx(this.context, 16);
            listLLLayoutParams.gravity = Gravity.CENTER;

            listLL.setLayoutParams(listLLLayoutParams);
            listLL.setGravity(Gravity.CENTER);
            listLL.setBackgroundColor(Color.parseColor("#F1F5F8"));
            bodyLayout.addView(listLL);

            TextView text1 = new TextView(this.context);
            LinearLayout.LayoutParams text1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text1Params.gravity = Gravity.CENTER_VERTICAL;
            text1.setLayoutParams(text1Params);
            text1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            text1.setIncludeFontPadding(false);
            text1.setCompoundDrawables(listBullet, null, null, null);
            text1.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.context, 8));
            text1.setMinimumHeight(DisplayUtil.dpToPx(this.context, 24));
            listLL.addView(text1);

            TextView text2 = new TextView(this.context);
            LinearLayout.LayoutParams text2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text2Params.topMargin = DisplayUtil.dpToPx(this.context, 4);
            text2Params.gravity = Gravity.CENTER_VERTICAL;
            text2.setLayoutParams(text2Params);
            text2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            text2.setCompoundDrawables(listBullet, null, null, null);
            text2.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.context, 8));
            text2.setMinimumHeight(DisplayUtil.dpToPx(this.context, 24));
            text2.setIncludeFontPadding(false);
            listLL.addView(text2);

            TextView text3 = new TextView(this.context);
            LinearLayout.LayoutParams text3Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text3Params.gravity = Gravity.CENTER_VERTICAL;
            // The 12dp left margin equals the 4dp bullet plus the 8dp drawable padding, which
            // lines text3 up with the text after the bullets above it.
            text3Params.leftMargin = DisplayUtil.dpToPx(this.context, 12);
            text3.setLayoutParams(text3Params);
            text3.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            text3.setIncludeFontPadding(false);
            listLL.addView(text3);

            TextStyler.applyStyle(text1,
                    labels.guideText1,
                    14,
                    Color.parseColor("#343940"),
                    null,
                    0,
                    0,
                    TextUtils.TruncateAt.END,
                    false);

            TextStyler.applyStyle(text2,
                    labels.guideText2,
                    14,
                    Color.parseColor("#343940"),
                    null,
                    0,
                    0,
                    TextUtils.TruncateAt.END,
                    false);

            TextStyler.applyStyle(text3,
                    labels.guideText3,
                    14,
                    Color.parseColor("#343940"),
                    null,
                    0,
                    0,
                    TextUtils.TruncateAt.END,
                    false);

            // Adds 5dp between lines of the third guide text, which has no bullet and may wrap.
            text3.setLineSpacing(DisplayUtil.dpToPx(this.context, 5), 1);
        }

        // The description block, with its divider, is built only for a non-empty description; this
        // is the only place titleView and subtitleView are assigned.
        if(this.campaign.getDescription()!=null && this.campaign.getDescription().length() > 0) {
            // divider between rewardLayout and descriptionText
            LinearLayout divider3 = new LinearLayout(this.context);
            LinearLayout.LayoutParams divider3Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context,1));
            divider3Params.leftMargin = DisplayUtil.dpToPx(this.context, 16);
            divider3Params.rightMargin = DisplayUtil.dpToPx(this.context, 16);
            divider3.setBackgroundColor(Color.parseColor("#eeeeee"));
            divider3.setLayoutParams(divider3Params);
            bodyLayout.addView(divider3);

            LinearLayout descriptionLayout = new LinearLayout(this.context);
            LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descriptionLayout.setLayoutParams(descriptionLayoutParams);
            descriptionLayout.setOrientation(LinearLayout.VERTICAL);
            descriptionLayout.setPadding(DisplayUtil.dpToPx(this.context, 16), DisplayUtil.dpToPx(this.context, 16), DisplayUtil.dpToPx(this.context, 16), DisplayUtil.dpToPx(this.context, 17));
            descriptionLayout.setBackgroundColor(Color.parseColor("#F1F5F8"));
            bodyLayout.addView(descriptionLayout);

            // Feed Title Text View
            titleView = new TextView(this.context);
            LinearLayout.LayoutParams textLLParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textLLParams.bottomMargin = DisplayUtil.dpToPx(this.context, 11);
            titleView.setLayoutParams(textLLParams);
            titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            titleView.setIncludeFontPadding(false);
            titleView.setSingleLine();

            descriptionLayout.addView(titleView);

            // Feed Text View
            subtitleView = new TextView(this.context);
            LinearLayout.LayoutParams textLLParams2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subtitleView.setLayoutParams(textLLParams2);
            subtitleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            subtitleView.setIncludeFontPadding(false);

            // 7sp of extra line spacing, converted to pixels so it scales with the user's font
            // size setting.
            subtitleView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, this.context.getResources().getDisplayMetrics()), 1);
            descriptionLayout.addView(subtitleView);
        }


        LinearLayout divider4 = new LinearLayout(this.context);
        LinearLayout.LayoutParams divider4Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context,1));
        divider4.setBackgroundColor(Color.parseColor("#dddddd"));
        divider4.setLayoutParams(divider4Params);
        bodyLayout.addView(divider4);

        // The info section is always built, whether or not the campaign supplies its own info
        // text.
        LinearLayout infoLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.setLayoutParams(infoLayoutParams);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setPadding(DisplayUtil.dpToPx(this.context, 16), DisplayUtil.dpToPx(this.context, 15), DisplayUtil.dpToPx(this.context, 16), 0);
        infoLayout.setBackgroundColor(Color.parseColor("#F1F5F8"));
        bodyLayout.addView(infoLayout);

        LinearLayout inlineTitleLayout = new LinearLayout(this.context);
        // A fixed 21dp row for the 14dp info icon and its heading.
        LinearLayout.LayoutParams inlineTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 21));
        inlineTitleLayoutParams.bottomMargin = DisplayUtil.dpToPx(this.context,7);
        inlineTitleLayout.setLayoutParams(inlineTitleLayoutParams);
        inlineTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayout.addView(inlineTitleLayout);

        ImageView infoIcon = new ImageView(this.context);
        LinearLayout.LayoutParams infoIconParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 14), DisplayUtil.dpToPx(this.context, 14));
        infoIconParams.rightMargin = DisplayUtil.dpToPx(this.context, 4);
        infoIconParams.gravity = Gravity.CENTER_VERTICAL;
        infoIcon.setLayoutParams(infoIconParams);
        infoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        AssetImageLoader.setImage(this.context, "igaw_ap_ic_info_circle_fill.png", infoIcon, false);
        inlineTitleLayout.addView(infoIcon);

        TextView infoTitle = new TextView(this.context);
        infoTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        infoTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        infoTitle.setIncludeFontPadding(false);
        infoTitle.setSingleLine();
        inlineTitleLayout.addView(infoTitle);

        TextView infoDesc = new TextView(this.context);
        infoDesc.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        infoDesc.setIncludeFontPadding(false);
        infoDesc.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, this.context.getResources().getDisplayMetrics()), 1);
        infoLayout.addView(infoDesc);

        // Zero height with weight 1 absorbs the leftover height that fillViewport gives the body
        // when content is short, keeping the grey background to the bottom.
        View bottomSpacer = new View(this.context);
        bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        bottomSpacer.setBackgroundColor(Color.parseColor("#F1F5F8"));
        bodyLayout.addView(bottomSpacer);


        rootScrollView.addView(bodyLayout);

        // Uses the same precedence and length check as the height calculation; if the two checks
        // differed, an image could load into a zero-height view or reserved space could stay
        // empty.
        if(this.campaign.getDetailImageUrl() != null && this.campaign.getDetailImageUrl().length() > 4) {
            ImageLoader.load(this.context, this.campaign.getDetailImageUrl(), adImage, 0, 0, null);
        } else if(this.campaign.getBannerImageUrl() != null && this.campaign.getBannerImageUrl().length() > 4) {
            ImageLoader.load(this.context, this.campaign.getBannerImageUrl(), adImage, 0, 0, null);
        }

        // Only styled when the description block was built, so a missing description skips this
        // without touching null views.
        if(this.titleView != null && this.subtitleView != null) {
            TextStyler.applyStyle(this.titleView, this.labels.descriptionTitle, 16, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, true);
            TextStyler.applyStyle(this.subtitleView, this.campaign.getDescription(), 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
        }

        String adBonusStr = this.campaign.getTitle();
        String adName = this.campaign.getAdName();

        String adBonusPriceStr ="";

        try{
            // Groups thousands with the default locale's separator, e.g. 12345 becomes "12,345".
            DecimalFormat df = new DecimalFormat("###,###");
            adBonusPriceStr = df.format(this.campaign.getRewardQuantity());
        }catch(Exception ex){
            // If formatting throws, the reward quantity's plain string form is shown instead.
            adBonusPriceStr = "" + this.campaign.getRewardQuantity();
        }

        String moriCategory = this.campaign.getCategory();

        // appNameTV and adNameTV are each styled twice below; the later call sets the final text
        // and style, so appNameTV ends with the campaign title in the configured size and color
        // with a serif typeface, and adNameTV with the category at 14.
        TextStyler.applyStyle(appNameTV,
                adName,
                20,
                Color.parseColor("#000000"),
                null,
                0,
                2,
                TextUtils.TruncateAt.END,
                false);

        // Set Ad description
        TextStyler.applyStyle(adNameTV,
                moriCategory,
                20,
                Color.parseColor("#000000"),
                null,
                0,
                2,
                TextUtils.TruncateAt.END,
                false);


        // Display Ad Title
        TextStyler.applyStyle(appNameTV,
                adBonusStr,
                StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP"),
                Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")),
                Typeface.SERIF,
                0,
                1,
                TextUtils.TruncateAt.END,
                false);


        TextStyler.applyStyle(adNameTV, moriCategory, 14, Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null,0, 1, TextUtils.TruncateAt.END, false);


        // With a quantity of 12345 this yields "+12,345" followed by the campaign's reward unit.
        adBonusPriceStr= "+" + adBonusPriceStr+this.campaign.getRewardUnit();
        // Display Earn view
        TextStyler.applyStyle(earnValueLabel,
                adBonusPriceStr,
                16,
                Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")),
                null,
                0,
                0,
                TextUtils.TruncateAt.END,
                true);


        // The info heading always comes from labels.
        TextStyler.applyStyle(infoTitle, this.labels.infoTitle, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
        String infoDescStr = this.labels.infoDescription;
        // A non-empty info description on the campaign replaces the default text from labels.
        if(this.campaign.getInfoDescription()!=null && this.campaign.getInfoDescription().length()>0) {
            infoDescStr = this.campaign.getInfoDescription();
        }

        TextStyler.applyStyle(infoDesc, infoDescStr, 12, Color.parseColor("#666666"), null, 0, 0, TextUtils.TruncateAt.END, false);

        // Loads the icon at the configured icon size in pixels, matching the view's layout params
        // set above.
        ImageLoader.load(this.context, this.campaign.getIconUrl(), appIconIV,  DisplayUtil.dpToPx(this.context, appIconSize.getWidth()), DisplayUtil.dpToPx(this.context, appIconSize.getHeight()), null);

        // Added last, below the top bar, so the scroll view fills the rest of the root layout.
        layout.addView(rootScrollView);

        return layout;
    }

    // Scales the image height relative to a 720-wide reference layout.
    private int calcImageHeight(boolean isDetailImage, int screenWidth) {
        // Scales against a 720-pixel reference width, e.g. a 1080-pixel screen gives 1080 / 720 =
        // 1.5, so a detail image is 1.5 × 390 × 2 = 1170 pixels high and a banner 1.5 × 188 × 2 =
        // 564; the cast truncates any fraction.
        return (int) ( ((double)screenWidth / 720) * ( ( isDetailImage ? 390 : 188 ) * 2 ));

    }
}
