/*
 * Exercises MainActivity under Robolectric: the 45-cell board, holding and releasing the button to
 * draw six numbers, storing each draw in lotototable, clearing, sharing, the history dialog and
 * the recommend share. The helpers carry the common path. touch sends raw motion events to
 * num_btn. release stops the scan thread, sends ACTION_UP, joins the final draw thread and idles
 * the main looper. draw wraps a press, a 50 ms hold and a release, then reads the balls. Each test
 * gets a fresh activity from start(), and rows are read back through main.database.
 */
package com.norrivex.lototo2

import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
// The draw's threads pace themselves with SystemClock.sleep and post each step: LEGACY runs them in turn.
@LooperMode(LooperMode.Mode.LEGACY)
class MainActivityTest {
    private lateinit var main: MainActivity
    private val balls = listOf(R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6)
    /**
     * This list is indexed by n / 10, so numbers 1 to 9 map to ball_00 and 40 to 45 map to
     * ball_40.
     */
    private val tens = listOf(R.drawable.ball_00, R.drawable.ball_10, R.drawable.ball_20, R.drawable.ball_30, R.drawable.ball_40)

    @Before
    fun start() {
        // Not made visible: LEGACY runs the posted steps on the draw's own thread, which a window refuses.
        main = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
    }

    /**
     * The board is five LinearLayout rows inside parent_linear_layout. Flattening them row by row
     * gives the cells in number order, so cell i holds number i + 1.
     */
    private fun cells() = (0 until 5).flatMap { row ->
        val line = main.findViewById<LinearLayout>(R.id.parent_linear_layout).getChildAt(row) as LinearLayout
        (0 until line.childCount).map { line.getChildAt(it) as TextView }
    }

    /**
     * Returns the resource id a view's background was inflated from, for comparison with
     * R.drawable ids.
     */
    private fun res(view: View) = shadowOf(view.background).createdFromResId

    /**
     * toInt throws on an empty ball, so this helper is only called after a draw.
     */
    private fun ballNumbers() = balls.map { main.findViewById<TextView>(it).text.toString().toInt() }

