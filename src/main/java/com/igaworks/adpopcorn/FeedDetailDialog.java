/*
 * Shows the details of one campaign in a full-screen dialog whose whole view tree is built in code
 * rather than inflated. onCreate sets window dimming and animation. initDrawables then prepares
 * the shared backgrounds and a style flag, and createContentView assembles a scrolling column
 * under a floating action button. The column holds a top bar, header image, name and reward row,
 * optional step list, preview banner or subject block, notice box, detail text and a filler. Offer
 * types 43 and 48 take one text path and every other type takes the other. onAttachedToWindow sets
 * lock-screen and system-bar handling per API level, and onStop passes the decor view to
 * ViewCleaner.release.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
 * The dialog keeps the caller's campaign, label set and listeners, and builds nothing until the
 * platform calls onCreate. The three view fields are filled inside createContentView and read
 * later in the same method to decide which texts to apply.
 */
public class FeedDetailDialog extends Dialog {
    private Context context;
    /**
     * Source of every campaign-specific value shown: names, image URLs, offer type, reward and
     * point amounts, unit, subject and detail text.
     */
    private Campaign feedItem;
    /**
     * Supplies the fixed texts: the step lines, section titles, notice texts, format strings for
     * the reward button and point label, and the default detail text.
     */
    private AppSession labels;
    /**
     * Attached to the bottom action button; the dialog adds no dismiss of its own to that click.
     */
    private View.OnClickListener onButtonClick;
    private View.OnClickListener onCloseClick;

    /**
     * Semi-transparent rounded fill used by the notice box overlay; it is created in
     * initDrawables, so createContentView must not run before that.
     */
    private GradientDrawable bg;
    /**
     * Flat rounded background of the bottom action button, colored from
     * FEED_DETAIL_DIALOG_BTN_COLOR.
     */
    private GradientDrawable btnToDocsBg;
    /**
     * Top-to-bottom white fade drawn in the strip just above the action button.
     */
    private GradientDrawable btnToSubmitBg;
    /**
     * Read once in initDrawables; when true, the notice text is importantInfoCommonPoint instead
     * of importantInfo in both offer branches.
     */
    private boolean useOneStoreCommonPoint;
    /**
     * Non-null only when the campaign has a non-empty preview image URL; its height is set only
     * after the bitmap has loaded.
     */
    private ImageView viewBanner;
    /**
     * viewSubject and viewTitle are created together, only when no preview banner is built and the
     * subject block condition holds; otherwise both stay null and their texts are skipped.
     */
    private TextView viewSubject;
    private TextView viewTitle;

    /**
     * Only stores the arguments and passes theme straight to Dialog; no view work happens until
     * onCreate.
     */
    public FeedDetailDialog(Context context, int theme, Campaign feedItem, AppSession labels, View.OnClickListener onButtonClick, View.OnClickListener onCloseClick) {
        super(context, theme);
        this.context = context;
        this.feedItem = feedItem;
        this.labels = labels;
        this.onButtonClick = onButtonClick;
        this.onCloseClick = onCloseClick;
    }

