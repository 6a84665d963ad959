-- Local database shipped as assets/databases/mh_wsso_srv_gp.db (storage/SqliteDB copies it; the app
-- creates no tables). Columns are named as the *DB classes read and write them. Status and count
-- columns are INTEGER so that bound text such as '1' compares as a number.
PRAGMA user_version = 1;
BEGIN;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE mst_app (app_ver INTEGER);

CREATE TABLE mst_user (
    gp_code TEXT, gp_nm TEXT, usr_code TEXT PRIMARY KEY, usr_pwd TEXT, usr_typ TEXT,
    is_active INTEGER, rec_dt TEXT, upld_stat INTEGER);

CREATE TABLE mst_prd (
    gp_code TEXT, prd_code TEXT, prd_nm TEXT, gp_stat INTEGER, db_lock INTEGER,
    rec_dt TEXT, upld_stat INTEGER,
    PRIMARY KEY (gp_code, prd_code));

CREATE TABLE mst_facility (
    faci_grp TEXT, faci_code TEXT PRIMARY KEY, faci_nm TEXT, last_code INTEGER,
    rec_dt TEXT, upld_stat INTEGER);

CREATE TABLE mst_inst (
    gp_code TEXT, inst_typ TEXT, inst_code TEXT PRIMARY KEY, inst_nm TEXT,
    inst_lat TEXT, inst_long TEXT, rec_dt TEXT, upld_stat INTEGER);

CREATE TABLE info_gp_profile (
    gp_code TEXT, prd_code TEXT,
    txtGpPfMPop INTEGER, txtGpPfFPop INTEGER, txtGpPfWd INTEGER, txtGpPfGpMem INTEGER,
    txtGpPfHHGen INTEGER, txtGpPfHHSc INTEGER, txtGpPfHHSt INTEGER, txtGpPfHHMinor INTEGER,
    txtGpPfHHOth INTEGER, txtGpPfHHBpl INTEGER, txtGpPfHHApl INTEGER,
    txtGpPfGpHdNm TEXT, txtGpPfGpHdPh TEXT, txtGpPfGpHdDyNm TEXT, txtGpPfGpHdDyPh TEXT,
    txtGpPfGpPpNm TEXT, txtGpPfGpPpPh TEXT, txtGpPfGpGsNm TEXT, txtGpPfGpGsPh TEXT,
    txtGpPfGpTmpNm TEXT, txtGpPfGpTmpPh TEXT,
    txtGpPfAreaTot INTEGER, cmbGpPfAreaTot TEXT, txtGpPfAreaNs INTEGER, cmbGpPfAreaNs TEXT,
    txtGpPfAreaWl INTEGER, cmbGpPfAreaWl TEXT, txtGpPfAreaHb INTEGER, cmbGpPfAreaHb TEXT,
    txtGpPfAreaFa INTEGER, cmbGpPfAreaFa TEXT,
    chkGpPfCropsJw INTEGER, chkGpPfCropsWh INTEGER, chkGpPfCropsRc INTEGER, chkGpPfCropsCt INTEGER,
    chkGpPfCropsSb INTEGER, chkGpPfCropsSc INTEGER, chkGpPfCropsOth INTEGER, cmbGpPfCrd TEXT,
    txtGpPfDsNo INTEGER, chkGpPfDsTypPws INTEGER, chkGpPfDsTypTw INTEGER, chkGpPfDsTypPd INTEGER,
    chkGpPfDsTypRv INTEGER, chkGpPfDsTypNl INTEGER, chkGpPfDsTypHp INTEGER, chkGpPfDsTypGw INTEGER,
    chkGpPfDsTypPw INTEGER, chkGpPfDsTypDp INTEGER,
    txtGpPfCtlNo INTEGER, chkGpPfCtlTypCw INTEGER, chkGpPfCtlTypBl INTEGER, chkGpPfCtlTypBf INTEGER,
    chkGpPfCtlTypGt INTEGER, chkGpPfCtlTypOth INTEGER,
    txtGpPfTotAwc INTEGER, txtGpPfTotSch INTEGER, txtGpPfTotHc INTEGER, txtGpPfTotCt INTEGER,
    txtGpPfTotPt INTEGER,
    rec_dt TEXT, upld_stat INTEGER,
    PRIMARY KEY (gp_code, prd_code));

-- Villages, awards and shops: deleted rows keep rec_del = 1 until uploaded.
CREATE TABLE info_vl (
    gp_code TEXT, prd_code TEXT, vl_code TEXT, vl_nm TEXT, vl_wd_no INTEGER,
    rec_dt TEXT, upld_stat INTEGER, rec_del INTEGER,
    PRIMARY KEY (prd_code, vl_code));

CREATE TABLE info_awd (
    gp_code TEXT, prd_code TEXT, awd_code TEXT, awd_nm TEXT, awd_yr INTEGER, awd_lvl TEXT,
    rec_dt TEXT, upld_stat INTEGER, rec_del INTEGER,
    PRIMARY KEY (prd_code, awd_code));

