/*
 * Holds ready-made composable lambdas as fields of one object, so each text slot of the live
 * orders screen reuses a single instance instead of building a new lambda on every recomposition.
 * Each field calls `composableLambdaInstance` with an integer group key, `false` for the tracked
 * flag, and a body that emits fixed Chinese text or a progress indicator. The result is cast to
 * the plain function shape its slot expects. Fields hold no state, so callers can pass them into
 * composables in any order.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

/**
 * Fields are initialised once, when the object is first accessed, and then shared by every call
 * site.
 */
internal object ComposableSingletonsLiveOrdersScreenKt {
    /**
     * The `LazyItemScope` receiver fits the content of a lazy list `item {}` and is ignored. The
     * title reads `titleMedium` from whichever `MaterialTheme` surrounds it when it is composed.
     * The trailing `Int` in the cast is the changed-flags argument that the Compose runtime passes
     * with the `Composer`.
     */
    internal val pendingOrdersTitle = composableLambdaInstance(
        977224667,
        false
    ) @Composable { _: LazyItemScope ->
        Text("待接订单", style = MaterialTheme.typography.titleMedium)
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Two-argument shape (`Composer`, flags) for slots with no receiver, such as a text field's
     * `label` or a dialog's `title` and `text`. The text shows the date format "start date
     * YYYY-MM-DD" but does no parsing or validation of what the user types.
     */
    internal val startDateLabel = composableLambdaInstance(
        -670161476,
        false
    ) @Composable {
        Text("开始日期 YYYY-MM-DD")
    } as Function2<Composer, Int, Unit>

    /**
     * End-date counterpart of the start-date label; both show the same format hint.
     */
    internal val endDateLabel = composableLambdaInstance(
        1795386675,
        false
    ) @Composable {
        Text("结束日期 YYYY-MM-DD")
    } as Function2<Composer, Int, Unit>

    /**
     * `RowScope` receiver matches a Material button's content lambda; the text reads "apply
     * filter".
     */
    internal val applyFilterButtonText = composableLambdaInstance(
        1281903725,
        false
    ) @Composable { _: RowScope ->
        Text("应用筛选")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The "clear" button text.
     */
    internal val clearFilterButtonText = composableLambdaInstance(
        -244499718,
        false
    ) @Composable { _: RowScope ->
        Text("清除")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * "No orders yet", drawn in `Color.Gray` rather than a theme colour, so it does not follow
     * dark or light theme changes.
     */
    internal val emptyText = composableLambdaInstance(
        -99046317,
        false
    ) @Composable { _: LazyItemScope ->
        Text("暂无订单", color = Color.Gray)
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * No progress value is passed, so the indicator is the indeterminate spinning form; it sits in
     * a lazy list item like the empty text.
     */
    internal val loadingIndicator = composableLambdaInstance(
        2044437844,
        false
    ) @Composable { _: LazyItemScope ->
        CircularProgressIndicator()
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Previous and next page texts only; any page bounds checking is left to the caller.
     */
    internal val previousPageButtonText = composableLambdaInstance(
        2121396114,
        false
    ) @Composable { _: RowScope ->
        Text("上一页")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val nextPageButtonText = composableLambdaInstance(
        -1747845687,
        false
    ) @Composable { _: RowScope ->
        Text("下一页")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The "retry" button text.
     */
    internal val retryButtonText = composableLambdaInstance(
        -673733651,
        false
    ) @Composable { _: RowScope ->
        Text("重试")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The "back" button text.
     */
    internal val backButtonText = composableLambdaInstance(
        -1013155385,
        false
    ) @Composable { _: RowScope ->
        Text("返回")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Dialog title "request operations reassignment".
     */
    internal val reassignDialogTitle = composableLambdaInstance(
        -771536158,
        false
    ) @Composable {
        Text("申请运营改派")
    } as Function2<Composer, Int, Unit>

    /**
     * Field label "reason unable to fulfil".
     */
    internal val unableReasonLabel = composableLambdaInstance(
        -153071759,
        false
    ) @Composable {
        Text("无法履约原因")
    } as Function2<Composer, Int, Unit>

    /**
     * Reads "cancel", the same text as `deliveryCodeCancelButtonText`, but it is a separate
     * instance with its own key, so editing one leaves the other unchanged.
     */
    internal val packageSizeCancelButtonText = composableLambdaInstance(
        -1992406119,
        false
    ) @Composable { _: RowScope ->
        Text("取消")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Dialog title "confirm package size".
     */
    internal val packageSizeDialogTitle = composableLambdaInstance(
        1321552948,
        false
    ) @Composable {
        Text("确认包裹规格")
    } as Function2<Composer, Int, Unit>

    /**
     * Button text "reject and cancel order".
     */
    internal val rejectAndCancelButtonText = composableLambdaInstance(
        -550012355,
        false
    ) @Composable { _: RowScope ->
        Text("拒绝并取消订单")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Dialog title "confirm size change".
     */
    internal val sizeChangeDialogTitle = composableLambdaInstance(
        -215109672,
        false
    ) @Composable {
        Text("确认规格调整")
    } as Function2<Composer, Int, Unit>

    /**
     * Button text "don't pay for now", used to dismiss without paying.
     */
    internal val payLaterButtonText = composableLambdaInstance(
        772857919,
        false
    ) @Composable { _: RowScope ->
        Text("暂不付款")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Dialog title for paying by scanning a WeChat code.
     */
    internal val paymentDialogTitle = composableLambdaInstance(
        1040701082,
        false
    ) @Composable {
        Text("微信扫码付款")
    } as Function2<Composer, Int, Unit>

    /**
     * Label asks for the payer's WeChat nickname or the last four digits of their phone number.
     */
    internal val payerReferenceLabel = composableLambdaInstance(
        -1615465623,
        false
    ) @Composable {
        Text("付款微信昵称或手机号后四位")
    } as Function2<Composer, Int, Unit>

    /**
     * Hint says the reference is only used by an administrator to check receipt and is at most 64
     * characters. This lambda only displays that limit and does not enforce it.
     */
    internal val payerReferenceHint = composableLambdaInstance(
        -2057225988,
        false
    ) @Composable {
        Text("仅用于管理员核对到账，最多64字")
    } as Function2<Composer, Int, Unit>

    internal val deliveryCodeCancelButtonText = composableLambdaInstance(
        -1591878528,
        false
    ) @Composable { _: RowScope ->
        Text("取消")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val enterDeliveryCodeDialogTitle = composableLambdaInstance(
        -1324035365,
        false
    ) @Composable {
        Text("输入收货码")
    } as Function2<Composer, Int, Unit>

    /**
     * Label "6-digit delivery code"; the digit count is display text only.
     */
    internal val deliveryCodeFieldLabel = composableLambdaInstance(
        314765226,
        false
    ) @Composable {
        Text("6 位收货码")
    } as Function2<Composer, Int, Unit>

    /**
     * Button text "got it", used to dismiss a dialog.
     */
    internal val gotItButtonText = composableLambdaInstance(
        1206279683,
        false
    ) @Composable { _: RowScope ->
        Text("知道了")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val deliveryCodeDialogTitle = composableLambdaInstance(
        606195484,
        false
    ) @Composable {
        Text("收货码")
    } as Function2<Composer, Int, Unit>

    /**
     * One of three separate "close" instances, along with `chatCloseButtonText` and
     * `issueCloseButtonText`.
     */
    internal val trackingCloseButtonText = composableLambdaInstance(
        -1158456764,
        false
    ) @Composable { _: RowScope ->
        Text("关闭")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val trackingDialogTitle = composableLambdaInstance(
        -1758540963,
        false
    ) @Composable {
        Text("订单进度")
    } as Function2<Composer, Int, Unit>

    /**
     * Button text "view courier map".
     */
    internal val viewCourierMapButtonText = composableLambdaInstance(
        1566617554,
        false
    ) @Composable { _: RowScope ->
        Text("查看骑手地图")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Confirms the cancellation, while `keepOrderButtonText` backs out of it.
     */
    internal val confirmCancelButtonText = composableLambdaInstance(
        771774085,
        false
    ) @Composable { _: RowScope ->
        Text("确认取消")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val keepOrderButtonText = composableLambdaInstance(
        -96153277,
        false
    ) @Composable { _: RowScope ->
        Text("暂不取消")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val cancelOrderDialogTitle = composableLambdaInstance(
        171689886,
        false
    ) @Composable {
        Text("确认取消订单？")
    } as Function2<Composer, Int, Unit>

    /**
     * Tells the user that a cancelled order disappears from the courier's pending list but its
     * record is kept.
     */
    internal val cancelOrderDialogText = composableLambdaInstance(
        -262273795,
        false
    ) @Composable {
        Text("取消后该订单不会再出现在骑手待接列表中，订单记录仍会保留。")
    } as Function2<Composer, Int, Unit>

    /**
     * Button text "skip rating for now".
     */
    internal val skipRatingButtonText = composableLambdaInstance(
        1834077572,
        false
    ) @Composable { _: RowScope ->
        Text("暂不评价")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val rateCourierDialogTitle = composableLambdaInstance(
        2101920735,
        false
    ) @Composable {
        Text("评价骑手")
    } as Function2<Composer, Int, Unit>

    internal val ratingCommentLabel = composableLambdaInstance(
        -554245970,
        false
    ) @Composable {
        // Label marks the rating comment as optional.
        Text("评价内容（选填）")
    } as Function2<Composer, Int, Unit>

    /**
     * Button text "escalate ticket".
     */
    internal val escalateButtonText = composableLambdaInstance(
        891749158,
        false
    ) @Composable { _: RowScope ->
        Text("升级工单")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val refreshButtonText = composableLambdaInstance(
        179080865,
        false
    ) @Composable { _: RowScope ->
        Text("刷新")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val chatCloseButtonText = composableLambdaInstance(
        1702204106,
        false
    ) @Composable { _: RowScope ->
        Text("关闭")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val chatDialogTitle = composableLambdaInstance(
        -262815712,
        false
    ) @Composable {
        Text("订单沟通")
    } as Function2<Composer, Int, Unit>

    internal val chatMessageLabel = composableLambdaInstance(
        2133516788,
        false
    ) @Composable {
        Text("发送文字消息")
    } as Function2<Composer, Int, Unit>

    /**
     * "Close" text for the issue-report dialog.
     */
    internal val issueCloseButtonText = composableLambdaInstance(
        1399571974,
        false
    ) @Composable { _: RowScope ->
        Text("关闭")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val issueDialogTitle = composableLambdaInstance(
        1667415137,
        false
    ) @Composable {
        Text("异常反馈")
    } as Function2<Composer, Int, Unit>

    internal val issueDescriptionLabel = composableLambdaInstance(
        -988751568,
        false
    ) @Composable {
        // Label "issue description".
        Text("异常说明")
    } as Function2<Composer, Int, Unit>

    /**
     * Button text "agree and continue"; `declineButtonText` is the refusal.
     */
    internal val agreeButtonText = composableLambdaInstance(
        763989473,
        false
    ) @Composable { _: RowScope ->
        Text("同意并继续")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val declineButtonText = composableLambdaInstance(
        152720415,
        false
    ) @Composable { _: RowScope ->
        Text("暂不使用")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val locationConsentDialogTitle = composableLambdaInstance(
        -1097865414,
        false
    ) @Composable {
        Text("地图与定位授权")
    } as Function2<Composer, Int, Unit>

    /**
     * Consent text saying a third-party map service is used to show or upload the courier's
     * position, that it may process location, device and network information, and that location
     * permission can be turned off in system settings.
     */
    internal val locationConsentText = composableLambdaInstance(
        -1403499943,
        false
    ) @Composable {
        Text("为展示或上传骑手位置，应用将使用高德地图服务，并可能处理定位、设备及网络信息。你可在系统设置中随时关闭定位权限。")
    } as Function2<Composer, Int, Unit>

    /**
     * Button text "view progress".
     */
    internal val viewProgressButtonText = composableLambdaInstance(
        -1035477980,
        false
    ) @Composable { _: RowScope ->
        Text("查看进度")
    } as Function3<RowScope, Composer, Int, Unit>
}
