/*
 * Builds, entirely in code, a full-screen dialog that shows one campaign's reward details. The
 * content is a header bar, an optional image, a card with the title and reward amount, optional
 * notices, steps or a single step text, and a description, all inside a scroll view. A participate
 * button floats over that scroll view at the bottom. onCreate sets the window attributes and must
 * call initBackground before buildContent, because the button takes the drawable that
 * initBackground creates. One click listener serves both the help icon (id 1) and the participate
 * button (id 0), so it can tell them apart by view id. onAttachedToWindow applies the lock-screen
 * flag and inset handling, and onStop passes the whole view tree to ViewCleaner.release.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import com.igaworks.adpopcorn.style.StyleConfig;

import java.text.DecimalFormat;

/**
 * Dialog whose views are all created in buildContent and createHeader rather than inflated. The
 * constructor only stores its arguments, so nothing is read from the campaign until onCreate runs.
 */
public class RewardDetailDialog extends Dialog {

    private Context context;
    private Campaign offer;
    /**
     * Supplies the fixed texts: stepLabel, rewardUnitSuffix, defaultDescription and
     * participateText.
     */
    private AppSession strings;
    /**
     * When true, no image view is created and no image is loaded. It also makes the layout take
     * the icon variant, with its 60dp icon and smaller reward text.
     */
    private boolean hideImage;
    /**
     * Shared by the help icon and the participate button; the listener receives the tapped view
     * and can read its id, 1 or 0.
     */
    private View.OnClickListener clickListener;
    private boolean hideHelpButton;

    /**
     * Assigned only when hideImage is false. The image load near the end of buildContent checks
     * the same flag, so it never touches this field while it is null.
     */
    private ImageView imageView;
    /**
     * Left null until initBackground runs; buildContent sets it as the participate button's
     * background.
     */
    private GradientDrawable backgroundDrawable;

    public RewardDetailDialog(Context context, int themeResId, Campaign offer, AppSession strings, boolean hideImage, View.OnClickListener clickListener, boolean hideHelpButton) {
        super(context, themeResId);
        this.context = context;
        this.offer = offer;
        this.strings = strings;
        this.hideImage = hideImage;
        this.clickListener = clickListener;
        this.hideHelpButton = hideHelpButton;
    }

