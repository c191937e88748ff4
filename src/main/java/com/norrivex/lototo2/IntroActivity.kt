/*
 * Plays a short intro animation, then opens MainActivity. A background thread waits one second and
 * then fills six ball views, one every 100 ms, with a "$" label and a background picked by the
 * step index. After that it starts typewriter text on three TypeWriter views 500 ms apart, waits
 * one more second and switches screens. The thread only sleeps; every view change is posted
 * through runOnUiThread, because views may only be touched on the main thread.
 */
package com.norrivex.lototo2

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import kotlin.random.Random

class IntroActivity : AppCompatActivity() {
    lateinit var activity: IntroActivity
    var num = 0
    lateinit var random: Random
    /**
     * Only the reset step in the worker thread reads this list, at index bNum, and only when
     * isLast is true.
     */
    val buttons = ArrayList<TextView>()
    var isButtonClicked = false
    var bNum = 0
    var isLast = false
    val numbers = ArrayList<Int>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro)

        random = Random(45)
        activity = this

        // Started once per onCreate, so a recreated activity starts a new thread.
        FinalThreadClass().start()
    }

    /**
     * Maps ball numbers 1 to 6 onto views num_1 to num_6, and any other value falls back to num_1.
     */
    private fun setNumberBalls(num: Int, number: String) {
        when(num) {
            1 -> { findViewById<TextView>(R.id.num_1).text = number }
            2 -> { findViewById<TextView>(R.id.num_2).text = number }
            3 -> { findViewById<TextView>(R.id.num_3).text = number }
            4 -> { findViewById<TextView>(R.id.num_4).text = number }
            5 -> { findViewById<TextView>(R.id.num_5).text = number }
            6 -> { findViewById<TextView>(R.id.num_6).text = number }
            else -> { findViewById<TextView>(R.id.num_1).text = number }
        }
    }

    private fun setNumberBallsColor(num: Int, number: Int) {
        val ball = when(num) {
            1 -> { findViewById<TextView>(R.id.num_1) }
            2 -> { findViewById<TextView>(R.id.num_2) }
            3 -> { findViewById<TextView>(R.id.num_3) }
            4 -> { findViewById<TextView>(R.id.num_4) }
            5 -> { findViewById<TextView>(R.id.num_5) }
            6 -> { findViewById<TextView>(R.id.num_6) }
            else -> { findViewById<TextView>(R.id.num_1) }
        }

        // The step index picks the background: for example, step 2 draws ball 3 with ball_20, and
        // indexes above 5 get ball_empty.
        val numberColor = when (number) {
            0 -> R.drawable.ball_00
            1 -> R.drawable.ball_10
            2 -> R.drawable.ball_20
            3 -> R.drawable.ball_30
            4 -> R.drawable.ball_40
            5 -> R.drawable.ball_00
            else -> R.drawable.ball_empty

        }

        ball.background = ContextCompat.getDrawable(applicationContext, numberColor)
    }

    inner class FinalThreadClass: Thread() {
        private val nums = ArrayList<String>()

        override fun run() {
            SystemClock.sleep(1000)

            var i = 0
            while (i < 6) {
                // Copies the loop counter, because the posted block runs later on the UI thread,
                // when i may already have moved on.
                val step = i
                runOnUiThread {
                    // Clears the flag as it resets the button, so the reset runs only once.
                    if (isLast) {
                        isLast = false
                        buttons[bNum].background = ContextCompat.getDrawable(applicationContext, R.drawable.empty_num)
                    }

                    setFinalNums(step)
                }
                // Six steps at 100 ms make about 600 ms of ball filling before the text starts.
                SystemClock.sleep(100)
                i++
            }

            runOnUiThread {
                // The thread does not wait for a typewriter animation to finish; it only sleeps a
                // fixed time, so the three texts can still be typing at the same time.
                findViewById<TypeWriter>(R.id.first_TV).animateText(getString(R.string.i_wish))
            }

            SystemClock.sleep(500)

            runOnUiThread {
                findViewById<TypeWriter>(R.id.second_TV).animateText(getString(R.string.you))
            }

            SystemClock.sleep(500)

            runOnUiThread {
                findViewById<TypeWriter>(R.id.third_TV).animateText(getString(R.string.good_luck))
            }

            SystemClock.sleep(1000)

            // A screen that was rotated away or left with back opens nothing.
            if (isFinishing || isDestroyed) return
            val intent = Intent(applicationContext, MainActivity::class.java)
            startActivity(intent)
            finish()
            // Called after finish so that neither the closing nor the opening screen animates.
            overridePendingTransition(0, 0)
        }

        /**
         * Steps count from 0 while the ball views count from 1, hence i + 1; nums gains one "$"
         * per step.
         */
        internal fun setFinalNums(i: Int) {
            nums.add("$")
            setNumberBalls(i + 1, "$")
            setNumberBallsColor(i + 1, i)
        }
    }
}
