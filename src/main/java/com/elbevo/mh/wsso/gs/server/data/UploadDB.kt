/*
 * Gathers every local SQLite row whose upld_stat column is 0 from thirteen tables, turns them into
 * one JSON text for upload, and applies a server reply back through bean constructors. Each getter
 * creates its own SqliteDB helper, opens a database, walks a raw cursor, and copies each column
 * into a new bean through Utilities. It then closes the cursor and the database before returning,
 * so no connection is shared between getters. getUploadData calls the getters in a fixed order and
 * appends one named array per table that has pending rows. updateLocalWithResult reads arrays
 * under the same thirteen keys in the same order and passes each element, with the context, to a
 * matching bean constructor.
 */
package com.elbevo.mh.wsso.gs.server.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.elbevo.mh.wsso.gs.awc.bean.AwcDetailInfo
import com.elbevo.mh.wsso.gs.bean.FacilityInfo
import com.elbevo.mh.wsso.gs.bean.InstMasterInfo
import com.elbevo.mh.wsso.gs.gpp.bean.AwardInfo
import com.elbevo.mh.wsso.gs.gpp.bean.GPProfileInfo
import com.elbevo.mh.wsso.gs.gpp.bean.ShopInfo
import com.elbevo.mh.wsso.gs.gpp.bean.VillInfo
import com.elbevo.mh.wsso.gs.hc.bean.HCDetailInfo
import com.elbevo.mh.wsso.gs.hh.bean.HHDetailInfo
import com.elbevo.mh.wsso.gs.inst.bean.InstDetailInfo
import com.elbevo.mh.wsso.gs.main.bean.PeriodInfo
import com.elbevo.mh.wsso.gs.school.bean.SchDetailInfo
import com.elbevo.mh.wsso.gs.server.bean.AwcInfo
import com.elbevo.mh.wsso.gs.server.bean.AwdInfo
import com.elbevo.mh.wsso.gs.server.bean.FacilityMstInfo
import com.elbevo.mh.wsso.gs.server.bean.GPInfo
import com.elbevo.mh.wsso.gs.server.bean.HhdInfo
import com.elbevo.mh.wsso.gs.server.bean.HlcInfo
import com.elbevo.mh.wsso.gs.server.bean.InstInfo
import com.elbevo.mh.wsso.gs.server.bean.InstMstInfo
import com.elbevo.mh.wsso.gs.server.bean.PrdMstInfo
import com.elbevo.mh.wsso.gs.server.bean.SchInfo
import com.elbevo.mh.wsso.gs.server.bean.ShpInfo
import com.elbevo.mh.wsso.gs.server.bean.ToiInfo
import com.elbevo.mh.wsso.gs.server.bean.VlInfo
import com.elbevo.mh.wsso.gs.storage.SqliteDB
import com.elbevo.mh.wsso.gs.toilet.bean.ToiletDetailInfo
import com.elbevo.mh.wsso.gs.utility.JsonParser
import com.elbevo.mh.wsso.gs.utility.Utilities

import org.json.JSONException
import org.json.JSONObject

/**
 * The class holds only the Context and keeps no rows or connections between calls. Every method
 * builds a fresh SqliteDB from that context, so repeated uploads on one instance read whatever is
 * pending in the tables at the time of each call.
 */
class UploadDB(private val context: Context) {
    /**
     * Builds one PeriodInfo per mst_prd row with upld_stat 0, in the order the cursor returns
     * them. When no row matches, the method returns an empty list rather than null, and
     * getUploadData then leaves out the mst_prd key.
     */
    private fun getMstPeriodDetails(): ArrayList<PeriodInfo> {
        val prdList: ArrayList<PeriodInfo> = ArrayList()
        // A new helper and handle per call keep this getter independent of the others, and the
        // handle is closed again at the end of the method.
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM mst_prd WHERE upld_stat = 0", null)
        // moveToFirst returns false when the query matched nothing, which skips the loop.
        // Otherwise the cursor already sits on row 0, and the do-while reads that row before
        // calling moveToNext. A plain while(moveToNext()) would start at row 1 and lose the first
        // record.
        if (cursor.moveToFirst()) {
            do {
                // A fresh bean per row is needed because the list stores references. Reusing one
                // instance would leave every entry showing the last row's values.
                val prdInfo = PeriodInfo()
                prdInfo.gp_code = Utilities().getDBValueString(cursor, "gp_code")
                prdInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                prdInfo.prd_nm = Utilities().getDBValueString(cursor, "prd_nm")

                // Integer columns go through getDBValueInt and text columns through
                // getDBValueString. The helper chosen for a column has to match the type of the
                // bean field it fills.
                prdInfo.gp_stat = Utilities().getDBValueInt(cursor, "gp_stat")
                prdInfo.db_lock = Utilities().getDBValueInt(cursor, "db_lock")
                prdInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                // upld_stat is copied as well, so each entry carries the same 0 value the WHERE
                // clause selected it by.
                prdInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                prdList.add(prdInfo)
            } while (cursor.moveToNext())
        }
        // Both handles are released only after the whole list is built. The beans hold copied
        // values rather than cursor references, so they stay usable after the close.
        cursor.close()
        db.close()
        return prdList
    }

