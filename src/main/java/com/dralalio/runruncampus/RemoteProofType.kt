/*
 * Three proof kinds, whose declaration order fixes each constant's ordinal and values() order.
 */
package com.dralalio.runruncampus

enum class RemoteProofType {
    SIZE_REVIEW,
    PICKUP,
    DELIVERY
}
