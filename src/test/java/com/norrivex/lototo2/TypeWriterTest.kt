/*
 * Checks TypeWriter's timing on an IntroActivity that is built but never created. After a 100 ms
 * start, each character appears 80 ms after the last, and once the whole title is shown
 * MainActivity is started and the intro finishes. The tests advance the main looper's clock, so
 * each assertion lands at an exact millisecond point.
 */
package com.norrivex.lototo2

import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TypeWriterTest {
    // Not created, so the intro's own thread does not run.
    private val intro = Robolectric.buildActivity(IntroActivity::class.java).get()
    private val title = TypeWriter(intro)

    @Test
    fun titleTypesAtEightyMillisecondsACharacterThenOpensMain() {
        title.animateTitleText("Lototo", intro)
        // 100 + 5 * 80 = 500 ms shows five characters, "Lotot", one short of the end, so nothing
        // is started yet.
        ShadowLooper.idleMainLooper(100 + 5 * 80, MILLISECONDS)
        assertEquals("Lotot", title.text.toString())
        assertNull(shadowOf(intro).nextStartedActivity)

        // 80 ms more shows the sixth character and starts MainActivity.
        ShadowLooper.idleMainLooper(80, MILLISECONDS)
        assertEquals("Lototo", title.text.toString())
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun aSecondTitleOnTheSameViewTypesFromItsFirstCharacter() {
        title.animateTitleText("Lototo", intro)
        ShadowLooper.idleMainLooper(1000, MILLISECONDS)
        // A second title replaces the first rather than appending: 100 + 80 = 180 ms shows only
        // "H".
        title.animateTitleText("Hi", intro)
        ShadowLooper.idleMainLooper(100 + 80, MILLISECONDS)
        assertEquals("H", title.text.toString())
    }
}
