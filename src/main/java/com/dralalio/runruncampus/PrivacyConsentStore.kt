/*
 * Stores the accepted privacy policy version under one key in app-private shared preferences;
 * accept overwrites it and withdraw removes it.
 */
package com.dralalio.runruncampus

import android.content.Context
import androidx.core.content.edit

class PrivacyConsentStore(context: Context) {
    private val preferences = context.getSharedPreferences("runrun_privacy", Context.MODE_PRIVATE)

    /**
     * Null means no version was accepted or consent was withdrawn.
     */
    fun acceptedVersion(): String? = preferences.getString("accepted_version", null)

    fun accept(version: String) {
        preferences.edit {
            putString("accepted_version", version)
        }
    }

    fun withdraw() {
        preferences.edit {
            remove("accepted_version")
        }
    }
}
