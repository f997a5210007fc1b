package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import retrofit2.HttpException

@Composable
fun CreatePickupScreen(padding: PaddingValues, session: AppSession, initialKind: PickupKind, onCreated: () -> Unit) {
    val context = LocalContext.current
    val store = remember { PendingOrderStore(context.applicationContext) }
    val scope = rememberCoroutineScope()
    val auth = "Bearer ${session.token}"
    var kind by remember(initialKind) { mutableStateOf(initialKind) }
    var service by remember(initialKind) { mutableStateOf(ServiceOption.entries.first { it.kind == initialKind }) }
    var station by remember(initialKind) { mutableStateOf(PickupStationOption.entries.first { it.kind == initialKind }) }
    var merchant by remember { mutableStateOf("") }
    var pickupCode by remember { mutableStateOf("") }
    var destination by remember { mutableStateOf("") }
    var zone by remember { mutableStateOf(DeliveryZoneOption.STANDARD) }
    var couponId by remember { mutableStateOf<Long?>(null) }
    var useMembership by remember { mutableStateOf(false) }
    var addresses by remember { mutableStateOf(emptyList<RemoteAddress>()) }
    var coupons by remember { mutableStateOf(emptyList<RemoteCoupon>()) }
    var membership by remember { mutableStateOf<RemoteActiveMembership?>(null) }
    // A saved request whose reply never arrived: the form shows it locked and resends it with
    // its own Idempotency-Key until the backend answers.
    var pending by remember { mutableStateOf<PendingOrder?>(null) }
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    fun selectKind(value: PickupKind) {
        kind = value
        service = ServiceOption.entries.first { it.kind == value }
        station = PickupStationOption.entries.first { it.kind == value }
    }

    fun selectAddress(address: RemoteAddress) {
        destination = address.address
        zone = DeliveryZoneOption.entries.firstOrNull { it.code == address.deliveryZone } ?: DeliveryZoneOption.STANDARD
    }

    LaunchedEffect(session.token) {
        runCatching { loadPendingOrder(store, session) }
            .onSuccess { saved ->
                pending = saved
                saved?.request?.let { request ->
                    ServiceOption.entries.firstOrNull { it.name == request.serviceType }?.let { kind = it.kind; service = it }
                    PickupStationOption.entries.firstOrNull { it.code == request.pickupStation }?.let { station = it }
                    DeliveryZoneOption.entries.firstOrNull { it.code == request.deliveryZone }?.let { zone = it }
                    merchant = request.merchant
                    pickupCode = request.pickupCode
                    destination = request.destination
                    couponId = request.couponId
                    useMembership = request.useMembership
                }
            }
            .onFailure { error = it.apiMessage("发布记录读取失败") }
        runCatching { CampusApiClient.api.addresses(auth) }
            .onSuccess { list ->
                addresses = list
                if (destination.isEmpty()) (list.firstOrNull { it.defaultAddress } ?: list.firstOrNull())?.let(::selectAddress)
            }
            .onFailure { error = it.apiMessage("地址加载失败") }
        runCatching { CampusApiClient.api.coupons(auth) }
            .onSuccess { list -> coupons = list.filter { !it.used && !it.expired } }
            .onFailure { error = it.apiMessage("优惠券加载失败") }
        runCatching { CampusApiClient.api.membership(auth) }
            .onSuccess { membership = it.active }
            .onFailure { error = it.apiMessage("月卡加载失败") }
    }

    val editable = pending == null && !submitting
    val eligible = isMembershipEligible(service)
    val feeCents = calculateOriginalFeeCents(service, zone)

    fun submit() {
        val request = CreateOrderRequest(
            merchant.trim(), pickupCode.trim(), station.label, destination, service.name,
            couponId, useMembership && eligible, station.code, zone.code
        )
        submitting = true
        error = null
        scope.launch {
            runCatching {
                val saved = pending ?: preparePendingOrder(store, session, request)
                pending = saved
                CampusApiClient.api.createOrder(auth, saved.request, saved.requestKey)
                acknowledgePendingOrder(store, session, saved)
            }.onSuccess {
                pending = null
                onCreated()
            }.onFailure {
                val message = it.apiMessage("发布失败，请重试")
                // A definite refusal drops the saved request so the form can be edited and sent
                // again under a new key; any other failure keeps it for a resend.
                val saved = pending
                if (it is HttpException && canEditRejectedOrder(it.code(), message) && saved != null) {
                    runCatching { acknowledgePendingOrder(store, session, saved) }
                    pending = null
                }
                error = message
            }
            submitting = false
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { Text("发布代取", style = MaterialTheme.typography.headlineSmall) }
        item {
            FormCard("服务") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PickupKind.entries.forEach { FilterChip(kind == it, { selectKind(it) }, { Text(it.label) }, enabled = editable) }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ServiceOption.entries.filter { it.kind == kind }.forEach {
                        FilterChip(service == it, { service = it }, { Text("${it.label} ¥${it.price}") }, enabled = editable)
                    }
                }
                if (kind == PickupKind.PACKAGE) {
                    Text(packageSizeCriteria(service.name), style = MaterialTheme.typography.bodyMedium)
                    Text("示例：" + packageSizeExamples(service).joinToString("、"), color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                    Text(packageSelectionRule, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                    Text(packageSafetyLimit, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                } else {
                    Text(service.helper, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item {
            FormCard("取件信息") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PickupStationOption.entries.filter { it.kind == kind }.forEach {
                        FilterChip(station == it, { station = it }, { Text(it.label) }, enabled = editable)
                    }
                }
                OutlinedTextField(merchant, { merchant = it }, Modifier.fillMaxWidth(), enabled = editable, singleLine = true,
                    label = { Text(if (kind == PickupKind.TAKEOUT) "商家名称" else "快递公司") })
                OutlinedTextField(pickupCode, { pickupCode = it }, Modifier.fillMaxWidth(), enabled = editable, singleLine = true,
                    label = { Text(if (kind == PickupKind.TAKEOUT) "取餐码" else "取件码") })
            }
        }
        item {
            FormCard("送达地址") {
                if (addresses.isEmpty()) Text("还没有常用地址，请先在“我的 > 地址”中新增。", color = Color.Gray)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    addresses.forEach { FilterChip(destination == it.address, { selectAddress(it) }, { Text(it.label) }, enabled = editable) }
                }
                if (destination.isNotEmpty()) Text(destination)
                val surcharge = deliveryZoneSurchargeCents(service, zone)
                Text("配送区域：${zone.label}" + if (surcharge > 0) " · 附加费 ¥${formatOrderMoney(surcharge)}" else "", color = Color.Gray)
            }
        }
        item {
            FormCard("优惠") {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    coupons.forEach { coupon ->
                        FilterChip(couponId == coupon.id, { couponId = if (couponId == coupon.id) null else coupon.id },
                            { Text("${coupon.title} -¥${formatOrderMoney(coupon.discountCents)}") }, enabled = editable)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(membership?.let { "使用月卡（剩余 ${it.remainingTrips} 次）" } ?: "未开通月卡", Modifier.weight(1f))
                    Switch(useMembership && eligible, { useMembership = it }, enabled = editable && eligible && membership != null)
                }
                Text(membershipUsageRule, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            }
        }
        item {
            Text("订单原价 ¥${formatOrderMoney(feeCents)}，优惠以平台结算为准", style = MaterialTheme.typography.titleMedium)
        }
        error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        item {
            Button(
                onClick = ::submit,
                modifier = Modifier.fillMaxWidth(),
                enabled = !submitting && merchant.isNotBlank() && destination.isNotBlank()
            ) { Text(if (submitting) "提交中…" else if (pending != null) "重新提交" else "发布订单") }
        }
    }
}

@Composable
private fun FormCard(title: String, content: @Composable () -> Unit) =
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
