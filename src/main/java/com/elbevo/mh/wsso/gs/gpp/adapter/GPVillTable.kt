/*
 * Adapts a list of VillInfo records to a list view, inflating one row per record that shows vl_nm
 * and vl_wd_no. Counts and items come live from the ArrayList passed in, so an empty list yields
 * zero rows and getView is not called.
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
import com.elbevo.mh.wsso.gs.gpp.bean.VillInfo

import java.util.ArrayList

/**
 * List adapter showing village rows of a GP profile.
 *
 */
class GPVillTable (private val context: Context, private val lstVillInfo: ArrayList<VillInfo>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val currentListData = this.getItem(position) as VillInfo

        val lyGPVill = LayoutInflater.from(context).inflate(R.layout.tkt_gpprofile_gpvill, null)

        // The shared vl_code tag lets any view in the row, including the delete icon, identify the
        // village.
        lyGPVill.findViewById<ImageView>(R.id.imgGpPfVlAddClDel).tag = currentListData.vl_code
        lyGPVill.findViewById<TextView>(R.id.tvGpPfVlAddClVl).tag = currentListData.vl_code
        lyGPVill.findViewById<TextView>(R.id.tvGpPfVlAddClWd).tag = currentListData.vl_code

        lyGPVill.findViewById<TextView>(R.id.tvGpPfVlAddClVl).setText(currentListData.vl_nm)
        // vl_wd_no is Int?, so a value of 4 shows as "4" and a null shows as "null".
        lyGPVill.findViewById<TextView>(R.id.tvGpPfVlAddClWd).setText(currentListData.vl_wd_no.toString())

        return lyGPVill
    }

    override fun getItem(position: Int): Any {
        return lstVillInfo.get(position)
    }

    override fun getCount(): Int {
        return this.lstVillInfo.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
