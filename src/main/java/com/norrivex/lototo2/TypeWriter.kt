/*
 * A TextView that reveals its text one character per tick. Each animation stores the text, resets
 * its counter, clears the view and posts a Runnable that shows one more character and posts itself
 * again until the whole text is shown. animateText waits mDelay between ticks. animateTitleText
 * waits mDelay for the first tick and tDelay for the rest, then starts MainActivity from the given
 * activity and finishes it. Both animations share mText.
 */
package com.norrivex.lototo2

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.AttributeSet
import android.widget.TextView

class TypeWriter : TextView {
    private var mText: CharSequence? = null
    private var mIndex: Int = 0
    private var tIndex: Int = 0
    private var mDelay: Long = 100 // Default 100ms delay
    private var tDelay: Long = 80

    /**
     * Read only by the last step of titleAdder; animateTitleText assigns it before posting.
     */
    lateinit var activity: IntroActivity

    /**
     * Made without a looper, so it posts to the thread that built the view, normally the UI thread
     * when the view comes from a layout.
     */
    private val mHandler = Handler()


    private val characterAdder = object : Runnable {
        override fun run() {
            // For "abc" the ticks show "", "a", "ab" and "abc"; after the last one mIndex is 4,
            // which is past the length, so no further tick is posted.
            text = mText!!.subSequence(0, mIndex++)
            if (mIndex <= mText!!.length) {
                mHandler.postDelayed(this, mDelay)
            }
        }
    }


    private val titleAdder = object : Runnable {
        override fun run() {
            text = mText!!.subSequence(0, tIndex++)
            if (tIndex <= mText!!.length) {
                mHandler.postDelayed(this, tDelay)
            } else {
                val intent = Intent(activity, MainActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }


    fun animateText(txt: CharSequence?) {
        mText = txt
        mIndex = 0

        text = ""
        // Removing any pending tick first makes a second call restart the animation instead of
        // running two chains that both advance mIndex.
        mHandler.removeCallbacks(characterAdder)
        mHandler.postDelayed(characterAdder, mDelay)
    }

    fun animateTitleText(txt: CharSequence?, activity: IntroActivity) {

        mText = txt
        tIndex = 0

        this.text = ""
        this.activity = activity
        mHandler.removeCallbacks(titleAdder)
        mHandler.postDelayed(titleAdder, mDelay)

    }


    /**
     * Changes the pace of animateText and only the first tick of animateTitleText.
     */
    fun setCharacterDelay(m: Long) {
        mDelay = m
    }

    constructor(context: Context?) : super(context) {}

    /**
     * The constructor that takes attributes lets the view be inflated from XML layouts.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
}
