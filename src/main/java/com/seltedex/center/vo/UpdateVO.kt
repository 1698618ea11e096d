/*
 * Carries an update check result; isRequired reads its needUpdate flag.
 */
package com.seltedex.center.vo

data class UpdateVO(val needUpdate: Int = 0, val version: Int, var downUrl: String? = null, val update_desc: String? = null){

    // needUpdate == 2 marks a mandatory update
    fun isRequired(): Boolean {
        // Any other value, including the default 0, gives false.
        return needUpdate == 2
    }

}
