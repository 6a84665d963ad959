/*
 * Carries either a response body or an exception; each constructor sets one and leaves the other
 * null.
 */
package com.elbevo.mh.wsso.gs.server

class ServerResult {

    var resultValue: String? = null
    var exception: Exception? = null

    constructor(resultValue: String) {
        this.resultValue = resultValue
    }


    constructor(exception: Exception) {
        this.exception = exception
    }
}
