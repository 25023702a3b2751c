// Stand-in for the uni-app app that hosts the plug-ins: its launcher activity plays the page's
// part, and is UTSAndroid's uni activity while it lives.
package io.dcloud.host

import android.app.Activity
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.uniActivity = this
    }

    override fun onDestroy() {
        if (UTSAndroid.uniActivity === this) UTSAndroid.uniActivity = null
        super.onDestroy()
    }
}
