/*
 * Holds two nullable String fields, both null until the caller sets them.
 */
package com.elbevo.mh.wsso.gs.inst.bean

class InstTypeInfo {
    var faci_code : String? = null
    var faci_nm : String? = null

    constructor()

}
