/*
 * JSON options from JS; setAppIconByJs copies icon and wraps these callbacks into AppIconOptions.
 */
package uts.sdk.modules.uaAppIcon

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AppIconOptionsJSONObject: UTSJSONObject(){
    open lateinit var icon:String
    open var success:UTSCallback? = null
    open var fail:UTSCallback? = null
    open var complete:UTSCallback? = null
}