CREATE TABLE info_shp (
    gp_code TEXT, prd_code TEXT, shp_code TEXT, shp_nm TEXT, shp_typ TEXT,
    rec_dt TEXT, upld_stat INTEGER, rec_del INTEGER,
    PRIMARY KEY (prd_code, shp_code));

-- Details of a site (mst_inst.inst_code) for a period.
CREATE TABLE info_hh (
    prd_code TEXT, hh_code TEXT,
    cmbHHDtlTyp TEXT, cmbHHDtlStat TEXT, txtHHDtlMem INTEGER, cmbHHDtlSnStat TEXT,
    cmbHHDtlToiAvail TEXT, cmbHHDtlToiTyp TEXT, txtHHDtlMemToi INTEGER, cmbHHDtlSTODSp TEXT,
    cmbHHDtlAvilSpC TEXT, cmbHHDtlAvilVP TEXT, cmbHHDtlAvilPf TEXT, cmbHHDtlMgmtWw TEXT,
    cmbHHDtlMgmtSw TEXT, cmbHHDtlMgmtDw TEXT, cmbHHDtlHwWtSp TEXT, cmbHHDtlGC TEXT,
    rec_dt TEXT, upld_stat INTEGER,
    PRIMARY KEY (prd_code, hh_code));

CREATE TABLE info_inst (
    prd_code TEXT, inst_code TEXT,
    txtInstDtlHd TEXT, txtInstDtlHdPh TEXT, cmbInstDtlToiAvail TEXT,
    txtInstDtlPbToiUse INTEGER, txtInstDtlPbToiDf INTEGER, txtInstDtlPbToiWw INTEGER,
    txtInstDtlPbToiRm INTEGER, txtInstDtlPbUriUse INTEGER, txtInstDtlPbUriDf INTEGER,
    txtInstDtlPbUriWw INTEGER, txtInstDtlPbUriRm INTEGER,
    cmbInstDtlDwAvail TEXT, cmbInstDtlHwWtWtr TEXT, txtInstDtlWtrSpSrc INTEGER,
    txtInstDtlWtrSpSrcNm TEXT, cmbInstDtlWwMgmt TEXT, cmbInstDtlSwMgmt TEXT,
    cmbInstDtlMdSwMgmt TEXT, cmbInstDtlMhmMgmt TEXT, cmbInstDtlGC TEXT, txtInstDtlSsAs TEXT,
    rec_dt TEXT, upld_stat INTEGER,
    PRIMARY KEY (prd_code, inst_code));

CREATE TABLE info_awc (
    prd_code TEXT, awc_code TEXT,
    chkAwcDtlMini INTEGER, txtAwcDtlMStd INTEGER, txtAwcDtlGStd INTEGER,
    cmbAwcDtlToiAvail TEXT, cmbAwcDtlDwAvail TEXT, cmbAwcDtlHwWtWtr TEXT,
    cmbAwcDtlWwMgmt TEXT, cmbAwcDtlSwMgmt TEXT, cmbAwcDtlMhmMgmt TEXT,
    rec_dt TEXT, upld_stat INTEGER,
    PRIMARY KEY (prd_code, awc_code));

CREATE TABLE info_hlc (
    prd_code TEXT, hlc_code TEXT,
    cmbHCDtlTyp TEXT, cmbHCDtlToiAvail TEXT, cmbHCDtlDwAvail TEXT, cmbHCDtlHwWtWtr TEXT,
    cmbHCDtlWwMgmt TEXT, cmbHCDtlSwMgmt TEXT, cmbHCDtlMdSwMgmt TEXT, cmbHCDtlMhmMgmt TEXT,
    cmbHCDtlGC TEXT,
    rec_dt TEXT, upld_stat INTEGER,
    PRIMARY KEY (prd_code, hlc_code));

CREATE TABLE info_sch (
    prd_code TEXT, sch_code TEXT,
    cmbSchDtlTyp TEXT, cmbSchDtlLvl TEXT, txtSchDtlBStd INTEGER, txtSchDtlGStd INTEGER,
    cmbSchDtlBToiAvail TEXT, txtSchDtlBUriIn INTEGER, txtSchDtlBUriDf INTEGER, txtSchDtlBUriMr INTEGER,
    cmbSchDtlGToiAvail TEXT, txtSchDtlGUriIn INTEGER, txtSchDtlGUriDf INTEGER, txtSchDtlGUriMr INTEGER,
    cmbSchDtlDToiAvail TEXT, txtSchDtlDUriIn INTEGER, txtSchDtlDUriDf INTEGER, txtSchDtlDUriMr INTEGER,
    cmbSchDtlDwAvail TEXT, cmbSchDtlOwAvail TEXT, cmbSchDtlHwWtWtr TEXT, cmbSchDtlWwMgmt TEXT,
    cmbSchDtlSwMgmt TEXT, cmbSchDtlMhmMgmt TEXT,
    rec_dt TEXT, upld_stat INTEGER,
    PRIMARY KEY (prd_code, sch_code));

