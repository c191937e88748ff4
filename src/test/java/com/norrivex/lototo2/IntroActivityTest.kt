/*
 * Runs the launcher intro under Robolectric in two ways. One test lets it play to its end and then
 * checks the six balls, the three wish lines and the hand-off to a working main screen. The other
 * checks that an intro whose screen goes away before its thread finishes starts nothing. Both
 * tests join every live IntroActivity.FinalThreadClass thread before asserting, so each check sees
 * that thread's whole run.
 */
package com.norrivex.lototo2

import android.view.View
import android.widget.TextView
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
// The intro's thread paces itself with SystemClock.sleep and posts each step: LEGACY runs them in turn.
@LooperMode(LooperMode.Mode.LEGACY)
class IntroActivityTest {

    @Test
    fun launcherIntroFillsTheBallsTypesTheWishAndOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        // The intro must be the app's launcher entry, and the !! fails the test at once if the
        // package declares none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(IntroActivity::class.java.name, launch.component!!.className)
        // Not made visible: LEGACY runs the posted steps on the intro's own thread, which a window refuses.
        val intro = Robolectric.buildActivity(IntroActivity::class.java, launch).create().start().resume().get()
        // Only live threads are listed, so a thread that has already ended is simply absent and
        // nothing waits on it.
        Thread.getAllStackTraces().keys.filterIsInstance<IntroActivity.FinalThreadClass>().forEach { it.join() }
        assertTrue(intro.isFinishing)

        // These are the expected ball backgrounds in ball order, and the sixth uses the same
        // drawable as the first.
        val colours = listOf(R.drawable.ball_00, R.drawable.ball_10, R.drawable.ball_20,
            R.drawable.ball_30, R.drawable.ball_40, R.drawable.ball_00)
        val balls = listOf(R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6)
        balls.forEachIndexed { i, id ->
            val ball = intro.findViewById<TextView>(id)
            assertEquals("$", ball.text.toString())
            assertEquals(colours[i], shadowOf(ball.background).createdFromResId)
        }
        // Advancing the main looper's clock by 1000 ms runs the delayed steps posted to it. At the
        // pace TypeWriterTest checks, a 100 ms start and then 80 ms a character, the ten-character
        // "good luck!" needs 900 ms.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS)
        assertEquals("I wish", intro.findViewById<TextView>(R.id.first_TV).text.toString())
        assertEquals("you", intro.findViewById<TextView>(R.id.second_TV).text.toString())
        assertEquals("good luck!", intro.findViewById<TextView>(R.id.third_TV).text.toString())

        // The intent the intro started is reused to fully set up a MainActivity, so the test
        // proves the hand-off lands on a usable screen.
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // isShown is true only when the button and all its parents are visible and attached, which
        // setup() provides.
        assertTrue(main.findViewById<View>(R.id.num_btn).isShown)
    }

    @Test
    fun anIntroRotatedAwayOrLeftWithBackOpensNothing() {
        // Neither intro has a thread until its create() call runs inside the lock.
        val rotated = Robolectric.buildActivity(IntroActivity::class.java)
        val left = Robolectric.buildActivity(IntroActivity::class.java)
        // Holding the scheduler stops each intro's thread at its first sleep until its screen is gone.
        synchronized(Robolectric.getForegroundThreadScheduler()) {
            // A rotation destroys the shown screen without finishing it.
            rotated.create().start().resume().pause().stop().destroy()
            // Back on a resumed intro finishes it, which is the second way of leaving covered
            // here.
            left.create().start().resume().get().onBackPressed()
        }
        // Once the lock is released each thread wakes, and the join waits for it to end before the
        // check that nothing was started.
        Thread.getAllStackTraces().keys.filterIsInstance<IntroActivity.FinalThreadClass>().forEach { it.join() }
        assertNull(shadowOf(rotated.get()).nextStartedActivity)
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }
}
