/*
 * Shared pricing and package-size rules for pickup orders. The string-based helpers look up a
 * service by its ServiceOption name. They return an empty result or false when the name is
 * unknown, so bad input never throws. Fees are in cents: the service price times 100, plus a zone
 * surcharge that applies only to package pickups.
 */
package com.dralalio.runruncampus

const val membershipUsageRule = "外卖和中件及以上快递可用，每次最高抵扣2元；小件快递不支持使用月卡。"
const val packageSafetyLimit =
    "需要两人搬运、无法由一名骑手安全转运或存在其他安全风险的物品，平台暂不承接。"
const val packageSelectionRule =
    "按本次全部包裹合计判断；直接对照实物示例和搬运形态，介于两档时选择更高档。"

val membershipPlans = listOf(
    MembershipPlan("轻享卡", 10, 16, "适合偶尔点餐", CampusMint),
    MembershipPlan("学生月卡", 20, 29, "最受欢迎", CampusLime),
    MembershipPlan("宿舍搭子", 30, 39, "30 次大额套餐", CampusYellow)
)

/**
 * Only the small package size is excluded, so every takeout option counts as eligible.
 */
fun isMembershipEligible(service: ServiceOption): Boolean = service != ServiceOption.PACKAGE_SMALL

fun packageSizeCriteria(serviceType: String): String =
    ServiceOption.entries.firstOrNull {
        it.name == serviceType && it.kind == PickupKind.PACKAGE
    }?.helper.orEmpty()

/**
 * Services that are not packages fall through to the else branch and get an empty list.
 */
fun packageSizeExamples(service: ServiceOption): List<String> = when (service) {
    ServiceOption.PACKAGE_SMALL -> listOf(
        "文件袋或证件材料",
        "口红、袜子、手机壳、钥匙扣、充电线等小物件",
        "小盒药品",
        "单件轻薄衣物"
    )
    ServiceOption.PACKAGE_MEDIUM -> listOf(
        "鞋盒",
        "鞋子、洗发水、沐浴露、护肤品等套装",
        "数本教材",
        "电吹风、电水壶等小型电器",
        "普通日用品纸箱"
    )
    ServiceOption.PACKAGE_MEDIUM_LARGE -> listOf(
        "小号行李箱",
        "成箱纸巾或洗护用品",
        "大的衣服、中等箱子",
        "折叠晾衣架",
        "小型床上用品包"
    )
    ServiceOption.PACKAGE_LARGE -> listOf(
        "大号被褥包",
        "中号行李箱",
        "整箱牛奶、水、卫生纸",
        "大型日用品纸箱",
        "需双手稳定搬运的生活用品"
    )
    ServiceOption.PACKAGE_EXTRA_LARGE -> listOf(
        "大号行李箱",
        "被子等床上用品",
        "整套床上用品包",
        "带包装的折叠桌椅",
        "借助推车更方便的纸箱"
    )
    ServiceOption.PACKAGE_XL -> listOf(
        "大型收纳架或家居用品",
        "椅子、从家里寄来的特大包裹",
        "多个大纸箱合并取件",
        "大型行李或搬家袋",
        "必须借助推车的单人可搬物品"
    )
    else -> emptyList()
}

fun packageSizeExamples(serviceType: String): List<String> =
    ServiceOption.entries.firstOrNull {
        it.name == serviceType && it.kind == PickupKind.PACKAGE
    }?.let(::packageSizeExamples).orEmpty()

/**
 * Size order comes from price alone, so equal prices, or an unknown name on either side, give
 * false.
 */
fun isPackageSizeIncrease(current: String, proposed: String): Boolean {
    val currentPrice = ServiceOption.entries.firstOrNull { it.name == current }?.price ?: return false
    val proposedPrice = ServiceOption.entries.firstOrNull { it.name == proposed }?.price ?: return false
    return proposedPrice > currentPrice
}

fun deliveryZoneSurchargeCents(service: ServiceOption, zone: DeliveryZoneOption): Int =
    if (service.kind == PickupKind.PACKAGE) zone.packageSurchargeCents else 0

/**
 * For example, a price of 5 with a 150-cent package surcharge gives 650 cents.
 */
fun calculateOriginalFeeCents(service: ServiceOption, zone: DeliveryZoneOption): Int =
    service.price * 100 + deliveryZoneSurchargeCents(service, zone)
