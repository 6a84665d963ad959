/*
 * Reads single values out of an org.json JSONObject under two rules. getObject and getArray return
 * null when the key is missing or holds JSON null. The scalar getters throw NullPointerException
 * for a missing key and return null only for an explicit JSON null.
 */
package com.elbevo.mh.wsso.gs.utility

import org.json.JSONArray
import org.json.JSONObject

class JsonParser
{
    fun getObject(jsonData: JSONObject, key: String): JSONObject? {
        var innerObj: JSONObject? = null
        if( jsonData.has(key) && !jsonData.isNull(key) ){
            innerObj = jsonData.getJSONObject(key)
        }
        return innerObj
    }

    fun getArray(jsonData: JSONObject, key: String): JSONArray? {
        var innerObj: JSONArray? = null
        if( jsonData.has(key) && !jsonData.isNull(key) ){
            innerObj = jsonData.getJSONArray(key)
        }
        return innerObj
    }

    fun getString(jsonData: JSONObject, key: String): String? {
        if( !jsonData.has(key) ) throw NullPointerException("$key not found")
        return if (jsonData.isNull(key)) null else jsonData.getString(key)
    }

    // A present value that cannot be read as a number makes getInt throw JSONException rather than
    // return null.
    fun getInt(jsonData: JSONObject, key: String): Int? {
        if( !jsonData.has(key) ) throw NullPointerException("$key not found")
        return if (jsonData.isNull(key)) null else jsonData.getInt(key)
    }

    fun getDouble(jsonData: JSONObject, key: String): Double? {
        if( !jsonData.has(key) ) throw NullPointerException("$key not found")
        return if (jsonData.isNull(key)) null else jsonData.getDouble(key)
    }
}
