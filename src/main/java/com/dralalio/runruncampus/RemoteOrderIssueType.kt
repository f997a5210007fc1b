/*
 * Categories a reported order issue can be filed under, including OTHER.
 */
package com.dralalio.runruncampus

enum class RemoteOrderIssueType {
    MISSING_ITEM,
    WRONG_ORDER,
    CANNOT_CONTACT,
    DELIVERY_DELAY,
    OTHER
}