    private fun touch(action: Int) {
        main.findViewById<View>(R.id.num_btn)
            .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, 0f, 0))
    }

    private fun release() {
        // LEGACY's scheduler can deadlock two threads that post and sleep at once, so the scan is
        // let to end before the release starts the final draw.
        main.isRunning = false
        Thread.getAllStackTraces().keys.filterIsInstance<MainActivity.ThreadClass>().forEach { it.join() }
        touch(MotionEvent.ACTION_UP)
        // Joining the final draw thread ensures every step it posts is queued before the looper is
        // idled.
        Thread.getAllStackTraces().keys.filterIsInstance<MainActivity.FinalThreadClass>().forEach { it.join() }
        // The draw is saved by a step its thread posts last.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun draw(): List<Int> {
        touch(MotionEvent.ACTION_DOWN)
        // The 50 ms hold gives the scan thread time to start before the release.
        Thread.sleep(50)
        release()
        return ballNumbers()
    }

    /**
     * Checks that the last started activity is a chooser wrapping a plain-text ACTION_SEND, and
     * returns the wrapped intent so the caller can check its text.
     */
    private fun sent(): Intent {
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        return send
    }

    @Test
    fun mainScreenBuildsTheBoardOfFortyFiveAndOpensTheDatabase() {
        val cells = cells()
        assertEquals(45, cells.size)
        cells.forEachIndexed { i, cell ->
            assertEquals("${i + 1}", cell.text.toString())
            // The tag holds the number as an Int, not as text.
            assertEquals(i + 1, cell.tag)
        }
        balls.forEach { assertEquals("", main.findViewById<TextView>(it).text.toString()) }
        assertEquals(main.getString(R.string.press_btn), main.findViewById<TextView>(R.id.num_btn).text.toString())
        // The database file must already exist, so onCreate is expected to have opened
        // lototodb.db.
        assertTrue(main.getDatabasePath("lototodb.db").exists())
    }

    @Test
    fun holdingTheButtonScansAndReleasingDrawsAndStoresSixNumbers() {
        touch(MotionEvent.ACTION_DOWN)
        // Holding for 100 ms lets the scan widen num_btn_color and start the vibration before they
        // are checked.
        Thread.sleep(100)
        assertTrue(main.findViewById<TextView>(R.id.num_btn_color).minWidth > 0)
        val vibrator = main.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The shadow records the duration of the last vibration, here 20 ms.
        assertEquals(20L, shadowOf(vibrator).milliseconds)
        release()

        val drawn = ballNumbers()
        val cells = cells()
        // Each drawn number n fills the cell at index n - 1; for example, 7 fills the seventh
        // cell.
        drawn.forEach { assertEquals(R.drawable.fill_num, res(cells[it - 1])) }
        assertEquals(main.getString(R.string.btn_again), main.findViewById<TextView>(R.id.num_btn).text.toString())
        assertEquals(Color.parseColor("#CACACA"), (main.findViewById<View>(R.id.btn_back_color).background as ColorDrawable).color)
        main.database.rawQuery("SELECT txt FROM lotototable", null).use {
            assertTrue(it.moveToFirst())
            // The row holds the six numbers in ball order, joined by commas. A count of 1 shows
            // that one draw adds exactly one row.
            assertEquals(drawn.joinToString(","), it.getString(0))
            assertEquals(1, it.count)
        }
    }

    @Test
    @LooperMode(LooperMode.Mode.PAUSED)
    fun aDrawWhoseStepsWaitForABusyUiThreadStillFillsSixBallsAndStoresThem() {
        // PAUSED keeps every posted step waiting until the UI thread idles, after the draw's thread has ended.
        touch(MotionEvent.ACTION_DOWN)
        // With no hold between press and release, this draw runs with a scan that barely started.
        release()

        val drawn = ballNumbers()
        assertEquals(6, drawn.toSet().size)
        assertEquals(main.getString(R.string.btn_again), main.findViewById<TextView>(R.id.num_btn).text.toString())
        main.database.rawQuery("SELECT txt FROM lotototable", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(drawn.joinToString(","), it.getString(0))
        }
    }

    @Test
    fun everyDrawHasSixDistinctNumbersEachOnTheBallOfItsTens() {
        val seenTens = HashSet<Int>()
        // The loop runs at most 12 draws and skips the rest once all five tens, 0 to 4, have been
        // seen. The final check requires all five to appear within those draws.
        repeat(12) {
            if (seenTens.size == 5) return@repeat
            val drawn = draw()
            assertEquals(6, drawn.toSet().size)
            drawn.forEachIndexed { i, n ->
                assertTrue(n in 1..45)
                // For example, 27 gives 27 / 10 = 2 and so ball_20, and 45 gives 4 and so ball_40.
                assertEquals(tens[n / 10], res(main.findViewById<View>(balls[i])))
                seenTens.add(n / 10)
            }
            // A press and release after a draw clears it, so the next draw starts from an empty
            // board.
            touch(MotionEvent.ACTION_DOWN)
            touch(MotionEvent.ACTION_UP)
        }
        assertEquals(5, seenTens.size)
    }

    @Test
    fun pressingAfterADrawClearsTheBoardAndTheBalls() {
        draw()
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        cells().forEach { assertEquals(R.drawable.empty_num, res(it)) }
        balls.forEach {
            val ball = main.findViewById<TextView>(it)
            assertEquals("", ball.text.toString())
            assertEquals(R.drawable.ball_empty, res(ball))
        }
        assertEquals(main.getString(R.string.press_btn), main.findViewById<TextView>(R.id.num_btn).text.toString())
        assertEquals(Color.parseColor("#00BCD4"), (main.findViewById<View>(R.id.btn_back_color).background as ColorDrawable).color)
    }

    @Test
    fun shareSendsTheDrawAndNothingBeforeOne() {
        // Before any draw, the share button starts nothing.
        main.findViewById<View>(R.id.share_num).performClick()
        assertNull(shadowOf(main).nextStartedActivity)

        val drawn = draw()
        main.findViewById<View>(R.id.share_num).performClick()
        // The shared text is a bold wish line, a newline, then the numbers joined by commas.
        assertEquals("*I wish you good luck!*\n" + drawn.joinToString(","), sent().getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Returns the list in the latest dialog, or null when no dialog has been shown.
     */
    private fun openHistory(): ListView? {
        main.findViewById<View>(R.id.num_list).performClick()
        return ShadowDialog.getLatestDialog()?.findViewById(R.id.memoLv)
    }

    /**
     * Inserts rows directly into the table, without running a draw.
     */
    private fun store(vararg draws: String) = draws.forEach {
        main.database.insert("lotototable", null, ContentValues().apply { put("txt", it) })
    }

    @Test
    fun historyListsTheStoredDrawsNewestFirstAndOnlyOnceThereAreSome() {
        // With an empty table no dialog appears, so null is returned.
        assertNull(openHistory())

        store("1,2,3,4,5,6", "7,8,9,10,11,12")
        val list = openHistory()!!
        val shown = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.memoTvList).text.toString()
        }
        // Newest first means the reverse of insertion order.
        assertEquals(listOf("7,8,9,10,11,12", "1,2,3,4,5,6"), shown)
    }

    @Test
    fun tappingAHistoryRowCopiesIt() {
        store("3,14,25,36,40,45", "1,2,3,4,5,6")
        val list = openHistory()!!
        // Position 1 is the older row, because the list runs newest first.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 0)

        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("3,14,25,36,40,45", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(main.getString(R.string.copy_memo), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recommendSharesTheAppAndItsStoreLink() {
        main.findViewById<View>(R.id.recommend).performClick()
        // The recommend text is fixed: a header, the app name, one line and the store address with
        // the package id.
        assertEquals("*Recommend*\n**Lototo**\nTry this lottery number picker!\n" +
            "https://play.google.com/store/apps/details?id=com.norrivex.lototo2", sent().getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun tappingTheFirstCellToastsItsNumber() {
        // Cell 0 holds number 1, so the toast shows "1".
        cells()[0].performClick()
        assertEquals("1", ShadowToast.getTextOfLatestToast())
    }
}
