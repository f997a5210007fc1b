/*
 * Keeps one process-wide CampusApi. initialize builds it at most once using double-checked locking
 * on a volatile field, and the api getter throws IllegalStateException if initialize has not yet
 * run.
 */
package com.dralalio.runruncampus

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object CampusApiClient {
    @Volatile
    private var apiInstance: CampusApi? = null

    fun initialize() {
        if (apiInstance != null) return
        synchronized(this) {
            if (apiInstance == null) apiInstance = createApi()
        }
    }

    val api: CampusApi
        get() = apiInstance ?: error("CampusApiClient must be initialized before use")

    private fun createApi(): CampusApi {
        val client = OkHttpClient.Builder().build()
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("runruncampus.api") ?: "https://api.errand-service.example/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(CampusApi::class.java)
    }
}
