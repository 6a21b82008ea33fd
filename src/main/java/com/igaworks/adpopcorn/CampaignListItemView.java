/*
 * Builds, entirely in code, one offer item for a campaign list. The constructor puts two sibling
 * layouts into the same frame. One is a compact row with an icon, a name and sub-text column, a
 * fixed-size action label and a bottom divider. The other is a larger card with a banner image, a
 * divider, and a footer holding a title, a row of three tag labels and an action label. No text or
 * image is set here, and no child is kept in a field, so the fixed ids given at the end are the
 * only way to reach the children later. create picks layout params for the host container, and
 * scaleHeight supplies the 1200:628 ratio behind every grid height.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * Both child trees are attached in every case, and nothing in this class hides either one. The
 * card is added second, so where the two overlap in this FrameLayout the card is drawn on top.
 */
public class CampaignListItemView extends FrameLayout {

	/**
	 * Set before any child view is created, because every helper call below uses it to build views
	 * and to convert dp to pixels.
	 */
	private Context context = null;


	/**
	 * isGridBig only changes the row height. Both the row and the card are built whichever value
	 * it has.
	 */
	public CampaignListItemView(Context context, boolean isGridBig, int position, int type, boolean isDirectTypeCampaign) {

		super(context);

		this.context = context;

		LinearLayout itemLayout = new LinearLayout(this.context);

		// The style value is in dp. The branch below either converts it to pixels or replaces it
		// with a height derived from the screen width.
		int listItemHeight = StyleConfig.getInstance().getInt("OFFERWALL_LIST_ITEM_HEIGHT");

		if( isGridBig ) {
			// Worked example for a 1080 px wide screen at density 3: 60dp is 180 px, and (1080 −
			// 180) / 2 = 450. Then scaleHeight(450) = 235, which is halved to 117 px. create uses
			// the same formula for grid-big items, so the two must change together.
			listItemHeight = scaleHeight( (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(this.context, 60)) / 2 ) / 2;
		} else {
			listItemHeight = DisplayUtil.dpToPx( this.context, listItemHeight );
		}

		// This value is in dp. It is converted and subtracted from the row height below, leaving
		// room under the inner row.
		int vDeviderHeightDP = StyleConfig.getInstance().getInt("OFFERWALL_LIST_ITEM_DIVIDER_HEIGHT");

		FrameLayout.LayoutParams itemLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, listItemHeight);
		itemLayoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 20);
		itemLayoutParams.rightMargin = DisplayUtil.dpToPx(this.context, 20);

		itemLayout.setLayoutParams(itemLayoutParams);
		itemLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout itemInnerLayout = new LinearLayout(this.context);
		// The inner row gets the full item height minus the divider allowance, so the icon, the
		// texts and the action label are centred within that reduced band.
		LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, listItemHeight - DisplayUtil.dpToPx(this.context, vDeviderHeightDP));
		itemInnerLayout.setLayoutParams(innerParams);
		itemInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemInnerLayout.setGravity(Gravity.CENTER_VERTICAL);

		APSize iconImgSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
		RoundedImageView appIconImageView = new RoundedImageView(this.context, DisplayUtil.dpToPx(this.context, 18));


			// The icon size comes from the style config in dp. The 1dp padding on each side insets
			// the image inside its bounds.
			FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this.context, iconImgSize.getWidth()),
					DisplayUtil.dpToPx(this.context, iconImgSize.getHeight()));

			imgParams.rightMargin = DisplayUtil.dpToPx(this.context, 16);
			imgParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

			appIconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			appIconImageView.setLayoutParams(imgParams);
			appIconImageView.setPadding(DisplayUtil.dpToPx(this.context,1),DisplayUtil.dpToPx(this.context,1),DisplayUtil.dpToPx(this.context,1),DisplayUtil.dpToPx(this.context,1));

		itemInnerLayout.addView(appIconImageView);

		LinearLayout appNameLayout = new LinearLayout(this.context);

		// Width 0 with weight 1 lets this column take all the width left after the icon and the
		// action label. Its right margin keeps the text off the label.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1);
		layoutParams.rightMargin = DisplayUtil.dpToPx(this.context, 16);
		appNameLayout.setLayoutParams(layoutParams);
		appNameLayout.setOrientation(LinearLayout.VERTICAL);
		appNameLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView appNameTv = new TextView(this.context);

		LinearLayout.LayoutParams appNameTvParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		appNameTvParams.bottomMargin = DisplayUtil.dpToPx(this.context, 4);

		appNameTv.setSingleLine();
		appNameTv.setLayoutParams(appNameTvParams);
		appNameTv.setIncludeFontPadding(false);
		appNameTv.setMaxLines(2);

		// This line sits under the name and is held to a single line.
		TextView additionalTv = new TextView(this.context);

		LinearLayout.LayoutParams additionalTvParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		additionalTv.setGravity(Gravity.LEFT);
		additionalTv.setLayoutParams(additionalTvParams);
		additionalTv.setSingleLine();
		additionalTv.setIncludeFontPadding(false);

		appNameLayout.addView(appNameTv);
		appNameLayout.addView(additionalTv);

		itemInnerLayout.addView(appNameLayout);

		TextView rewardActionView = new TextView(this.context);

		LinearLayout.LayoutParams actionParams;

			// The action label has a fixed 58×22dp size, the same size the card's action label
			// uses.
			actionParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 58), DisplayUtil.dpToPx(this.context, 22));

		actionParams.rightMargin = DisplayUtil.dpToPx(this.context, 10);
		rewardActionView.setLayoutParams(actionParams);
		rewardActionView.setGravity(Gravity.CENTER);
		itemInnerLayout.addView(rewardActionView);

		itemLayout.addView(itemInnerLayout);


		// The divider is added after the inner row, so the vertical itemLayout places it
		// underneath.
		ImageView line = new ImageView(this.context);
		itemLayout.addView(line);

		line.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 1)));
		line.setBackgroundColor(Color.parseColor("#dddddd"));

		addView(itemLayout);

		// Ids 0–7 belong to the compact row. Every item reuses the same values, because lookups
		// are made within one item, not across the list.
		itemLayout.setId(0);
		itemInnerLayout.setId(1);
		appIconImageView.setId(2);
		appNameLayout.setId(3);
		appNameTv.setId(4);
		additionalTv.setId(5);
		rewardActionView.setId(6);
		line.setId(7);

		// The card width is the screen width less the 20dp margins on each side. For example, a
		// 1080 px screen at density 3 gives 960 px, scaleHeight(960) = 502 px of banner, and a
		// card 502 + 186 = 688 px tall.
		int gridBigWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(this.context, 40);
		int gridBigHeight = scaleHeight( (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(this.context, 40)));

		LinearLayout parent = new LinearLayout(context);
		// The card height is the image height plus the 59dp footer, the 1dp line and 1dp padding at
		// the top and bottom.
		FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(this.context, 40), gridBigHeight + DisplayUtil.dpToPx(this.context, 62));
		parentParams.leftMargin = DisplayUtil.dpToPx(this.context, 20);
		parentParams.rightMargin = DisplayUtil.dpToPx(this.context, 20);
		parentParams.bottomMargin = DisplayUtil.dpToPx(this.context, 7);
		parent.setLayoutParams(parentParams);
		parent.setPadding(DisplayUtil.dpToPx(this.context,1),DisplayUtil.dpToPx(this.context,1),DisplayUtil.dpToPx(this.context,1),DisplayUtil.dpToPx(this.context,1));
		parent.setOrientation(LinearLayout.VERTICAL);


		ImageView offerwallGridBigImg = new ImageView(this.context);
		// The banner takes the full card width, and its height follows the 1200:628 ratio.
		LinearLayout.LayoutParams gridImgParams = new LinearLayout.LayoutParams(gridBigWidth,gridBigHeight);
		gridImgParams.gravity = Gravity.CENTER;
		offerwallGridBigImg.setLayoutParams(gridImgParams);
		parent.addView(offerwallGridBigImg);

		//Line
		ImageView lineView = new ImageView(this.context);
		// The line matches the banner width and separates the image from the footer.
		LinearLayout.LayoutParams lineParams  = new LinearLayout.LayoutParams(gridBigWidth, DisplayUtil.dpToPx(this.context, 1));
		lineParams.gravity = Gravity.CENTER;
		lineView.setLayoutParams(lineParams);
		lineView.setBackgroundColor(Color.parseColor("#ececec"));
		parent.addView(lineView);

		//Footer layout
		LinearLayout offerwallGridFooterLayout = new LinearLayout(this.context);
		// The footer is a fixed 59dp tall. The card height above reserves this amount.
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 59));
		footerParams.gravity = Gravity.CENTER_VERTICAL;
		offerwallGridFooterLayout.setLayoutParams(footerParams);
		offerwallGridFooterLayout.setGravity(Gravity.CENTER_VERTICAL);
		offerwallGridFooterLayout.setOrientation(LinearLayout.HORIZONTAL);
		offerwallGridFooterLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		parent.addView(offerwallGridFooterLayout);

		//Additional Footer Layout
		LinearLayout linearLayout = new LinearLayout(this.context);
		// Weight 1 gives the text column all the footer width left of the action label, with 16dp
		// before it and 14dp after it.
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1.0f);
		linParams.rightMargin = DisplayUtil.dpToPx(this.context, 14);
		linParams.leftMargin = DisplayUtil.dpToPx(this.context, 16);
		linParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.setLayoutParams(linParams);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		offerwallGridFooterLayout.addView(linearLayout);

		TextView titleTextView = new TextView(this.context);
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The title may wrap to two lines. The 19dp minimum keeps the tag row's position steady
		// when the title is short or empty.
		titleTextView.setMaxLines(2);

		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		titleTextView.setIncludeFontPadding(false);
		titleTextView.setMinimumHeight(DisplayUtil.dpToPx(this.context, 19));
		titleTextView.setLayoutParams(titleTextParams);
		linearLayout.addView(titleTextView);

		LinearLayout tagLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.dpToPx(this.context, 18));
		tagLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		tagLayout.setGravity(Gravity.CENTER_VERTICAL);
		tagLayout.setLayoutParams(tagLayoutParams);
		tagLayout.setOrientation(LinearLayout.HORIZONTAL);

		linearLayout.addView(tagLayout);


		// The three tag labels sit left to right in the order category, price, point. Each stays
		// on a single line at 19dp height.
		TextView category = new TextView(this.context);
		LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DisplayUtil.dpToPx(this.context, 19));

		category.setLayoutParams(categoryParams);
		category.setGravity(Gravity.CENTER);
		category.setSingleLine();
		category.setIncludeFontPadding(false);
		tagLayout.addView(category);

		TextView price = new TextView(this.context);
		LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DisplayUtil.dpToPx(this.context, 19));
		// A 2dp gap separates the price from the category label.
		priceParams.leftMargin = DisplayUtil.dpToPx(this.context, 2);

		price.setSingleLine();
		price.setLayoutParams(priceParams);
		price.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		price.setIncludeFontPadding(false);

		tagLayout.addView(price);

		TextView point = new TextView(this.context);
		LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,DisplayUtil.dpToPx(this.context, 19));

		point.setSingleLine();
		point.setIncludeFontPadding(false);
		point.setLayoutParams(pointParams);
		point.setGravity(Gravity.CENTER);
		point.setSingleLine();
		tagLayout.addView(point);

		TextView rewardOfferwallGridBigTv = new TextView(this.context);
		// The action label matches the compact row's 58×22dp. It is the last child of the footer,
		// so it sits at the right edge with a 16dp margin.
		RelativeLayout.LayoutParams rewardTvParams = new RelativeLayout.LayoutParams( DisplayUtil.dpToPx(this.context, 58), DisplayUtil.dpToPx(this.context, 22));
		rewardTvParams .rightMargin = DisplayUtil.dpToPx(this.context, 16);
		rewardOfferwallGridBigTv.setLayoutParams(rewardTvParams );
		rewardOfferwallGridBigTv.setGravity(Gravity.CENTER);
		offerwallGridFooterLayout.addView(rewardOfferwallGridBigTv);

		addView(parent);

		// Ids 100–106 belong to the card and do not overlap the row's range.
		parent.setId(100);
		offerwallGridBigImg.setId(101);
		titleTextView.setId(102);
		category.setId(103);
		price.setId(104);
		point.setId(105);
		rewardOfferwallGridBigTv.setId(106);
	}

	/**
	 * isGridBig selects both the constructor mode and the item height. Grid-big items get the
	 * halved banner height. Other items get FILL_PARENT inside a ListView, or the configured row
	 * height in pixels elsewhere. isListView only chooses AbsListView versus LinearLayout params,
	 * which must match the type of the parent container.
	 */
	public static CampaignListItemView create(Context context, boolean isGridBig, boolean isListView, int position, int type, boolean isDirectTypeCampaign) {

		CampaignListItemView item;

		if( isGridBig ) {

			item = new CampaignListItemView(context, isGridBig, position, type, isDirectTypeCampaign);

			// This must give the same value as the constructor's grid-big branch, so that the item
			// and its inner row share one height.
			int gridHeight = scaleHeight( (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(context, 60)) / 2 ) / 2;

			if (isListView) {
				item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, gridHeight));
			} else {
				item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, gridHeight));
			}

		} else {
			item = new CampaignListItemView(context, isGridBig, position, type , isDirectTypeCampaign);
			if (isListView) {
				item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			} else {
				// The row's own height, as the constructor computes it.
				item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("OFFERWALL_LIST_ITEM_HEIGHT"))));
			}
		}

		return item;
	}

	/**
	 * Returns the height for a given width at a 1200:628 ratio, truncated toward zero. For
	 * example, 1200 gives 628, 600 gives 314 and 450 gives 235.
	 */
	public static int scaleHeight(int widthOfPicture){
		int heightOfPicture= (int)(widthOfPicture / 1200.0 * 628.0);
		return heightOfPicture;
	}
}
