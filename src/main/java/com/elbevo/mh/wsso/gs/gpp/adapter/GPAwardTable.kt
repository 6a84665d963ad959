/*
 * Adapts a list of AwardInfo records to a list view, with one inflated row per record showing the
 * award's name, year and level. getCount sizes the list from the ArrayList passed in. getItem and
 * getView read records from it by position, and getItemId returns the position itself. The list is
 * held by reference and not copied, so after the owner changes it, notifyDataSetChanged must be
 * called before the view redraws.
 */
package com.elbevo.mh.wsso.gs.gpp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.gpp.bean.AwardInfo

import java.util.ArrayList

/**
 * List adapter showing award rows of a GP profile.
 *
 */
class GPAwardTable (private val context: Context, private val lstAwardInfo: ArrayList<AwardInfo>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val currentListData = this.getItem(position) as AwardInfo

        val lyGPAward = LayoutInflater.from(context).inflate(R.layout.tkt_gpprofile_gpaward, null)

        // All four views in the row carry the record's awd_code as their tag, so an event on any
        // of them, including the delete icon, leads back to the same award.
        lyGPAward.findViewById<ImageView>(R.id.imgGpPfAwdAddClDel).tag = currentListData.awd_code
        lyGPAward.findViewById<TextView>(R.id.tvGpPfAwdAddClAwd).tag = currentListData.awd_code
        lyGPAward.findViewById<TextView>(R.id.tvGpPfAwdAddClYr).tag = currentListData.awd_code
        lyGPAward.findViewById<TextView>(R.id.tvGpPfAwdAddClLvl).tag = currentListData.awd_code

        lyGPAward.findViewById<TextView>(R.id.tvGpPfAwdAddClAwd).setText(currentListData.awd_nm)
        // awd_yr is Int?, so Kotlin's nullable toString turns a null year into the text "null"
        // rather than failing.
        lyGPAward.findViewById<TextView>(R.id.tvGpPfAwdAddClYr).setText(currentListData.awd_yr.toString())
        lyGPAward.findViewById<TextView>(R.id.tvGpPfAwdAddClLvl).setText(currentListData.awd_lvl)

        return lyGPAward
    }

    override fun getItem(position: Int): Any {
        return lstAwardInfo.get(position)
    }

    /**
     * An empty list gives zero rows, and getView is then never called.
     */
    override fun getCount(): Int {
        return this.lstAwardInfo.size
    }

    /**
     * The id is just the position, so row 3 has id 3, and ids shift when records are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
