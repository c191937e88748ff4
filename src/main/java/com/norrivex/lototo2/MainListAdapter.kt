/*
 * Feeds memo strings to a list view: the count and the items come straight from memoList, and each
 * row inflates memo_list and shows its memo in memoTvList.
 */
package com.norrivex.lototo2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class MainListAdapter(val context: Context, val memoList: ArrayList<MemoData>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call, and convertView is never used.
        val view = LayoutInflater.from(context).inflate(R.layout.memo_list, null)

        val memoTv = view.findViewById<TextView>(R.id.memoTvList)
        memoTv.text = memoList[position].memo

        return view
    }

    override fun getItem(position: Int): Any {
        return memoList[position]
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return memoList.size
    }
}
