package com.dralalio.runruncampus

// What the Android build would generate: the installed build's version (code 21, as AppUpdatePrompt and the manifest say).
object BuildConfig {
    const val VERSION_NAME = "1.0.21"
}