    /**
     * Unlike the other getters, this one is public and takes an argument. gpCode is written into
     * every FacilityInfo instead of being read from a column, while the query selects all pending
     * mst_facility rows without filtering on it. For example, with gpCode "A" and two pending
     * rows, both beans carry gp_code "A".
     */
    fun getMstFacilityDetails(gpCode: String): ArrayList<FacilityInfo> {
        val facilityList: ArrayList<FacilityInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM mst_facility WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val facilityInfo = FacilityInfo()
                facilityInfo.gp_code = gpCode
                facilityInfo.faci_grp = Utilities().getDBValueString(cursor, "faci_grp")
                facilityInfo.faci_code = Utilities().getDBValueString(cursor, "faci_code")
                facilityInfo.faci_nm = Utilities().getDBValueString(cursor, "faci_nm")

                // last_code is read as an integer and is the only numeric column here besides
                // upld_stat.
                facilityInfo.last_code = Utilities().getDBValueInt(cursor, "last_code")
                facilityInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                facilityInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                facilityList.add(facilityInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return facilityList
    }

    /**
     * Reads pending mst_inst rows into InstMasterInfo beans. inst_lat and inst_long are read as
     * strings, so coordinates pass through in whatever text form they were stored.
     */
    private fun getMstInstDetails(): ArrayList<InstMasterInfo> {
        val instmList: ArrayList<InstMasterInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM mst_inst WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val instmInfo = InstMasterInfo()
                instmInfo.gp_code = Utilities().getDBValueString(cursor, "gp_code")
                instmInfo.inst_typ = Utilities().getDBValueString(cursor, "inst_typ")
                instmInfo.inst_code = Utilities().getDBValueString(cursor, "inst_code")

                instmInfo.inst_nm = Utilities().getDBValueString(cursor, "inst_nm")
                instmInfo.inst_lat = Utilities().getDBValueString(cursor, "inst_lat")
                instmInfo.inst_long = Utilities().getDBValueString(cursor, "inst_long")
                instmInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                instmInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                instmList.add(instmInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return instmList
    }

    /**
     * Copies each pending info_gp_profile row into a GPProfileInfo. txt and chk columns are read
     * as integers and cmb columns as text, except the name and phone fields ending in Nm or Ph,
     * which are read as text.
     */
    private fun getGPProfileDetails(): ArrayList<GPProfileInfo> {
        val profileList: ArrayList<GPProfileInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_gp_profile WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val profileInfo = GPProfileInfo()
                profileInfo.gp_code = Utilities().getDBValueString(cursor, "gp_code")
                // gp_code and prd_code are copied exactly as stored. Nothing here checks that a
                // matching mst_prd row exists.
                profileInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")

                profileInfo.txtGpPfMPop = Utilities().getDBValueInt(cursor, "txtGpPfMPop")
                profileInfo.txtGpPfFPop = Utilities().getDBValueInt(cursor, "txtGpPfFPop")
                profileInfo.txtGpPfWd = Utilities().getDBValueInt(cursor, "txtGpPfWd")
                profileInfo.txtGpPfGpMem = Utilities().getDBValueInt(cursor, "txtGpPfGpMem")
                profileInfo.txtGpPfHHGen = Utilities().getDBValueInt(cursor, "txtGpPfHHGen")
                profileInfo.txtGpPfHHSc = Utilities().getDBValueInt(cursor, "txtGpPfHHSc")
                profileInfo.txtGpPfHHSt = Utilities().getDBValueInt(cursor, "txtGpPfHHSt")
                profileInfo.txtGpPfHHMinor = Utilities().getDBValueInt(cursor, "txtGpPfHHMinor")
                profileInfo.txtGpPfHHOth = Utilities().getDBValueInt(cursor, "txtGpPfHHOth")
                profileInfo.txtGpPfHHBpl = Utilities().getDBValueInt(cursor, "txtGpPfHHBpl")
                profileInfo.txtGpPfHHApl = Utilities().getDBValueInt(cursor, "txtGpPfHHApl")
                // The six name-and-phone pairs that follow are all text, so phone values keep any
                // formatting they were saved with.
                profileInfo.txtGpPfGpHdNm = Utilities().getDBValueString(cursor, "txtGpPfGpHdNm")
                profileInfo.txtGpPfGpHdPh = Utilities().getDBValueString(cursor, "txtGpPfGpHdPh")
                profileInfo.txtGpPfGpHdDyNm = Utilities().getDBValueString(cursor, "txtGpPfGpHdDyNm")
                profileInfo.txtGpPfGpHdDyPh = Utilities().getDBValueString(cursor, "txtGpPfGpHdDyPh")
                profileInfo.txtGpPfGpPpNm = Utilities().getDBValueString(cursor, "txtGpPfGpPpNm")
                profileInfo.txtGpPfGpPpPh = Utilities().getDBValueString(cursor, "txtGpPfGpPpPh")
                profileInfo.txtGpPfGpGsNm = Utilities().getDBValueString(cursor, "txtGpPfGpGsNm")
                profileInfo.txtGpPfGpGsPh = Utilities().getDBValueString(cursor, "txtGpPfGpGsPh")
                profileInfo.txtGpPfGpTmpNm = Utilities().getDBValueString(cursor, "txtGpPfGpTmpNm")
                profileInfo.txtGpPfGpTmpPh = Utilities().getDBValueString(cursor, "txtGpPfGpTmpPh")
                // Each area count is followed by a cmb column with the same suffix, read as text,
                // such as txtGpPfAreaTot with cmbGpPfAreaTot. A new area field would be read as
                // the same integer-plus-text pair.
                profileInfo.txtGpPfAreaTot = Utilities().getDBValueInt(cursor, "txtGpPfAreaTot")
                profileInfo.cmbGpPfAreaTot = Utilities().getDBValueString(cursor, "cmbGpPfAreaTot")
                profileInfo.txtGpPfAreaNs = Utilities().getDBValueInt(cursor, "txtGpPfAreaNs")
                profileInfo.cmbGpPfAreaNs = Utilities().getDBValueString(cursor, "cmbGpPfAreaNs")
                profileInfo.txtGpPfAreaWl = Utilities().getDBValueInt(cursor, "txtGpPfAreaWl")
                profileInfo.cmbGpPfAreaWl = Utilities().getDBValueString(cursor, "cmbGpPfAreaWl")
                profileInfo.txtGpPfAreaHb = Utilities().getDBValueInt(cursor, "txtGpPfAreaHb")
                profileInfo.cmbGpPfAreaHb = Utilities().getDBValueString(cursor, "cmbGpPfAreaHb")
                profileInfo.txtGpPfAreaFa = Utilities().getDBValueInt(cursor, "txtGpPfAreaFa")
                profileInfo.cmbGpPfAreaFa = Utilities().getDBValueString(cursor, "cmbGpPfAreaFa")
                // Each crop option has its own integer column, so the row holds one value per
                // option rather than a single combined choice. The drinking-source and
                // chk...CtlTyp groups below follow the same pattern.
                profileInfo.chkGpPfCropsJw = Utilities().getDBValueInt(cursor, "chkGpPfCropsJw")
                profileInfo.chkGpPfCropsWh = Utilities().getDBValueInt(cursor, "chkGpPfCropsWh")
                profileInfo.chkGpPfCropsRc = Utilities().getDBValueInt(cursor, "chkGpPfCropsRc")
                profileInfo.chkGpPfCropsCt = Utilities().getDBValueInt(cursor, "chkGpPfCropsCt")
                profileInfo.chkGpPfCropsSb = Utilities().getDBValueInt(cursor, "chkGpPfCropsSb")
                profileInfo.chkGpPfCropsSc = Utilities().getDBValueInt(cursor, "chkGpPfCropsSc")
                profileInfo.chkGpPfCropsOth = Utilities().getDBValueInt(cursor, "chkGpPfCropsOth")
                profileInfo.cmbGpPfCrd = Utilities().getDBValueString(cursor, "cmbGpPfCrd")
                // txtGpPfDsNo and txtGpPfCtlNo are integer counts that sit in front of their chk
                // groups.
                profileInfo.txtGpPfDsNo = Utilities().getDBValueInt(cursor, "txtGpPfDsNo")
                profileInfo.chkGpPfDsTypPws = Utilities().getDBValueInt(cursor, "chkGpPfDsTypPws")
                profileInfo.chkGpPfDsTypTw = Utilities().getDBValueInt(cursor, "chkGpPfDsTypTw")
                profileInfo.chkGpPfDsTypPd = Utilities().getDBValueInt(cursor, "chkGpPfDsTypPd")
                profileInfo.chkGpPfDsTypRv = Utilities().getDBValueInt(cursor, "chkGpPfDsTypRv")
                profileInfo.chkGpPfDsTypNl = Utilities().getDBValueInt(cursor, "chkGpPfDsTypNl")
                profileInfo.chkGpPfDsTypHp = Utilities().getDBValueInt(cursor, "chkGpPfDsTypHp")
                profileInfo.chkGpPfDsTypGw = Utilities().getDBValueInt(cursor, "chkGpPfDsTypGw")
                profileInfo.chkGpPfDsTypPw = Utilities().getDBValueInt(cursor, "chkGpPfDsTypPw")
                profileInfo.chkGpPfDsTypDp = Utilities().getDBValueInt(cursor, "chkGpPfDsTypDp")
                profileInfo.txtGpPfCtlNo = Utilities().getDBValueInt(cursor, "txtGpPfCtlNo")
                profileInfo.chkGpPfCtlTypCw = Utilities().getDBValueInt(cursor, "chkGpPfCtlTypCw")
                profileInfo.chkGpPfCtlTypBl = Utilities().getDBValueInt(cursor, "chkGpPfCtlTypBl")
                profileInfo.chkGpPfCtlTypBf = Utilities().getDBValueInt(cursor, "chkGpPfCtlTypBf")
                profileInfo.chkGpPfCtlTypGt = Utilities().getDBValueInt(cursor, "chkGpPfCtlTypGt")
                profileInfo.chkGpPfCtlTypOth = Utilities().getDBValueInt(cursor, "chkGpPfCtlTypOth")
                // The five txtGpPfTot columns are integer totals read as stored. They are not
                // compared with the number of detail rows read by the other getters.
                profileInfo.txtGpPfTotAwc = Utilities().getDBValueInt(cursor, "txtGpPfTotAwc")
                profileInfo.txtGpPfTotSch = Utilities().getDBValueInt(cursor, "txtGpPfTotSch")
                profileInfo.txtGpPfTotHc = Utilities().getDBValueInt(cursor, "txtGpPfTotHc")
                profileInfo.txtGpPfTotCt = Utilities().getDBValueInt(cursor, "txtGpPfTotCt")
                profileInfo.txtGpPfTotPt = Utilities().getDBValueInt(cursor, "txtGpPfTotPt")

                profileInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                profileInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                profileList.add(profileInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return profileList
    }

    /**
     * Reads pending info_vl rows. This table also carries rec_del, which is copied as read. The
     * query filters only on upld_stat, so rows with any rec_del value are returned.
     */
    private fun getVillDetails(): ArrayList<VillInfo> {
        val villList: ArrayList<VillInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_vl WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val villInfo = VillInfo()
                villInfo.gp_code = Utilities().getDBValueString(cursor, "gp_code")
                villInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                villInfo.vl_code = Utilities().getDBValueString(cursor, "vl_code")
                villInfo.vl_nm = Utilities().getDBValueString(cursor, "vl_nm")
                // vl_wd_no is read as an integer, while vl_code and vl_nm are text.
                villInfo.vl_wd_no = Utilities().getDBValueInt(cursor, "vl_wd_no")

                villInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                villInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
                villInfo.rec_del = Utilities().getDBValueInt(cursor, "rec_del")

                villList.add(villInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return villList
    }

    /**
     * Reads pending info_awd rows. awd_yr is an integer column, while awd_lvl is text like the
     * code and name.
     */
    private fun getAwardDetails(): ArrayList<AwardInfo> {
        val awardList: ArrayList<AwardInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_awd WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val awardInfo = AwardInfo()
                awardInfo.gp_code = Utilities().getDBValueString(cursor, "gp_code")
                awardInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                awardInfo.awd_code = Utilities().getDBValueString(cursor, "awd_code")
                awardInfo.awd_nm = Utilities().getDBValueString(cursor, "awd_nm")
                awardInfo.awd_yr = Utilities().getDBValueInt(cursor, "awd_yr")
                awardInfo.awd_lvl = Utilities().getDBValueString(cursor, "awd_lvl")

                awardInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                awardInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
                // Among these getters, only info_vl, info_awd and info_shp carry rec_del. It
                // travels in the bean alongside upld_stat.
                awardInfo.rec_del = Utilities().getDBValueInt(cursor, "rec_del")

                awardList.add(awardInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return awardList
    }

    /**
     * Reads pending info_shp rows. shp_typ is read as text, so any type code goes out unchanged.
     */
    private fun getShopDetails(): ArrayList<ShopInfo> {
        val shopList: ArrayList<ShopInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_shp WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val shopInfo = ShopInfo()
                shopInfo.gp_code = Utilities().getDBValueString(cursor, "gp_code")
                shopInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                shopInfo.shp_code = Utilities().getDBValueString(cursor, "shp_code")
                shopInfo.shp_nm = Utilities().getDBValueString(cursor, "shp_nm")
                shopInfo.shp_typ = Utilities().getDBValueString(cursor, "shp_typ")

                shopInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                shopInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")
                shopInfo.rec_del = Utilities().getDBValueInt(cursor, "rec_del")

                shopList.add(shopInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return shopList
    }

    /**
     * This getter and the remaining detail getters (info_hlc, info_sch, info_awc, info_inst,
     * info_toi) read no gp_code column. Their beans are linked only by prd_code and the table's
     * own code column.
     */
    private fun getHHDetails(): ArrayList<HHDetailInfo> {
        val hhList: ArrayList<HHDetailInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_hh WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val hhInfo = HHDetailInfo()
                hhInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                hhInfo.hh_code = Utilities().getDBValueString(cursor, "hh_code")
                hhInfo.cmbHHDtlTyp = Utilities().getDBValueString(cursor, "cmbHHDtlTyp")
                hhInfo.cmbHHDtlStat = Utilities().getDBValueString(cursor, "cmbHHDtlStat")
                // txtHHDtlMem and txtHHDtlMemToi are the only integer columns here; every other
                // household field is cmb text.
                hhInfo.txtHHDtlMem = Utilities().getDBValueInt(cursor, "txtHHDtlMem")
                hhInfo.cmbHHDtlSnStat = Utilities().getDBValueString(cursor, "cmbHHDtlSnStat")
                hhInfo.cmbHHDtlToiAvail = Utilities().getDBValueString(cursor, "cmbHHDtlToiAvail")
                hhInfo.cmbHHDtlToiTyp = Utilities().getDBValueString(cursor, "cmbHHDtlToiTyp")
                hhInfo.txtHHDtlMemToi = Utilities().getDBValueInt(cursor, "txtHHDtlMemToi")
                hhInfo.cmbHHDtlSTODSp = Utilities().getDBValueString(cursor, "cmbHHDtlSTODSp")
                hhInfo.cmbHHDtlAvilSpC = Utilities().getDBValueString(cursor, "cmbHHDtlAvilSpC")
                hhInfo.cmbHHDtlAvilVP = Utilities().getDBValueString(cursor, "cmbHHDtlAvilVP")
                hhInfo.cmbHHDtlAvilPf = Utilities().getDBValueString(cursor, "cmbHHDtlAvilPf")
                hhInfo.cmbHHDtlMgmtWw = Utilities().getDBValueString(cursor, "cmbHHDtlMgmtWw")
                hhInfo.cmbHHDtlMgmtSw = Utilities().getDBValueString(cursor, "cmbHHDtlMgmtSw")
                hhInfo.cmbHHDtlMgmtDw = Utilities().getDBValueString(cursor, "cmbHHDtlMgmtDw")
                hhInfo.cmbHHDtlHwWtSp = Utilities().getDBValueString(cursor, "cmbHHDtlHwWtSp")
                hhInfo.cmbHHDtlGC = Utilities().getDBValueString(cursor, "cmbHHDtlGC")

                hhInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                hhInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                hhList.add(hhInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return hhList
    }

    /**
     * Reads pending info_hlc rows. Every detail column is text, so upld_stat is the only integer
     * read here.
     */
    private fun getHcDetails(): ArrayList<HCDetailInfo> {
        val hcList: ArrayList<HCDetailInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_hlc WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val hcInfo = HCDetailInfo()
                hcInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                hcInfo.hlc_code = Utilities().getDBValueString(cursor, "hlc_code")
                hcInfo.cmbHCDtlTyp = Utilities().getDBValueString(cursor, "cmbHCDtlTyp")
                hcInfo.cmbHCDtlToiAvail = Utilities().getDBValueString(cursor, "cmbHCDtlToiAvail")
                hcInfo.cmbHCDtlDwAvail = Utilities().getDBValueString(cursor, "cmbHCDtlDwAvail")
                hcInfo.cmbHCDtlHwWtWtr = Utilities().getDBValueString(cursor, "cmbHCDtlHwWtWtr")
                hcInfo.cmbHCDtlWwMgmt = Utilities().getDBValueString(cursor, "cmbHCDtlWwMgmt")
                hcInfo.cmbHCDtlSwMgmt = Utilities().getDBValueString(cursor, "cmbHCDtlSwMgmt")
                hcInfo.cmbHCDtlMdSwMgmt = Utilities().getDBValueString(cursor, "cmbHCDtlMdSwMgmt")
                hcInfo.cmbHCDtlMhmMgmt = Utilities().getDBValueString(cursor, "cmbHCDtlMhmMgmt")
                hcInfo.cmbHCDtlGC = Utilities().getDBValueString(cursor, "cmbHCDtlGC")

                hcInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                hcInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                hcList.add(hcInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return hcList
    }

    /**
     * Reads pending info_sch rows. The B, G and D groups each have one cmb text column and three
     * integer counts (UriIn, UriDf, UriMr), so all three groups are read with the same types.
     */
    private fun getSchoolDetails(): ArrayList<SchDetailInfo> {
        val schList: ArrayList<SchDetailInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_sch WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val schInfo = SchDetailInfo()
                schInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                schInfo.sch_code = Utilities().getDBValueString(cursor, "sch_code")
                schInfo.cmbSchDtlTyp = Utilities().getDBValueString(cursor, "cmbSchDtlTyp")
                schInfo.cmbSchDtlLvl = Utilities().getDBValueString(cursor, "cmbSchDtlLvl")
                // The two student counts txtSchDtlBStd and txtSchDtlGStd are integers.
                schInfo.txtSchDtlBStd = Utilities().getDBValueInt(cursor, "txtSchDtlBStd")
                schInfo.txtSchDtlGStd = Utilities().getDBValueInt(cursor, "txtSchDtlGStd")
                schInfo.cmbSchDtlBToiAvail = Utilities().getDBValueString(cursor, "cmbSchDtlBToiAvail")
                schInfo.txtSchDtlBUriIn = Utilities().getDBValueInt(cursor, "txtSchDtlBUriIn")
                schInfo.txtSchDtlBUriDf = Utilities().getDBValueInt(cursor, "txtSchDtlBUriDf")
                schInfo.txtSchDtlBUriMr = Utilities().getDBValueInt(cursor, "txtSchDtlBUriMr")
                schInfo.cmbSchDtlGToiAvail = Utilities().getDBValueString(cursor, "cmbSchDtlGToiAvail")
                schInfo.txtSchDtlGUriIn = Utilities().getDBValueInt(cursor, "txtSchDtlGUriIn")
                schInfo.txtSchDtlGUriDf = Utilities().getDBValueInt(cursor, "txtSchDtlGUriDf")
                schInfo.txtSchDtlGUriMr = Utilities().getDBValueInt(cursor, "txtSchDtlGUriMr")
                schInfo.cmbSchDtlDToiAvail = Utilities().getDBValueString(cursor, "cmbSchDtlDToiAvail")
                schInfo.txtSchDtlDUriIn = Utilities().getDBValueInt(cursor, "txtSchDtlDUriIn")
                schInfo.txtSchDtlDUriDf = Utilities().getDBValueInt(cursor, "txtSchDtlDUriDf")
                schInfo.txtSchDtlDUriMr = Utilities().getDBValueInt(cursor, "txtSchDtlDUriMr")
                schInfo.cmbSchDtlDwAvail = Utilities().getDBValueString(cursor, "cmbSchDtlDwAvail")
                schInfo.cmbSchDtlOwAvail = Utilities().getDBValueString(cursor, "cmbSchDtlOwAvail")
                schInfo.cmbSchDtlHwWtWtr = Utilities().getDBValueString(cursor, "cmbSchDtlHwWtWtr")
                schInfo.cmbSchDtlWwMgmt = Utilities().getDBValueString(cursor, "cmbSchDtlWwMgmt")
                schInfo.cmbSchDtlSwMgmt = Utilities().getDBValueString(cursor, "cmbSchDtlSwMgmt")
                schInfo.cmbSchDtlMhmMgmt = Utilities().getDBValueString(cursor, "cmbSchDtlMhmMgmt")

                schInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                schInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                schList.add(schInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return schList
    }

    /**
     * Reads pending info_awc rows. chkAwcDtlMini is an integer column, read the same way as the
     * two counts after it.
     */
    private fun getAwcDetails(): ArrayList<AwcDetailInfo> {
        val awcList: ArrayList<AwcDetailInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_awc WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val awcInfo = AwcDetailInfo()
                awcInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                awcInfo.awc_code = Utilities().getDBValueString(cursor, "awc_code")
                awcInfo.chkAwcDtlMini = Utilities().getDBValueInt(cursor, "chkAwcDtlMini")
                awcInfo.txtAwcDtlMStd = Utilities().getDBValueInt(cursor, "txtAwcDtlMStd")
                awcInfo.txtAwcDtlGStd = Utilities().getDBValueInt(cursor, "txtAwcDtlGStd")
                awcInfo.cmbAwcDtlToiAvail = Utilities().getDBValueString(cursor, "cmbAwcDtlToiAvail")
                awcInfo.cmbAwcDtlDwAvail = Utilities().getDBValueString(cursor, "cmbAwcDtlDwAvail")
                awcInfo.cmbAwcDtlHwWtWtr = Utilities().getDBValueString(cursor, "cmbAwcDtlHwWtWtr")
                awcInfo.cmbAwcDtlWwMgmt = Utilities().getDBValueString(cursor, "cmbAwcDtlWwMgmt")
                awcInfo.cmbAwcDtlSwMgmt = Utilities().getDBValueString(cursor, "cmbAwcDtlSwMgmt")
                awcInfo.cmbAwcDtlMhmMgmt = Utilities().getDBValueString(cursor, "cmbAwcDtlMhmMgmt")

                awcInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                awcInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                awcList.add(awcInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return awcList
    }

    /**
     * Reads pending info_inst rows. Most txt columns are integer counts, but txtInstDtlHd,
     * txtInstDtlHdPh, txtInstDtlWtrSpSrcNm and txtInstDtlSsAs are text, so the prefix alone does
     * not give the type.
     */
    private fun getInstDetails(): ArrayList<InstDetailInfo> {
        val instList: ArrayList<InstDetailInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_inst WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val instInfo = InstDetailInfo()
                instInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                instInfo.inst_code = Utilities().getDBValueString(cursor, "inst_code")
                instInfo.txtInstDtlHd = Utilities().getDBValueString(cursor, "txtInstDtlHd")
                instInfo.txtInstDtlHdPh = Utilities().getDBValueString(cursor, "txtInstDtlHdPh")
                instInfo.cmbInstDtlToiAvail = Utilities().getDBValueString(cursor, "cmbInstDtlToiAvail")
                // The public-toilet and urinal counts come in four integer columns each, with
                // suffixes Use, Df, Ww and Rm.
                instInfo.txtInstDtlPbToiUse = Utilities().getDBValueInt(cursor, "txtInstDtlPbToiUse")
                instInfo.txtInstDtlPbToiDf = Utilities().getDBValueInt(cursor, "txtInstDtlPbToiDf")
                instInfo.txtInstDtlPbToiWw = Utilities().getDBValueInt(cursor, "txtInstDtlPbToiWw")
                instInfo.txtInstDtlPbToiRm = Utilities().getDBValueInt(cursor, "txtInstDtlPbToiRm")
                instInfo.txtInstDtlPbUriUse = Utilities().getDBValueInt(cursor, "txtInstDtlPbUriUse")
                instInfo.txtInstDtlPbUriDf = Utilities().getDBValueInt(cursor, "txtInstDtlPbUriDf")
                instInfo.txtInstDtlPbUriWw = Utilities().getDBValueInt(cursor, "txtInstDtlPbUriWw")
                instInfo.txtInstDtlPbUriRm = Utilities().getDBValueInt(cursor, "txtInstDtlPbUriRm")
                instInfo.cmbInstDtlDwAvail = Utilities().getDBValueString(cursor, "cmbInstDtlDwAvail")
                instInfo.cmbInstDtlHwWtWtr = Utilities().getDBValueString(cursor, "cmbInstDtlHwWtWtr")
                // txtInstDtlWtrSpSrc is an integer, while the txtInstDtlWtrSpSrcNm column after it
                // is text.
                instInfo.txtInstDtlWtrSpSrc = Utilities().getDBValueInt(cursor, "txtInstDtlWtrSpSrc")
                instInfo.txtInstDtlWtrSpSrcNm = Utilities().getDBValueString(cursor, "txtInstDtlWtrSpSrcNm")
                instInfo.cmbInstDtlWwMgmt = Utilities().getDBValueString(cursor, "cmbInstDtlWwMgmt")
                instInfo.cmbInstDtlSwMgmt = Utilities().getDBValueString(cursor, "cmbInstDtlSwMgmt")
                instInfo.cmbInstDtlMdSwMgmt = Utilities().getDBValueString(cursor, "cmbInstDtlMdSwMgmt")
                instInfo.cmbInstDtlMhmMgmt = Utilities().getDBValueString(cursor, "cmbInstDtlMhmMgmt")
                instInfo.cmbInstDtlGC = Utilities().getDBValueString(cursor, "cmbInstDtlGC")
                instInfo.txtInstDtlSsAs = Utilities().getDBValueString(cursor, "txtInstDtlSsAs")

                instInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                instInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                instList.add(instInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return instList
    }

    /**
     * Reads pending info_toi rows. txtToiDtlHH is an integer, while txtToiDtlOm and cmbToiDtlGC
     * are text.
     */
    private fun getToiletDetails(): ArrayList<ToiletDetailInfo> {
        val toiList: ArrayList<ToiletDetailInfo> = ArrayList()
        val db: SQLiteDatabase = SqliteDB(context).writableDatabase
        val cursor = db.rawQuery("SELECT * FROM info_toi WHERE upld_stat = 0", null)
        if (cursor.moveToFirst()) {
            do {
                val toiInfo = ToiletDetailInfo()
                toiInfo.prd_code = Utilities().getDBValueString(cursor, "prd_code")
                toiInfo.toi_code = Utilities().getDBValueString(cursor, "toi_code")
                toiInfo.txtToiDtlHH = Utilities().getDBValueInt(cursor, "txtToiDtlHH")
                toiInfo.txtToiDtlOm = Utilities().getDBValueString(cursor, "txtToiDtlOm")
                toiInfo.cmbToiDtlGC = Utilities().getDBValueString(cursor, "cmbToiDtlGC")

                toiInfo.rec_dt = Utilities().getDBValueString(cursor, "rec_dt")
                toiInfo.upld_stat = Utilities().getDBValueInt(cursor, "upld_stat")

                toiList.add(toiInfo)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return toiList
    }

    // Builds a JSON object of all records not yet uploaded; null when there are none
    fun getUploadData(gpCode: String) : String? {
        // The text starts as a single opening brace. Each table with pending rows appends
        // "key":[items] followed by ", ", and the final return trims that trailing separator.
        var jsonStr = "{"

        // Sections are appended in a fixed order, master tables first and info tables after, so
        // keys appear in this order in the output. Each getter opens and closes its own database,
        // which makes thirteen open/close cycles per call.
        var mstPrdList = getMstPeriodDetails()
        val prdSize = mstPrdList.size
        // A table with no pending rows is left out entirely rather than sent as an empty array.
        if (prdSize > 0) {
            jsonStr = "$jsonStr\"mst_prd\":["
            for (i in mstPrdList) {
                // Each item is inserted through string templating, that is, through its
                // toString(). Whatever that returns goes into the array as is, so it has to be a
                // JSON object text for the result to parse.
                jsonStr += "$i, "
            }
            // Cuts the last ", " written by the loop and closes the array. For example, with items
            // A and B the text ends in "[A, B, " after the loop. Removing two characters leaves
            // "[A, B", and appending "], " gives "[A, B], ", ready for the next key.
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        // This is the only use of gpCode. It reaches the facility beans through
        // getMstFacilityDetails, and no other section sees it.
        var mstFacilityList = getMstFacilityDetails(gpCode)
        val facilitySize = mstFacilityList.size
        if (facilitySize > 0) {
            jsonStr = "$jsonStr\"mst_facility\":["
            for (i in mstFacilityList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        var mstInstList = getMstInstDetails()
        val mstInstSize = mstInstList.size
        if (mstInstSize > 0) {
            jsonStr = "$jsonStr\"mst_inst\":["
            for (i in mstInstList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        // Key names match the local table names, and updateLocalWithResult reads the reply under
        // these same thirteen keys.
        var infoGpProfileList = getGPProfileDetails()
        val profileSize = infoGpProfileList.size
        if (profileSize > 0) {
            jsonStr = "$jsonStr\"info_gp_profile\":["
            for (i in infoGpProfileList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        var infoVillList = getVillDetails()
        val villSize = infoVillList.size
        if (villSize > 0) {
            jsonStr = "$jsonStr\"info_vl\":["
            for (i in infoVillList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        var infoAwdList = getAwardDetails()
        val awardSize = infoAwdList.size
        if (awardSize > 0) {
            jsonStr = "$jsonStr\"info_awd\":["
            for (i in infoAwdList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        var infoShpList = getShopDetails()
        val shopSize = infoShpList.size
        if (shopSize > 0) {
            jsonStr = "$jsonStr\"info_shp\":["
            for (i in infoShpList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        // From here on, each section holds detail rows that carry no gp_code, only prd_code and
        // their own code.
        var infoHHList = getHHDetails()
        val hhSize = infoHHList.size
        if (hhSize > 0) {
            jsonStr = "$jsonStr\"info_hh\":["
            for (i in infoHHList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        var infoHCList = getHcDetails()
        val hcSize = infoHCList.size
        if (hcSize > 0) {
            jsonStr = "$jsonStr\"info_hlc\":["
            for (i in infoHCList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        var infoSchList = getSchoolDetails()
        val schSize = infoSchList.size
        if (schSize > 0) {
            jsonStr = "$jsonStr\"info_sch\":["
            for (i in infoSchList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        var infoAwcList = getAwcDetails()
        val awcSize = infoAwcList.size
        if (awcSize > 0) {
            jsonStr = "$jsonStr\"info_awc\":["
            for (i in infoAwcList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        var infoInstList = getInstDetails()
        val instSize = infoInstList.size
        if (instSize > 0) {
            jsonStr = "$jsonStr\"info_inst\":["
            for (i in infoInstList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        // info_toi is the last section written, so when it has rows it supplies the trailing "], "
        // that the final return trims.
        var infoToiList = getToiletDetails()
        val toiSize = infoToiList.size
        if (toiSize > 0) {
            jsonStr = "$jsonStr\"info_toi\":["
            for (i in infoToiList) {
                jsonStr += "$i, "
            }
            jsonStr = jsonStr.substring(0, jsonStr.length - 2) + "], "
        }

        // If no section was appended, the text is still "{" with length 1, and the method returns
        // null. Otherwise it ends in "], ". Dropping the last two characters and adding "}" closes
        // the object. For example, one period row P gives "{\"mst_prd\":[P], ", which becomes
        // "{\"mst_prd\":[P]}".
        return if (jsonStr.length > 3) {
            "${jsonStr.substring(0, jsonStr.length - 2)}}"
        } else {
            // null is returned rather than "{}", so a caller has to check for it before sending
            // anything.
            null
        }
    }

    /**
     * JSONException escapes from here. This happens when resultData is not a JSON object, or when
     * an array element is not an object. Sections before the failing one have already been passed
     * to their constructors by then.
     */
    @Throws(JSONException::class)
    fun updateLocalWithResult(resultData: String) {
        // resultData is parsed into a fresh JSONObject for every key, thirteen parses in total,
        // with nothing cached between sections. When JsonParser().getArray gives null, that
        // section is skipped, so the reply may carry any subset of the keys.
        var jsonArray = JsonParser().getArray(JSONObject(resultData), "mst_prd")
        if(jsonArray != null) {
            // Elements are visited by index from 0 to length() - 1. An empty array runs the loop
            // zero times.
            for (i in 0 until jsonArray.length()) {
                // The PrdMstInfo instance is not kept. The call is made only for what its
                // constructor does with the element and the context.
                PrdMstInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "mst_facility")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                // FacilityMstInfo receives the mst_facility elements. It is a different bean from
                // the FacilityInfo used when reading the table for upload.
                FacilityMstInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "mst_inst")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                // mst_inst elements go to InstMstInfo, which completes the three master sections
                // before any info section is touched.
                InstMstInfo(jsonArray.getJSONObject(i), context)
            }
        }

        // From here on, each reply key maps to a bean in the server.bean package: info_gp_profile
        // to GPInfo, info_vl to VlInfo, info_awd to AwdInfo, info_shp to ShpInfo, info_hh to
        // HhdInfo, info_hlc to HlcInfo, info_sch to SchInfo, info_awc to AwcInfo, info_inst to
        // InstInfo and info_toi to ToiInfo. A new upload section needs a matching block here.
        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_gp_profile")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                GPInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_vl")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                VlInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_awd")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                AwdInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_shp")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                ShpInfo(jsonArray.getJSONObject(i), context)
            }
        }

        // info_hh is handled after the GP-level sections. If an earlier section throws, none of
        // the detail sections are reached.
        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_hh")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                HhdInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_hlc")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                HlcInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_sch")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                SchInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_awc")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                AwcInfo(jsonArray.getJSONObject(i), context)
            }
        }

        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_inst")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                InstInfo(jsonArray.getJSONObject(i), context)
            }
        }

        // info_toi is handled last, so an exception in any earlier section means its elements are
        // never visited.
        jsonArray = JsonParser().getArray(JSONObject(resultData), "info_toi")
        if(jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                // As in every block, the ToiInfo result is discarded once constructed, and the
                // method returns nothing to the caller.
                ToiInfo(jsonArray.getJSONObject(i), context)
            }
        }
    }

}
