#!/usr/bin/env python3
"""Stand-in for the survey back-end, for local runs and tests (the real server is not available).

It keeps in memory what the app uploads and answers every download from that, seeded from
data.json. Standard library only. Start it with

    python3 stubs/server.py [--port N] [--ver N] [--data FILE]

(--port 0 picks a free port; defaults: port 8080, ver 1, data.json beside this file). Once
listening it prints one line "listening on <port>" to stdout. Point the app's base URL at
http://127.0.0.1:<port>/wsso/; the last path segment names the endpoint. Every endpoint takes a
POST with a JSON body and replies 200 with JSON; a malformed body gives 400, an unknown endpoint 404.
"""
import argparse
import json
import os
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# Identifying keys of each table: records are stored under them, and upload replies echo them.
KEYS = {
    "mst_user": ("usr_code",),
    "mst_prd": ("gp_code", "prd_code"),
    "mst_facility": ("gp_code", "faci_code"),
    "mst_inst": ("inst_code",),
    "info_gp_profile": ("gp_code", "prd_code"),
    "info_vl": ("vl_code", "prd_code"),
    "info_awd": ("awd_code", "prd_code"),
    "info_shp": ("shp_code", "prd_code"),
    "info_hh": ("hh_code", "prd_code"),
    "info_hlc": ("hlc_code", "prd_code"),
    "info_sch": ("sch_code", "prd_code"),
    "info_awc": ("awc_code", "prd_code"),
    "info_inst": ("inst_code", "prd_code"),
    "info_toi": ("toi_code", "prd_code"),
}
UPLOADED = [t for t in KEYS if t != "mst_user"]  # upload sections, in the app's order
DETAILS = ("info_hh", "info_hlc", "info_sch", "info_awc", "info_inst", "info_toi")
# Detail table of each master screen's faci_code; any other code is an institution type.
DETAIL_OF = {"HHD": "info_hh", "AWC": "info_awc", "HLC": "info_hlc", "SCH": "info_sch",
             "CMT": "info_toi", "PBT": "info_toi"}

