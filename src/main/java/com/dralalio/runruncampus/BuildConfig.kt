package com.dralalio.runruncampus

// What the Android build would generate: the installed build's version name (as the manifest says).
object BuildConfig {
    const val VERSION_NAME = "1.0.21"
}
