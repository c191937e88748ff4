/*
 * Runs a lottery-style draw screen: holding the main button flickers a highlight across a grid of
 * 45 numbered cells, and releasing it picks six distinct numbers. The picks are shown as coloured
 * balls and saved as a comma-separated row in SQLite. Three boolean flags shared between the touch
 * listener and two worker threads decide which press starts a draw, which one is ignored, and
 * which one resets the board. Workers change views only through runOnUiThread. Other buttons share
 * the last pick or a recommendation through a chooser, and list the saved rows in a dialog that
 * copies a tapped row to the clipboard.
 */
package com.norrivex.lototo2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.random.Random

/**
 * Holds the draw state that the UI thread and both worker threads read and write without any
 * locking.
 */
class MainActivity: AppCompatActivity() {

    lateinit var dbHelper: DBHelper
    lateinit var database: SQLiteDatabase
    /**
     * Rows shown in the saved-numbers dialog; it is refilled on each open, so a tapped position
     * indexes the current list.
     */
    var memoList: ArrayList<MemoData> = ArrayList<MemoData>()
    /**
     * Seeded with a fixed value in onCreate, so each new activity instance draws the same sequence
     * from the start.
     */
    lateinit var random: Random
    lateinit var numtv: TextView
    /**
     * Keeps the flicker loop in ThreadClass running; clearing it ends the loop after its current
     * tick.
     */
    var isRunning: Boolean = false
    /**
     * True from release until the final six numbers are done; while it is set, touches on the main
     * button are ignored.
     */
    var isFinished: Boolean = false
    /**
     * True once a draw has been released; the next press resets the board instead of starting a
     * draw, and that press's release clears the flag.
     */
    var isButtonClicked: Boolean = false
    var num: Int = 0
    /**
     * Tells the first final step to blank the cell the flicker left highlighted.
     */
    var isLast: Boolean = false
    private var parentLinearLayout: LinearLayout? = null
    private var lineLinearLayout: LinearLayout? = null
    /**
     * Width in pixels of the progress bar, grown 10 per flicker tick and set back to 0 after the
     * sixth pick.
     */
    var numbtnwidth: Int = 0
    /**
     * The 45 grid cells in label order, so index n holds label n+1; filled once by initView.
     */
    val buttons = ArrayList<TextView>()
    val numbers = ArrayList<Int>()
    /**
     * Request code passed with both share choosers.
     */
    var RCM_OK = 111
    /**
     * Flicker tick counter; every fifth tick vibrates, and it is zeroed when the flicker stops.
     */
    var totalNum: Int = 0
    /**
     * Index of the cell currently highlighted, so the next step can blank it first.
     */
    var bNum: Int = 0
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * The six picks as 0-based indices (0..44) in draw order; anything shown or saved adds 1.
     */
    private val nums = ArrayList<Int>()

