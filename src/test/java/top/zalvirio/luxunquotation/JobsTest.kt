/*
 * Runs the app's screens under Robolectric against a local InfoServer and checks both what they
 * show and which messages reach the server. Each test starts a fresh server on a free loopback
 * port and puts that port in the info.port property before any activity is built. Callbacks queued
 * on the main looper run only when it is idled, so every wait goes through waitFor. searchScreen,
 * clickRow and rows are the shared steps: launch and wait for loading, click a list row, and read
 * rows back as text.
 */
package top.zalvirio.luxunquotation

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.ServerSocket
import stubs.InfoServer

/** The app's jobs, each started as the app starts it, with the stand-in info server from stubs/. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * The address that the privacy dialog's neutral button and the about screen's third button
     * must both open.
     */
    private val policy = "http://quotes.example/privacy-policy.html"
    private lateinit var server: InfoServer

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, which port() then reports. The announcement
        // is the text later expected in textView2.
        server = InfoServer(0, "今日公告：欢迎使用")
        server.start()
        // The tests expect the app to reach the server on this property's port; feedbackAndAbout
        // changes it mid-test to make a send fail.
        System.setProperty("info.port", server.port().toString())
    }

    @After
    fun stopServer() {
        // Closing the listening socket makes the server thread's accept fail and its loop end.
        // Clearing the property keeps one test's port out of the next.
        server.close()
        System.clearProperty("info.port")
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 10 ms for up to 10 seconds, idling the main looper before each check. On
        // timeout it fails, naming what it waited for.
        val until = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > until) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Launches the search screen and waits until the works are loaded. */
    private fun searchScreen(): MainActivity {
        // setup() takes the activity through create, start, postCreate, resume and visible. The
        // button turns enabled only once loading has finished.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("loading") { activity.findViewById<Button>(R.id.button).isEnabled }
        return activity
    }

    private fun clickRow(activity: ListView, position: Int): Intent {
        val list = activity.findViewById<android.widget.ListView>(R.id.list_view)
        // The row view is built fresh with no convertView. The started Intent is read from the
        // activity's shadow, which gives null when nothing was started.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        return shadowOf(activity).nextStartedActivity
    }

    private fun rows(activity: ListView): List<String> {
        val list = activity.findViewById<android.widget.ListView>(R.id.list_view)
        return (0 until list.adapter.count).map {
            // Each row reads as title|content, so a volume row, whose content is blanked, ends in
            // a bare bar.
            val holder = list.adapter.getView(it, null, list).tag as MyViewHolder
            "${holder.title.text}|${holder.content.text}"
        }
    }

    @Test
    fun startLoadsTheWorksAndShowsTheServersReply() {
        // Consent is written with commit, which is synchronous, before the activity exists, so the
        // start-up notice goes out without a dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit()
            .putBoolean("accept_privacy_policy", true).commit()
        // The lifecycle is stepped by hand so the button can be checked after create alone, while
        // it is still disabled.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val button = controller.get().findViewById<Button>(R.id.button)
        assertEquals("正在载入", button.text.toString())
        assertFalse(button.isEnabled)
        val activity = controller.start().postCreate(null).resume().visible().get()
        waitFor("loading") { button.isEnabled }
        assertEquals("搜索", button.text.toString())
        waitFor("the announcement") {
            activity.findViewById<TextView>(R.id.textView2).text.toString() == "今日公告：欢迎使用"
        }
        // Exactly one message is expected: the start-up notice, whose first tab-separated fields
        // are version and board.
        assertTrue(server.received.single().startsWith("version: 1.0\tboard: "))
    }

    @Test
    fun privacyDialogShowsUntilAccepted() {
        // Each Robolectric test starts with empty shared preferences, so this launch has no
        // consent and must show the dialog.
        val first = searchScreen()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = shadowOf(first).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(policy, view.dataString)

        val second = searchScreen()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(again !== dialog && again.isShowing)
        // The pause gives a network thread time to send, so the empty list shows that nothing is
        // sent before consent.
        Thread.sleep(500)
        assertEquals("no notice before consent", listOf<String>(), server.received)
        // Accepting stores the flag in the same preference file, and only then is the notice sent.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(first.getSharedPreferences("default", 0).getBoolean("accept_privacy_policy", false))
        waitFor("the announcement") {
            second.findViewById<TextView>(R.id.textView2).text.toString() == "今日公告：欢迎使用"
        }
        assertTrue(server.received.single().startsWith("version: 1.0\tboard: "))

        searchScreen()
        // With consent stored, the third launch shows no new dialog but still sends its own
        // notice, making two.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog())
        waitFor("the notice at start") { server.received.size == 2 }
    }

    @Test
    fun searchListsHitsAndOpensOneMarked() {
        val main = searchScreen()
        main.findViewById<EditText>(R.id.editText).setText("其实明天也是一样的匆忙")
        main.findViewById<Button>(R.id.button).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals("result", started.getStringExtra("type"))
        val list = Robolectric.buildActivity(ListView::class.java, started).setup().get()
        assertEquals(listOf("第一卷 晨读|人总以为明天会有更多的时间，其实明天也是一样的匆忙！"), rows(list))

        val open = clickRow(list, 0)
        assertEquals(ViewPassageActivity::class.java.name, open.component?.className)
        val passage = Robolectric.buildActivity(ViewPassageActivity::class.java, open).setup().get()
        assertEquals("第一卷 晨读", passage.title)
        val text = passage.findViewById<TextView>(R.id.passage_text).text as Spanned
        assertTrue(text.startsWith("天刚亮") && text.endsWith("而读呢？"))
        // There must be exactly one highlight, covering just the hit's sentence, while the view
        // holds the whole passage.
        val mark = text.getSpans(0, text.length, BackgroundColorSpan::class.java).single()
        assertEquals("人总以为明天会有更多的时间，其实明天也是一样的匆忙！",
            text.substring(text.getSpanStart(mark), text.getSpanEnd(mark)))
        // The query and the opened result's volume and title each arrive as a tab-separated
        // message.
        waitFor("the reports") { server.received.containsAll(listOf("query\t其实明天也是一样的匆忙", "click-result\t第一卷\t晨读")) }
    }

    @Test
    fun searchForAnUnknownSentenceShowsTheNotice() {
        val main = searchScreen()
        main.findViewById<EditText>(R.id.editText).setText("这句话不在书里")
        main.findViewById<Button>(R.id.button).performClick()
        // An unknown sentence opens no list; the notice appears in textView2 instead.
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(main.findViewById<TextView>(R.id.textView2).text.startsWith("没有找到鲁迅先生的这句话"))
    }

    @Test
    fun browseVolumesPassagesAndText() {
        val main = searchScreen()
        main.findViewById<Button>(R.id.button2).performClick()
        val volumes = Robolectric.buildActivity(ListView::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(listOf("第一卷|", "第二卷|"), rows(volumes))

        // Clicking the second volume lists its passages, each row reading as volume|title.
        val passages = Robolectric.buildActivity(ListView::class.java, clickRow(volumes, 1)).setup().get()
        assertEquals(listOf("第二卷|渡口", "第二卷|雨后"), rows(passages))

        val passage = Robolectric.buildActivity(ViewPassageActivity::class.java, clickRow(passages, 1)).setup().get()
        assertEquals("第二卷 雨后", passage.title)
        val text = passage.findViewById<TextView>(R.id.passage_text).text
        assertTrue(text.startsWith("雨停了") && text.endsWith("以后还会有吗？"))
        waitFor("the reports") { server.received.containsAll(listOf("click-volume\t第二卷", "click-passage\t第二卷\t雨后")) }
    }

    @Test
    fun feedbackAndAbout() {
        val intent = Intent(Intent.ACTION_MAIN).putExtra("type", "about")
        val about = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val status = about.findViewById<TextView>(R.id.textView2)
        about.findViewById<EditText>(R.id.editText).setText("很好用，谢谢！")
        about.findViewById<Button>(R.id.button).performClick()
        waitFor("发送成功") { status.text.toString() == "发送成功" }
        assertEquals(listOf("feedback\t很好用，谢谢！"), server.received)

        server.close()
        // Opening and closing a ServerSocket yields a port with no listener, so the next send
        // cannot connect and the status shows the failure text.
        System.setProperty("info.port", ServerSocket(0).use { it.localPort }.toString())
        about.findViewById<Button>(R.id.button).performClick()
        waitFor("发送失败") { status.text.toString() == "发送失败" }

        about.findViewById<Button>(R.id.button2).performClick()
        assertTrue(status.text.startsWith("这款应用通过在鲁迅全集中检索您输入的话"))
        about.findViewById<Button>(R.id.button3).performClick()
        val view = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(policy, view.dataString)
    }
}
