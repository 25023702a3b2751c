// Stand-in for the uni-app runtime's error types (io.dcloud.uniapp), which no registry serves.
package io.dcloud.uniapp

import io.dcloud.uts.UTSObject

interface IUniError {
    val errCode: Number
    var errMsg: String
    var errSubject: String
}

open class UniError : UTSObject(), IUniError {
    override val errCode: Number get() = 0
    override var errMsg: String = ""
    override var errSubject: String = ""
}
