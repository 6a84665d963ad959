/*
 * Backs a list view with PendingInfo rows, each showing a table name and its total, taken from the
 * list given at construction.
 */
package com.elbevo.mh.wsso.gs.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.main.bean.PendingInfo

class PendingCheckerTable(private var context: Context, lstPendingInfo: ArrayList<PendingInfo>): BaseAdapter(){
    private var lstPndInfo: ArrayList<PendingInfo>? = lstPendingInfo

    /**
     * Inflates a fresh row on every call, so convertView is not used; a null tbl_tot shows as the
     * text "null", which is what Kotlin's toString gives for a null Int?.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var cPndInfo = lstPndInfo!![position]
        var cVw = LayoutInflater.from(context).inflate(R.layout.tkt_pending_checker, null)

        var tvClTyp = cVw.findViewById(R.id.tvPcClTyp) as TextView
        tvClTyp.text = cPndInfo.tbl_nm

        var tvClNo = cVw.findViewById(R.id.tvPcClNo) as TextView
        tvClNo.text = cPndInfo.tbl_tot.toString()

        return cVw
    }

    override fun getItem(position: Int): Any {
        return lstPndInfo!![position]
    }

    override fun getCount(): Int {
        return lstPndInfo!!.size
    }

    /**
     * Row ids are the positions, so the item at position 2 has id 2.
     */
    override fun getItemId(position: Int): Long {
          return position.toLong()
    }
}
