/*
 * Holds one table name with its count, both null until set.
 */
package com.elbevo.mh.wsso.gs.main.bean

class PendingInfo {
    var tbl_nm: String? = null
    var tbl_tot: Int? = null
}
