/*
 * Renders one order card in a lazy list. The class is a composable function object called with the
 * item scope and an index, so it can serve directly as the list's item content. For the order at
 * that index, it works out from the session role and the order's status, payment and proof flags
 * which actions apply, their labels and whether they are enabled. It then builds remembered action
 * objects that write into the state holders the caller passed in, and hands everything to
 * OrderCard. The caller owns all dialog targets, inputs, errors and loading flags; this class only
 * keeps references to them.
 */
package com.dralalio.runruncampus

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/**
 * Each MutableState here is shared with the caller and with the action objects built below, so a
 * write made by one card's action, such as setting a dialog target order, is seen by whatever
 * reads that holder.
 */
internal class LiveOrderItemContent(
    private val items: List<RemoteOrder>,
    private val session: AppSession,
    private val coroutineScope: CoroutineScope,
    private val authorization: String,
    private val context: Context,
    private val pendingPaymentNo: MutableState<String?>,
    private val payerReference: MutableState<String>,
    private val proofCaptureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val activeLocationOrderId: MutableState<Long?>,
    private val pendingLocationOrderId: MutableState<Long?>,
    private val amapPrivacyAccepted: MutableState<Boolean>,
    private val showAmapPrivacyDialog: MutableState<Boolean>,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val chatUnreadCounts: MutableState<Map<Long, Long>>,
    private val refreshKey: MutableIntState,
    private val errorMessage: MutableState<String?>,
    private val manualPaymentOrder: MutableState<RemoteOrder?>,
    private val manualPaymentError: MutableState<String?>,
    private val packageSizeOrder: MutableState<RemoteOrder?>,
    private val packageSizeError: MutableState<String?>,
    private val selectedPackageServiceType: MutableState<String?>,
    private val completionOrder: MutableState<RemoteOrder?>,
    private val completionCode: MutableState<String>,
    private val completionError: MutableState<String?>,
    private val trackingOrder: MutableState<RemoteOrder?>,
    private val trackingLoading: MutableState<Boolean>,
    private val trackingError: MutableState<String?>,
    private val trackingLocation: MutableState<RemoteCourierLocation?>,
    private val trackingEvents: MutableState<List<RemoteOrderEvent>>,
    private val orderToCancel: MutableState<RemoteOrder?>,
    private val uploadingProofOrderId: MutableState<Long?>,
    private val pendingProofCapture: MutableState<PendingProofCapture?>,
    private val deliveryCodeOrder: MutableState<RemoteOrder?>,
    private val deliveryCodeValue: MutableState<String>,
    private val deliveryCodeError: MutableState<String?>,
    private val deliveryCodeLoading: MutableState<Boolean>,
    private val issueOrder: MutableState<RemoteOrder?>,
    private val orderIssues: MutableState<List<RemoteOrderIssue>>,
    private val issueType: MutableState<RemoteOrderIssueType>,
    private val issueDescription: MutableState<String>,
    private val issueError: MutableState<String?>,
    private val issuesLoading: MutableState<Boolean>,
    private val chatOrder: MutableState<RemoteOrder?>,
    private val chatMessages: MutableState<List<RemoteOrderChat>>,
    private val chatContent: MutableState<String>,
    private val chatLoading: MutableState<Boolean>,
    private val chatError: MutableState<String?>,
    private val unableOrder: MutableState<RemoteOrder?>,
    private val unableReason: MutableState<String>,
    private val unableError: MutableState<String?>,
    private val ratingOrder: MutableState<RemoteOrder?>,
    private val ratingScore: MutableIntState,
    private val ratingComment: MutableState<String>,
    private val ratingError: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, because list access throws for any index outside 0 until
        // items.size.
        val order = items[index]
        val isPackageOrder = order.serviceType.startsWith("PACKAGE_")
        // Package orders whose size has not yet been confirmed go through an extra size-review
        // step before pickup.
        val needsPackageSizeConfirmation = isPackageOrder && !order.packageSizeConfirmed
        // The branches are checked in order and the first match wins. A null result means no
        // primary action applies. For example, a courier on an ACCEPTED package order that still
        // needs size confirmation and already has a proposed service type gets null. That order is
        // waiting on the customer, whose branch further down shows the size-adjustment label.
        // WeChat orders show orderPaymentDueCents, while manual QR orders show feeCents.
        val primaryActionLabel = if (
            session.role == AccountRole.CUSTOMER &&
            order.paymentMethod == RemoteOrderPaymentMethod.WECHAT_APP &&
            order.paymentStatus == RemoteOrderPaymentStatus.UNPAID &&
            (order.status == RemoteOrderStatus.PENDING_ASSIGNMENT || order.status == RemoteOrderStatus.ACCEPTED)
        ) {
            "微信支付 ¥${formatOrderMoney(orderPaymentDueCents(order))}"
        }
        else if (
            session.role == AccountRole.CUSTOMER &&
            order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL &&
            order.paymentStatus == RemoteOrderPaymentStatus.UNPAID &&
            (
                order.manualPaymentStatus == RemoteManualPaymentStatus.AWAITING_PAYMENT ||
                    order.manualPaymentStatus == RemoteManualPaymentStatus.REJECTED
                )
        ) "扫码付款 ¥${formatOrderMoney(order.feeCents)}"
        else if (session.role == AccountRole.COURIER && order.status == RemoteOrderStatus.ACCEPTED && needsPackageSizeConfirmation && order.proposedPackageServiceType == null) "确认包裹规格"
        else if (session.role == AccountRole.COURIER && order.status == RemoteOrderStatus.ACCEPTED && needsPackageSizeConfirmation) null
        else if (session.role == AccountRole.COURIER && order.status == RemoteOrderStatus.ACCEPTED) if (isPackageOrder) "确认取件" else "确认取餐"
        else if (session.role == AccountRole.COURIER && order.status == RemoteOrderStatus.PICKED_UP && order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL && order.paymentStatus == RemoteOrderPaymentStatus.UNPAID && order.manualPaymentStatus == RemoteManualPaymentStatus.NOT_REQUESTED) "已到达，通知付款"
        else if (session.role == AccountRole.COURIER && order.status == RemoteOrderStatus.PICKED_UP && order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL && order.paymentStatus == RemoteOrderPaymentStatus.UNPAID) null
        else if (session.role == AccountRole.COURIER && order.status == RemoteOrderStatus.PICKED_UP) "输入收货码"
        else if (session.role == AccountRole.CUSTOMER && order.status == RemoteOrderStatus.ACCEPTED && order.proposedPackageServiceType != null) "处理规格调整"
        else null
        // Only the courier gets a disabled primary button. For example, a courier on a PICKED_UP
        // WeChat order with deliveryProofUploaded false gets false. The same order paid by manual
        // QR and still UNPAID gets true, so the notify-payment step is not blocked by the missing
        // delivery proof.
        val primaryActionEnabled = if (
            session.role == AccountRole.COURIER &&
            order.status == RemoteOrderStatus.ACCEPTED &&
            needsPackageSizeConfirmation
        ) {
            // Size confirmation is blocked while a proposal is pending, so the courier cannot
            // confirm again until the customer has handled it.
            canStartFulfillment(order) && order.proposedPackageServiceType == null
        } else if (
            session.role == AccountRole.COURIER &&
            order.status == RemoteOrderStatus.ACCEPTED
        ) {
            // Confirming pickup requires the pickup proof photo to be uploaded first.
            canStartFulfillment(order) && order.pickupProofUploaded
        } else {
            (
                session.role == AccountRole.COURIER &&
                    order.status == RemoteOrderStatus.PICKED_UP &&
                    order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL &&
                    order.paymentStatus == RemoteOrderPaymentStatus.UNPAID
                ) ||
                session.role != AccountRole.COURIER ||
                order.status != RemoteOrderStatus.PICKED_UP ||
                order.deliveryProofUploaded
        }
        // At most one proof is requested at a time, in the order size review, then pickup, then
        // delivery. For example, an ACCEPTED package order that needs size confirmation and
        // already has its size-review photo falls through to PICKUP if the pickup proof is
        // missing.
        val proofActionType = when {
            session.role != AccountRole.COURIER -> null
            order.status == RemoteOrderStatus.ACCEPTED &&
                needsPackageSizeConfirmation &&
                !order.packageSizeReviewProofUploaded -> RemoteProofType.SIZE_REVIEW
            order.status == RemoteOrderStatus.ACCEPTED && !order.pickupProofUploaded -> RemoteProofType.PICKUP
            order.status == RemoteOrderStatus.PICKED_UP && !order.deliveryProofUploaded -> RemoteProofType.DELIVERY
            else -> null
        }
        // Location sharing is offered only while a courier holds the order, that is, between
        // acceptance and completion of pickup or delivery.
        val courierActive = session.role == AccountRole.COURIER &&
            (order.status == RemoteOrderStatus.ACCEPTED || order.status == RemoteOrderStatus.PICKED_UP)
        val pickupCodeDetailValue = courierPickupCodePresentation(session.role, order)
        // The remember keys decide when a new action object is built. A changed order, session or
        // one of the listed references rebuilds it. Holders that are not in the key list, such as
        // refreshKey or errorMessage, are kept from whichever instance was built first.
        val primaryAction = remember(session, order, needsPackageSizeConfirmation, coroutineScope, authorization, context, pendingPaymentNo, payerReference) { OrderPrimaryAction(
            session = session,
            order = order,
            needsPackageSizeConfirmation = needsPackageSizeConfirmation,
            coroutineScope = coroutineScope,
            authorization = authorization,
            context = context,
            refreshKey = refreshKey,
            pendingPaymentNo = pendingPaymentNo,
            errorMessage = errorMessage,
            manualPaymentOrder = manualPaymentOrder,
            payerReference = payerReference,
            manualPaymentError = manualPaymentError,
            packageSizeOrder = packageSizeOrder,
            packageSizeError = packageSizeError,
            selectedPackageServiceType = selectedPackageServiceType,
            completionOrder = completionOrder,
            completionCode = completionCode,
            completionError = completionError
        ) }
        // Opening tracking loads data asynchronously on the given scope and reports progress
        // through the shared loading, error, location and events holders.
        val trackingAction = remember(order, coroutineScope, authorization) { OpenTrackingAction(
            order = order,
            scope = coroutineScope,
            authorization = authorization,
            trackingOrder = trackingOrder,
            trackingLoading = trackingLoading,
            trackingError = trackingError,
            trackingLocation = trackingLocation,
            trackingEvents = trackingEvents
        ) }
        // Customers can cancel only while the order is still PENDING_ASSIGNMENT.
        val cancelActionLabel = if (
            session.role == AccountRole.CUSTOMER &&
            order.status == RemoteOrderStatus.PENDING_ASSIGNMENT
        ) "取消订单" else null
        // Keyed only on the order, because the action just records which order the cancel dialog
        // should target.
        val cancelAction = remember(order) { OrderCancelAction(
            order = order,
            orderToCancel = orderToCancel
        ) }
        val proofActionLabel = proofActionType?.let {
            // uploadingProofOrderId holds a single id, so only the order currently uploading shows
            // the in-progress label. The else branch covers DELIVERY and any other proof type.
            if (uploadingProofOrderId.value == order.id) "正在上传…" else when (it) {
                RemoteProofType.SIZE_REVIEW -> "拍摄规格核验照片"
                RemoteProofType.PICKUP -> if (order.serviceType.startsWith("PACKAGE_")) "拍摄取件凭证" else "拍摄取餐凭证"
                else -> "拍摄送达凭证"
            }
        }
        // This disables the proof button during that order's own upload. Other orders' proof
        // buttons stay enabled.
        val proofActionEnabled = uploadingProofOrderId.value != order.id
        // proofActionType is part of the key, so the launcher call is rebuilt whenever the
        // requested proof changes, for example from PICKUP to DELIVERY after an upload.
        val proofAction = remember(proofActionType, context, proofCaptureLauncher, order) { OrderProofAction(
            context = context,
            order = order,
            proofCaptureLauncher = proofCaptureLauncher,
            proofActionType = proofActionType,
            pendingProofCapture = pendingProofCapture,
            errorMessage = errorMessage
        ) }
        // For manual QR orders, the customer sees the delivery code only once paymentStatus is
        // PAID. This pairs with the courier's notify-payment step on PICKED_UP orders.
        val deliveryCodeActionLabel = if (
            session.role == AccountRole.CUSTOMER &&
            order.status == RemoteOrderStatus.PICKED_UP &&
            (
                order.paymentMethod != RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL ||
                    order.paymentStatus == RemoteOrderPaymentStatus.PAID
                )
        ) "查看收货码" else null
        val deliveryCodeAction = remember(order, coroutineScope, authorization) { OrderDeliveryCodeAction(
            order = order,
            coroutineScope = coroutineScope,
            authorization = authorization,
            deliveryCodeOrder = deliveryCodeOrder,
            deliveryCodeValue = deliveryCodeValue,
            deliveryCodeError = deliveryCodeError,
            deliveryCodeLoading = deliveryCodeLoading
        ) }
        // activeLocationOrderId holds at most one id, so the stop label appears on just the order
        // being shared and the start label on every other active courier order.
        val locationActionLabel = if (courierActive) {
            if (activeLocationOrderId.value == order.id) "停止位置共享" else "开始位置共享"
        } else {
            null
        }
        // Starting sharing goes through the shared permission launcher and the amapPrivacyAccepted
        // and showAmapPrivacyDialog flags. pendingLocationOrderId records which order was
        // requested while that flow is pending.
        val locationAction = remember(activeLocationOrderId, order, pendingLocationOrderId, amapPrivacyAccepted, showAmapPrivacyDialog, context, locationPermissionLauncher) { OrderLocationAction(
            locationOrderId = activeLocationOrderId,
            order = order,
            context = context,
            locationPermissionLauncher = locationPermissionLauncher,
            pendingLocationOrderId = pendingLocationOrderId,
            amapPrivacyAccepted = amapPrivacyAccepted,
            showAmapPrivacyDialog = showAmapPrivacyDialog
        ) }
        val issueAction = remember(order, coroutineScope, authorization) { OrderIssueAction(
            order = order,
            coroutineScope = coroutineScope,
            authorization = authorization,
            issueOrder = issueOrder,
            orderIssues = orderIssues,
            issueType = issueType,
            issueDescription = issueDescription,
            issueError = issueError,
            issuesLoading = issuesLoading
        ) }
        // An order with no entry in chatUnreadCounts is treated as having 0 unread messages.
        val chatActionLabel = orderChatActionLabel(order.status, chatUnreadCounts.value[order.id] ?: 0L)
        // chatUnreadCounts is passed to the action so that opening the chat can update the unread
        // map that feeds the label above.
        val chatAction = remember(order, coroutineScope, authorization, chatUnreadCounts) {
            OrderChatAction(
                order = order,
                chatOrder = chatOrder,
                chatMessages = chatMessages,
                chatContent = chatContent,
                coroutineScope = coroutineScope,
                chatLoading = chatLoading,
                chatError = chatError,
                authorization = authorization,
                chatUnreadCounts = chatUnreadCounts
            )
        }
        // A courier can declare the order unfulfillable only on an ACCEPTED order before any
        // pickup or size-review photo has been uploaded.
        val unableActionLabel = if (
            session.role == AccountRole.COURIER &&
            order.status == RemoteOrderStatus.ACCEPTED &&
            !order.pickupProofUploaded &&
            !order.packageSizeReviewProofUploaded
        ) {
            "无法履约"
        } else {
            null
        }
        val unableAction = remember(order) { OrderUnableAction(
            order = order,
            unableOrder = unableOrder,
            unableReason = unableReason,
            unableError = unableError
        ) }
        // Rating is offered once per order, on COMPLETED orders for customers, while ratingScore
        // is still null.
        val ratingActionLabel = if (
            session.role == AccountRole.CUSTOMER &&
            order.status == RemoteOrderStatus.COMPLETED &&
            order.ratingScore == null
        ) {
            "评价骑手"
        } else {
            null
        }
        val ratingAction = remember(order) { OrderRatingAction(
            order = order,
            ratingOrder = ratingOrder,
            ratingScore = ratingScore,
            ratingComment = ratingComment,
            ratingError = ratingError
        ) }
        // Every order gets the issue-report action with a fixed label. The other actions pass
        // their label, which is null where that action does not apply to this role and state.
        OrderCard(
            order = order,
            actionLabel = primaryActionLabel,
            actionEnabled = primaryActionEnabled,
            pickupCodeDetailValue = pickupCodeDetailValue,
            primaryAction = primaryAction,
            trackingAction = trackingAction,
            cancelActionLabel = cancelActionLabel,
            cancelAction = cancelAction,
            proofActionLabel = proofActionLabel,
            proofActionEnabled = proofActionEnabled,
            proofAction = proofAction,
            deliveryCodeActionLabel = deliveryCodeActionLabel,
            deliveryCodeAction = deliveryCodeAction,
            locationActionLabel = locationActionLabel,
            locationAction = locationAction,
            issueActionLabel = "异常反馈",
            issueAction = issueAction,
            chatActionLabel = chatActionLabel,
            chatAction = chatAction,
            unableActionLabel = unableActionLabel,
            unableAction = unableAction,
            ratingActionLabel = ratingActionLabel,
            ratingAction = ratingAction
        )
    }
}
