package com.elbevo.mh.wsso.gs.school

import com.elbevo.mh.wsso.gs.R
import com.elbevo.mh.wsso.gs.awc.Area
import com.elbevo.mh.wsso.gs.awc.SiteScreens

/** School master and school details. */
class SchTest : SiteScreens(Area(SchMaster::class.java, SchDetails::class.java, "SCH",
    newName = R.id.txtSchNewNm, sites = R.id.cmbSchNm, newBlock = R.id.loutSchNew, totBlock = R.id.loutSchTotData,
    totData = R.id.tvSchTotData, tot = R.id.tvSchTot, save = R.id.btnSchDtlSave, totDataText = R.string.tvSchTotData,
    totText = R.string.tvSchTot, nameErr = R.string.msg_SchNewNmErr, selErr = R.string.msg_SchSelNmErr,
    total = Triple("totSchStdnt", "txtSchDtlBStd", "txtSchDtlGStd")))
