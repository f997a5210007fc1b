// Stand-in for the AMap 3D map SDK: only the members RunRun Campus calls.
package com.amap.api.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var position: LatLng? = null
    var title: String? = null

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(text: String) = apply { title = text }
}
