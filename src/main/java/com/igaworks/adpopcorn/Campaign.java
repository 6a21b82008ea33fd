/*
 * Wraps one offer's JSONObject and reads each field on every call, so nothing is cached and later
 * changes to the object show through. Texts go through text(), lists through texts(), and numbers
 * and flags through org.json's opt getters.
 */
package com.igaworks.adpopcorn;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One offer of the offerwall, as its server sends it: each getter reads the JSON field of its own name
 * ("title" for getTitle, "comingSoon" for isComingSoon); a missing text is null, a missing number 0.
 */
public class Campaign {
    /**
     * The caller's object itself, not a copy; the class only reads it.
     */
    private final JSONObject json;

    public Campaign(JSONObject json) {
        this.json = json;
    }

    /**
     * isNull is true for both a missing field and a JSON null, so both give null; any other value
     * becomes its string, e.g. 5 gives "5".
     */
    private String text(String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    private List<String> texts(String name) {
        // A missing field or a non-array value gives null rather than an empty list; an empty
        // array gives an empty list.
        JSONArray array = json.optJSONArray(name);
        if (array == null) return null;
        List<String> out = new ArrayList<>();
        // Non-string items are stringified, e.g. [1, true] gives "1" and "true".
        for (int i = 0; i < array.length(); i++) out.add(array.optString(i));
        return out;
    }

    public String getTitle() { return text("title"); }
    public String getOfferTitle() { return text("offerTitle"); }
    public String getCampaignName() { return text("campaignName"); }
    public String getAdName() { return text("adName"); }
    public String getCampaignKey() { return text("campaignKey"); }
    public String getCategory() { return text("category"); }
    public String getDescription() { return text("description"); }
    public String getDetailInfo() { return text("detailInfo"); }
    public String getInfoDescription() { return text("infoDescription"); }
    public String getStepDescription() { return text("stepDescription"); }
    public String getUsageText() { return text("usageText"); }
    public String getSubject() { return text("subject"); }
    /**
     * optInt gives 0 for a missing or unparsable value and coerces a numeric string, e.g. "12"
     * gives 12.
     */
    public int getSubjectValue() { return json.optInt("subjectValue"); }
    public String getIconUrl() { return text("iconUrl"); }
    public String getImageUrl() { return text("imageUrl"); }
    public String getBannerImageUrl() { return text("bannerImageUrl"); }
    public String getDetailImageUrl() { return text("detailImageUrl"); }
    public String getPreviewImageUrl() { return text("previewImageUrl"); }
    public String getReward() { return text("reward"); }
    public String getRewardUnit() { return text("rewardUnit"); }
    public String getRewardText() { return text("rewardText"); }
    public String getRewardLabel() { return text("rewardLabel"); }
    /**
     * Reward amounts read as long, so values beyond int range keep their size.
     */
    public long getRewardQuantity() { return json.optLong("rewardQuantity"); }
    public long getRewardAmount() { return json.optLong("rewardAmount"); }
    public long getPointAmount() { return json.optLong("pointAmount"); }
    public int getCampaignType() { return json.optInt("campaignType"); }
    public int getOfferType() { return json.optInt("offerType"); }
    public int getActionType() { return json.optInt("actionType"); }
    public int getBadgeType() { return json.optInt("badgeType"); }
    /**
     * False when missing; the string "true" also counts as true.
     */
    public boolean isComingSoon() { return json.optBoolean("comingSoon"); }
    public List<String> getSteps() { return texts("steps"); }
    public List<String> getNotices() { return texts("notices"); }
}
