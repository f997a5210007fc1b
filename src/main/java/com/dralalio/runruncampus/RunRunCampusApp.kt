/*
 * Root composable that decides what the app shows, in a fixed order of gates: privacy consent
 * first, then login, then a single review screen for admins, and otherwise the main scaffold with
 * role-based bottom tabs. The session, the locally accepted policy version, and the consent
 * submitting and error flags are each kept in a MutableState. The suspend helpers
 * acceptPrivacyPolicy and logoutSession receive those state objects and write back to them, which
 * recomposes this root. Deep links from push notifications arrive as pending parameters.
 * LaunchedEffect blocks apply them, then call the matching callback so the caller can clear them.
 */
package com.dralalio.runruncampus

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch

/**
 * The list order is the tab order: customers get five tabs and couriers three. Admins get an empty
 * list, and they never reach the scaffold anyway, because the admin branch returns first.
 */
fun bottomNavigationDestinations(role: AccountRole): List<CampusDestination> = when (role) {
    AccountRole.CUSTOMER -> listOf(CampusDestination.HOME, CampusDestination.ORDERS, CampusDestination.CREATE, CampusDestination.PASS, CampusDestination.PROFILE)
    AccountRole.COURIER -> listOf(CampusDestination.HOME, CampusDestination.ORDERS, CampusDestination.PROFILE)
    AccountRole.ADMIN -> emptyList()
}

/**
 * Only the courier's HOME tab gets its own label; every other tab and role uses item.label.
 */
fun bottomNavigationLabel(item: CampusDestination, role: AccountRole): String =
    if (item == CampusDestination.HOME && role == AccountRole.COURIER) "工作台" else item.label

/**
 * pendingPushOrderId and pendingPushDestination are one-shot requests from outside. Each is acted
 * on once per distinct value, and its callback runs only when that value was applied here.
 */
