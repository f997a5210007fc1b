/*
 * Application subclass whose onCreate only runs the default Application startup.
 */
package com.dralalio.runruncampus

import android.app.Application

class RunRunCampusApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
