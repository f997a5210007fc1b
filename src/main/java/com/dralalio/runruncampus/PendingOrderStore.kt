/*
 * Keeps at most one encrypted pending order per user on disk, so a resubmitted request reuses its
 * earlier key. prepare saves a new entry or returns the matching one. It refuses a different
 * request until acknowledge deletes the file for the matching key. All operations hold one lock
 * shared by every instance in the process.
 */
package com.dralalio.runruncampus

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

class PendingOrderStore(
    private val directory: File,
    private val cipher: SessionCipher
) {
    constructor(context: Context) : this(
        File(context.noBackupFilesDir, "pending-orders"),
        AndroidKeystoreSessionCipher()
    )

    private val gson = Gson()

    fun prepare(userId: Long, request: CreateOrderRequest): PendingOrder = synchronized(lock) {
        val existing = load(userId)
        if (existing != null) {
            // Data-class equality is used, so a change to any field blocks a new order.
            if (existing.request != request) throw IllegalStateException("请先确认上次发布结果")
            return existing
        }
        val requestKey = UUID.randomUUID().toString()
        val pending = PendingOrder(userId, requestKey, request)
        val encrypted = cipher.encrypt(gson.toJson(pending))
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IllegalStateException("无法保存本次发布")
        }
        // The order is written to a temp file, synced, then renamed atomically, so load never sees
        // a half-written file.
        val temporary = File(directory, "$userId.tmp")
        try {
            temporary.outputStream().use { output ->
                output.write(gson.toJson(encrypted).toByteArray(Charsets.UTF_8))
                output.fd.sync()
            }
            Files.move(
                temporary.toPath(),
                File(directory, "$userId.json").toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
        } finally {
            // After a successful move this does nothing; after a failure it removes the leftover
            // temp file.
            temporary.delete()
        }
        pending
    }

    fun load(userId: Long): PendingOrder? = synchronized(lock) {
        val file = File(directory, "$userId.json")
        if (!file.exists()) return null
        val encrypted = gson.fromJson(file.readText(), EncryptedSession::class.java)
        val pending = gson.fromJson(cipher.decrypt(encrypted), PendingOrder::class.java)
        // Gson can fill non-null Kotlin properties with null. These checks make a mismatched or
        // malformed file throw here rather than later.
        check(pending.userId == userId)
        UUID.fromString(pending.requestKey)
        val request = checkNotNull(pending.request)
        check(
            listOf(
                request.merchant,
                request.pickupCode,
                request.pickupLocation,
                request.destination,
                request.serviceType
            ).all { it != null }
        )
        pending
    }

    fun acknowledge(userId: Long, requestKey: String): Boolean = synchronized(lock) {
        // Returns false without deleting anything when nothing is stored or the stored key
        // differs.
        if (load(userId)?.requestKey != requestKey) return false
        if (!File(directory, "$userId.json").delete()) {
            throw IllegalStateException("无法更新发布记录，请重试")
        }
        true
    }

    private companion object {
        val lock = Any()
    }
}

/**
 * Any 400 is editable. A 409 is editable only with one of these exact messages, and a null message
 * never matches.
 */
fun canEditRejectedOrder(status: Int, message: String?): Boolean =
    status == 400 || (status == 409 && message in setOf(
        "优惠券已使用",
        "优惠券已过期",
        "订单金额未达到优惠券使用门槛",
        "没有可用的月卡次数"
    ))
