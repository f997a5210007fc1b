/*
 * Three refund states; reordering them changes their ordinals and the results of compareTo.
 */
package com.dralalio.runruncampus

enum class RemoteRefundStatus {
    PENDING,
    SUCCESS,
    FAILED
}
