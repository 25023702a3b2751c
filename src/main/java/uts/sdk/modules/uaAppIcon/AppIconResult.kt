/*
 * Success payload for success and complete: errCode 0, errMsg "ok" and the requested icon.
 */
package uts.sdk.modules.uaAppIcon

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AppIconResult(
    @JsonNotNull
    open var errCode: Number,
    @JsonNotNull
    open var errMsg: String,
    @JsonNotNull
    open var icon: String
): UTSObject(){}
