/*
 * Holds one stored user's group, login and state, filled field by field or from a JSON object.
 */
package com.elbevo.mh.wsso.gs.main.bean

import com.elbevo.mh.wsso.gs.utility.JsonParser
import org.json.JSONObject

class UserInfo {

    var gp_code:String? = null
    var gp_nm:String? = null
    var usr_code:String? = null
    var usr_pwd:String? = null
    var usr_typ:String? = null
    var is_active:Int? = null
    var rec_dt:String? = null
    var upld_stat:Int? = null

    constructor(){}

    constructor(jsonData: JSONObject){
        gp_code = JsonParser().getString(jsonData, "gp_code")
        gp_nm = JsonParser().getString(jsonData, "gp_nm")
        usr_code = JsonParser().getString(jsonData, "usr_code")
        usr_pwd = JsonParser().getString(jsonData, "usr_pwd")
        usr_typ = JsonParser().getString(jsonData, "usr_typ")
        rec_dt = JsonParser().getString(jsonData, "rec_dt")
        upld_stat = JsonParser().getInt(jsonData, "upld_stat")

        // is_active is set to 0 whatever the JSON holds, so a user built here counts as inactive
        // until changed; SplashActivity goes to selection only when it is 1.
        is_active = 0

    }
}
