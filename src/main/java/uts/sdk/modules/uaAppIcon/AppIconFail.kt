/*
 * Declares the error handed to fail callbacks, with a numeric errCode.
 */
package uts.sdk.modules.uaAppIcon

import io.dcloud.uniapp.IUniError

interface AppIconFail : IUniError {
	/**
	 * 错误编码
	 * 9008501 - 当前设备不支持切换桌面图标
	 * 9008502 - 请求的桌面图标未注册
	 * 9008503 - 桌面图标切换失败
	 */
    override var errCode: Number
}
