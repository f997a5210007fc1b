package com.dralalio.runruncampus

import java.io.File

/**
 * Links a captured file to its order and proof type.
 */
internal data class PendingProofCapture(
    val orderId: Long,
    val type: RemoteProofType,
    val file: File
)
