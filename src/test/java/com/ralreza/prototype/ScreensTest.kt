package com.ralreza.prototype

import ApiServer
import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.ralreza.news.ppx.R
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A var so a test can swap in a server with other settings before starting it.
     */
    private var server = ApiServer()

    @After
    fun tearDown() = server.stop()

    private fun list(type: Class<out Activity>): ListView {
        val list = Robolectric.setupActivity(type).findViewById<ListView>(R.id.list)
        // Returns once the screen shows either a list or an error toast.
        waitFor { list.adapter != null || ShadowToast.getLatestToast() != null }
        return list
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Waits for the activity a click started, then builds and sets it up from that intent so
        // the flow can continue on the new screen.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()
    }

    /** Taps the second reading item and clicks a button of the tips dialog, which closes. */
    private fun clickInTips(button: Int): Activity {
        server.start()
        val list = list(ReadTaskActivity::class.java)
        // Position 1 is "Saving small coins", reading item 2.
        list.performItemClick(null, 1, 0)
        // Idling lets the dialog appear before its buttons are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        return list.context as Activity
    }

    private fun detail() = next(clickInTips(R.id.btn1), ReadDetailActivity::class.java)

    /** Opens the first group from the group list and waits for its first page. */
    private fun hongBaos(): ListView {
        server.start()
        val groups = list(HongBaoGroupActivity::class.java)
        groups.performItemClick(null, 0, 0)
        val list = next(groups.context as Activity, HongBaoListActivity::class.java).findViewById<ListView>(R.id.list)
        // Waits for the first page of packets, not only for the adapter.
        waitFor { list.adapter.count > 0 }
        return list
    }

    @Test
    fun failedRequestsShowTheirMessage() {
        // The server is never started, so every request fails with "Connection refused". Resetting
        // the toasts keeps the second wait from seeing the first screen's toast.
        for (type in listOf(ReadTaskActivity::class.java, HongBaoGroupActivity::class.java)) {
            ShadowToast.reset()
            // Stays null because a failure only shows a toast.
            assertNull(list(type).adapter)
            assertEquals("Connection refused", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun listsTheReadingItemTitles() {
        server.start()
        val adapter = list(ReadTaskActivity::class.java).adapter
        assertEquals(listOf("How red packets began", "Saving small coins", "Reading every day"), (0..2).map { adapter.getItem(it) })
    }

    @Test
    fun cancelInTheTipsOnlyClosesThem() {
        // btn2 closes the dialog and starts no activity.
        assertNull(shadowOf(clickInTips(R.id.btn2)).nextStartedActivity)
    }

    @Test
    fun startReadingOpensTheItemWithItsTitlePageAndTask() {
        val activity = detail()
        assertEquals("Saving small coins", activity.title)
        // The server builds each item's URL from its port and id, here 2.
        assertEquals("http://127.0.0.1:8086/read/2", shadowOf(activity.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        val task = activity.findViewById<TextView>(R.id.task)
        // 20 is item 2's coin count, shown as not yet done.
        waitFor { task.text.toString() == "Read and submit to earn 20 coins" }
    }

    @Test
    fun submitShowsTheCoinsThenRefusesASecondSubmit() {
        val submit = detail().findViewById<View>(R.id.submit)
        submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "You won 20 coins" }
        // The first submit marked the item done, so the server now answers error 3002.
        submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "already submitted" }
    }

    @Test
    fun backGoesBackInThePageThenFinishes() {
        val activity = detail()
        val web = shadowOf(activity.findViewById<WebView>(R.id.web))
        // Two entries let the web view go back exactly once.
        web.pushEntryToHistory("http://127.0.0.1:8086/read/2")
        web.pushEntryToHistory("http://127.0.0.1:8086/read/3")
        activity.onBackPressed()
        // The first back press goes back in the page, so the activity is not finishing.
        assertEquals(listOf(false, 1), listOf(activity.isFinishing, web.goBackInvocations))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun listsTheGroupsWithSecondsLeft() {
        server.start()
        // The seconds left shrink while the test runs, so the pattern accepts anything from 3590
        // to 3600.
        assertTrue(list(HongBaoGroupActivity::class.java).adapter.getItem(0).toString().matches(Regex("Morning packets \\((3600|359\\d) s left\\)")))
    }

    @Test
    fun anEndedGroupIsRefusedAndOpensNothing() {
        server.start()
        val list = list(HongBaoGroupActivity::class.java)
        // Position 2 is the third group, which ended an hour before the server started, so the
        // server answers error 2002.
        list.performItemClick(null, 2, 0)
        waitFor { ShadowToast.getTextOfLatestToast() == "this group has ended" }
        assertNull(shadowOf(list.context as Activity).nextStartedActivity)
    }

    @Test
    fun anOpenGroupListsItsRedPacketsAndMoreAppendsTheNextPage() {
        val list = hongBaos()
        // The top row is packet 12: amount 1250 gives ¥12.50, and count 2 + 12 % 4 = 2. After
        // more, row 11 is packet 1: 150 in 2 + 1 % 4 = 3 parts.
        assertEquals(listOf(10, "¥12.50, 2/2 left"), listOf(list.adapter.count, list.adapter.getItem(0)))
        list.rootView.findViewById<View>(R.id.more).performClick()
        waitFor { list.adapter.count == 12 }
        assertEquals("¥1.50, 3/3 left", list.adapter.getItem(11))
    }

    @Test
    fun aGrabIsWonThenRefused() {
        val list = hongBaos()
        // Opening the group gave 3 grabs. Packet 12 splits 1250 over 2 parts, so the first grab
        // wins 1250 / 2 = 625, shown as ¥6.25, and a second grab of it gets error 2103.
        list.performItemClick(null, 0, 0)
        waitFor { ShadowToast.getTextOfLatestToast() == "You got ¥6.25" }
        list.performItemClick(null, 0, 0)
        waitFor { ShadowToast.getTextOfLatestToast() == "you already took this red packet" }
    }

    @Test
    fun theNewestRedPacketGoesToTheTop() {
        // Every second the server adds a packet of 500 in 5 parts to each open group.
        server = ApiServer(newHongBaoSeconds = 1)
        val list = hongBaos()
        val count = list.adapter.count
        // The sleep gives the server's timer real time to add a packet. idleFor then moves the
        // main looper's clock past the poll's 5 s delay so the poll runs and puts the new packet
        // on top.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor { list.adapter.count == count + 1 }
        assertEquals("¥5.00, 5/5 left", list.adapter.getItem(0))
    }
}