    /**
     * Builds the grid before the listeners are attached, because the flicker and reset code index
     * buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        random = Random(45)
        dbHelper = DBHelper(this, "lototodb.db", null, 1)
        database = dbHelper.writableDatabase


        initView()

        share_num.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(isButtonClicked) {
                    // The share text needs all six picks; before the first complete draw this tap
                    // does nothing.
                    if(nums.size > 5) {
                        var intent: Intent = Intent()

                        intent.setAction(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_TEXT, "*" + getString(R.string.i_wish) + " " + getString(R.string.you) + " " + getString(R.string.good_luck) + "*\n" + (nums[0]+1) + "," + (nums[1]+1) + "," + (nums[2]+1) + "," + (nums[3]+1) + "," + (nums[4]+1) + "," + (nums[5]+1))
                        intent.setType("text/plain")

                        startActivityForResult(Intent.createChooser(intent, null), RCM_OK)
                    }
                }
            }
        })


        num_list.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val inflater = this@MainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layout = inflater.inflate(R.layout.dialog_top, null)

                var builder = AlertDialog.Builder(this@MainActivity)
                val dialog = builder.create()

                // The rows are added in reverse of the cursor order, so the last row returned
                // appears first.
                val cursor = database.rawQuery("SELECT * FROM lotototable;", null)
                memoList.clear()

                var rows: ArrayList<MemoData> = ArrayList<MemoData>()

                while(cursor.moveToNext()) {
                    val txt = cursor.getString(cursor.getColumnIndex("txt"))

                    rows.add(MemoData(txt))
                }
                cursor.close()

                val size = rows.size
                for(i in 1..size){
                    memoList.add(rows[size-i])
                }

                var adapter = MainListAdapter(this@MainActivity, memoList)
                layout.findViewById<ListView>(R.id.memoLv).adapter = adapter
                layout.findViewById<ListView>(R.id.memoLv).setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        Toast.makeText(this@MainActivity, getString(R.string.copy_memo), Toast.LENGTH_SHORT).show()
                        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("memo", memoList[position].memo)
                        cm.setPrimaryClip(clip)
                    }
                })

                // The dialog is shown only when at least one row exists.
                if(memoList.size > 0) {
                    dialog.setView(layout)
                    dialog.show()
                }

            }
        })

        recommend.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent: Intent = Intent()

                intent.setAction(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, "*" + getString(R.string.recommend) + "*\n" + "**" + getString(R.string.app_name) + "**\n" + getString(R.string.try_msg) + "\nhttps://play.google.com/store/apps/details?id=com.norrivex.lototo2")
                intent.setType("text/plain")

                startActivityForResult(Intent.createChooser(intent, null), RCM_OK)
            }
        })


        // findViewById returns a single match, so only that one cell gets this listener; its tag
        // is the Int number set in initView.
        findViewById<TextView>(R.id.num_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var tv = findViewById<TextView>(R.id.num_tv)
                Toast.makeText(this@MainActivity, tv.tag.toString(), Toast.LENGTH_SHORT).show()
            }
        })



        num_btn.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                var tc = ThreadClass()

                // Touch state machine: idle press starts flicker, its release stops it and picks
                // six numbers, touches during picking are ignored, and the next press resets the
                // board and its release returns to idle.
                when(event!!.action){
                    MotionEvent.ACTION_DOWN -> {
                        if(!isFinished) {
                            // A finished draw is on screen: show the interstitial if it has
                            // loaded, then clear the grid and balls for a new draw.
                            if (isButtonClicked) {
                                if (mInterstitialAd.isLoaded) {
                                    mInterstitialAd.show()
                                } else {
                                    Log.d("TAG", "The interstitial wasn't loaded yet.")
                                }

                                var btn = findViewById<Button>(R.id.num_btn)
                                btn.text = getString(R.string.press_btn)
                                findViewById<TextView>(R.id.btn_back_color).setBackgroundColor(Color.parseColor("#00BCD4"))
                                setNumDefault()

                            } else {
                                // A new ThreadClass is created on every touch, but only a press in
                                // the idle state starts one.
                                isRunning = true
                                tc.start()
                            }
                            return true
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if(!isFinished) {
                            if (isButtonClicked) {
                                isButtonClicked = false
                            } else {
                                // The running flicker thread ends because isRunning is now false.
                                // interrupt() is called on this touch's own ThreadClass instance,
                                // and its override starts FinalThreadClass.
                                isFinished = true
                                isRunning = false
                                tc.interrupt()
                                isButtonClicked = true
                            }
                            return true
                        }
                    }
                }
                // Other actions, or any touch while finishing, are still consumed.
                return true
            }
        })


        // The interstitial is requested right away so it may be loaded by the time the next reset
        // press happens.
        MobileAds.initialize(applicationContext,
            object : OnInitializationCompleteListener {
                override fun onInitializationComplete(initializationStatus: InitializationStatus?) {}
            }
        )

        // adViewContainer
        val adRequest : AdRequest = AdRequest.Builder().build()
        adViewContainer.loadAd(adRequest)


        // Front Ad
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = applicationContext.resources.getString(R.string.front_ad_unit_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

    }


    /**
     * Flicker loop: about every 10 ms it posts one UI step and does not wait for it, so posted
     * steps may pile up behind a busy UI thread.
     */
    inner class ThreadClass: Thread(){
        override fun run() {
            while(isRunning){
                try{
                    runOnUiThread(object : Runnable{
                        override fun run() {
                            var led = findViewById<TextView>(R.id.num_btn_color)

                            // Blank the old cell, then draw a new index in 0..44 that differs from
                            // it, so the highlight always moves.
                            buttons[bNum].background = ContextCompat.getDrawable(applicationContext, R.drawable.empty_num)
                            var presentNum = random.nextInt(45)
                            while(presentNum == bNum){
                                presentNum = random.nextInt(45)
                            }
                            colorNum(presentNum)
                            numbtnwidth += 10

                            led.width = numbtnwidth
                        }
                    })
                    totalNum += 1
                    // With a 10 ms sleep this gives a short buzz roughly every 50 ms while the
                    // button is held.
                    if(totalNum%5 == 0) setVibrate()
                    SystemClock.sleep(10)
                }catch(e: Exception){
                    e.stackTrace
                    // If a tick throws, the thread stops itself, which also starts the final draw,
                    // and sets the same flags a release would.
                    interrupt()

                    isFinished = true
                    isRunning = false
                    isButtonClicked = true
                }
            }
        }
        /**
         * Records the index as bNum before filling the cell, so the next step knows which cell to
         * blank.
         */
        fun colorNum(presentNum: Int){
            bNum = presentNum
            buttons[presentNum].background = ContextCompat.getDrawable(applicationContext, R.drawable.fill_num)
        }

        /**
         * Starts the final draw whenever interrupt() is called on a ThreadClass, even one that was
         * never started.
         */
        override fun interrupt() {
            super.interrupt()
            isLast = true
            totalNum = 0
            var ft = FinalThreadClass()
            ft.start()
        }
    }

