/*
 * Adapts a list of ShopInfo records to a list view, inflating one row per record that shows shp_nm
 * and shp_typ. The ArrayList passed in is kept by reference, and getCount and getItem read it
 * live. Changes the owner makes to it therefore appear only after notifyDataSetChanged leads to
 * new getView calls.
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
import com.elbevo.mh.wsso.gs.gpp.bean.ShopInfo

import java.util.ArrayList

/**
 * List adapter showing shop rows of a GP profile.
 *
 */
class GPShopTable (private val context: Context, private val lstShpInfo: ArrayList<ShopInfo>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val currentListData = this.getItem(position) as ShopInfo

        val lyGPShop = LayoutInflater.from(context).inflate(R.layout.tkt_gpprofile_gpshop, null)

        // The delete icon, name and type views all share shp_code as their tag, so any of them
        // identifies the shop.
        lyGPShop.findViewById<ImageView>(R.id.imgGpPfShpAddClDel).tag = currentListData.shp_code
        lyGPShop.findViewById<TextView>(R.id.tvGpPfShpAddClNm).tag = currentListData.shp_code
        lyGPShop.findViewById<TextView>(R.id.tvGpPfShpAddClTyp).tag = currentListData.shp_code

        lyGPShop.findViewById<TextView>(R.id.tvGpPfShpAddClNm).setText(currentListData.shp_nm)
        lyGPShop.findViewById<TextView>(R.id.tvGpPfShpAddClTyp).setText(currentListData.shp_typ)

        return lyGPShop
    }

    override fun getItem(position: Int): Any {
        return lstShpInfo.get(position)
    }

    override fun getCount(): Int {
        return this.lstShpInfo.size
    }

    /**
     * The position doubles as the id, so ids stay the same only while the list is not edited.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
