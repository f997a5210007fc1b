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
 * Holds one shared instance of each composable lambda that captures nothing, so the same object is
 * reused on every composition instead of being allocated again. Each entry only emits fixed text
 * or a spinner, so none of them reads state.
 */
internal object ComposableSingletonsLiveOrdersScreenKt {
    /**
     * The integer is the group key the composer uses to identify this lambda's content. Keys must
     * stay unique within this object; a changed key is seen as different content. The false flag
     * turns off change tracking, which suits a lambda with no captured values.
     */
    internal val `lambda$977224667` = composableLambdaInstance(
        977224667,
        false
    ) @Composable { _: LazyItemScope ->
        Text("待接订单", style = MaterialTheme.typography.titleMedium)
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Function2 entries are slots with no receiver scope. Their two extra parameters are the
     * Composer and the Int change-flag mask that Compose appends to every composable lambda.
     */
    internal val `lambda$-670161476` = composableLambdaInstance(
        -670161476,
        false
    ) @Composable {
        // Placeholder describing the expected date layout. This lambda does not parse or validate
        // the date.
        Text("开始日期 YYYY-MM-DD")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1795386675` = composableLambdaInstance(
        1795386675,
        false
    ) @Composable {
        Text("结束日期 YYYY-MM-DD")
    } as Function2<Composer, Int, Unit>

    /**
     * Function3 entries with a RowScope receiver fit slots whose content lambda runs inside a
     * Row-like scope. The scope is then followed by the Composer and the change mask.
     */
    internal val `lambda$1281903725` = composableLambdaInstance(
        1281903725,
        false
    ) @Composable { _: RowScope ->
        Text("应用筛选")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-244499718` = composableLambdaInstance(
        -244499718,
        false
    ) @Composable { _: RowScope ->
        Text("清除")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * LazyItemScope entries are item content for a lazy list. The scope parameter is ignored here,
     * so these items emit fixed content only.
     */
    internal val `lambda$-99046317` = composableLambdaInstance(
        -99046317,
        false
    ) @Composable { _: LazyItemScope ->
        Text("暂无订单", color = Color.Gray)
    } as Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda$2044437844` = composableLambdaInstance(
        2044437844,
        false
    ) @Composable { _: LazyItemScope ->
        CircularProgressIndicator()
    } as Function3<LazyItemScope, Composer, Int, Unit>

    internal val `lambda$2121396114` = composableLambdaInstance(
        2121396114,
        false
    ) @Composable { _: RowScope ->
        Text("上一页")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1747845687` = composableLambdaInstance(
        -1747845687,
        false
    ) @Composable { _: RowScope ->
        Text("下一页")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-673733651` = composableLambdaInstance(
        -673733651,
        false
    ) @Composable { _: RowScope ->
        Text("重试")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1013155385` = composableLambdaInstance(
        -1013155385,
        false
    ) @Composable { _: RowScope ->
        Text("返回")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-771536158` = composableLambdaInstance(
        -771536158,
        false
    ) @Composable {
        Text("申请运营改派")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-153071759` = composableLambdaInstance(
        -153071759,
        false
    ) @Composable {
        Text("无法履约原因")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1992406119` = composableLambdaInstance(
        -1992406119,
        false
    ) @Composable { _: RowScope ->
        Text("取消")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1321552948` = composableLambdaInstance(
        1321552948,
        false
    ) @Composable {
        Text("确认包裹规格")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-550012355` = composableLambdaInstance(
        -550012355,
        false
    ) @Composable { _: RowScope ->
        Text("拒绝并取消订单")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-215109672` = composableLambdaInstance(
        -215109672,
        false
    ) @Composable {
        Text("确认规格调整")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$772857919` = composableLambdaInstance(
        772857919,
        false
    ) @Composable { _: RowScope ->
        Text("暂不付款")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1040701082` = composableLambdaInstance(
        1040701082,
        false
    ) @Composable {
        Text("微信扫码付款")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1615465623` = composableLambdaInstance(
        -1615465623,
        false
    ) @Composable {
        Text("付款微信昵称或手机号后四位")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-2057225988` = composableLambdaInstance(
        -2057225988,
        false
    ) @Composable {
        // Hint text only. The 64-character figure it states is not applied by this lambda.
        Text("仅用于管理员核对到账，最多64字")
    } as Function2<Composer, Int, Unit>

    /**
     * Same text as the entry keyed -1992406119, but this is a separate instance with its own key.
     * Each call site keeps its own group.
     */
    internal val `lambda$-1591878528` = composableLambdaInstance(
        -1591878528,
        false
    ) @Composable { _: RowScope ->
        Text("取消")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1324035365` = composableLambdaInstance(
        -1324035365,
        false
    ) @Composable {
        Text("输入收货码")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$314765226` = composableLambdaInstance(
        314765226,
        false
    ) @Composable {
        // Placeholder text only. Nothing here checks that the entered code has six digits.
        Text("6 位收货码")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1206279683` = composableLambdaInstance(
        1206279683,
        false
    ) @Composable { _: RowScope ->
        Text("知道了")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$606195484` = composableLambdaInstance(
        606195484,
        false
    ) @Composable {
        Text("收货码")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1158456764` = composableLambdaInstance(
        -1158456764,
        false
    ) @Composable { _: RowScope ->
        Text("关闭")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1758540963` = composableLambdaInstance(
        -1758540963,
        false
    ) @Composable {
        Text("订单进度")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1566617554` = composableLambdaInstance(
        1566617554,
        false
    ) @Composable { _: RowScope ->
        Text("查看骑手地图")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$771774085` = composableLambdaInstance(
        771774085,
        false
    ) @Composable { _: RowScope ->
        Text("确认取消")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-96153277` = composableLambdaInstance(
        -96153277,
        false
    ) @Composable { _: RowScope ->
        Text("暂不取消")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$171689886` = composableLambdaInstance(
        171689886,
        false
    ) @Composable {
        Text("确认取消订单？")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-262273795` = composableLambdaInstance(
        -262273795,
        false
    ) @Composable {
        Text("取消后该订单不会再出现在骑手待接列表中，订单记录仍会保留。")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1834077572` = composableLambdaInstance(
        1834077572,
        false
    ) @Composable { _: RowScope ->
        Text("暂不评价")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$2101920735` = composableLambdaInstance(
        2101920735,
        false
    ) @Composable {
        Text("评价骑手")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-554245970` = composableLambdaInstance(
        -554245970,
        false
    ) @Composable {
        Text("评价内容（选填）")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$891749158` = composableLambdaInstance(
        891749158,
        false
    ) @Composable { _: RowScope ->
        Text("升级工单")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$179080865` = composableLambdaInstance(
        179080865,
        false
    ) @Composable { _: RowScope ->
        Text("刷新")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * One of three identical "关闭" entries, each under a distinct key. They are separate instances
     * even though their output matches.
     */
    internal val `lambda$1702204106` = composableLambdaInstance(
        1702204106,
        false
    ) @Composable { _: RowScope ->
        Text("关闭")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-262815712` = composableLambdaInstance(
        -262815712,
        false
    ) @Composable {
        Text("订单沟通")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$2133516788` = composableLambdaInstance(
        2133516788,
        false
    ) @Composable {
        Text("发送文字消息")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1399571974` = composableLambdaInstance(
        1399571974,
        false
    ) @Composable { _: RowScope ->
        Text("关闭")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1667415137` = composableLambdaInstance(
        1667415137,
        false
    ) @Composable {
        Text("异常反馈")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-988751568` = composableLambdaInstance(
        -988751568,
        false
    ) @Composable {
        Text("异常说明")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$763989473` = composableLambdaInstance(
        763989473,
        false
    ) @Composable { _: RowScope ->
        Text("同意并继续")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$152720415` = composableLambdaInstance(
        152720415,
        false
    ) @Composable { _: RowScope ->
        Text("暂不使用")
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1097865414` = composableLambdaInstance(
        -1097865414,
        false
    ) @Composable {
        Text("地图与定位授权")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1403499943` = composableLambdaInstance(
        -1403499943,
        false
    ) @Composable {
        // Consent wording for the map and location service. Keep it in step with what the app
        // actually collects.
        Text("为展示或上传骑手位置，应用将使用高德地图服务，并可能处理定位、设备及网络信息。你可在系统设置中随时关闭定位权限。")
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1035477980` = composableLambdaInstance(
        -1035477980,
        false
    ) @Composable { _: RowScope ->
        Text("查看进度")
    } as Function3<RowScope, Composer, Int, Unit>
}