    /**
     * Picks the six numbers one by one. Each step is posted to the UI thread, then the thread
     * sleeps for (i+1)*100 ms, that is 100, 200 … 600 ms, 2.1 s in all, before three closing
     * buzzes 100 ms apart.
     */
    inner class FinalThreadClass: Thread(){
        override fun run() {
            nums.clear()
            var i = 0
            while(i < 6) {
                // Copied into a val so each posted Runnable keeps its own step index after i
                // changes.
                val step = i
                runOnUiThread(object : Runnable {
                    override fun run() {
                        if(isLast) {
                            isLast = false
                            buttons[bNum].background = ContextCompat.getDrawable(applicationContext, R.drawable.empty_num)
                        }

                        setFinalNums(step)

                        // After the sixth ball the progress bar is emptied and the button shows
                        // its "again" text, while isButtonClicked stays true so the next press
                        // resets.
                        if(step == 5){
                            numbtnwidth = 0

                            var led = findViewById<TextView>(R.id.num_btn_color)
                            led.width = numbtnwidth
                            findViewById<TextView>(R.id.btn_back_color).setBackgroundColor(Color.parseColor("#CACACA"))
                            var btn = findViewById<Button>(R.id.num_btn)
                            btn.text = getString(R.string.btn_again)
                        }
                    }
                })
                setVibrate()
                SystemClock.sleep(((i+1)*100).toLong())
                i++
            }
            setVibrate()
            SystemClock.sleep(100)
            setVibrate()
            SystemClock.sleep(100)
            setVibrate()

            // Clearing this lets the next press reach the reset branch of the touch listener.
            isFinished = false
            runOnUiThread { interrupt() }
        }

        /**
         * Same as ThreadClass.colorNum: it records bNum and fills the cell.
         */
        private fun colorNum(presentNum: Int){
            bNum = presentNum
            buttons[presentNum].background = ContextCompat.getDrawable(applicationContext, R.drawable.fill_num)
        }

        /**
         * Posted at the end of run(), so it runs after the six steps and stores the six shown numbers
         * (1..45) as one comma-separated row, e.g. "3,17,22,30,41,45".
         */
        override fun interrupt() {
            super.interrupt()

            // Converts the stored 0-based indices back to the 1..45 labels shown on the balls.
            val init = nums[0]+1
            val sec = nums[1]+1
            val trd = nums[2]+1
            val frt = nums[3]+1
            val fth = nums[4]+1
            val sth = nums[5]+1

            val txt = "" + init + "," + sec + "," + trd + "," + frt + "," + fth + "," + sth
            var sql = "INSERT INTO lotototable('txt') values('" + txt + "');"
            database.execSQL(sql)
        }

        /**
         * i is the step 0..5 and picks ball slot i+1. The stored value is 0-based, so a draw of 16
         * fills cell index 16 (label 17) and shows 17 in that slot.
         */
        fun setFinalNums(i: Int){

            var finalNum = random.nextInt(45)

            // draw again and restart the scan while the number was already picked
            var idx = 0
            while(idx < nums.size){
                while(nums.get(idx) == finalNum){
                    finalNum = random.nextInt(45)
                    idx = 0
                }
                idx++
            }

            nums.add(finalNum)

            colorNum(finalNum)
            setNumberBalls(i+1, finalNum+1)
            setNumberBallsColor(i+1, finalNum+1)
        }
    }


