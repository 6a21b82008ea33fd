package com.lorribex.app.example

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ViewGroup
import android.widget.TextView
import com.igaworks.adpopcorn.AppSession
import com.igaworks.adpopcorn.Campaign
import com.igaworks.adpopcorn.CampaignDetailDialog
import com.igaworks.adpopcorn.CampaignDialog
import com.igaworks.adpopcorn.CampaignListItemView
import com.igaworks.adpopcorn.CampaignListItemView2
import com.igaworks.adpopcorn.FaqDialog
import com.igaworks.adpopcorn.FeedDetailDialog
import com.igaworks.adpopcorn.RewardDetailDialog
import org.json.JSONObject

/**
 * Plays the offerwall's caller: builds a campaign as its server would send it and opens its screens
 * with listeners that record which one a click reached.
 */
object Offerwall {
    val theme = android.R.style.Theme_Translucent_NoTitleBar

    /**
     * extra is added last, so its keys replace the defaults. The image URLs start with images;
     * with an empty one they are bare paths such as "/3366ff.png".
     */
    fun campaign(images: String, extra: Map<String, Any> = emptyMap()) = Campaign(JSONObject(mapOf(
        "title" to "루나와 대화하기", "offerTitle" to "루나와 대화하기", "campaignName" to "루나와 대화하기", "adName" to "루나",
        "campaignKey" to "cmp-42", "category" to "앱 참여", "description" to "앱을 설치하고 첫 대화를 나누면 리워드를 드려요",
        "detailInfo" to "첫 대화 완료 시 지급", "stepDescription" to "앱을 열고 캐릭터에게 메시지를 보내세요",
        "usageText" to "1회 참여 가능", "reward" to "500", "rewardText" to "500P", "rewardUnit" to "P", "rewardQuantity" to 1500, "rewardAmount" to 1500,
        "pointAmount" to 1500, "actionType" to 1, "campaignType" to 1, "offerType" to 1, "badgeType" to 1,
        "iconUrl" to "$images/3366ff.png", "imageUrl" to "$images/f72f08.png", "bannerImageUrl" to "$images/f72f08.png",
        "detailImageUrl" to "$images/2f9e44.png", "previewImageUrl" to "$images/2f9e44.png",
        "steps" to listOf("앱 설치", "첫 대화"), "notices" to listOf("신규 사용자만 참여할 수 있어요"),
    ) + extra))

    /** A screen by name (campaign, detail, feed, reward, faq), with [clicks] recording each listener's name. */
    fun open(kind: String, activity: Activity, campaign: Campaign, clicks: MutableList<String>, wide: Boolean = false, hideImage: Boolean = false): Dialog {
        // The same session object is handed to every screen.
        val session = AppSession.getInstance()
        // Each listener adds its name on every click, as "positive" or "participate".
        val listener = { name: String -> View.OnClickListener { clicks.add(name) } }
        val dialog = when (kind) {
            "campaign" -> CampaignDialog(activity, theme, campaign, session, listener("positive"), wide, hideImage)
            "detail" -> CampaignDetailDialog(activity, theme, campaign, session, listener("participate"), listener("support"))
            "feed" -> FeedDetailDialog(activity, theme, campaign, session, listener("participate"), listener("close"))
            "reward" -> RewardDetailDialog(activity, theme, campaign, session, hideImage, listener("participate"), false)
            "faq" -> FaqDialog(activity, theme, session, listener("link"))
            else -> error("no screen $kind")
        }
        dialog.show()
        // Runs the looper 600 ms, so work the screen posts on show has run before it is drawn or
        // clicked.
        JsBridge.idleUntil(600) { false }
        return dialog
    }

    /**
     * A list row by kind, shown in [activity]'s window: CampaignListItemView2 of layout type 0 to 4 bound
     * with [campaign] as an offerwall row, or CampaignListItemView's big grid card ("grid") or list row ("list").
     */
    fun listItem(kind: String, activity: Activity, campaign: Campaign): ViewGroup = when (kind) {
        "grid", "list" -> CampaignListItemView.create(activity, kind == "grid", kind == "list", 0, 0, false)
        else -> CampaignListItemView2.create(activity, true, false, 0, kind.toInt(), false).also {
            it.bindItem(it, activity, campaign, true, false, kind.toInt())
        }
    }.also {
        // Set as the activity's content, so the row is attached to a window before it is drawn.
        activity.setContentView(it)
        JsBridge.idleUntil(600) { false }
    }

    /** What takes a tap in [view], in drawing order: views with a click listener, and links in texts. */
    fun buttons(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
        else (if (view.hasOnClickListeners() || links(view).isNotEmpty()) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: emptyList())

    private fun links(view: View): Array<ClickableSpan> =
        ((view as? TextView)?.text as? Spanned)?.let { it.getSpans(0, it.length, ClickableSpan::class.java) } ?: emptyArray()

    /** Taps [button] (its link, when it is a text with one) and names what was tapped. */
    fun click(button: View): String {
        // Only a text's first link is tapped.
        val link = links(button).firstOrNull()
        if (link != null) link.onClick(button) else button.performClick()
        return label(button)
    }

    /** A button's name: its link or text, or its kind and the first texts inside it. */
    fun label(button: View): String {
        val link = links(button).firstOrNull()
        val text = (button as? TextView)?.text
        return when {
            // A link is found only in a TextView's Spanned text, so both casts hold here.
            link != null -> text!!.subSequence((text as Spanned).getSpanStart(link), text.getSpanEnd(link)).toString()
            !text.isNullOrEmpty() -> text.toString()
            else -> button.javaClass.simpleName + (button as? ViewGroup)?.let { g -> Phone.texts(g).joinToString(prefix = " ", limit = 2) }.orEmpty()
        }
    }
}