# Every key the app's JSON readers take (they throw on a missing key), so replies always hold them.
FIELDS = {t: s.split() for t, s in {
    "mst_user": "gp_code gp_nm usr_code usr_pwd usr_typ rec_dt upld_stat",
    "mst_prd": "gp_code prd_code prd_nm gp_stat db_lock rec_dt upld_stat",
    "mst_facility": "faci_code last_code rec_dt upld_stat",
    "mst_inst": "gp_code inst_typ inst_code inst_nm inst_lat inst_long rec_dt upld_stat",
    "info_gp_profile": "gp_code prd_code txtGpPfMPop txtGpPfFPop txtGpPfWd txtGpPfGpMem "
        "txtGpPfHHGen txtGpPfHHSc txtGpPfHHSt txtGpPfHHMinor txtGpPfHHOth txtGpPfHHBpl txtGpPfHHApl "
        "txtGpPfGpHdNm txtGpPfGpHdPh txtGpPfGpHdDyNm txtGpPfGpHdDyPh txtGpPfGpPpNm txtGpPfGpPpPh "
        "txtGpPfGpGsNm txtGpPfGpGsPh txtGpPfGpTmpNm txtGpPfGpTmpPh txtGpPfAreaTot cmbGpPfAreaTot "
        "txtGpPfAreaNs cmbGpPfAreaNs txtGpPfAreaWl cmbGpPfAreaWl txtGpPfAreaHb cmbGpPfAreaHb "
        "txtGpPfAreaFa cmbGpPfAreaFa chkGpPfCropsJw chkGpPfCropsWh chkGpPfCropsRc chkGpPfCropsCt "
        "chkGpPfCropsSb chkGpPfCropsSc chkGpPfCropsOth cmbGpPfCrd txtGpPfDsNo chkGpPfDsTypPws "
        "chkGpPfDsTypTw chkGpPfDsTypPd chkGpPfDsTypRv chkGpPfDsTypNl chkGpPfDsTypHp chkGpPfDsTypGw "
        "chkGpPfDsTypPw chkGpPfDsTypDp txtGpPfCtlNo chkGpPfCtlTypCw chkGpPfCtlTypBl chkGpPfCtlTypBf "
        "chkGpPfCtlTypGt chkGpPfCtlTypOth txtGpPfTotAwc txtGpPfTotSch txtGpPfTotHc txtGpPfTotCt "
        "txtGpPfTotPt rec_dt upld_stat",
    "info_vl": "gp_code prd_code vl_code vl_nm vl_wd_no rec_dt upld_stat rec_del",
    "info_awd": "gp_code prd_code awd_code awd_nm awd_yr awd_lvl rec_dt upld_stat rec_del",
    "info_shp": "gp_code prd_code shp_code shp_nm shp_typ rec_dt upld_stat rec_del",
    "info_hh": "prd_code hh_code cmbHHDtlTyp cmbHHDtlStat txtHHDtlMem cmbHHDtlSnStat "
        "cmbHHDtlToiAvail cmbHHDtlToiTyp txtHHDtlMemToi cmbHHDtlSTODSp cmbHHDtlAvilSpC cmbHHDtlAvilVP "
        "cmbHHDtlAvilPf cmbHHDtlMgmtWw cmbHHDtlMgmtSw cmbHHDtlMgmtDw cmbHHDtlHwWtSp cmbHHDtlGC "
        "rec_dt upld_stat",
    "info_hlc": "prd_code hlc_code cmbHCDtlTyp cmbHCDtlToiAvail cmbHCDtlDwAvail cmbHCDtlHwWtWtr "
        "cmbHCDtlWwMgmt cmbHCDtlSwMgmt cmbHCDtlMdSwMgmt cmbHCDtlMhmMgmt cmbHCDtlGC rec_dt upld_stat",
    "info_sch": "prd_code sch_code cmbSchDtlTyp cmbSchDtlLvl txtSchDtlBStd txtSchDtlGStd "
        "cmbSchDtlBToiAvail txtSchDtlBUriIn txtSchDtlBUriDf txtSchDtlBUriMr cmbSchDtlGToiAvail "
        "txtSchDtlGUriIn txtSchDtlGUriDf txtSchDtlGUriMr cmbSchDtlDToiAvail txtSchDtlDUriIn "
        "txtSchDtlDUriDf txtSchDtlDUriMr cmbSchDtlDwAvail cmbSchDtlOwAvail cmbSchDtlHwWtWtr "
        "cmbSchDtlWwMgmt cmbSchDtlSwMgmt cmbSchDtlMhmMgmt rec_dt upld_stat",
    "info_awc": "prd_code awc_code chkAwcDtlMini txtAwcDtlMStd txtAwcDtlGStd cmbAwcDtlToiAvail "
        "cmbAwcDtlDwAvail cmbAwcDtlHwWtWtr cmbAwcDtlWwMgmt cmbAwcDtlSwMgmt cmbAwcDtlMhmMgmt "
        "rec_dt upld_stat",
    "info_inst": "prd_code inst_code txtInstDtlHd txtInstDtlHdPh cmbInstDtlToiAvail "
        "txtInstDtlPbToiUse txtInstDtlPbToiDf txtInstDtlPbToiWw txtInstDtlPbToiRm txtInstDtlPbUriUse "
        "txtInstDtlPbUriDf txtInstDtlPbUriWw txtInstDtlPbUriRm cmbInstDtlDwAvail cmbInstDtlHwWtWtr "
        "txtInstDtlWtrSpSrc txtInstDtlWtrSpSrcNm cmbInstDtlWwMgmt cmbInstDtlSwMgmt cmbInstDtlMdSwMgmt "
        "cmbInstDtlMhmMgmt cmbInstDtlGC txtInstDtlSsAs rec_dt upld_stat",
    "info_toi": "prd_code toi_code txtToiDtlHH txtToiDtlOm cmbToiDtlGC rec_dt upld_stat",
}.items()}


class BadRequest(Exception):
    pass


def num(value):
    try:
        return int(value)
    except (TypeError, ValueError):
        return 0


def key_of(table, rec):
    """The record's identifying values as a tuple of strings; None when one is missing."""
    vals = [rec.get(k) for k in KEYS[table]]
    return None if None in vals else tuple(str(v) for v in vals)