    @Override
    public void onAttachedToWindow() {
        // Reads a persisted boolean from ParticipationStore, defaulting to false; when it is set,
        // the dialog may appear above the lock screen.
        if (ParticipationStore.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        Window window = getWindow();
        // API 35 and newer take the insets path below; older versions color the status bar
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (window != null && ApRewardStyle.enableEdgeToEdge) {
                window.setDecorFitsSystemWindows(false);
                // With decor fitting turned off, the listener pads the decor view by the status
                // bar's top inset and the navigation bar's bottom inset, leaving left and right at
                // zero. For example, a 63 px status bar and a 126 px navigation bar give padding
                // (0, 63, 0, 126). Returning the insets unchanged lets child views still receive
                // them.
                window.getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
                    Insets statusBar = insets.getInsets(WindowInsets.Type.statusBars());
                    Insets navigationBar = insets.getInsets(WindowInsets.Type.navigationBars());

                    view.setPadding(0, statusBar.top, 0, navigationBar.bottom);

                    return insets;
                });
            }
            else{
                // With edge-to-edge off, the system fits the decor view to the bars, so no manual
                // padding is applied.
                if(window != null)
                    window.setDecorFitsSystemWindows(true);
            }
        }
        else{
            // Below API 35 the window draws its own bar backgrounds. The status bar turns white,
            // and the light-status-bar flag switches its icons to dark so they stay visible on
            // white.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dividing by 100.0f keeps the fraction; integer division would turn every setting below
        // 100 into 0.
        float dim = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / 100.0f;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND turns on background dimming, and the dim amount comes from a 0–100
        // opacity setting; for example, 60 gives 0.6. These attributes replace the window's
        // existing ones rather than merging with them.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = dim;
        // Enter and exit animations come from the IGAWFeedDialogAnimation style.
        params.windowAnimations = R.style.IGAWFeedDialogAnimation;
        getWindow().setAttributes(params);
        // Must run before createContentView, which reads btnToDocsBg, btnToSubmitBg, bg and
        // useOneStoreCommonPoint. Swapping the two calls would leave those null or false while the
        // views are built.
        initDrawables();
        setContentView(createContentView());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // super.onStop runs first, and then the decor view tree is handed to ViewCleaner.release.
        ViewCleaner.release(getWindow().getDecorView());
    }

    private void initDrawables() {
        // Both gradient stops use the same configured color, so the linear gradient renders as a
        // flat fill with 15 dp corners.
        this.btnToDocsBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_BTN_COLOR"), StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_BTN_COLOR")});
        this.btnToDocsBg.setShape(GradientDrawable.RECTANGLE);
        this.btnToDocsBg.setCornerRadius(DisplayUtil.dpToPx(this.context, 15));
        this.btnToDocsBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Fades from fully transparent white, through alpha 0xB3 (179 of 255, about 70%), to
        // opaque white. With no corner radius it spans its strip edge to edge.
        this.btnToSubmitBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00FFFFFF, 0xB3FFFFFF, 0xFFFFFFFF});
        this.btnToSubmitBg.setShape(GradientDrawable.RECTANGLE);
        this.btnToSubmitBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Both stops share one color with alpha 0x80, about 50%, which again gives a flat fill;
        // the overlay using it is further reduced to 10% alpha.
        this.bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x80272558, 0x80272558});
        this.bg.setShape(GradientDrawable.RECTANGLE);
        this.bg.setCornerRadius(DisplayUtil.dpToPx(this.context, 15));
        this.bg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.useOneStoreCommonPoint = StyleConfig.getInstance().getBoolean("USE_ONESTORE_COMMON_POINT");
    }

    private RelativeLayout createTopBar() {
        RelativeLayout layoutTopBar = new RelativeLayout(this.context);
        // The height setting is in dp and is reused for the invisible tap strip, so both are the
        // same height.
        int topbarHeight = StyleConfig.getInstance().getInt("TOP_BAR_HEIGHT");
        layoutTopBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, topbarHeight)));
        layoutTopBar.setBackgroundColor(StyleConfig.getInstance().getInt("TOP_BAR_BG_COLOR"));
        ImageView imgClose = new ImageView(this.context);
        RelativeLayout.LayoutParams layoutImgClose;
        // A configured resource id of -100 selects the bundled 24x24 dp back arrow loaded from
        // assets. Any other value is used as a drawable resource id, sized in dp by
        // TOP_BAR_BACK_BTN_RESOURCE_SIZE.
        if (StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_RESOURCE_ID") == -100) {
            layoutImgClose = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 24), DisplayUtil.dpToPx(this.context, 24));
            AssetImageLoader.setImage(this.context, "igaw_ap_ic_arrow_back.png", imgClose, false);
        } else {
            APSize imgCloseSize = StyleConfig.getInstance().getSize("TOP_BAR_BACK_BTN_RESOURCE_SIZE");
            layoutImgClose = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, imgCloseSize.getWidth()), DisplayUtil.dpToPx(this.context, imgCloseSize.getHeight()));
            imgClose.setScaleType(ImageView.ScaleType.FIT_XY);
            imgClose.setImageResource(StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_RESOURCE_ID"));
        }
        // Tapping the back icon dismisses the dialog.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedDetailDialog.this.dismiss();
            }
        });
        layoutImgClose.leftMargin = DisplayUtil.dpToPx(this.context, 16);
        layoutImgClose.rightMargin = DisplayUtil.dpToPx(this.context, 8);
        layoutImgClose.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutImgClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgClose.setLayoutParams(layoutImgClose);
        // FIT_XY is applied again here, so the image is stretched to the layout size in both
        // branches.
        imgClose.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutTopBar.addView(imgClose);
        // A transparent strip 42 dp wide and as tall as the bar, pinned to the left edge. It is
        // added after the icon, so it sits on top, receives touches first and widens the area that
        // dismisses the dialog.
        LinearLayout tAreaBack = new LinearLayout(this.context);
        RelativeLayout.LayoutParams layoutTarea = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 42), DisplayUtil.dpToPx(this.context, topbarHeight));
        layoutTarea.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutTarea.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tAreaBack.setLayoutParams(layoutTarea);
        tAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedDetailDialog.this.dismiss();
            }
        });
        layoutTopBar.addView(tAreaBack);
        return layoutTopBar;
    }

    private View createContentView() {
        // The root is a FrameLayout so that the action button and its fade strip can float over
        // the bottom of the scroll view.
        FrameLayout layoutRoot = new FrameLayout(this.context);
        layoutRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));
        ScrollView scrollView = new ScrollView(this.context);
        scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
        FrameLayout.LayoutParams scrollparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 70 dp bottom margin keeps the scroll area clear of the button, which takes 50 dp
        // plus its 16 dp bottom margin, 66 dp in all.
        int paddingBottom = DisplayUtil.dpToPx(this.context, 70);
        scrollparams.bottomMargin = paddingBottom;
        scrollView.setLayoutParams(scrollparams);
        // Fill-viewport lets the weighted spacer below stretch the content to full height when
        // the content is short.
        scrollView.setFillViewport(true);
        LinearLayout layoutContent = new LinearLayout(this.context);
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        layoutContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layoutContent.setBackgroundColor(Color.parseColor("#ffffff"));
        // The top bar is the first child of the scrolling column, so it scrolls away with the
        // content.
        layoutContent.addView(createTopBar());
        // A detail URL counts only when it is longer than 4 characters. This must match the test
        // where the image is loaded, so the header height agrees with the image that gets loaded.
        int imgHeight = computeImageHeight(this.feedItem.getDetailImageUrl() != null && this.feedItem.getDetailImageUrl().length() > 4, DisplayUtil.getScreenWidth());
        ImageView imgView = new ImageView(this.context);
        // The height is a fixed pixel value from computeImageHeight. For example, a 1080 px wide
        // screen gives 1170 px with a detail image and 564 px without one.
        imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgHeight));
        layoutContent.addView(imgView);
        LinearLayout line1 = new LinearLayout(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 1));
        // A 1 dp divider in black at alpha 0x0a, a faint line under the header image.
        line1.setBackgroundColor(Color.parseColor("#0a000000"));
        line1.setLayoutParams(params);
        layoutContent.addView(line1);
        LinearLayout layoutInfo1 = new LinearLayout(this.context);
        layoutInfo1.setOrientation(LinearLayout.VERTICAL);
        layoutInfo1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutInfo1.setBackgroundColor(Color.parseColor("#ffffff"));
        layoutContent.addView(layoutInfo1);
        // A horizontal row with 20 dp side margins; it holds only the title block.
        final LinearLayout layoutInfoSub = new LinearLayout(this.context);
        layoutInfoSub.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        subParams.rightMargin = DisplayUtil.dpToPx(this.context, 20);
        layoutInfoSub.setLayoutParams(subParams);
        layoutInfo1.addView(layoutInfoSub);
        final RelativeLayout layoutTitle = new RelativeLayout(this.context);
        // The title area starts at 92 dp; a posted check later raises it to 115 dp if the name
        // wraps to two lines.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 92));

        layoutTitle.setGravity(Gravity.CENTER_VERTICAL);
        layoutTitle.setLayoutParams(titleLayoutParams);
        layoutInfoSub.addView(layoutTitle);
        final TextView viewName = new TextView(this.context);
        RelativeLayout.LayoutParams layoutName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutName.bottomMargin = DisplayUtil.dpToPx(this.context, 2);
        viewName.setLayoutParams(layoutName);
        // The name wraps to at most two lines; the posted check later reads its line count to
        // resize the title area.
        viewName.setMaxLines(2);
        // These small literal ids exist only so RelativeLayout rules can refer to siblings. They
        // must stay unique within each parent: 1 to 4 in layoutTitle and 10 to 12 in layoutInfo2.
        viewName.setId(1);
        TextView viewUse = new TextView(this.context);
        RelativeLayout.LayoutParams layoutUse = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 19));
        layoutUse.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The three info texts form a row under the name: usage at the left, reward to the right
        // of usage, and unit to the right of reward.
        layoutUse.addRule(RelativeLayout.BELOW, viewName.getId());
        layoutUse.rightMargin = DisplayUtil.dpToPx(this.context, 2);
        viewUse.setLayoutParams(layoutUse);
        viewUse.setGravity(Gravity.CENTER_VERTICAL);
        viewUse.setId(2);
        // Each info text is single-line so the row keeps its fixed 19 dp height.
        viewUse.setSingleLine();
        final TextView viewReward = new TextView(this.context);
        RelativeLayout.LayoutParams layoutReward = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 19));
        layoutReward.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutReward.addRule(RelativeLayout.BELOW, viewName.getId());
        layoutReward.addRule(RelativeLayout.RIGHT_OF, viewUse.getId());
        viewReward.setLayoutParams(layoutReward);
        viewReward.setGravity(Gravity.CENTER_VERTICAL);
        viewReward.setId(3);
        viewReward.setSingleLine();
        final TextView viewUnit = new TextView(this.context);
        RelativeLayout.LayoutParams layoutUnit = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 19));
        layoutUnit.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutUnit.addRule(RelativeLayout.BELOW, viewName.getId());
        layoutUnit.addRule(RelativeLayout.RIGHT_OF, viewReward.getId());
        viewUnit.setLayoutParams(layoutUnit);
        viewUnit.setGravity(Gravity.CENTER_VERTICAL);
        viewUnit.setId(4);
        viewUnit.setSingleLine();
        layoutTitle.addView(viewName);
        layoutTitle.addView(viewUse);
        layoutTitle.addView(viewReward);
        layoutTitle.addView(viewUnit);
        // Offer type 35 adds a three-line step list. It is added to layoutContent before the
        // banner or subject block, so it sits right after the title section.
        if (this.feedItem.getOfferType() == 35) {
            Drawable dr = getContext().getDrawable(R.drawable.igaw_ap_list_bullet);
            // setCompoundDrawables draws the drawable at its current bounds, so the 4 dp square
            // must be set first. The same Drawable instance is shared by the first two steps.
            dr.setBounds(0, 0, DisplayUtil.dpToPx(this.context, 4), DisplayUtil.dpToPx(this.context, 4));
            LinearLayout step_container = new LinearLayout(this.context);
            step_container.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams step_paramas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            step_paramas.leftMargin = DisplayUtil.dpToPx(this.context, 24);
            step_paramas.rightMargin = DisplayUtil.dpToPx(this.context, 24);
            step_paramas.bottomMargin = DisplayUtil.dpToPx(this.context, 16);
            step_paramas.gravity = Gravity.CENTER;
            step_container.setLayoutParams(step_paramas);
            step_container.setGravity(Gravity.CENTER);
            step_container.setBackgroundColor(Color.parseColor("#ffffff"));
            layoutContent.addView(step_container);
            TextView step1_box = new TextView(this.context);
            LinearLayout.LayoutParams step1_paramas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            step1_paramas.gravity = Gravity.CENTER_VERTICAL;
            step1_box.setLayoutParams(step1_paramas);
            step1_box.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            step1_box.setIncludeFontPadding(false);
            step1_box.setCompoundDrawables(dr, null, null, null);
            step1_box.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.context, 8));
            step1_box.setMinimumHeight(DisplayUtil.dpToPx(this.context, 24));
            step_container.addView(step1_box);
            TextView step2_box = new TextView(this.context);
            LinearLayout.LayoutParams step2_paramas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            step2_paramas.topMargin = DisplayUtil.dpToPx(this.context, 4);
            step2_paramas.gravity = Gravity.CENTER_VERTICAL;
            step2_box.setLayoutParams(step2_paramas);
            step2_box.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            step2_box.setCompoundDrawables(dr, null, null, null);
            step2_box.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.context, 8));
            step2_box.setMinimumHeight(DisplayUtil.dpToPx(this.context, 24));
            step2_box.setIncludeFontPadding(false);
            step_container.addView(step2_box);
            TextView step3_box = new TextView(this.context);
            LinearLayout.LayoutParams step3_paramas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            step3_paramas.gravity = Gravity.CENTER_VERTICAL;
            // The third step has no bullet; it gets a 12 dp indent instead.
            step3_paramas.leftMargin = DisplayUtil.dpToPx(this.context, 12);
            step3_box.setLayoutParams(step3_paramas);
            step3_box.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            step3_box.setIncludeFontPadding(false);
            step_container.addView(step3_box);

            TextStyler.applyStyle(step1_box, labels.feedDetailStep1, 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(step2_box, labels.feedDetailStep2, 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(step3_box, labels.feedDetailStep3, 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            // Adds 5 dp of extra spacing between lines of the third step, after it has been
            // styled.
            step3_box.setLineSpacing(DisplayUtil.dpToPx(this.context, 5), 1.0f);
        }

        String previewImage = feedItem.getPreviewImageUrl();
        // A preview URL of any non-empty length counts, unlike the detail URL, which must be
        // longer than 4 characters.
        boolean isHasPreviewImage = previewImage != null && previewImage.length() > 0;
        // The banner and the subject block are exclusive, and the banner wins whenever a preview
        // URL exists.
        if (isHasPreviewImage) {
            this.viewBanner = new ImageView(this.context);
            LinearLayout.LayoutParams bannerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.viewBanner.setLayoutParams(bannerParam);
            layoutContent.addView(this.viewBanner);
        } else if (feedItem.getOfferType() == 43 || feedItem.getOfferType() == 48 || (feedItem.getSubject() != null && feedItem.getSubject().length() > 0)) {
            LinearLayout line2 = new LinearLayout(this.context);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 1));
            params2.leftMargin = DisplayUtil.dpToPx(this.context, 20);
            params2.rightMargin = DisplayUtil.dpToPx(this.context, 20);
            // A 1 dp #eeeeee divider, inset 20 dp on each side, separates the title section from
            // the subject block.
            line2.setBackgroundColor(Color.parseColor("#eeeeee"));
            line2.setLayoutParams(params2);
            layoutContent.addView(line2);
            LinearLayout layoutSubject = new LinearLayout(this.context);
            layoutSubject.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutSubject.setOrientation(LinearLayout.VERTICAL);
            // 20 dp padding on the sides and 24 dp on top, with none at the bottom.
            layoutSubject.setPadding(DisplayUtil.dpToPx(this.context, 20), DisplayUtil.dpToPx(this.context, 24), DisplayUtil.dpToPx(this.context, 20), 0);
            layoutSubject.setBackgroundColor(Color.parseColor("#ffffff"));
            layoutContent.addView(layoutSubject);
            this.viewTitle = new TextView(this.context);
            LinearLayout.LayoutParams attLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int subtitleBottomMargin = DisplayUtil.dpToPx(this.context, 8);
            attLayoutParam.bottomMargin = subtitleBottomMargin;
            this.viewTitle.setLayoutParams(attLayoutParam);
            this.viewTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.viewTitle.setIncludeFontPadding(false);
            // The subject title stays on one line, while the subject body below wraps freely.
            this.viewTitle.setSingleLine();
            layoutSubject.addView(this.viewTitle);
            this.viewSubject = new TextView(this.context);
            LinearLayout.LayoutParams subjectLaout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.viewSubject.setLayoutParams(subjectLaout);
            this.viewSubject.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.viewSubject.setIncludeFontPadding(false);
            // 7 sp of extra line spacing, converted to pixels with the display metrics.
            this.viewSubject.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7.0f, this.context.getResources().getDisplayMetrics()), 1.0f);
            layoutSubject.addView(this.viewSubject);
        }
        // The notice box holds an app icon, the notice title to its right, and the notice text
        // below both.
        final RelativeLayout layoutInfo2 = new RelativeLayout(this.context);
        LinearLayout.LayoutParams layoutInfo2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutInfo2Params.topMargin = DisplayUtil.dpToPx(this.context, 24);
        layoutInfo2Params.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        layoutInfo2Params.rightMargin = DisplayUtil.dpToPx(this.context, 20);
        layoutInfo2Params.bottomMargin = DisplayUtil.dpToPx(this.context, 20);
        layoutInfo2Params.gravity = Gravity.CENTER_VERTICAL;
        layoutInfo2.setLayoutParams(layoutInfo2Params);
        layoutContent.addView(layoutInfo2);
        // The tinted overlay needs the measured height, so it is added after layout.
        layoutInfo2.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView viewOverLay = new TextView(FeedDetailDialog.this.context);
                    // getHeight is read inside the posted task, once the box has been laid out.
                    // The overlay is added last, so it draws above the icon and texts as a 10%
                    // tint across the whole box. Any exception while building it is caught, and
                    // the box then shows untinted.
                    RelativeLayout.LayoutParams lpOverlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutInfo2.getHeight());
                    viewOverLay.setBackgroundDrawable(FeedDetailDialog.this.bg);
                    viewOverLay.setAlpha(0.1f);
                    viewOverLay.setLayoutParams(lpOverlay);
                    layoutInfo2.addView(viewOverLay);
                } catch (Exception e) {
                }
            }
        });
        ImageView imgAppIcon = new ImageView(this.context);
        RelativeLayout.LayoutParams importantIconLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 19), DisplayUtil.dpToPx(this.context, 19));
        importantIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The 21 dp top margin matches the title's top margin, so the icon and title line up.
        importantIconLayoutParams.topMargin = DisplayUtil.dpToPx(this.context, 21);
        importantIconLayoutParams.bottomMargin = DisplayUtil.dpToPx(this.context, 9);
        importantIconLayoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        importantIconLayoutParams.rightMargin = DisplayUtil.dpToPx(this.context, 6);
        imgAppIcon.setLayoutParams(importantIconLayoutParams);
        imgAppIcon.setImageResource(R.drawable.onestore_ic_sc_appicon);
        imgAppIcon.setId(10);
        layoutInfo2.addView(imgAppIcon);
        TextView importantTitleView = new TextView(this.context);
        importantTitleView.setId(11);
        importantTitleView.setGravity(Gravity.TOP);
        RelativeLayout.LayoutParams importantTitleViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 21));
        // The title sits to the right of the icon (id 10) and is limited to one line.
        importantTitleViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, imgAppIcon.getId());
        importantTitleViewLayoutParams.bottomMargin = DisplayUtil.dpToPx(this.context, 7);
        importantTitleViewLayoutParams.topMargin = DisplayUtil.dpToPx(this.context, 21);
        importantTitleView.setLayoutParams(importantTitleViewLayoutParams);
        importantTitleView.setMaxLines(1);
        importantTitleView.setIncludeFontPadding(false);
        layoutInfo2.addView(importantTitleView);
        TextView importantInfoTextView = new TextView(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The info text spans below the icon row, with 20 dp side margins and 20 dp of bottom
        // padding.
        layoutParams.addRule(RelativeLayout.BELOW, imgAppIcon.getId());
        layoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        layoutParams.rightMargin = DisplayUtil.dpToPx(this.context, 20);
        importantInfoTextView.setLayoutParams(layoutParams);
        importantInfoTextView.setId(12);
        importantInfoTextView.setLineSpacing(DisplayUtil.dpToPx(this.context, 6), 1.0f);
        importantInfoTextView.setPadding(0, 0, 0, DisplayUtil.dpToPx(this.context, 20));
        layoutInfo2.addView(importantInfoTextView);
        LinearLayout line = new LinearLayout(this.context);
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 1));
        line.setBackgroundColor(Color.parseColor("#dddddd"));
        line.setLayoutParams(lineParam);
        // The detail section has a fixed-height, single-line title and a wrapping body with 3 sp
        // of extra line spacing.
        LinearLayout layoutDetail = new LinearLayout(this.context);
        layoutDetail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutDetail.setOrientation(LinearLayout.VERTICAL);
        layoutDetail.setPadding(DisplayUtil.dpToPx(this.context, 20), DisplayUtil.dpToPx(this.context, 0), DisplayUtil.dpToPx(this.context, 20), 0);
        layoutDetail.setBackgroundColor(Color.parseColor("#ffffff"));
        layoutContent.addView(layoutDetail);
        TextView viewTitleDetail = new TextView(this.context);
        LinearLayout.LayoutParams attLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 21));
        int titleBottomMargin = DisplayUtil.dpToPx(this.context, 9);
        attLayoutParam.bottomMargin = titleBottomMargin;
        viewTitleDetail.setLayoutParams(attLayoutParam);
        viewTitleDetail.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewTitleDetail.setIncludeFontPadding(false);
        viewTitleDetail.setSingleLine();
        layoutDetail.addView(viewTitleDetail);
        TextView infoTextViewDetail = new TextView(this.context);
        LinearLayout.LayoutParams paramsDetail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoTextViewDetail.setLayoutParams(paramsDetail);
        infoTextViewDetail.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        infoTextViewDetail.setIncludeFontPadding(false);
        infoTextViewDetail.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3.0f, this.context.getResources().getDisplayMetrics()), 1.0f);
        layoutDetail.addView(infoTextViewDetail);
        View spaceView = new View(this.context);
        // Zero height with weight 1 makes this view take whatever height is left. Together with
        // fill-viewport, it extends a #eceff1 area to the bottom when the content is short, and it
        // collapses to zero when the content overflows.
        spaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        spaceView.setBackgroundColor(Color.parseColor("#eceff1"));
        layoutContent.addView(spaceView);
        LinearLayout layoutButton = new LinearLayout(this.context);
        layoutButton.setOrientation(LinearLayout.HORIZONTAL);
        // The button is 50 dp high, sits 16 dp above the bottom and 20 dp from each side, and is
        // drawn over the scroll view.
        FrameLayout.LayoutParams bparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 50));
        bparams.bottomMargin = DisplayUtil.dpToPx(this.context, 16);
        bparams.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        bparams.rightMargin = DisplayUtil.dpToPx(this.context, 20);
        bparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutButton.setLayoutParams(bparams);
        layoutButton.setGravity(Gravity.CENTER);
        layoutButton.setBackgroundDrawable(this.btnToDocsBg);
        // The 6 dp elevation casts a shadow and keeps the button drawn above its siblings.
        layoutButton.setElevation(DisplayUtil.dpToPx(this.context, 6));
        TextView btnText = new TextView(this.context);
        LinearLayout.LayoutParams buttonlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonlp.gravity = Gravity.CENTER_VERTICAL;
        btnText.setLayoutParams(buttonlp);
        // The text is centered and kept to one line inside the button.
        btnText.setGravity(Gravity.CENTER);
        btnText.setIncludeFontPadding(false);
        btnText.setSingleLine();
        layoutButton.addView(btnText);
        // The whole button area, not just its text, forwards clicks to onButtonClick.
        layoutButton.setOnClickListener(this.onButtonClick);
        LinearLayout layoutButtonDesc = new LinearLayout(this.context);
        layoutButtonDesc.setOrientation(LinearLayout.HORIZONTAL);
        // The fade strip is 42 dp tall with a 58 dp bottom margin, so it covers 58 to 100 dp from
        // the bottom. It overlaps the top 8 dp of the button and fades the last 30 dp of the
        // scroll area, which ends at 70 dp.
        FrameLayout.LayoutParams bparamsDesc = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 42));
        bparamsDesc.bottomMargin = DisplayUtil.dpToPx(this.context, 58);
        bparamsDesc.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutButtonDesc.setLayoutParams(bparamsDesc);
        layoutButtonDesc.setBackgroundDrawable(this.btnToSubmitBg);
        // Children are added in drawing order: the scroll view, then the fade strip, then the
        // button on top.
        scrollView.addView(layoutContent);
        layoutRoot.addView(scrollView);
        layoutRoot.addView(layoutButtonDesc);
        layoutRoot.addView(layoutButton);
        // Offer types 43 and 48 take the else branch, which uses the offer title, point amount and
        // subject value. All other types use the campaign name, reward, usage text and subject.
        if (this.feedItem.getOfferType() != 43 && this.feedItem.getOfferType() != 48) {
            String imageUrlDetail = this.feedItem.getDetailImageUrl();
            String imageUrl = this.feedItem.getImageUrl();
            // A null detail URL, or one of 4 characters or fewer, falls back to the list image.
            // This is the same rule used to size the header.
            if (imageUrlDetail == null || imageUrlDetail.length() <= 4) {
                ImageLoader.load(this.context, imageUrl, imgView, 0, 0, null);
            } else {
                ImageLoader.load(this.context, imageUrlDetail, imgView, 0, 0, null);
            }
            // A non-null viewBanner means a preview URL was present. The image is loaded
            // through a listener rather than straight into the view so that its height can be
            // computed first.
            if (this.viewBanner != null) {
                // No target view is passed; the listener receives the bitmap and sizes the banner
                // itself. A null bitmap is ignored, which leaves the banner at wrap content with
                // no image.
                ImageLoader.load(this.context, this.feedItem.getPreviewImageUrl(), null, 0, 0, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            // The bitmap height is scaled by the screen width over 720. For
                            // example, a 200 px tall bitmap on a 1080 px wide screen gives 300 px,
                            // and FIT_XY then stretches the image to the full width.
                            int bannerHeight = (int) (bitmap.getHeight() * (DisplayUtil.getScreenWidth() / 720.0d));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
                            FeedDetailDialog.this.viewBanner.setLayoutParams(params);
                            FeedDetailDialog.this.viewBanner.setScaleType(ImageView.ScaleType.FIT_XY);
                            FeedDetailDialog.this.viewBanner.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                // The subject texts apply only when the subject block was built; when a banner
                // exists, both views are null.
                if (this.viewTitle != null && this.viewSubject != null) {
                    TextStyler.applyStyle(this.viewTitle, labels.subjectTitle, 15, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, true);
                    TextStyler.applyStyle(this.viewSubject, this.feedItem.getSubject(), 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
                }
            }
            TextStyler.applyStyle(importantTitleView, labels.importantTitle, 15, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);
            if (this.useOneStoreCommonPoint) {
                TextStyler.applyStyle(importantInfoTextView, labels.importantInfoCommonPoint, 13, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);
            } else {
                TextStyler.applyStyle(importantInfoTextView, labels.importantInfo, 13, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);
            }

            // Other offer types show the campaign name here as the 17 sp black title.
            TextStyler.applyStyle(viewName, feedItem.getCampaignName(), 17, Color.parseColor("#000000"), null, 0, 2, TextUtils.TruncateAt.END, false);
            // A two-line name needs a taller title area.
            viewName.post(new Runnable() {
                @Override
                public void run() {
                    if (viewName.getLineCount() > 1) {
                        // 115 dp replaces the 92 dp height, so a second line of the name fits
                        // above the reward row.
                        LinearLayout.LayoutParams layoutTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(FeedDetailDialog.this.context, 115));
                        layoutTitle.setLayoutParams(layoutTitleParam);
                    }
                }

            });
            TextStyler.applyStyle(viewUse, feedItem.getUsageText(), 12, Color.parseColor("#8c8c8c"), null, 0, 2, TextUtils.TruncateAt.END, false);
            String rewardString = "";
            try {
                // The pattern groups digits in threes using the default locale's separator, so
                // 12345 becomes 12,345 in a comma-grouping locale. On an exception, the plain
                // number is used.
                rewardString += new DecimalFormat("###,###").format(feedItem.getReward());
            } catch (Exception e) {
                rewardString = "" + feedItem.getReward();
            }
            // The reward and the unit share the configurable reward info color.
            TextStyler.applyStyle(viewReward, rewardString, 12, StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_REWARD_INFO_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
            TextStyler.applyStyle(viewUnit, feedItem.getRewardUnit(), 12, StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_REWARD_INFO_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, false);
            // labels.rewardButtonFormat receives the reward and unit joined as one string
            // argument, using the plain number; a reward of 12345 with unit P passes 12345P.
            TextStyler.applyStyle(btnText, String.format(labels.rewardButtonFormat, feedItem.getReward() + feedItem.getRewardUnit()), 16, StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
            TextStyler.applyStyle(viewTitleDetail, labels.detailTitle, 15, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
            // A null or empty detail text falls back to labels.defaultDetailInfo.
            TextStyler.applyStyle(infoTextViewDetail, (feedItem.getDetailInfo() == null || feedItem.getDetailInfo().length() <= 0) ? labels.defaultDetailInfo : feedItem.getDetailInfo(), 13, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
        } else {
            String imageUrlDetail = this.feedItem.getDetailImageUrl();
            String imageUrl = this.feedItem.getImageUrl();

            if (imageUrlDetail == null || imageUrlDetail.length() <= 4) {
                ImageLoader.load(this.context, imageUrl, imgView, 0, 0, null);
            } else {
                ImageLoader.load(this.context, imageUrlDetail, imgView, 0, 0, null);
            }
            if (!(this.viewTitle == null || this.viewSubject == null)) {
                TextStyler.applyStyle(this.viewTitle, labels.oneStoreSubjectTitle, 15, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, true);
                // The subject value is converted with String.valueOf and then followed by
                // labels.oneStoreSubjectSuffix.
                TextStyler.applyStyle(this.viewSubject, String.valueOf(this.feedItem.getSubjectValue()) + labels.oneStoreSubjectSuffix, 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            }
            TextStyler.applyStyle(importantTitleView, labels.importantTitle, 15, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);
            if (this.useOneStoreCommonPoint) {
                TextStyler.applyStyle(importantInfoTextView, labels.importantInfoCommonPoint, 13, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);
            } else {
                TextStyler.applyStyle(importantInfoTextView, labels.importantInfo, 13, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);
            }

            // These offer types show the offer title instead of the campaign name, with the same
            // two-line growth check after it.
            TextStyler.applyStyle(viewName, feedItem.getOfferTitle(), 17, Color.parseColor("#000000"), null, 0, 2, TextUtils.TruncateAt.END, false);
            viewName.post(new Runnable() {
                @Override
                public void run() {
                    if (viewName.getLineCount() > 1) {
                        LinearLayout.LayoutParams layoutTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(FeedDetailDialog.this.context, 115));
                        layoutTitle.setLayoutParams(layoutTitleParam);
                    }
                }
            });
            String rewardString = "";
            try {
                // The point amount, not the reward, is grouped here; for example, 1500 becomes
                // 1,500.
                rewardString += new DecimalFormat("###,###").format(feedItem.getPointAmount());
            } catch (Exception e) {
                rewardString = "" + feedItem.getReward();
            }
            // The label and the button show the same text.
            String rewardInfo = String.format(this.labels.pointRewardFormat, rewardString + feedItem.getRewardUnit());
            TextStyler.applyStyle(viewReward, rewardInfo, 12, StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_REWARD_INFO_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
            TextStyler.applyStyle(btnText, rewardInfo, 16, StyleConfig.getInstance().getInt("FEED_DETAIL_DIALOG_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
            TextStyler.applyStyle(viewTitleDetail, labels.detailTitle, 15, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(infoTextViewDetail, (feedItem.getDetailInfo() == null || feedItem.getDetailInfo().length() <= 0) ? labels.defaultDetailInfo : feedItem.getDetailInfo(), 13, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
        }
        return layoutRoot;
    }

    // Scales the header image height from a 720-wide design to the screen width.
    private int computeImageHeight(boolean detail, int screenWidth) {
        // The cast truncates toward zero. On a 360 px wide screen, a detail image gives 0.5 × 780
        // = 390 px and a list image gives 0.5 × 376 = 188 px.
        return (int) ((screenWidth / 720.0d) * (detail ? 780.0d : 376.0d));
    }

}
