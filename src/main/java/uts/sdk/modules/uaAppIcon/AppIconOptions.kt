/*
 * Typed options for setAppIcon: the icon name plus optional success, fail and complete callbacks,
 * where complete receives either outcome.
 */
package uts.sdk.modules.uaAppIcon

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AppIconOptions(
    @JsonNotNull
    open var icon:String,
    open var success:((res:AppIconResult) -> Unit)? = null,
    open var fail:((res:AppIconFail) -> Unit)? = null,
    open var complete:((res:Any) -> Unit)? = null
): UTSObject(){}
