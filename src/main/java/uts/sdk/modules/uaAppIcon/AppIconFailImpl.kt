/*
 * Builds an AppIconFail from a code, taking its subject and message from the tables in Index.
 */
package uts.sdk.modules.uaAppIcon

import io.dcloud.uniapp.UniError

open class AppIconFailImpl(errCode: Number): UniError(), AppIconFail {
    override lateinit var errCode: Number

    init {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        // A code missing from AppIconErrors gives an empty message, not null.
        this.errMsg = AppIconErrors[errCode] ?: ""
    }
}
