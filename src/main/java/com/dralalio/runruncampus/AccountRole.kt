/*
 * Lists the three account roles: customer, courier and admin.
 */
package com.dralalio.runruncampus

enum class AccountRole {
    CUSTOMER,
    COURIER,
    ADMIN,
}
