/*
 * Shows the signed-in user's delivery addresses from the campus API and lets them add, edit, set a
 * default or delete one. All screen state is remembered Compose state inside AddressScreen. A
 * LaunchedEffect keyed on the session token and a reload counter fetches the list, and successful
 * saves and default changes bump that counter so the list is fetched again rather than patched
 * locally. The editor and the delete confirmation are dialogs driven by nullable state: editing
 * chooses update or create, and deleting holds the address awaiting confirmation. Errors from
 * every call in this composable go into one message shown at the end of the list.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
internal fun AddressScreen(padding: PaddingValues, session: AppSession, onBack: () -> Unit) {
    var addresses by remember { mutableStateOf(emptyList<RemoteAddress>()) }
    var loading by remember { mutableStateOf(true) }
    // The error and reload holders are kept as State objects, not only delegates, so they can be
    // handed to deleteAddress, which updates them from its coroutine.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val reloadState = remember { mutableIntStateOf(0) }
    var reload by reloadState
    var editing by remember { mutableStateOf<RemoteAddress?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    var label by remember { mutableStateOf("") }
    var addressText by remember { mutableStateOf("") }
    var zone by remember { mutableStateOf(DeliveryZoneOption.STANDARD) }
    var setDefault by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf<RemoteAddress?>(null) }
    var saving by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The header is rebuilt on each recomposition, so it always carries the current token.
    val auth = "Bearer ${session.token}"

    // This reruns whenever the token or reload changes, so reload going from 0 to 1 restarts the
    // fetch. The list is not cleared first, so old rows stay visible while loading, and a failure
    // keeps them while setting error.
    LaunchedEffect(session.token, reload) {
        loading = true
        runCatching { CampusApiClient.api.addresses(auth) }
            .onSuccess { addresses = it; error = null }
            .onFailure { error = it.message ?: "地址加载失败" }
        loading = false
    }

    // Fills the dialog fields from the given address, or blanks them when address is null (new
    // address).
    fun openEditor(address: RemoteAddress?) {
        editing = address
        label = address?.label.orEmpty()
        addressText = address?.address.orEmpty()
        // A null or unrecognised zone code falls back to STANDARD instead of leaving no chip
        // selected.
        zone = DeliveryZoneOption.entries.firstOrNull { it.code == address?.deliveryZone }
            ?: DeliveryZoneOption.STANDARD
        // An existing address keeps its own flag. A new one is preticked as default only when the
        // list is empty, so the first address on an account starts as the default.
        setDefault = address?.defaultAddress ?: addresses.isEmpty()
        showEditor = true
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("返回") }
                Text("我的地址", style = MaterialTheme.typography.headlineSmall)
            }
        }
        item { Button(onClick = { openEditor(null) }, modifier = Modifier.fillMaxWidth()) { Text("新增地址") } }
        if (loading) item { InlineState("正在加载地址…") }
        // The empty panel needs a finished load and no error, so a failed first load shows only
        // the error text. Its action button does nothing.
        if (!loading && addresses.isEmpty() && error == null) {
            item { StatePanel("还没有收货地址", "新增一条地址后即可用于订单结算。", "从网络加载中", {}) }
        }
        // Rows are keyed by address id so they keep identity across reloads; ids must be unique
        // within the list for LazyColumn keys.
        items(addresses.size, key = { addresses[it].id }) { index ->
            val address = addresses[index]
            Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(
                    Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(address.label, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        if (address.defaultAddress) Text("默认", color = CampusGreen, style = MaterialTheme.typography.labelLarge)
                    }
                    Text(address.address, color = Color.DarkGray)
                    // A zone code with no matching option shows the fallback label rather than a
                    // blank.
                    Text(
                        "配送区域：${DeliveryZoneOption.entries.firstOrNull { it.code == address.deliveryZone }?.label ?: "其他区域"}",
                        color = Color.Gray
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The set-default button is hidden on the current default, which leaves at
                        // most one such button per row.
                        if (!address.defaultAddress) {
                            OutlinedButton(onClick = {
                                scope.launch {
                                    // No saving flag guards this call; the default badge moves
                                    // only after the reload fetch returns.
                                    runCatching { CampusApiClient.api.setDefaultAddress(auth, address.id) }
                                        .onSuccess { reload += 1 }
                                        .onFailure { error = it.message ?: "设置失败" }
                                }
                            }) { Text("设为默认") }
                        }
                        TextButton(onClick = { openEditor(address) }) { Text("编辑") }
                        TextButton(onClick = { deleting = address }) { Text("删除") }
                    }
                }
            }
        }
        error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
    }

    // Dismissal is ignored while saving, so the dialog stays open until the request finishes and
    // either closes it or reports an error.
    if (showEditor) AlertDialog(
        onDismissRequest = { if (!saving) showEditor = false },
        confirmButton = {
            Button(
                enabled = !saving && label.isNotBlank() && addressText.isNotBlank(),
                onClick = {
                    saving = true
                    error = null
                    scope.launch {
                        runCatching {
                            val request = AddressRequest(
                                label.trim(),
                                addressText.trim(),
                                zone.code,
                                setDefault
                            )
                            // With an address being edited this updates it by id; with editing
                            // null it creates a new one.
                            editing?.let { CampusApiClient.api.updateAddress(auth, it.id, request) }
                                ?: CampusApiClient.api.createAddress(auth, request)
                        }.onSuccess {
                            // On success the dialog closes and the list is refetched to show the
                            // saved values.
                            saving = false
                            showEditor = false
                            reload += 1
                        }.onFailure {
                            // On failure the dialog stays open with the typed input intact, and
                            // the message appears in the list behind it.
                            saving = false
                            error = it.message ?: "保存失败"
                        }
                    }
                }
            ) { Text(if (saving) "保存中…" else "保存") }
        },
        dismissButton = {
            TextButton(onClick = { showEditor = false }, enabled = !saving) { Text("取消") }
        },
        title = { Text(if (editing == null) "新增地址" else "编辑地址") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(label, { label = it }, singleLine = true, label = { Text("标签，例如宿舍") })
                OutlinedTextField(addressText, { addressText = it }, singleLine = true, label = { Text("详细地址") })
                Text("配送区域")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    DeliveryZoneOption.entries.forEach {
                        // Exactly one chip is selected at a time, since selection compares each
                        // option with the single zone value.
                        FilterChip(zone == it, { zone = it }, { Text(it.label) })
                    }
                }
                // The whole row toggles the flag, so tapping the text works as well as the
                // checkbox.
                Row(Modifier.fillMaxWidth().clickable { setDefault = !setDefault }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(setDefault, { setDefault = it })
                    Text("设为默认地址")
                }
            }
        }
    )

    // The address is captured by the lambda, and deleting is cleared before the coroutine starts,
    // so the dialog closes at once while the delete runs.
    deleting?.let { address ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                Button(onClick = {
                    deleting = null
                    scope.launch { deleteAddress(auth, address, reloadState, errorState) }
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("取消") } },
            title = { Text("删除地址") },
            text = { Text("确认删除“${address.label}”？") }
        )
    }
}

@Composable
private fun InlineState(text: String) {
    // Plain gray status line, used here for the loading message.
    Text(text, color = Color.Gray)
}

/**
 * White card with a title, a gray message and a text button that calls onAction.
 */
@Composable
private fun StatePanel(title: String, message: String, actionLabel: String, onAction: () -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(message, color = Color.Gray)
            TextButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}
