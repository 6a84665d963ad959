package com.elbevo.mh.wsso.gs.awc

import com.elbevo.mh.wsso.gs.R

/** Anganwadi master and anganwadi details. */
class AwcTest : SiteScreens(Area(AwcMaster::class.java, AwcDetails::class.java, "AWC",
    newName = R.id.txtAwcNewNm, sites = R.id.cmbAwcNm, newBlock = R.id.loutAwcNew, totBlock = R.id.loutAwcTotData,
    totData = R.id.tvAwcTotData, tot = R.id.tvAwcTot, save = R.id.btnAwcDtlSave, totDataText = R.string.tvAwcTotData,
    totText = R.string.tvAwcTot, nameErr = R.string.msg_AwcNewNmErr, selErr = R.string.msg_AwcSelNmErr,
    total = Triple("totAwcStdnt", "txtAwcDtlMStd", "txtAwcDtlGStd")))