CREATE TABLE info_toi (
    prd_code TEXT, toi_code TEXT,
    txtToiDtlHH INTEGER, txtToiDtlOm TEXT, cmbToiDtlGC TEXT,
    rec_dt TEXT, upld_stat INTEGER,
    PRIMARY KEY (prd_code, toi_code));

-- Pending (upld_stat = 0) rows of every uploaded table, one row each (PendingChecker).
CREATE VIEW info_upld_stat AS
          SELECT 'mst_prd' AS tbl_nm, (SELECT COUNT(*) FROM mst_prd WHERE upld_stat = 0) AS tbl_tot
UNION ALL SELECT 'mst_facility', (SELECT COUNT(*) FROM mst_facility WHERE upld_stat = 0)
UNION ALL SELECT 'mst_inst', (SELECT COUNT(*) FROM mst_inst WHERE upld_stat = 0)
UNION ALL SELECT 'info_gp_profile', (SELECT COUNT(*) FROM info_gp_profile WHERE upld_stat = 0)
UNION ALL SELECT 'info_vl', (SELECT COUNT(*) FROM info_vl WHERE upld_stat = 0)
UNION ALL SELECT 'info_awd', (SELECT COUNT(*) FROM info_awd WHERE upld_stat = 0)
UNION ALL SELECT 'info_shp', (SELECT COUNT(*) FROM info_shp WHERE upld_stat = 0)
UNION ALL SELECT 'info_hh', (SELECT COUNT(*) FROM info_hh WHERE upld_stat = 0)
UNION ALL SELECT 'info_hlc', (SELECT COUNT(*) FROM info_hlc WHERE upld_stat = 0)
UNION ALL SELECT 'info_sch', (SELECT COUNT(*) FROM info_sch WHERE upld_stat = 0)
UNION ALL SELECT 'info_awc', (SELECT COUNT(*) FROM info_awc WHERE upld_stat = 0)
UNION ALL SELECT 'info_inst', (SELECT COUNT(*) FROM info_inst WHERE upld_stat = 0)
UNION ALL SELECT 'info_toi', (SELECT COUNT(*) FROM info_toi WHERE upld_stat = 0);

-- Live villages, awards and shops of a council and period (GPProfile badges).
CREATE VIEW info_badges AS
          SELECT gp_code, prd_code, 'VIL' AS typ, COUNT(*) AS tot_no FROM info_vl
          WHERE rec_del = 0 GROUP BY gp_code, prd_code
UNION ALL SELECT gp_code, prd_code, 'AWD', COUNT(*) FROM info_awd
          WHERE rec_del = 0 GROUP BY gp_code, prd_code
UNION ALL SELECT gp_code, prd_code, 'SHP', COUNT(*) FROM info_shp
          WHERE rec_del = 0 GROUP BY gp_code, prd_code;

-- Pending profile, village, award and shop rows of a council and period (GPProfile download
-- warning; GPProfileDB sums tot_no).
CREATE VIEW info_gp_upload AS
          SELECT gp_code, prd_code, COUNT(*) AS tot_no FROM info_gp_profile
          WHERE upld_stat = 0 GROUP BY gp_code, prd_code
UNION ALL SELECT gp_code, prd_code, COUNT(*) FROM info_vl
          WHERE upld_stat = 0 GROUP BY gp_code, prd_code
UNION ALL SELECT gp_code, prd_code, COUNT(*) FROM info_awd
          WHERE upld_stat = 0 GROUP BY gp_code, prd_code
UNION ALL SELECT gp_code, prd_code, COUNT(*) FROM info_shp
          WHERE upld_stat = 0 GROUP BY gp_code, prd_code;

-- Seeds. mst_app holds the manifest versionCode; mst_facility holds one counter per code. Codes
-- are distinct three-letter codes, none inside another, since site codes are gp_code + code +
-- five digits and counts match them with LIKE '%code%'. InstMaster lists the 'INS' group by name.
INSERT INTO mst_app (app_ver) VALUES (1);

INSERT INTO mst_facility (faci_grp, faci_code, faci_nm, last_code, rec_dt, upld_stat) VALUES
    ('GPP', 'VIL', 'Village', 0, NULL, 1),
    ('GPP', 'AWD', 'Award', 0, NULL, 1),
    ('GPP', 'SHP', 'Shop', 0, NULL, 1),
    ('FAC', 'HHD', 'Household', 0, NULL, 1),
    ('FAC', 'AWC', 'Anganwadi Centre', 0, NULL, 1),
    ('FAC', 'HLC', 'Health Centre', 0, NULL, 1),
    ('FAC', 'SCH', 'School', 0, NULL, 1),
    ('FAC', 'CMT', 'Community Toilet', 0, NULL, 1),
    ('FAC', 'PBT', 'Public Toilet', 0, NULL, 1),
    ('INS', 'GOF', 'Government Office', 0, NULL, 1),
    ('INS', 'TMP', 'Temple', 0, NULL, 1),
    ('INS', 'MKT', 'Market', 0, NULL, 1),
    ('INS', 'BST', 'Bus Stand', 0, NULL, 1),
    ('INS', 'CMH', 'Community Hall', 0, NULL, 1);

COMMIT;