@Composable
fun RunRunCampusApp(
    pendingPushOrderId: Long? = null,
    onPushOrderHandled: () -> Unit = {},
    pendingPushDestination: String? = null,
    onPushDestinationHandled: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both stores are built once per composition from the application context rather than the
    // Activity context.
    val sessionStore = remember { SessionStore(context.applicationContext) }
    val privacyStore = remember { PrivacyConsentStore(context.applicationContext) }
    val privacyPolicy = remember { currentPrivacyPolicy() }
    // The MutableState objects are kept alongside their delegates because the helpers launched
    // below need the objects themselves to set new values.
    val sessionState = remember { mutableStateOf(sessionStore.load()) }
    var session by sessionState
    val localPrivacyState = remember { mutableStateOf(privacyStore.acceptedVersion()) }
    var localPrivacyVersion by localPrivacyState
    val privacySubmittingState = remember { mutableStateOf(false) }
    var privacySubmitting by privacySubmittingState
    val privacyErrorState = remember { mutableStateOf<String?>(null) }
    var privacyError by privacyErrorState
    // The consent gate runs before anything else. requiresPrivacyConsent is fed the current policy
    // version, the locally accepted version, the version recorded on the session, and whether a
    // session exists.
    if (requiresPrivacyConsent(privacyPolicy.version, localPrivacyVersion, session?.privacyPolicyVersion, session != null)) {
        CampusTheme {
            PrivacyConsentScreen(
                policy = privacyPolicy,
                submitting = privacySubmitting,
                error = privacyError,
                onAccept = {
                    val currentSession = session
                    if (currentSession == null) {
                        // With no session, consent is only recorded on the device. Updating
                        // localPrivacyVersion recomposes this root so that the gate is checked
                        // again.
                        privacyStore.accept(privacyPolicy.version)
                        localPrivacyVersion = privacyPolicy.version
                    } else {
                        // With a session, acceptance goes through acceptPrivacyPolicy; the
                        // submitting flag stays set until it clears it at the end.
                        privacySubmitting = true
                        privacyError = null
                        // rememberCoroutineScope ties this submission to the composition, so it is
                        // cancelled if the root leaves it.
                        scope.launch {
                            acceptPrivacyPolicy(
                                activeSession = currentSession,
                                policy = privacyPolicy,
                                privacyStore = privacyStore,
                                sessionStore = sessionStore,
                                localPrivacyVersion = localPrivacyState,
                                sessionState = sessionState,
                                privacyError = privacyErrorState,
                                privacySubmitting = privacySubmittingState
                            )
                        }
                    }
                },
                onDecline = { (context as? Activity)?.finish() }
            )
        }
        // Returning here keeps the login screen, push setup and tabs from composing while consent
        // is pending.
        return
    }
    if (session == null) {
        // Keeping the authentication boundary in this root prevents protected
        // navigation destinations from rendering before a session exists.
        CampusTheme {
            // The session is saved to the store before the state is set, so sessionStore.load()
            // returns it on the next start.
            LoginScreen(privacyPolicy.version) { authenticatedSession ->
                sessionStore.save(authenticatedSession)
                session = authenticatedSession
            }
        }
        return
    }
    // Admins return before the notification permission request and push registration below, so
    // neither runs for them.
    if (session!!.role == AccountRole.ADMIN) {
        CampusTheme { AdminCourierReviewScreen(session = session!!) { sessionStore.clear(); session = null } }
        return
    }
    // Keyed by userId, so the permission check runs again when a different user signs in.
    RequestNotificationPermission(session!!.userId)
    // Push setup is also keyed by userId. It initializes push and binds the current user again
    // whenever the user changes.
    LaunchedEffect(session!!.userId) {
        CampusPush.initialize(context.applicationContext as Application)
        CampusPush.registerAndBind(context, session!!.userId)
    }
    // These values survive configuration changes because of rememberSaveable; a fresh start opens
    // HOME.
    var currentDestination by rememberSaveable { mutableStateOf(CampusDestination.HOME) }
    var pickupKind by rememberSaveable { mutableStateOf(PickupKind.TAKEOUT) }
    // This counter is used only as a refresh signal. Creating an order moves it from 0 to 1, say,
    // which changes HomeScreen's refreshRevision and LiveOrdersScreen's refreshKey so both reload.
    var createdOrders by rememberSaveable { mutableStateOf(0) }
    var selectedOrderId by rememberSaveable { mutableStateOf<Long?>(null) }
    // A null value is ignored. Otherwise the order is focused, the ORDERS tab is opened, and the
    // caller is told it may clear the request.
    LaunchedEffect(pendingPushOrderId) {
        if (pendingPushOrderId != null) {
            selectedOrderId = pendingPushOrderId
            currentDestination = CampusDestination.ORDERS
            onPushOrderHandled()
        }
    }
    LaunchedEffect(pendingPushDestination) {
        // Only COURIER_CERTIFICATION for a courier is handled. For any other value or role the
        // callback is not called, so the request stays pending.
        if (pendingPushDestination == "COURIER_CERTIFICATION" && session!!.role == AccountRole.COURIER) {
            currentDestination = CampusDestination.COURIER_CERTIFICATION
            onPushDestinationHandled()
        }
    }
    CampusTheme {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            bottomBar = {
                NavigationBar {
                    // The icon mapping covers only the five tab destinations. Adding, for example,
                    // ADDRESSES to bottomNavigationDestinations would reach error() and crash.
                    bottomNavigationDestinations(session!!.role).forEach { item ->
                        val icon = when (item) {
                            CampusDestination.HOME -> Icons.Filled.Home
                            CampusDestination.ORDERS -> Icons.Filled.ReceiptLong
                            CampusDestination.CREATE -> Icons.Filled.AddCircle
                            CampusDestination.PASS -> Icons.Filled.ConfirmationNumber
                            CampusDestination.PROFILE -> Icons.Filled.Person
                            else -> error("Unsupported bottom navigation destination: $item")
                        }
                        navItem(
                            item = item,
                            selected = currentDestination,
                            onSelected = {
                                if (it == CampusDestination.CREATE) {
                                    // Opening Create from the tab bar always starts on TAKEOUT,
                                    // while HomeScreen's onCreate passes its own kind.
                                    pickupKind = PickupKind.TAKEOUT
                                }
                                currentDestination = it
                            },
                            icon = icon,
                            label = bottomNavigationLabel(item, session!!.role)
                        )
                    }
                }
            }
        ) { innerPadding ->
            when (currentDestination) {
                // Destinations outside the tab list, such as ADDRESSES or CREDIT, are reached only
                // from Profile or from a push, and their back actions return to PROFILE.
                CampusDestination.HOME -> HomeScreen(
                    padding = innerPadding,
                    session = session!!,
                    refreshRevision = createdOrders,
                    onCreate = {
                        pickupKind = it
                        currentDestination = CampusDestination.CREATE
                    },
                    onOrders = {
                        currentDestination = CampusDestination.ORDERS
                    },
                    onOpenOrder = {
                        selectedOrderId = it
                        currentDestination = CampusDestination.ORDERS
                    },
                    onMembership = { currentDestination = CampusDestination.PASS }
                )
                // LiveOrdersScreen receives the focused order and reports back through
                // onFocusConsumed. Clearing the id afterwards stops the same order being focused
                // again on a later visit.
                CampusDestination.ORDERS -> LiveOrdersScreen(
                    padding = innerPadding,
                    session = session!!,
                    refreshKey = createdOrders,
                    focusedOrderId = selectedOrderId,
                    onFocusConsumed = { selectedOrderId = null }
                )
                CampusDestination.CREATE -> CreatePickupScreen(
                    padding = innerPadding,
                    session = session!!,
                    initialKind = pickupKind
                ) {
                    // After a successful create, the refresh counter is bumped and the user is
                    // moved to ORDERS.
                    createdOrders += 1
                    currentDestination = CampusDestination.ORDERS
                }
                CampusDestination.PASS -> LiveMembershipScreen(innerPadding, session!!)
                CampusDestination.PROFILE -> ProfileScreen(
                    innerPadding,
                    session!!,
                    { currentDestination = CampusDestination.ADDRESSES },
                    { currentDestination = CampusDestination.MESSAGES },
                    { currentDestination = CampusDestination.COUPONS },
                    { currentDestination = CampusDestination.FEEDBACK },
                    { currentDestination = CampusDestination.COURIER_CERTIFICATION },
                    { currentDestination = CampusDestination.SECURITY_SESSIONS },
                    { currentDestination = CampusDestination.CREDIT },
                    { currentDestination = CampusDestination.PRIVACY },
                    {
                        // The session is read into a local before launching, so the coroutine logs
                        // out the session that was active when the button was tapped.
                        val currentSession = session!!
                        scope.launch { logoutSession(currentSession, sessionStore, sessionState) }
                    }
                )
                CampusDestination.ADDRESSES -> AddressScreen(innerPadding, session!!) { currentDestination = CampusDestination.PROFILE }
                CampusDestination.MESSAGES -> MessageScreen(
                    padding = innerPadding,
                    session = session!!,
                    onBack = { currentDestination = CampusDestination.PROFILE },
                    onOpenOrder = { orderId ->
                        selectedOrderId = orderId
                        currentDestination = CampusDestination.ORDERS
                    }
                )
                CampusDestination.COUPONS -> CouponScreen(innerPadding, session!!) { currentDestination = CampusDestination.PROFILE }
                CampusDestination.FEEDBACK -> FeedbackScreen(innerPadding, session!!) { currentDestination = CampusDestination.PROFILE }
                CampusDestination.COURIER_CERTIFICATION -> CourierCertificationScreen(innerPadding, session!!) { currentDestination = CampusDestination.PROFILE }
                // The second callback clears the stored session inside CampusPush.unbind's
                // completion. The login screen therefore appears only after unbinding finishes.
                CampusDestination.SECURITY_SESSIONS -> SecuritySessionsScreen(
                    innerPadding,
                    session!!,
                    { currentDestination = CampusDestination.PROFILE },
                    { CampusPush.unbind { sessionStore.clear(); session = null } }
                )
                CampusDestination.CREDIT -> CreditScreen(innerPadding, session!!) { currentDestination = CampusDestination.PROFILE }
                CampusDestination.PRIVACY -> PrivacyAccountScreen(
                    innerPadding,
                    session!!,
                    { currentDestination = CampusDestination.PROFILE },
                    {
                        // Withdrawing consent also clears the local accepted version. The consent
                        // gate is then evaluated with no session and no local version.
                        CampusPush.unbind {
                            sessionStore.clear()
                            privacyStore.withdraw()
                            localPrivacyVersion = null
                            session = null
                        }
                    },
                    { CampusPush.unbind { sessionStore.clear(); session = null } }
                )
            }
        }
    }
}

@Composable
private fun RequestNotificationPermission(userId: Long) {
    // Below Android 13 there is no runtime notification permission. The SDK level is fixed for the
    // process, so this early return skips the same composables every time.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    val context = LocalContext.current
    // The result is not used; the request is made only to show the system prompt.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // This runs once per user, and the system prompt is requested only if the permission is not
    // already granted.
    LaunchedEffect(userId) {
        val granted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

@Composable
private fun RowScope.navItem(
    item: CampusDestination,
    selected: CampusDestination,
    onSelected: (CampusDestination) -> Unit,
    icon: ImageVector,
    label: String
) {
    // An item is shown as selected when it equals the current destination, and its label doubles
    // as the icon's content description.
    NavigationBarItem(
        selected = item == selected,
        onClick = { onSelected(item) },
        icon = { Icon(icon, label) },
        label = { Text(label) }
    )
}
