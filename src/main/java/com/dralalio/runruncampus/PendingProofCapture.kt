package com.dralalio.runruncampus

import java.io.File

/**
 * Links a captured file to its order and proof type. It is visible only in this file.
 */
private data class PendingProofCapture(
    val orderId: Long,
    val type: RemoteProofType,
    val file: File
)
