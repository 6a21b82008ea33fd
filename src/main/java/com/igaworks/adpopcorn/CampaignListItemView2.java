/*
 * Builds an offerwall campaign row entirely in code and later fills it with campaign data. The
 * static factories pick layout params that suit the host container, then call the constructor. The
 * constructor assembles a vertical root holding the icon column, the title and badge column, the
 * reward box and a divider. It then adds two hidden accent bars and a hidden detail card, and tags
 * each child with a fixed integer id. bindItem and bindAppIcon find those children again with
 * findViewById using the same numbers, so those ids are the contract between building and binding.
 * Sizes come from DisplayUtil scale factors and dp conversion, plus StyleConfig keys read on each
 * call.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * Extends FrameLayout so the row, the accent bars and the detail card can overlap, each placed by
 * its top margin rather than stacked one after another.
 */
public class CampaignListItemView2 extends FrameLayout{

	/**
	 * Captured at construction. bindAppIcon loads images with this context, while bindItem uses
	 * its own context argument.
	 */
	private Context context;

	/**
	 * Read once from DisplayUtil. Tablet branches multiply design-pixel constants by these, e.g.
	 * 163 * heightScale for the row height.
	 */
	private double widthScale;
	private double heightScale;

	/**
	 * Returns a new row whose layout params match the parent it will go into. Offerwall rows get a
	 * fixed size from design units: 618x163 scaled, or 600x158 when themeOfferwallItem is 1. With
	 * both scales at 1.5 that gives 927x244 after the int cast truncates 244.5. Non-offerwall rows
	 * use MATCH_PARENT in both directions.
	 */
	public static CampaignListItemView2 create(Context inContext, boolean isOfferwall, boolean isWrapParent, int themeOfferwallItem, int layoutType ,boolean isTablet) {

		int width = (int) (618 * DisplayUtil.getWidthScale());
		int height = (int) (163 * DisplayUtil.getHeightScale());

		// Theme 1 uses the smaller 600x158 design box. The constructor applies the same rule, so
		// the outer params and the inner root agree in size.
		if(themeOfferwallItem == 1) {
			width = (int) (600 * DisplayUtil.getWidthScale());
			height = (int) (158 * DisplayUtil.getHeightScale());
		}

		CampaignListItemView2 item = null;
		if(isOfferwall) {
			item = new CampaignListItemView2(inContext,isOfferwall,themeOfferwallItem,layoutType,isTablet);

			// A view placed in a ListView must carry AbsListView.LayoutParams. The LinearLayout
			// variant suits placing the row directly in a LinearLayout.
			if(isWrapParent) {
				item.setLayoutParams(new AbsListView.LayoutParams(width, height));
			} else {
				item.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			}
		} else {
			item = new CampaignListItemView2(inContext,isOfferwall,themeOfferwallItem,layoutType,isTablet);
			item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		}

		return item;
	}

	/**
	 * Builds a non-offerwall row that spans the parent's width and wraps its height, optionally
	 * pushed down by topMargin pixels. A zero margin leaves the default margin of zero in place.
	 */
	public static CampaignListItemView2 createWithTopMargin(Context inContext, int topMargin, int themeOfferwallItem, int layoutType,boolean isTablet) {
		CampaignListItemView2 item = new CampaignListItemView2(inContext,false,themeOfferwallItem,layoutType,isTablet);

		// Unqualified LayoutParams resolves to FrameLayout.LayoutParams through the superclass,
		// the same type the constructor uses for its direct children.
		LayoutParams layout = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		if(topMargin != 0) {
			layout.topMargin = topMargin;
		}

		item.setLayoutParams(layout);

		return item;
	}

