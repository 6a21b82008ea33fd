/*
 * Opens each offerwall screen for one campaign in a Robolectric activity, reads its texts, and
 * taps its buttons. For each tap it checks which listener clicks are recorded and whether the
 * dialog closed. tap() opens a new dialog for every tap, so no tap leaves state behind for the
 * next one, and it idles briefly before it reads whether the dialog is still showing. The
 * campaign's images come from a local image server. The last tests build list rows and grid items
 * directly and check their view ids, the order of their texts and their heights.
 */
package com.igaworks.adpopcorn

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorribex.app.example.JsBridge
import com.lorribex.app.example.Offerwall
import com.lorribex.app.example.Phone
import com.lorribex.app.stubs.ImageServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfferwallScreensTest {
    /**
     * A real activity that has been set up, which hosts the window of every dialog the tests open.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val images = ImageServer().url
    private val campaign = Offerwall.campaign(images)

    /** Opens [kind] afresh, taps the button whose name holds [name], and hands back the clicks and whether it closed. */
    private fun tap(kind: String, name: String, wide: Boolean = false, hideImage: Boolean = false): Pair<List<String>, Boolean> {
        // The listener records the name of each click in this list, which tap() returns for
        // comparison.
        val clicks = mutableListOf<String>()
        val dialog = Offerwall.open(kind, activity, campaign, clicks, wide, hideImage)
        val root = dialog.window!!.decorView
        // Takes the first button whose label contains name; a name such as ImageView is matched
        // against the label in the same way.
        val button = Offerwall.buttons(root).first { Offerwall.label(it).contains(name) }
        Offerwall.click(button)
        // Idles for 100 ms with a condition that is never true, only so that queued work, such as
        // a dismiss, can finish first.
        JsBridge.idleUntil(100) { false }
        // Closed means the dialog is no longer showing.
        return clicks to !dialog.isShowing
    }

    private fun texts(kind: String) = Phone.texts(Offerwall.open(kind, activity, campaign, mutableListOf()).window!!.decorView)

    @Test
    fun campaignDialogButtonsInEveryLayout() {
        // Three layouts: narrow with the image, wide with the image, and narrow with the image
        // hidden; both buttons are checked in each.
        for ((wide, hideImage) in listOf(false to false, true to false, false to true)) {
            // The join button records positive and leaves the dialog open; the close button
            // records nothing and closes it.
            assertEquals(listOf("positive") to false, tap("campaign", "참여하기", wide, hideImage))
            assertEquals(emptyList<String>() to true, tap("campaign", "닫기", wide, hideImage))
        }
        assertTrue(texts("campaign").containsAll(listOf("루나와 대화하기", "설치형", "+500")))
    }

    @Test
    fun detailScreensShowTheCampaignAndAnswerTheirButtons() {
        assertTrue(texts("detail").containsAll(listOf("루나와 대화하기", "+1,500P")))
        // The first button on the detail screen is the back button, and it must show a drawable.
        val back = Offerwall.buttons(Offerwall.open("detail", activity, campaign, mutableListOf()).window!!.decorView).first()
        assertNotNull((back as ImageView).drawable)
        assertEquals(listOf("participate"), tap("detail", "루나와 대화하기").first)
        // Only whether the screen closed is checked for the image button, not its clicks.
        assertEquals(true, tap("detail", "ImageView").second)

        assertTrue(texts("feed").containsAll(listOf("루나와 대화하기", "1회 참여 가능", "첫 대화 완료 시 지급")))
        // The feed screen's reward button records participate, just as the detail screen's title
        // button does.
        assertEquals(listOf("participate"), tap("feed", "500P 받기").first)
        assertEquals(true, tap("feed", "ImageView").second)

        assertTrue(texts("reward").containsAll(listOf("1,500", "P 적립", "신규 사용자만 참여할 수 있어요", "앱 설치", "첫 대화")))
        assertEquals(listOf("participate"), tap("reward", "참여하고 리워드 받기").first)
        assertEquals(true, tap("reward", "ImageView").second)
    }

    @Test
    fun faqLinkCallsTheLinkListener() {
        // The session's message text must appear whole on the FAQ screen.
        assertTrue(texts("faq").contains(AppSession.getInstance().messageText))
        assertEquals(listOf("link") to false, tap("faq", "문의하기"))
        assertEquals(emptyList<String>() to true, tap("faq", "확인"))
        // The link spans the whole link text, whatever its length; a message without it shows no link.
        val session = AppSession.getInstance()
        // The session is a singleton that later tests share, so the finally block puts its link
        // text back to the default.
        try {
            session.linkText = "눌러 주세요"
            assertEquals(listOf("link") to false, tap("faq", "눌러 주세요"))
            session.linkText = "고객센터"
            assertTrue(texts("faq").contains(session.messageText))
        } finally {
            session.linkText = "문의하기"
        }
    }

    @Test
    fun listItemsShowTheCampaignInTheirLayoutTypesOrder() {
        // Layout type 4 puts the badge line above the title and shows the badge without its pill.
        for ((layoutType, shown) in listOf(0 to listOf("루나와 대화하기", "설치형", "500P"), 4 to listOf("설치형", "루나와 대화하기", "500P"))) {
            // Items are built from the layout type given as a string, 0 or 4 here.
            val item = Offerwall.listItem("$layoutType", activity, campaign)
            assertEquals(shown, Phone.texts(item))
            // The views carry fixed numeric ids; id 10 is the view whose background is checked
            // here.
            assertEquals(layoutType != 4, item.findViewById<TextView>(10)!!.background != null)
        }
        val grid = Offerwall.listItem("grid", activity, campaign)
        // In the grid item, the views with ids 6 and 106 must both be TextViews.
        assertTrue(grid.findViewById<View>(6) is TextView && grid.findViewById<View>(106) is TextView)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun rowsOutsideTheOfferwallKeepTheirRowHeight() {
        // With the xhdpi qualifier, view 0 and the parent of view 2 must be given the same layout
        // height.
        val row2 = CampaignListItemView2.createWithTopMargin(activity, 0, 0, 0, false)
        assertEquals(row2.findViewById<View>(0)!!.layoutParams.height, (row2.findViewById<View>(2)!!.parent as View).layoutParams.height)

        // The row is put in a vertical column as the activity's content, so that it goes through a
        // real layout pass before its height is read.
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val row = CampaignListItemView.create(activity, false, false, 0, 0, false)
        column.addView(row)
        activity.setContentView(column)
        // Idles 100 ms so layout runs before the heights are read.
        JsBridge.idleUntil(100) { false }
        // After layout, the row is exactly as tall as its child with id 0.
        assertEquals(row.findViewById<View>(0)!!.height, row.height)
    }
}
