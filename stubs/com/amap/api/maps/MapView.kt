// Stand-in for the AMap 3D map SDK: only the members RunRun Campus calls; no native renderer.
package com.amap.api.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions

object MapsInitializer {
    var privacyShown = false
    var privacyAgreed = false

    fun updatePrivacyShow(context: Context, isContains: Boolean, isShow: Boolean) {
        privacyShown = isContains && isShow
    }

    fun updatePrivacyAgree(context: Context, isAgree: Boolean) {
        privacyAgreed = isAgree
    }
}

/** A plain placeholder in the map's place: a solid background, no tiles. */
class MapView(context: Context) : FrameLayout(context) {
    val map = AMap()

    init {
        setBackgroundColor(Color.rgb(0xDD, 0xEB, 0xE0))
    }

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
}

/** Keeps the markers and the camera it is given. */
class AMap {
    val markers = mutableListOf<MarkerOptions>()
    var camera: CameraUpdate? = null

    fun clear() = markers.clear()

    fun addMarker(options: MarkerOptions) {
        markers += options
    }

    fun moveCamera(update: CameraUpdate) {
        camera = update
    }
}

class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(target, zoom)
}
