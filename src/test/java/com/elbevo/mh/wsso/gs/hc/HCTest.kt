package com.elbevo.mh.wsso.gs.hc

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.awc.Area
import com.elbevo.mh.wsso.gs.awc.SiteScreens

/** Health-centre master and health-centre details. */
class HCTest : SiteScreens(Area(HCMaster::class.java, HCDetails::class.java, "HLC",
    newName = R.id.txtHCNewNm, sites = R.id.cmbHCNm, newBlock = R.id.loutHlcNew, totBlock = R.id.loutHcTotData,
    totData = R.id.tvHcTotData, tot = R.id.tvHcTot, save = R.id.btnHCDtlSave, totDataText = R.string.tvHcTotData,
    totText = R.string.tvHcTot, nameErr = R.string.msg_HCNewNmErr, selErr = R.string.msg_HCSelNmErr))
