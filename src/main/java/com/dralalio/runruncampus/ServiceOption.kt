/*
 * Lists the fixed service choices, each tied to a pickup kind with a label, a whole-number price
 * and a helper text; takeout options and package sizes share one enum.
 */
package com.dralalio.runruncampus

/**
 * Price is an Int, so every fee is a whole unit; the package tiers rise 1, 2, 3, 4, 5, 8 from
 * small to XL.
 */
enum class ServiceOption(
    val kind: PickupKind,
    val label: String,
    val price: Int,
    val helper: String
) {
    /**
     * Declaration order sets the ordinal: LOBBY is 0, DOOR 1, EXPRESS 2, and the package sizes
     * follow from 3.
     */
    LOBBY(
        kind = PickupKind.TAKEOUT,
        label = "楼下取餐",
        price = 2,
        helper = "推荐 · 宿舍楼下交付"
    ),
    DOOR(
        kind = PickupKind.TAKEOUT,
        label = "送到门口",
        price = 3,
        helper = "送至宿舍门口"
    ),
    EXPRESS(
        kind = PickupKind.TAKEOUT,
        label = "夜间急送",
        price = 5,
        helper = "22:00 后优先派送"
    ),
    PACKAGE_SMALL(
        kind = PickupKind.PACKAGE,
        label = "小件",
        price = 1,
        helper = "文件袋、小配件、小盒药品等可单手拿取物品"
    ),
    PACKAGE_MEDIUM(
        kind = PickupKind.PACKAGE,
        label = "中件",
        price = 2,
        helper = "鞋盒、数本教材、小型电器等普通手提物品"
    ),
    PACKAGE_MEDIUM_LARGE(
        kind = PickupKind.PACKAGE,
        label = "中大件",
        price = 3,
        helper = "小号行李箱、成箱日用品、折叠晾衣架等需双手搬运物品"
    ),
    PACKAGE_LARGE(
        kind = PickupKind.PACKAGE,
        label = "大件",
        price = 4,
        helper = "大号被褥包、中号行李箱、大纸箱等体积明显物品"
    ),
    PACKAGE_EXTRA_LARGE(
        kind = PickupKind.PACKAGE,
        label = "特大件",
        price = 5,
        helper = "大号行李箱、整套床上用品、带包装小家具等搬运吃力物品"
    ),
    PACKAGE_XL(
        kind = PickupKind.PACKAGE,
        label = "超大件",
        price = 8,
        helper = "大型家居用品、多箱合并、必须使用推车的物品"
    )
}
