/*
 * Shows a courier's position on an AMap map and, while an order is active, keeps reading the
 * device location and sending it to the campus API. acceptAmapPrivacy sets the privacy consent
 * flags that the map and location SDKs check. CourierLocationMap owns one MapView and moves its
 * lifecycle along with composition. CourierLocationUploader runs one location client per order id
 * and authorization pair, and sends each fix to the server on the composition's coroutine scope.
 */
package com.dralalio.runruncampus

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import kotlinx.coroutines.launch

/**
 * The map SDK and the location SDK keep separate consent flags, so both pairs of calls are needed:
 * one marks the notice as shown and contained, the other marks it as agreed.
 */
fun acceptAmapPrivacy(context: Context) {
    MapsInitializer.updatePrivacyShow(context, true, true)
    MapsInitializer.updatePrivacyAgree(context, true)
    AMapLocationClient.updatePrivacyShow(context, true, true)
    AMapLocationClient.updatePrivacyAgree(context, true)
}

@Composable
fun CourierLocationMap(
    latitude: Double,
    longitude: Double,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // remember keeps a single MapView across recompositions, so onCreate runs once; null is passed
    // because there is no saved state bundle.
    val mapView = remember { MapView(context).apply { onCreate(null) } }
    // Keyed on the remembered view, so resume runs once on entering composition, and pause then
    // destroy run once on leaving.
    DisposableEffect(mapView) {
        mapView.onResume()
        onDispose {
            mapView.onPause()
            mapView.onDestroy()
        }
    }
    // update runs again whenever latitude or longitude change; clearing first leaves exactly one
    // marker, then the camera jumps without animation to zoom level 16 on it.
    AndroidView(
        factory = { mapView },
        modifier = modifier,
        update = { view ->
            val position = LatLng(latitude, longitude)
            view.map.clear()
            view.map.addMarker(MarkerOptions().position(position).title("骑手当前位置"))
            view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f))
        },
    )
}

@Composable
fun CourierLocationUploader(
    activeOrderId: Long?,
    authorization: String,
    onError: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A change to either key disposes the running client and builds a new one, so uploads never
    // use a stale order id or token.
    DisposableEffect(activeOrderId, authorization) {
        // With no active order nothing is started, so disposal has nothing to release.
        if (activeOrderId == null) {
            onDispose { }
        } else {
            val client = AMapLocationClient(context)
            val option = AMapLocationClientOption().apply {
                setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                // Because setOnceLocation is false, a fix arrives about every 10 000 ms until
                // stopLocation.
                setInterval(10_000L)
                setOnceLocation(false)
            }
            client.setLocationOption(option)
            val listener = AMapLocationListener { location ->
                if (location.errorCode != AMapLocation.LOCATION_SUCCESS) {
                    onError("定位失败：${location.errorInfo}")
                } else {
                    // Each successful fix starts its own upload on the composition scope; slow
                    // uploads can overlap.
                    scope.launch {
                        // Any exception from the call goes to onError, with a fixed message when
                        // it carries none.
                        runCatching {
                            CampusApiClient.api.updateCourierLocation(
                                authorization,
                                activeOrderId,
                                LocationUpdateRequest(location.latitude, location.longitude),
                            )
                        }.onFailure { onError(it.message ?: "上传骑手位置失败") }
                    }
                }
            }
            client.setLocationListener(listener)
            client.startLocation()
            // Stopping before onDestroy halts callbacks before the client is released.
            onDispose {
                client.stopLocation()
                client.onDestroy()
            }
        }
    }
}