class Store:
    """All tables in memory: {table: {key tuple: record}}."""

    def __init__(self, seed):
        self.lock = threading.Lock()
        self.db = {t: {} for t in KEYS}
        for table, rows in seed.items():
            for rec in rows if table in KEYS else []:
                if key_of(table, rec):
                    self.db[table][key_of(table, rec)] = dict(rec)

    def rows(self, table, **match):
        found = [r for r in self.db[table].values()
                 if all(str(r.get(k)) == str(v) for k, v in match.items())]
        return sorted(found, key=lambda r: key_of(table, r))

    @staticmethod
    def out(table, rec):
        """A record as downloaded: every reader key present, upld_stat 1."""
        full = {k: None for k in FIELDS[table]}
        full.update(rec)
        full["upld_stat"] = 1
        return full

    def councils(self):
        return {r.get("gp_code") for t in ("mst_user", "mst_prd", "mst_facility")
                for r in self.db[t].values() if r.get("gp_code")}

    def council_of(self, code):
        """Council of a site code: from its master, else the longest council code it starts with."""
        master = self.db["mst_inst"].get((code,))
        if master:
            return master.get("gp_code")
        return max((g for g in self.councils() if code.startswith(g)), key=len, default=None)

    def facility(self, gp, faci):
        """The counter of a facility type: never below the highest code the server holds."""
        held = self.db["mst_facility"].get((gp, faci), {"faci_code": faci, "rec_dt": None})
        pattern = re.compile(re.escape(gp + faci) + r"(\d+)$")
        codes = [str(r.get(k)) for t in ("mst_inst", "info_vl", "info_awd", "info_shp")
                 for r in self.db[t].values() for k in KEYS[t][:1]]
        top = max([num(held.get("last_code"))] +
                  [int(m.group(1)) for m in map(pattern.match, codes) if m])
        return dict(self.out("mst_facility", held), last_code=top)

    def in_site(self, code, gp, typ):
        """True when a detail row's site code is a site of council gp and type typ."""
        master = self.db["mst_inst"].get((code,))
        if master:
            return master.get("gp_code") == gp and master.get("inst_typ") == typ
        return code.startswith(gp + typ)

    def fetch(self, body):
        gp, prd, faci = body.get("gp_code"), body.get("prd_code"), body.get("faci_code")
        if not isinstance(gp, str) or not all(isinstance(v, (str, type(None))) for v in (prd, faci)):
            raise BadRequest("gp_code missing, or a code that is not text")
        if prd is None:  # the council's periods
            return {"mst_prd": [self.out("mst_prd", r) for r in self.rows("mst_prd", gp_code=gp)]}
        if faci is None:  # the GP profile with its villages, awards and shops
            profile = self.db["info_gp_profile"].get((gp, str(prd)))
            reply = {"mst_facility": [self.facility(gp, c) for c in ("VIL", "AWD", "SHP")],
                     "info_gp_profile": self.out("info_gp_profile", profile) if profile else None}
            for t in ("info_vl", "info_awd", "info_shp"):
                reply[t] = [self.out(t, r) for r in self.rows(t, gp_code=gp, prd_code=prd)]
            return reply
        detail = DETAIL_OF.get(faci, "info_inst")  # a master screen
        code_key = KEYS[detail][0]
        return {"mst_facility": self.facility(gp, faci),
                "mst_inst": [self.out("mst_inst", r)
                             for r in self.rows("mst_inst", gp_code=gp, inst_typ=faci)],
                detail: [self.out(detail, r) for r in self.rows(detail, prd_code=prd)
                         if self.in_site(str(r.get(code_key)), gp, faci)]}

    def upload(self, body):
        # Locks are judged as held before this request, so a batch carrying a period's lock
        # together with that period's last details keeps the details.
        locked = {k for k, r in self.db["mst_prd"].items() if num(r.get("db_lock")) == 1}
        reply = {}
        for table in UPLOADED:
            if table not in body:
                continue
            section = body[table]
            if not isinstance(section, list) or not all(isinstance(r, dict) for r in section):
                raise BadRequest(table + " is not an array of objects")
            reply[table] = [self.keep(table, rec, locked) for rec in section]
        return reply

    def keep(self, table, rec, locked):
        """Stores one uploaded record and returns its status line."""
        status = {k: rec.get(k) for k in KEYS[table]}
        key = key_of(table, rec)
        if key is None:
            return dict(status, status="Error")
        if table in DETAILS and (self.council_of(key[0]), key[1]) in locked:
            return dict(status, status="Locked")
        held = self.db[table].get(key)
        rec = dict(rec)
        if table == "mst_facility" and held and num(held.get("last_code")) > num(rec.get("last_code")):
            rec = held  # counters only move up
        if table == "mst_prd" and held:
            rec["db_lock"] = max(num(held.get("db_lock")), num(rec.get("db_lock")))  # locks stay
        self.db[table][key] = rec
        return dict(status, status="Success")

    def login(self, body):
        user = self.db["mst_user"].get((str(body.get("usr_code")),))
        ok = user is not None and body.get("usr_pwd") is not None \
            and str(user.get("usr_pwd")) == str(body.get("usr_pwd"))
        return {"mst_user": self.out("mst_user", user) if ok else None}


def make_handler(store, ver):
    class Handler(BaseHTTPRequestHandler):
        def log_message(self, *args):  # keep quiet
            pass

        def read_body(self):
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))

        def reply(self, code, obj):
            data = json.dumps(obj).encode("utf-8")
            self.send_response(code)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_POST(self):
            endpoint = self.path.split("?")[0].rstrip("/").rsplit("/", 1)[-1]
            try:
                raw = self.read_body()
                if endpoint == "app.info":
                    return self.reply(200, {"ver": ver})
                action = {"login.check": store.login, "mobile.fetchEntry": store.fetch,
                          "mobile.fetchLock": store.fetch, "mobile.upload": store.upload}.get(endpoint)
                if action is None:
                    return self.reply(404, {"error": "unknown endpoint " + endpoint})
                try:
                    body = json.loads(raw.decode("utf-8"))
                except ValueError:
                    raise BadRequest("body is not JSON")
                if not isinstance(body, dict):
                    raise BadRequest("body is not a JSON object")
                with store.lock:
                    result = action(body)
                self.reply(200, result)
            except BadRequest as err:
                self.reply(400, {"error": str(err)})
            except Exception as err:  # a bug here must still answer, as an error status
                self.reply(500, {"error": repr(err)})

    return Handler


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in survey server.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--ver", type=int, default=1)
    parser.add_argument("--data", default=os.path.join(here, "data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        store = Store(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(store, args.ver))
    server.daemon_threads = True
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