	/**
	 * Builds the whole child tree once, with no campaign data involved, so the same instance can
	 * be rebound to different campaigns. The row height is settled first because the icon column,
	 * the main row and the divider are all sized from it.
	 */
	public CampaignListItemView2(Context inContext, boolean isOfferwall, int themeOfferwallItem, int layoutType, boolean isTablet) {
		super(inContext);
		this.context = inContext;

		widthScale = DisplayUtil.getWidthScale();
		heightScale = DisplayUtil.getHeightScale();

		// 테마 별 레이아웃 너비, 높이.
		int layoutWidth = (int) (618 * DisplayUtil.getWidthScale());
		int layoutHeight =(int) (163 * DisplayUtil.getHeightScale());

		if(themeOfferwallItem == 1) {
			layoutWidth = (int) (600 * DisplayUtil.getWidthScale());
			layoutHeight = (int) (158 * DisplayUtil.getHeightScale());
		}

		LinearLayout rootView = new LinearLayout(context);
		LayoutParams rootLayout = null;

		// Both values are in dp. The phone branches convert them with dpToPx, and the phone main
		// row takes cellHeight minus dividerHeight.
		int cellHeight = StyleConfig.getInstance().getInt("OFFERWALL_LIST_ITEM_HEIGHT");
		int dividerHeight = StyleConfig.getInstance().getInt("OFFERWALL_LIST_ITEM_DIVIDER_HEIGHT");

		//Media Mode 여부
		int customMediaMode = StyleConfig.getInstance().getInt("OFFERWALL_CUSTOM_MEDIA_MODE");

		// Offerwall rows keep the fixed design box. Other rows fill the width and take their
		// height from the tablet constant or the style cell height. layoutHeight is overwritten to
		// match, so the icon column below gets the same height.
		if(isOfferwall) {
			rootLayout = new LayoutParams(layoutWidth,layoutHeight);
			rootLayout.gravity = Gravity.TOP;
		} else {

			if(isTablet) {
				//tablet 레이아웃
				rootLayout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (163 * heightScale ));
				layoutHeight = (int) (163 * heightScale);
			} else {
				rootLayout = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, cellHeight));