    /**
     * num picks one of the six ball views (1..6); any other value falls back to the first ball.
     */
    private fun setNumberBalls(num: Int, number: Int){
        var tv:TextView = findViewById<TextView>(R.id.num_1)

        when(num) {
            1 -> tv = findViewById<TextView>(R.id.num_1)
            2 -> tv = findViewById<TextView>(R.id.num_2)
            3 -> tv = findViewById<TextView>(R.id.num_3)
            4 -> tv = findViewById<TextView>(R.id.num_4)
            5 -> tv = findViewById<TextView>(R.id.num_5)
            6 -> tv = findViewById<TextView>(R.id.num_6)
        }
        tv.text = number.toString()
    }


    private fun setNumberBallsColor(num: Int, number: Int){
        var tv:TextView = findViewById<TextView>(R.id.num_1)

        when(num) {
            1 -> tv = findViewById<TextView>(R.id.num_1)
            2 -> tv = findViewById<TextView>(R.id.num_2)
            3 -> tv = findViewById<TextView>(R.id.num_3)
            4 -> tv = findViewById<TextView>(R.id.num_4)
            5 -> tv = findViewById<TextView>(R.id.num_5)
            6 -> tv = findViewById<TextView>(R.id.num_6)
        }

        // The tens digit picks the ball image: 7 gives 0 and ball_00, 17 gives ball_10, 45 gives
        // ball_40. Draws stay within 1..45, so the else branch is never reached by them.
        val ten = number / 10
        var img = when(ten){
            0 -> R.drawable.ball_00
            1 -> R.drawable.ball_10
            2 -> R.drawable.ball_20
            3 -> R.drawable.ball_30
            4 -> R.drawable.ball_40
            else -> R.drawable.ball_empty
        }
        tv.background = ContextCompat.getDrawable(applicationContext, img)
    }

    /**
     * Empties one ball slot, both image and text, for the reset press.
     */
    private fun setNumberBallsDefault(num: Int){
        var tv:TextView = findViewById<TextView>(R.id.num_1)

        when(num){
            1 -> tv = findViewById<TextView>(R.id.num_1)
            2 -> tv = findViewById<TextView>(R.id.num_2)
            3 -> tv = findViewById<TextView>(R.id.num_3)
            4 -> tv = findViewById<TextView>(R.id.num_4)
            5 -> tv = findViewById<TextView>(R.id.num_5)
            6 -> tv = findViewById<TextView>(R.id.num_6)
        }

        tv.background = ContextCompat.getDrawable(applicationContext, R.drawable.ball_empty)
        tv.text = ""
    }


    /**
     * Buzzes for 20 ms, using VibrationEffect on API 26 and later and the older call before that.
     */
    fun setVibrate(){

        val vibe = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            vibe.vibrate(VibrationEffect.createOneShot(20L,VibrationEffect.DEFAULT_AMPLITUDE))
        }else{
            vibe.vibrate(20L)
        }
    }


    /**
     * Builds 5 rows of 9 cells, so the grid has 45 cells labelled 1..45 in order. Each cell's tag
     * is its label, and buttons index = label − 1, which the draw code relies on.
     */
    private fun initView(){

        var allNums = 0

        for(i in 1..5){
            parentLinearLayout = findViewById<LinearLayout>(R.id.parent_linear_layout)
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val rowView = inflater.inflate(R.layout.number_line, null)

            rowView.layoutParams = TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 1.0f)

            parentLinearLayout!!.addView(rowView)

            for(j in 1..9 ){
                lineLinearLayout = rowView.findViewById(R.id.line_num)
                val inflateLayout = inflater.inflate(R.layout.each_num, null)
                inflateLayout.layoutParams = TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 1.0f)

                allNums++
                inflateLayout.findViewById<TextView>(R.id.num_tv).text = "" + allNums
                inflateLayout.findViewById<TextView>(R.id.num_tv).setTag(allNums)

                buttons.add(inflateLayout.findViewById<TextView>(R.id.num_tv))

                lineLinearLayout!!.addView(inflateLayout)
            }
        }
    }

    /**
     * Clears every highlighted cell and all six balls; the loop bound 44 matches the 45 cells
     * built by initView.
     */
    private fun setNumDefault(){
        for(j in 0..44){
            buttons[j].background = ContextCompat.getDrawable(applicationContext, R.drawable.empty_num)
        }
        for(k in 1..6) {
            setNumberBallsDefault(k)
        }
    }


}