    private void initBackground() {
        // Start and end colours are the same, so the linear gradient draws as one flat fill in the
        // main offerwall colour.
        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { ApRewardStyle.mainOfferwallColor, ApRewardStyle.mainOfferwallColor });
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(DisplayUtil.dpToPx(this.context, 8));
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Returns a 46dp white bar holding a back icon, an invisible close zone, a single-line title
     * and, unless hidden, a help icon on the right.
     */
    private RelativeLayout createHeader() {
        RelativeLayout header = new RelativeLayout(this.context);
        header.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 46)));
        header.setBackgroundColor(Color.parseColor("#ffffff"));

        // Back button
        ImageView backBtn = new ImageView(this.context);
        // 26dp icon with a 16dp left margin, so it spans from 16dp to 42dp from the left edge.
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 26), DisplayUtil.dpToPx(this.context, 26));
        backBtn.setImageResource(R.drawable.ap_reward_back);
        backBtn.setOnClickListener(v -> dismiss());
        backLp.leftMargin = DisplayUtil.dpToPx(this.context, 16);
        backLp.rightMargin = DisplayUtil.dpToPx(this.context, 6);
        backLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtn.setLayoutParams(backLp);
        backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        header.addView(backBtn);

        // Close touch zone
        LinearLayout closeZone = new LinearLayout(this.context);
        // This 42dp by 46dp zone covers the back icon's whole span and the full header height. It
        // is added after the icon, so it is drawn above it and gets the taps there, which gives a
        // larger touch target that also dismisses.
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 42), DisplayUtil.dpToPx(this.context, 46));
        closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeZone.setLayoutParams(closeLp);
        closeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        header.addView(closeZone);

        // Title
        TextView titleView = new TextView(this.context);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 26));
        titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // 48dp on each side keeps the title clear of both ends. The left end holds the 42dp close
        // zone; the right end holds the help icon, which uses 6 + 26 + 16 = 48dp.
        titleLp.leftMargin = DisplayUtil.dpToPx(this.context, 48);
        titleLp.rightMargin = DisplayUtil.dpToPx(this.context, 48);
        titleView.setLayoutParams(titleLp);
        TextStyler.applyStyle(titleView, offer.getTitle(), 18, Color.parseColor("#212529"), null, 0, 1, TextUtils.TruncateAt.END, true);
        titleView.setGravity(Gravity.CENTER);
        header.addView(titleView);

        // Help button (right side)
        if (!this.hideHelpButton) {
            ImageView helpBtn = new ImageView(this.context.getApplicationContext());
            RelativeLayout.LayoutParams helpLp = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 26), DisplayUtil.dpToPx(this.context, 26));
            helpLp.rightMargin = DisplayUtil.dpToPx(this.context, 16);
            helpLp.leftMargin = DisplayUtil.dpToPx(this.context, 6);
            helpLp.addRule(RelativeLayout.CENTER_VERTICAL);
            helpLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            helpBtn.setScaleType(ImageView.ScaleType.FIT_XY);
            helpBtn.setImageResource(R.drawable.ap_reward_help);
            helpBtn.setLayoutParams(helpLp);
            // Id 1 lets the shared clickListener tell this icon apart from the participate button,
            // which has id 0.
            helpBtn.setId(1);
            helpBtn.setOnClickListener(this.clickListener);
            header.addView(helpBtn);
        }

        return header;
    }

    @Override
    public void onAttachedToWindow() {
        // Reads a stored preference and treats a missing value as false, so the dialog shows over
        // the lock screen only when the flag was saved as true.
        boolean showOnLockScreen = ParticipationStore.getInstance()
                .getBoolean(this.context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
        if (showOnLockScreen) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        Window window = getWindow();
        // Only on API 35 and above is decor fitting set here; on lower levels the window keeps its
        // default handling of system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (ApRewardStyle.enableEdgeToEdge) {
                View rootView = window.getDecorView();
                window.setDecorFitsSystemWindows(false);
                // With the decor no longer fitted to system windows, content would draw under the
                // bars. Padding the decor view by the status bar height at the top and the system
                // bar height at the bottom keeps it clear. The insets are returned unconsumed so
                // child views still receive them.
                rootView.setOnApplyWindowInsetsListener((v, insets) -> {
                    int top = insets.getInsets(WindowInsets.Type.statusBars()).top;
                    int bottom = insets.getInsets(WindowInsets.Type.systemBars()).bottom;
                    v.setPadding(0, top, 0, bottom);
                    return insets;
                });
            } else {
                window.setDecorFitsSystemWindows(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style value is a percentage, so for example 60 becomes a dim amount of 0.6 behind
        // the dialog.
        float cardOpacity = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / 100.0f;
        Window window = getWindow();
        // A fresh WindowManager.LayoutParams replaces the window's attributes as a whole, so its
        // default match-parent width and height make the dialog fill the screen. FLAG_DIM_BEHIND
        // is the only flag it sets.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = cardOpacity;
        layoutParams.windowAnimations = R.style.IGAWFeedDialogAnimation;
        window.setAttributes(layoutParams);

        // Must run before buildContent, otherwise the participate button would get a null
        // background.
        initBackground();
        setContentView(buildContent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the decor view to ViewCleaner.release each time the dialog stops.
        ViewCleaner.release(getWindow().getDecorView());
    }

    /**
     * The root FrameLayout stacks two children: a scroll view with all the content, and the 54dp
     * participate button pinned to the bottom over it. Texts and images are filled in only after
     * the view tree is assembled.
     */
    private View buildContent() {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // ScrollView
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.parseColor("#F8F9FA"));
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // fillViewport stretches innerLayout to at least the screen height, so that on short
        // content the weighted remainingView at the end can fill the leftover space.
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        root.addView(scrollView);

        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        innerLayout.setBackgroundColor(Color.parseColor("#F8F9FA"));
        innerLayout.addView(createHeader());

        // Separator line
        View separator = new View(context);
        separator.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1)));
        separator.setBackgroundColor(Color.parseColor("#F1F2F4"));
        innerLayout.addView(separator);

        // Image area
        boolean hasImage = false;
        if (!this.hideImage) {
            int imageHeight;
            // A banner URL counts as present only when it is non-null and longer than 4
            // characters. The load step further down uses the opposite of this same test, so the
            // height ratio always matches the image that is actually loaded.
            if (offer.getBannerImageUrl() == null || offer.getBannerImageUrl().length() <= 4) {
                // Regular image: 720x376 ratio
                imageHeight = computeImageHeight(false, DisplayUtil.getScreenWidth());
            } else {
                // Banner: 720x780 ratio
                imageHeight = computeImageHeight(true, DisplayUtil.getScreenWidth());
            }
            imageView = new ImageView(context);
            LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
            imageView.setLayoutParams(imgLp);
            innerLayout.addView(imageView);
            hasImage = true;
        }

        // Equal to !hideImage, so any shown image picks the larger-text layout, whether the banner
        // or the regular image URL is used.
        boolean isBannerVariant = hasImage;

        // White info layout
        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        infoLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        innerLayout.addView(infoLayout);

        // Title row: [icon?] [title column]
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleRowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isBannerVariant) {
            titleRowLp.topMargin = DisplayUtil.dpToPx(context, 24);
        } else {
            titleRowLp.topMargin = DisplayUtil.dpToPx(context, 20);
        }
        titleRowLp.bottomMargin = DisplayUtil.dpToPx(context, 10);
        titleRowLp.leftMargin = DisplayUtil.dpToPx(context, 16);
        titleRowLp.rightMargin = DisplayUtil.dpToPx(context, 16);
        titleRowLp.gravity = Gravity.CENTER_VERTICAL;
        titleRow.setLayoutParams(titleRowLp);
        infoLayout.addView(titleRow);

        // Icon (only in icon-only variant, not banner)
        if (!isBannerVariant) {
            RoundedImageView iconView = new RoundedImageView(context, DisplayUtil.dpToPx(context, 8));
            FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(
                    DisplayUtil.dpToPx(context, 60), DisplayUtil.dpToPx(context, 60));
            iconLp.rightMargin = DisplayUtil.dpToPx(context, 10);
            iconLp.gravity = Gravity.CENTER;
            iconView.setLayoutParams(iconLp);
            titleRow.addView(iconView);
            ImageLoader.load(context, offer.getIconUrl(), iconView, 0, 0, null);
        }

        // Title column
        RelativeLayout titleColumn = new RelativeLayout(context);
        LinearLayout.LayoutParams titleColLp;
        if (isBannerVariant) {
            // Zero width with weight 1 gives the column all row width left after the icon. In the
            // icon variant its fixed 60dp height matches the icon, so the centred text lines up
            // with it.
            titleColLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        } else {
            titleColLp = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 60), 1.0f);
        }
        titleColumn.setGravity(Gravity.CENTER_VERTICAL);
        titleColumn.setLayoutParams(titleColLp);
        titleRow.addView(titleColumn);

        // App title (id=1)
        TextView appTitleView = new TextView(context);
        RelativeLayout.LayoutParams appTitleLp;
        if (isBannerVariant) {
            appTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 23));
        } else {
            appTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 22));
            appTitleLp.bottomMargin = DisplayUtil.dpToPx(context, 4);
        }
        appTitleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        appTitleView.setLayoutParams(appTitleLp);
        appTitleView.setGravity(Gravity.TOP);
        // The id must be set before the rules below read it through getId(). Price, amount and
        // unit all sit BELOW id 1, and each of these three is chained RIGHT_OF the one before, so
        // they form one line under the title.
        appTitleView.setId(1);
        titleColumn.addView(appTitleView);

        // Reward label text (id=2)
        TextView priceView = new TextView(context);
        RelativeLayout.LayoutParams priceLp;
        if (isBannerVariant) {
            priceLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 23));
        } else {
            priceLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 17));
        }
        priceLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        priceLp.addRule(RelativeLayout.BELOW, appTitleView.getId());
        priceLp.rightMargin = DisplayUtil.dpToPx(context, 6);
        priceView.setLayoutParams(priceLp);
        priceView.setGravity(Gravity.BOTTOM);
        // Set before amountLp reads it for its RIGHT_OF rule; id 3 on the amount view is set in
        // the same way before unitLp needs it.
        priceView.setId(2);
        priceView.setSingleLine();
        titleColumn.addView(priceView);

        // Amount text (id=3)
        TextView amountView = new TextView(context);
        RelativeLayout.LayoutParams amountLp;
        if (isBannerVariant) {
            amountLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 23));
        } else {
            amountLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 17));
        }
        amountLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        amountLp.addRule(RelativeLayout.BELOW, appTitleView.getId());
        amountLp.addRule(RelativeLayout.RIGHT_OF, priceView.getId());
        amountView.setLayoutParams(amountLp);
        amountView.setGravity(Gravity.BOTTOM);
        amountView.setId(3);
        amountView.setSingleLine();
        titleColumn.addView(amountView);

        // Unit text (id=4)
        TextView unitView = new TextView(context);
        RelativeLayout.LayoutParams unitLp;
        if (isBannerVariant) {
            unitLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 23));
        } else {
            unitLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 17));
        }
        unitLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        unitLp.addRule(RelativeLayout.BELOW, appTitleView.getId());
        unitLp.addRule(RelativeLayout.RIGHT_OF, amountView.getId());
        unitView.setLayoutParams(unitLp);
        unitView.setGravity(Gravity.BOTTOM);
        unitView.setId(4);
        unitView.setSingleLine();
        titleColumn.addView(unitView);

        // Bullet points / tags
        if (offer.getNotices() != null && offer.getNotices().size() > 0) {
            LinearLayout tagsLayout = new LinearLayout(context);
            tagsLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams tagsLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tagsLp.gravity = Gravity.CENTER;
            tagsLayout.setLayoutParams(tagsLp);
            tagsLayout.setGravity(Gravity.CENTER);
            tagsLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            tagsLayout.setPadding(0, 0, 0, DisplayUtil.dpToPx(context, 24));
            innerLayout.addView(tagsLayout);

            for (int i = 0; i < offer.getNotices().size(); i++) {
                TextView tagView = new TextView(context);
                LinearLayout.LayoutParams tagLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tagLp.leftMargin = DisplayUtil.dpToPx(context, 16);
                tagLp.rightMargin = DisplayUtil.dpToPx(context, 16);
                tagLp.gravity = Gravity.CENTER_VERTICAL;
                tagView.setLayoutParams(tagLp);
                tagView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tagView.setMinimumHeight(DisplayUtil.dpToPx(context, 18));
                tagsLayout.addView(tagView);
                // Each notice is cast to String, so an element of another type would throw
                // ClassCastException here.
                TextStyler.applyStyle(tagView, (String) offer.getNotices().get(i), 13, Color.parseColor("#808C99"), null, 0, 0, TextUtils.TruncateAt.END, false);
            }
        }

        // Steps / info section
        if (offer.getSteps() != null && offer.getSteps().size() > 0) {
            LinearLayout stepsLayout = new LinearLayout(context);
            stepsLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams stepsLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            stepsLp.topMargin = DisplayUtil.dpToPx(context, 8);
            stepsLp.gravity = Gravity.CENTER;
            stepsLayout.setLayoutParams(stepsLp);
            stepsLayout.setGravity(Gravity.CENTER);
            stepsLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            stepsLayout.setPadding(0, DisplayUtil.dpToPx(context, 24), 0, DisplayUtil.dpToPx(context, 24));
            innerLayout.addView(stepsLayout);

            for (int s = 0; s < offer.getSteps().size(); s++) {
                // Step title
                TextView stepTitle = new TextView(context);
                LinearLayout.LayoutParams stepTitleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 21));
                stepTitleLp.bottomMargin = DisplayUtil.dpToPx(context, 6);
                stepTitleLp.leftMargin = DisplayUtil.dpToPx(context, 16);
                stepTitleLp.rightMargin = DisplayUtil.dpToPx(context, 16);
                // Every step after the first gets a 30dp gap above its title, so the first step
                // sits directly under the block's 24dp top padding.
                if (s > 0) {
                    stepTitleLp.topMargin = DisplayUtil.dpToPx(context, 30);
                }
                stepTitle.setLayoutParams(stepTitleLp);
                stepTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                stepTitle.setSingleLine();
                stepsLayout.addView(stepTitle);

                // Step description
                TextView stepDesc = new TextView(context);
                LinearLayout.LayoutParams stepDescLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                stepDescLp.leftMargin = DisplayUtil.dpToPx(context, 16);
                stepDescLp.rightMargin = DisplayUtil.dpToPx(context, 16);
                stepDesc.setLayoutParams(stepDescLp);
                stepDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                stepsLayout.addView(stepDesc);

                // Steps are numbered from 1: for s = 0 the title reads stepLabel followed by " 1",
                // for s = 1 it reads stepLabel followed by " 2", and so on.
                String stepLabel = strings.stepLabel + " " + (s + 1);
                TextStyler.applyStyle(stepTitle, stepLabel, 16, Color.parseColor("#212529"), null, 0, 0, TextUtils.TruncateAt.END, false);
                TextStyler.applyStyle(stepDesc, (String) offer.getSteps().get(s), 14, Color.parseColor("#66737F"), null, 0, 0, TextUtils.TruncateAt.END, false);
            }
        } else if (offer.getStepDescription() != null && offer.getStepDescription().length() > 0) {
            // Fallback: single step info
            LinearLayout stepContainer = new LinearLayout(context);
            LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            containerLp.topMargin = DisplayUtil.dpToPx(context, 8);
            stepContainer.setLayoutParams(containerLp);
            stepContainer.setOrientation(LinearLayout.VERTICAL);
            stepContainer.setPadding(
                    DisplayUtil.dpToPx(context, 16),
                    DisplayUtil.dpToPx(context, 16),
                    DisplayUtil.dpToPx(context, 16),
                    DisplayUtil.dpToPx(context, 17));
            stepContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            innerLayout.addView(stepContainer);

            TextView stepTitle = new TextView(context);
            LinearLayout.LayoutParams stTitleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            stTitleLp.bottomMargin = DisplayUtil.dpToPx(context, 11);
            stepTitle.setLayoutParams(stTitleLp);
            stepTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            stepTitle.setIncludeFontPadding(false);
            stepTitle.setSingleLine();
            stepContainer.addView(stepTitle);

            TextView stepDesc = new TextView(context);
            LinearLayout.LayoutParams stDescLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            stepDesc.setLayoutParams(stDescLp);
            stepDesc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            stepDesc.setIncludeFontPadding(false);
            // 7sp is converted to pixels and added as extra space between lines, with the
            // multiplier left at 1.0.
            stepDesc.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7.0f, this.context.getResources().getDisplayMetrics()), 1.0f);
            stepContainer.addView(stepDesc);

            TextStyler.applyStyle(stepTitle, strings.stepLabel, 16, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, true);
            TextStyler.applyStyle(stepDesc, offer.getStepDescription(), 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
        }

        // Description section
        LinearLayout descLayout = new LinearLayout(context);
        descLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        descLayout.setOrientation(LinearLayout.VERTICAL);
        // The 86dp bottom padding is more than the floating button's 54dp height plus its 12dp
        // bottom margin, 66dp in all. This lets the last description line scroll above the button
        // instead of staying hidden under it.
        descLayout.setPadding(
                DisplayUtil.dpToPx(context, 16),
                DisplayUtil.dpToPx(context, 24),
                DisplayUtil.dpToPx(context, 16),
                DisplayUtil.dpToPx(context, 86));
        descLayout.setBackgroundColor(Color.parseColor("#F8F9FA"));
        innerLayout.addView(descLayout);

        TextView descView = new TextView(context);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descView.setLayoutParams(descLp);
        descView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descView.setIncludeFontPadding(false);
        descView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6.0f, this.context.getResources().getDisplayMetrics()), 1.0f);
        descLayout.addView(descView);

        // Remaining space
        View remainingView = new View(context);
        // Zero height with weight 1 takes whatever vertical space is left in the stretched
        // innerLayout, so on short content the bottom is filled with this colour.
        LinearLayout.LayoutParams remainLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        remainingView.setLayoutParams(remainLp);
        remainingView.setBackgroundColor(Color.parseColor("#eceff1"));
        innerLayout.addView(remainingView);

        scrollView.addView(innerLayout);

        // Load images
        if (!this.hideImage) {
            // Uses the same more-than-4-characters test as the height calculation. Without a
            // banner URL it loads the regular image URL into the 720:376 area.
            if (offer.getBannerImageUrl() != null && offer.getBannerImageUrl().length() > 4) {
                ImageLoader.load(context, offer.getBannerImageUrl(), imageView, 0, 0, null);
            } else {
                ImageLoader.load(context, offer.getImageUrl(), imageView, 0, 0, null);
            }
        }

        // Set texts
        TextStyler.applyStyle(appTitleView, offer.getTitle(), 18, Color.parseColor("#212529"), null, 0, 1, TextUtils.TruncateAt.END, true);

        String priceStr = offer.getRewardLabel();
        String unitStr = offer.getRewardUnit();
        int priceSize = 14;
        boolean priceBold = false;
        // In the image variant the unit gets the suffix from strings, and the label, amount and
        // unit all grow to 18 with bold label text; otherwise all three use 14.
        if (isBannerVariant) {
            unitStr = offer.getRewardUnit() + strings.rewardUnitSuffix;
            priceBold = true;
            priceSize = 18;
        }
        TextStyler.applyStyle(priceView, priceStr, priceSize, Color.parseColor("#212529"), null, 0, 1, TextUtils.TruncateAt.END, priceBold);

        String amountStr;
        try {
            // The pattern groups thousands with the default locale's symbols, so 12500 becomes
            // "12,500" where the separator is a comma. If formatting throws, the amount is shown
            // by plain string conversion.
            amountStr = new DecimalFormat("###,###").format(offer.getRewardAmount());
        } catch (Exception e) {
            amountStr = offer.getRewardAmount() + "";
        }
        TextStyler.applyStyle(amountView, amountStr, priceSize, ApRewardStyle.mainOfferwallColor, null, 0, 0, TextUtils.TruncateAt.END, true);
        TextStyler.applyStyle(unitView, unitStr, priceSize, ApRewardStyle.mainOfferwallColor, null, 0, 0, TextUtils.TruncateAt.END, true);

        // The default description is used when the campaign's own description is null or empty.
        String description = strings.defaultDescription;
        if (offer.getDescription() != null && offer.getDescription().length() > 0) {
            description = offer.getDescription();
        }
        TextStyler.applyStyle(descView, description, 13, Color.parseColor("#808C99"), null, 0, 0, TextUtils.TruncateAt.END, false);

        // Participate button
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity BOTTOM inside the root FrameLayout pins the 54dp button 12dp above the bottom
        // edge, over the scroll content, so it stays in place while the content scrolls.
        FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 54));
        btnLp.leftMargin = DisplayUtil.dpToPx(context, 16);
        btnLp.rightMargin = DisplayUtil.dpToPx(context, 16);
        btnLp.bottomMargin = DisplayUtil.dpToPx(context, 12);
        btnLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        buttonLayout.setLayoutParams(btnLp);
        buttonLayout.setGravity(Gravity.CENTER);
        // backgroundDrawable has 8dp rounded corners and the main offerwall colour; it is null
        // here if initBackground has not run first.
        buttonLayout.setBackgroundDrawable(backgroundDrawable);
        root.addView(buttonLayout);

        TextView btnText = new TextView(context);
        LinearLayout.LayoutParams btnTextLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btnTextLp.gravity = Gravity.CENTER_VERTICAL;
        btnText.setLayoutParams(btnTextLp);
        btnText.setGravity(Gravity.CENTER);
        btnText.setSingleLine();
        buttonLayout.addView(btnText);
        // Id 0 marks the participate button for the shared clickListener, as opposed to the help
        // icon's id 1.
        buttonLayout.setId(0);
        buttonLayout.setOnClickListener(this.clickListener);

        TextStyler.applyStyle(btnText, strings.participateText, 16, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, true);

        return root;
    }

    /**
     * Scales a 720-wide reference to the screen width and keeps the ratio, truncating to int. At a
     * width of 1080 this gives 1080 / 720 × 376 = 564 for a regular image and 1080 / 720 × 780 =
     * 1170 for a banner.
     */
    private int computeImageHeight(boolean isBanner, int screenWidth) {
        int vertScale = isBanner ? 780 : 376;
        return (int) (screenWidth / 720.0 * vertScale);
    }
}