				layoutHeight = DisplayUtil.dpToPx(context, cellHeight);
			}


		}

		rootView.setLayoutParams(rootLayout);
		rootView.setOrientation(LinearLayout.VERTICAL);


		LinearLayout mainLayout = new LinearLayout(context);

		// On the offerwall the main row is the root height minus the divider: 2 scaled px on
		// tablets, 1 dp on phones, matching the bottom bar added later. Example: a tablet with
		// layoutHeight 244 and heightScale 1.5 gives 244 - 3 = 241.
		if(isOfferwall) {

			if(isTablet) {
				mainLayout.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight - (int)(2 * heightScale)));
			} else {
				mainLayout.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight - DisplayUtil.dpToPx(context, 1)));
			}

		} else {

			// Non-offerwall tablets use 161 scaled units, which is the 163-unit root height less
			// the 2-unit bar.
			if(isTablet) {
				mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(161 * heightScale)));
			} else {
				mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, cellHeight - dividerHeight)));
			}

		}

		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);


		// The style icon size is in dp. The column is 30 dp wider than the icon, or 10 dp in media
		// mode, to leave room around it.
		APSize appIconSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
		FrameLayout appIconLayout = new FrameLayout(context);

		if(customMediaMode == 1) {
			appIconLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, appIconSize.getWidth() + 10), layoutHeight));
		} else {
			appIconLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, appIconSize.getWidth() + 30), layoutHeight));
		}


		RoundedImageView appIcon = null;

		if(layoutType == 4) {

			appIcon = new RoundedImageView(context, DisplayUtil.dpToPx(context, 4));

		} else {
			if(isTablet) {
				appIcon = new RoundedImageView(context, (int) (20 * widthScale));
			} else {
				appIcon = new RoundedImageView(context, DisplayUtil.dpToPx(context, 15));
			}


		}

		FrameLayout.LayoutParams appIconL = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, appIconSize.getWidth()), DisplayUtil.dpToPx(context, appIconSize.getHeight()));

		// In media mode the icon is pinned left and stretched with FIT_XY to exactly the
		// configured size. Otherwise it is centered in its column with the default scale type.
		if(customMediaMode == 1) {
			appIconL.rightMargin = DisplayUtil.dpToPx(context, 10);
			appIconL.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

			appIcon.setScaleType(ImageView.ScaleType.FIT_XY);

		} else {
			appIconL.gravity = Gravity.CENTER;
		}



		appIcon.setLayoutParams(appIconL);

		appIconLayout.addView(appIcon);


		// Second child of the icon column: a 37 dp square (74 scaled px on tablets) centered over
		// the icon. It gets id 3, which bindItem fetches as the target for the play image.
		ImageView appIconBg = new ImageView(context);

		FrameLayout.LayoutParams appIconBgLayout = null;

		if(isTablet) {
			appIconBgLayout = new FrameLayout.LayoutParams((int) (74 * widthScale), (int) (74 * widthScale));
		} else {
			appIconBgLayout = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 37), DisplayUtil.dpToPx(context, 37));
		}



		if(customMediaMode == 1) {
			appIconBgLayout.leftMargin = DisplayUtil.dpToPx(context, 5);
		}

		appIconBgLayout.gravity = Gravity.CENTER;
		appIconBg.setLayoutParams(appIconBgLayout);

		appIconLayout.addView(appIconBg);

		// Third child of the icon column, so FrameLayout draws it above the icon and its
		// background. Gravity LEFT with no vertical part puts it in the top-left corner. It gets
		// id 9, which bindItem uses for the new, hot or end status image.
		ImageView animationIcon = new ImageView(context);

		FrameLayout.LayoutParams animationIconLayout = null;

		if(isTablet) {
			animationIconLayout = new FrameLayout.LayoutParams((int) (80 * widthScale), (int) (80 * heightScale));
		} else {
			animationIconLayout = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 40), DisplayUtil.dpToPx(context, 40));
		}

		animationIconLayout.gravity = Gravity.LEFT;

		animationIcon.setLayoutParams(animationIconLayout);

		appIconLayout.addView(animationIcon);

		mainLayout.addView(appIconLayout);


		// Campaign Info Layout.
		LinearLayout campaignLayout = new LinearLayout(context);
		// Zero width with weight 1 makes the text column take all the width left after the fixed
		// icon column and the reward box.
		LinearLayout.LayoutParams campaignInfoParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		campaignInfoParam.rightMargin = DisplayUtil.dpToPx(context, 16);
		campaignLayout.setLayoutParams(campaignInfoParam);
		campaignLayout.setOrientation(LinearLayout.VERTICAL);
		campaignLayout.setGravity(Gravity.CENTER_VERTICAL);


		// Campaign Title.
		TextView campaignTitle = new TextView(context);


		LinearLayout.LayoutParams campaignTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Layout type 4 puts the badge row above the title. The gap under the title is therefore
		// added only in the other layouts, where the title comes first.
		if(layoutType != 4) {
			if(isTablet) {
				campaignTitleParam.bottomMargin = (int) (10 * heightScale);
			} else {
				campaignTitleParam.bottomMargin = DisplayUtil.dpToPx(context, 5);
			}
		}



		campaignTitle.setLayoutParams(campaignTitleParam);
		//Set campaign title Max lineCount is 2;
		campaignTitle.setMaxLines(2);

		LinearLayout campaignTagInfoLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutTagInfoParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		campaignTagInfoLayout.setLayoutParams(layoutTagInfoParam);
		campaignTagInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		campaignTagInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView campaignTag = new TextView(context);

		// Badge size is in dp from style. bindItem replaces these params on every bind, choosing
		// either the normal or the coming-soon badge size.
		APSize rewardSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_BADGE_SIZE");
		LinearLayout.LayoutParams campaignTagParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, rewardSize.getWidth()), DisplayUtil.dpToPx(context, rewardSize.getHeight()));
		// In layout type 4 the badge is left-aligned text with a small gap below it. In other
		// layouts it is a centered pill with a gap to its right before the subtitle.
		if(layoutType == 4) {
			campaignTagParam.bottomMargin = DisplayUtil.dpToPx(context, 2);

			campaignTag.setGravity(Gravity.LEFT);
		} else {
			if(isTablet) {
				campaignTagParam.rightMargin = (int) (10 * widthScale);
			} else {
				campaignTagParam.rightMargin = DisplayUtil.dpToPx(context, 5);
			}
			campaignTag.setGravity(Gravity.CENTER);
		}
		campaignTag.setLayoutParams(campaignTagParam);
		campaignTag.setSingleLine();
		campaignTag.setIncludeFontPadding(false);



		TextView campaignSubTitle = new TextView(context);
		// Weight 1 lets the subtitle take the rest of the badge row after the fixed-size badge.
		LinearLayout.LayoutParams campaignSubTitleParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
		campaignSubTitle.setLayoutParams(campaignSubTitleParam);
		//Set campaign sub title Max lineCount is 2;
		campaignSubTitle.setIncludeFontPadding(false);
		campaignSubTitle.setMaxLines(2);

		// The order of addView calls sets the visual order in the vertical column. Type 4 shows
		// the badge row and then the title; other types show the title and then the badge row.
		if(layoutType == 4) {

			campaignTagInfoLayout.addView(campaignTag);
			campaignTagInfoLayout.addView(campaignSubTitle);
			campaignLayout.addView(campaignTagInfoLayout);
			campaignLayout.addView(campaignTitle);

		} else {
			campaignLayout.addView(campaignTitle);
			campaignTagInfoLayout.addView(campaignTag);
			campaignTagInfoLayout.addView(campaignSubTitle);
			campaignLayout.addView(campaignTagInfoLayout);
		}

		mainLayout.addView(campaignLayout);
		LinearLayout rewardViewLayout = new LinearLayout(context);

		// The reward box width is fixed from style. Its right margin is 24 dp in layout type 4 and
		// 15 dp otherwise, keeping it off the row edge.
		APSize rewardSize2 = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_REWARD_VIEW_SIZE");
		LinearLayout.LayoutParams rewardParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, rewardSize2.getWidth()), LinearLayout.LayoutParams.WRAP_CONTENT);
		if(layoutType == 4) {
			rewardParam.rightMargin = (DisplayUtil.dpToPx(context, 24));
		} else {
			rewardParam.rightMargin = (DisplayUtil.dpToPx(context, 15));
		}
		rewardViewLayout.setLayoutParams(rewardParam);
		rewardViewLayout.setOrientation(LinearLayout.VERTICAL);
		rewardViewLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView rewardView = new TextView(context);
		rewardView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, rewardSize2.getWidth()), DisplayUtil.dpToPx(context, rewardSize2.getHeight())));
		rewardView.setGravity(Gravity.CENTER);

		rewardViewLayout.addView(rewardView);

		mainLayout.addView(rewardViewLayout);
		rootView.addView(mainLayout);

		// 아이템 하단 바
		ImageView bottomBar = new ImageView(context);


		// Thickness matches what the offerwall branches subtracted from the main row: 2 scaled px
		// on tablets, 1 dp on phones.
		LinearLayout.LayoutParams bottomBarParam = null;
		if(isTablet) {
			bottomBarParam =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * heightScale));
		} else {
			bottomBarParam =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1));
		}

		bottomBar.setLayoutParams(bottomBarParam);
		// Color.parseColor throws IllegalArgumentException on a malformed style string, and the
		// constructor does not catch it.
		bottomBar.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_DIVIDER_COLOR")));
		rootView.addView(bottomBar);

		// The root is the first child of this FrameLayout, so the bars and the detail card added
		// afterwards draw over it.
		addView(rootView);

		ImageView topBar = null;
		ImageView bottomBar2 = null;

		LinearLayout detailLayout = null;
		ImageView posterView = null;
		LinearLayout detailInfo = null;
		LinearLayout appLayout = null;
		TextView appTitle = null;
		LinearLayout appIconTagLayout = null;
		TextView appTag1 = null;
		TextView appTag2 = null;
		TextView appTag3 = null;
		TextView appAward = null;

		// Accent bar in the theme color, 3 dp tall, placed by top margin below the main row. It
		// starts hidden; bindItem makes it visible and may move it.
		topBar = new ImageView(context);
		FrameLayout.LayoutParams topBarParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 3));
		if(isTablet) {
			topBarParam.topMargin = (int) (163 * heightScale);
		} else {
			topBarParam.topMargin = DisplayUtil.dpToPx(context, cellHeight - dividerHeight);
		}
		topBar.setLayoutParams(topBarParam);
		topBar.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("OFFERWALL_THEME_COLOR")));
		topBar.setVisibility(View.GONE);

		// An 8 dp bar in the divider color, placed 85 dp (163 - 78) down on phones. It starts
		// hidden, and bindItem keeps it hidden.
		bottomBar2 = new ImageView(context);
		FrameLayout.LayoutParams bottomBarParam2 = null;
		if(isTablet) {
			bottomBarParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (16 * heightScale));
			bottomBarParam2.topMargin = (int) (169 * heightScale);
		} else {
			bottomBarParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 8));
			bottomBarParam2.topMargin = DisplayUtil.dpToPx(context, 163 - 78);
		}
		bottomBar2.setLayoutParams(bottomBarParam2);
		bottomBar2.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_DIVIDER_COLOR")));
		bottomBar2.setVisibility(View.GONE);

		addView(topBar);
		addView(bottomBar2);


		//******************************************************************************************
		// 상세 카드 레이아웃


		int pposterHeight = toScaledHeight(DisplayUtil.getScreenWidth());
		// The card height is the 6 dp shadow plus the poster plus the 80 dp info strip. The poster
		// height comes from the full screen width at 720:376, e.g. a 1080 px screen gives 1080 /
		// 720 * 376 = 564 px. The card sits 20 dp below the top of this FrameLayout.
		detailLayout = new LinearLayout(context);
		LayoutParams detailLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 6) + pposterHeight + DisplayUtil.dpToPx(context, 80));
		detailLayoutParam.topMargin = DisplayUtil.dpToPx(context, 20);
		detailLayout.setLayoutParams(detailLayoutParam);
		detailLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		detailLayout.setOrientation(LinearLayout.VERTICAL);

		// A zero radius gives a square-cornered poster across the full card width.
		posterView = new RoundedImageView(context, DisplayUtil.dpToPx(context, 0));
		LinearLayout.LayoutParams posterViewParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pposterHeight);
		posterViewParam.gravity= Gravity.CENTER;
		posterView.setLayoutParams(posterViewParam);
		detailLayout.addView(posterView);

		// Info strip: a weighted text column on the left, with a fixed 84x42 dp award label on the
		// right.
		detailInfo = new LinearLayout(context);
		LinearLayout.LayoutParams detailInfoParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 80));
		detailInfoParam.leftMargin = DisplayUtil.dpToPx(context, 16);
		detailInfoParam.rightMargin = DisplayUtil.dpToPx(context, 16);
		detailInfoParam.gravity = Gravity.CENTER_VERTICAL;
		detailInfo.setLayoutParams(detailInfoParam);
		detailInfo.setGravity(Gravity.CENTER_VERTICAL);
		detailInfo.setOrientation(LinearLayout.HORIZONTAL);
		detailInfo.setBackgroundColor(Color.parseColor("#ffffff"));
		detailLayout.addView(detailInfo);

		// Zero width with weight 1 gives the title and tags all width not taken by the award label
		// and the 14 dp gap.
		appLayout = new LinearLayout(context);
		LinearLayout.LayoutParams appLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		appLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 14);
		appLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		appLayout.setLayoutParams(appLayoutParams);
		appLayout.setGravity(Gravity.CENTER_VERTICAL);
		appLayout.setOrientation(LinearLayout.VERTICAL);
		detailInfo.addView(appLayout);

		appTitle = new TextView(context);
		LinearLayout.LayoutParams appTitleParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 21));
		appTitleParam.bottomMargin = DisplayUtil.dpToPx(context,2);
		appTitle.setSingleLine();
		appTitle.setLayoutParams(appTitleParam);
		appLayout.addView(appTitle);

		// A row of three wrap-content tags, each 18 dp tall, with gaps of 4 dp and then 2 dp
		// between them.
		appIconTagLayout = new LinearLayout(context);
		LinearLayout.LayoutParams appIconTagLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 18));
		appIconTagLp.gravity = Gravity.CENTER_VERTICAL;
		appIconTagLayout.setGravity(Gravity.CENTER_VERTICAL);
		appIconTagLayout.setLayoutParams(appIconTagLp);
		appIconTagLayout.setOrientation(LinearLayout.HORIZONTAL);
		appLayout.addView(appIconTagLayout);

		appTag1 = new TextView(context);
		appTag1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 18)));
		appTag1.setGravity(Gravity.CENTER);
		appTag1.setSingleLine();
		appTag1.setIncludeFontPadding(false);
		appIconTagLayout.addView(appTag1);

		appTag2 = new TextView(context);
		LinearLayout.LayoutParams appTag2Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 18));
		appTag2Lp.leftMargin = DisplayUtil.dpToPx(context, 4);
		appTag2.setSingleLine();
		appTag2.setIncludeFontPadding(false);
		appTag2.setLayoutParams(appTag2Lp);
		appTag2.setGravity(Gravity.CENTER);
		appTag2.setSingleLine();
		appIconTagLayout.addView(appTag2);

		appTag3 = new TextView(context);
		LinearLayout.LayoutParams appTag3Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 18));
		appTag3Lp.leftMargin = DisplayUtil.dpToPx(context, 2);
		appTag3.setSingleLine();
		appTag3.setIncludeFontPadding(false);
		appTag3.setLayoutParams(appTag3Lp);
		appTag3.setGravity(Gravity.CENTER);
		appTag3.setSingleLine();
		appIconTagLayout.addView(appTag3);

		appAward = new TextView(context);
		appAward.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 84), DisplayUtil.dpToPx(context, 42)));
		appAward.setGravity(Gravity.CENTER);
		detailInfo.addView(appAward);

		// Shadow strip at the bottom of the card, loaded from a bundled asset and stretched with
		// FIT_XY. Its 6 dp height is the one counted into the card height above.
		ImageView detailShadow = new ImageView(context);
		detailShadow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.dpToPx(context, 6)));
		detailShadow.setScaleType(ImageView.ScaleType.FIT_XY);
		AssetImageLoader.setImage(context, "igaw_ap_card_shadow.png", detailShadow, true);
		detailLayout.addView(detailShadow);

		// These ids are the lookup keys for bindItem and bindAppIcon, so any change here needs the
		// same change in their findViewById calls. Row parts use 0 to 13 and detail-card parts 100
		// to 106. Each id must stay unique within this tree for findViewById to return the
		// intended child.
		rootView.setId(0);
		mainLayout.setId(1);
		appIcon.setId(2);
		appIconBg.setId(3);
		campaignLayout.setId(4);
		campaignTitle.setId(5);
		campaignSubTitle.setId(6);
		rewardViewLayout.setId(7);
		rewardView.setId(8);
		animationIcon.setId(9);
		campaignTag.setId(10);
		bottomBar.setId(11);
		topBar.setId(12);
		bottomBar2.setId(13);
		detailLayout.setId(100);
		posterView.setId(101);
		appTitle.setId(102);
		appTag1.setId(103);
		appTag2.setId(104);
		appTag3.setId(105);
		appAward.setId(106);

		// Added last so the card is the topmost child and covers the row beneath it whenever it is
		// shown.
		addView(detailLayout);

	}

	/**
	 * Fills an existing row from campaignItem. inItemView must be a tree built by this class,
	 * because every child is looked up by the constructor's ids. A null campaign returns at once.
	 * Any exception while binding is printed and swallowed, which leaves the row partly bound.
	 * Badge text and colors come from TextStyler by campaign type; the reward box switches to a
	 * checked style for participated type 7 or 23 campaigns; the status image follows badge type.
	 */
	public void bindItem(View inItemView, Context context,Campaign campaignItem, boolean isOfferwall, boolean isTablet, int layoutType) {

		if(campaignItem == null) return;

		try{
			String icon = campaignItem.getIconUrl();
			String title = campaignItem.getTitle();
			String reward = campaignItem.getRewardText();
			int campaignType = campaignItem.getCampaignType();
			String logId = campaignItem.getCampaignKey();
			int tagStatusType = campaignItem.getBadgeType();      // badgeType

			AppSession appSession = AppSession.getInstance();
			// Bind Campaign info to UI
			int textColor = 0;
			int backgroundColor = 0;
			String text = "";

			// Campaign info.
			boolean isSurveyItem;

			// The coming-soon flag chooses the coming-soon row background and the coming-soon
			// badge size below.
			isSurveyItem = campaignItem.isComingSoon();

			//layout
			LinearLayout mainLayout = inItemView.findViewById(1);

			//appIcon
			RoundedImageView appIcon = inItemView.findViewById(2);

			//animatedIcon
			ImageView animatedIcon = inItemView.findViewById(3);

			//campaignTagLayout
			LinearLayout campaignTagLayout = inItemView.findViewById(4);

			//campaignTitle
			TextView campaignTitle = inItemView.findViewById(5);

			//campaignSubTitle
			TextView campaignSubTitle = inItemView.findViewById(6);

			//rewardView
			TextView rewardView = inItemView.findViewById(8);

			//tagStatusType
			ImageView tagStatus = inItemView.findViewById(9);


			//campaignTag
			TextView campaignTag = inItemView.findViewById(10);

			// Id 12 is the accent bar, and id 13 below is the 8 dp bar; both are adjusted near the
			// end of this method.
			ImageView topBar = inItemView.findViewById(12);
			ImageView bottomBar2 = inItemView.findViewById(13);
			//*******************************************************************


			LinearLayout detailLayout = inItemView.findViewById(100);
			// The detail card is hidden at the start of every bind, so a reused row begins without
			// a card left from an earlier campaign.
			detailLayout.setVisibility(View.GONE);

			GradientDrawable rewardViewShape = null;
			GradientDrawable rewardViewShapeChecked = null;

			// Two reward backgrounds are built on each bind: rewardViewShape for the normal state
			// and rewardViewShapeChecked for the participated state. Outside layout type 4 the
			// normal shape has a transparent fill (color 0 at both gradient ends) and a stroke
			// from style, so only its outline shows. In layout type 4 both shapes are filled with
			// one color and have no stroke.
			if(layoutType != 4) {

				rewardViewShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{0,0});

				rewardViewShape.setShape(GradientDrawable.RECTANGLE);

				// dp -> px 변환

				rewardViewShape.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
				rewardViewShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);

				rewardViewShape.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));

				rewardViewShapeChecked = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"),StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
				rewardViewShapeChecked.setShape(GradientDrawable.RECTANGLE);
				// dp -> px 변환
				rewardViewShapeChecked.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
				rewardViewShapeChecked.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				rewardViewShapeChecked.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("REWARD_VIEW_LINE_COLOR")));


			} else {

				rewardViewShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"),StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});

				rewardViewShape.setShape(GradientDrawable.RECTANGLE);

				// dp -> px 변환

				rewardViewShape.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
				rewardViewShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);

				rewardViewShapeChecked = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"),StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
				rewardViewShapeChecked.setShape(GradientDrawable.RECTANGLE);
				// dp -> px 변환
				rewardViewShapeChecked.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
				rewardViewShapeChecked.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			}


			// badgeType 결정
			textColor = TextStyler.getBadgeTextColor(campaignType);
			backgroundColor = TextStyler.getBadgeBackgroundColor(campaignType);
			text = TextStyler.getBadgeText(appSession, campaignType);
			int appIconSize = 0;

			// The decode size handed to the loader is 128 scaled px on tablets and 64 dp on
			// phones.
			if(isTablet) {
				appIconSize = (int) (128 * widthScale);
				ImageLoader.load(context, icon, appIcon, appIconSize, appIconSize, null);
			} else {
				appIconSize = DisplayUtil.dpToPx(context, 64);
				ImageLoader.load(context, icon, appIcon, appIconSize, appIconSize, null);
			}

			campaignTagLayout.setBackgroundColor(Color.TRANSPARENT);
			APSize badgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_BADGE_SIZE");
			APSize comingSoonBadgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE");
			LinearLayout.LayoutParams param = null;
			// A single-color gradient used as the pill background. Its corner radius is half the
			// badge height, which fully rounds the short ends; e.g. a 20 dp badge at 2x density is
			// 40 px tall and gets radius 20.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int [] {backgroundColor,backgroundColor});
			if(isSurveyItem) {
				mainLayout.setBackgroundColor(StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR"));

				param = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, comingSoonBadgeSize.getWidth()), DisplayUtil.dpToPx(context, comingSoonBadgeSize.getHeight()));
				if(isTablet) {
					param.rightMargin = (int) (10 * widthScale);
				} else {
					param.rightMargin = DisplayUtil.dpToPx(context, 5);
				}
				// Params are replaced rather than edited, so a row reused between coming-soon and
				// normal campaigns gets the size for its current state.
				campaignTag.setLayoutParams(param);
				gd.setCornerRadius(DisplayUtil.dpToPx(context, comingSoonBadgeSize.getHeight()) / 2);
			} else {

				mainLayout.setBackgroundColor(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"));
				param = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, badgeSize.getWidth()), DisplayUtil.dpToPx(context, badgeSize.getHeight()));
				if(isTablet) {
					param.rightMargin = (int) (10 * widthScale);
				} else {
					param.rightMargin = DisplayUtil.dpToPx(context, 5);
				}

				campaignTag.setLayoutParams(param);
				gd.setCornerRadius(DisplayUtil.dpToPx(context, badgeSize.getHeight()) / 2);
			}

			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);


			// 캠페인 타이틀.
			int titleFontSize = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP");
			int titleColor = Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR"));

			TextStyler.applyStyle(campaignTitle, title, titleFontSize, titleColor, null, 0, 2, TextUtils.TruncateAt.END, false);


			// 캠페인 서브 타이틀.
			campaignSubTitle.setVisibility(View.GONE);

			// 캠페인 타입 별 아이콘
			if(campaignType == 16 || campaignType == 26 || campaignType == 27) {
				// Campaign types 16, 26 and 27 show the play image on the id 3 view, centered over
				// the app icon. Every other type hides that view.
				animatedIcon.setVisibility(View.VISIBLE);

				AssetImageLoader.setImage(context, "igaw_ap_ic_play.png", animatedIcon, false);

			} else {
				animatedIcon.setVisibility(View.GONE);
			}
			// 보상뷰 클릭 여부 표시
			boolean participateFlag = false;

			// Only types 7 and 23 read the stored participation flag, keyed by the campaign key.
			// When the flag is set, the reward text becomes the session's user label and the
			// checked style below applies. All other types bind as not participated.
			if(campaignType == 7 || campaignType == 23){
				participateFlag = ParticipationStore.getInstance().getBoolean(context, "participateFlag", logId, false);
				if(participateFlag){
					reward = appSession.userLabel;
				}
			}


			// 보상 뷰.
			int defaultRewardViewFontSize = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP");

			// A participated reward gets one space added on each side before styling.
			if(participateFlag) {
				// 참여 시
				TextStyler.applyStyle(rewardView, " " + reward + " ", defaultRewardViewFontSize, Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);

				rewardView.setBackgroundDrawable(rewardViewShapeChecked);
			} else {

				// A null or empty reward clears the text and removes the background, so no empty
				// outline is drawn.
				if(reward == null || reward.length() == 0) {

					TextStyler.applyStyle(rewardView, "", defaultRewardViewFontSize, Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);

					rewardView.setBackgroundDrawable(null);
				} else {
					// Longer rewards get a smaller font so they fit the fixed-width box. With a
					// default of 14, lengths 7 and 8 use 12, and a length of 9 or more uses 10.
					int asize = defaultRewardViewFontSize;
					if(reward.length() >= 9) {
						asize = defaultRewardViewFontSize - 4;
					} else if(reward.length() >= 7) {
						asize = defaultRewardViewFontSize - 2;
					}

					TextStyler.applyStyle(rewardView, reward, asize, Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);
					rewardView.setBackgroundDrawable(rewardViewShape);
				}
			}





			// 뱃지 멘트
			int defaultBadgeTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP");
			// Badge text longer than 9 characters is set to 9 dip. That setTextSize call comes
			// after applyStyle, so its size is the one that remains.
			TextStyler.applyStyle(campaignTag, text, defaultBadgeTextSize, textColor, null, 0, 1, TextUtils.TruncateAt.END, false);

			if(text != null && text.length() > 9) {
				// 긴 텍스트일 경우 Font Size 변경.
				campaignTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
			}
			// Layout type 4 keeps the badge as plain left-aligned text with no pill background.
			if(layoutType != 4) {
				campaignTag.setBackgroundDrawable(gd);
			}


			// The accent bar is shown on every bind. On the offerwall it moves to 84 dp (163 - 79)
			// from the top with a 3 dp height on phones, or 163 scaled px with a 6 scaled px
			// height on tablets. Outside the offerwall it keeps the position set in the
			// constructor.
			topBar.setVisibility(View.VISIBLE);
			if(isOfferwall) {
				bottomBar2.setVisibility(View.GONE);
				FrameLayout.LayoutParams topBarParam = null;
				if(isTablet) {
					topBarParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (6 * heightScale));
					topBarParam.topMargin = (int) (163 * heightScale);
				} else{
					topBarParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 3));
					topBarParam.topMargin = DisplayUtil.dpToPx(context, 163 - 79);
				}
				topBar.setLayoutParams(topBarParam);

			} else {

				bottomBar2.setVisibility(View.GONE);
				if(isTablet) {
					FrameLayout.LayoutParams bottomBarParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (16 * heightScale));
					bottomBarParam2.topMargin = (int) (169 * heightScale);
				} else {
					FrameLayout.LayoutParams bottomBarParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 8));
					bottomBarParam2.topMargin = DisplayUtil.dpToPx(context, 163 - 78);
				}
			}

			// 캠페인 상태 뱃지 (new / hot / end)
			if(StyleConfig.getInstance().getBoolean("DISABLE_CAMPAIGN_BADGE")) {
				tagStatus.setVisibility(View.GONE);
			} else if(tagStatusType == 1) {
				tagStatus.setVisibility(View.VISIBLE);
				AssetImageLoader.setImage(context, "igaw_ap_badge_new.png", tagStatus, false);
			} else if(tagStatusType == 2) {
				tagStatus.setVisibility(View.VISIBLE);
				AssetImageLoader.setImage(context, "igaw_ap_badge_hot.png", tagStatus, false);
			} else if(tagStatusType == 3) {
				tagStatus.setVisibility(View.VISIBLE);
				AssetImageLoader.setImage(context, "igaw_ap_badge_end.png", tagStatus, false);
			} else {
				tagStatus.setVisibility(View.GONE);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reloads only the app icon, at the style icon size converted from dp, using the context
	 * stored at construction. A null campaign is ignored, and any exception is printed and
	 * swallowed.
	 */
	public void bindAppIcon(View inItemView, Campaign campaignItem) {
		if(campaignItem == null) return;

		try{
			String icon = campaignItem.getIconUrl();


			//appIcon
			RoundedImageView appIcon = inItemView.findViewById(2);

			APSize appIconSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
			ImageLoader.load(context, icon, appIcon, DisplayUtil.dpToPx(context, appIconSize.getWidth()), DisplayUtil.dpToPx(context, appIconSize.getHeight()), null);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// Poster height for the given width, at a 720:376 ratio.
	public static int toScaledHeight(int txivHeight){
		// The int cast truncates: a width of 1000 gives 1000 / 720 * 376 = 522.2, returned as 522.
		return (int)(txivHeight / 720.0 * 376.0);
	}
}
