/*
 * Checks the pure rules behind posting an order with plain JUnit assertions and no UI. It covers
 * the fee and its zone surcharge, which services a membership covers, which refusals leave the
 * form editable, and how PendingOrderStore keeps and clears one request key per user.
 */
package com.dralalio.runruncampus

import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The rules behind posting an order: fee, membership eligibility, editable refusals, the pending-order store. */
class CreateOrderRulesTest {
    /**
     * Each test gets a fresh directory that is deleted afterwards, so PendingOrderStore never
     * reads a file written by another test.
     */
    @get:Rule val folder = TemporaryFolder()

    @Test fun feeIsThePriceInCentsPlusTheZoneSurchargeOnParcelsOnly() {
        // The surcharge needs both a parcel service and the MEIYUAN zone: 200 for PACKAGE_XL
        // there, and 0 for EXPRESS in the same zone or for PACKAGE_XL in STANDARD.
        assertEquals(200, deliveryZoneSurchargeCents(ServiceOption.PACKAGE_XL, DeliveryZoneOption.MEIYUAN))
        assertEquals(0, deliveryZoneSurchargeCents(ServiceOption.EXPRESS, DeliveryZoneOption.MEIYUAN))
        assertEquals(0, deliveryZoneSurchargeCents(ServiceOption.PACKAGE_XL, DeliveryZoneOption.STANDARD))
        assertEquals(700, calculateOriginalFeeCents(ServiceOption.PACKAGE_EXTRA_LARGE, DeliveryZoneOption.MEIYUAN))
        assertEquals(500, calculateOriginalFeeCents(ServiceOption.EXPRESS, DeliveryZoneOption.MEIYUAN))
        assertEquals(100, calculateOriginalFeeCents(ServiceOption.PACKAGE_SMALL, DeliveryZoneOption.STANDARD))
    }

    @Test fun membershipIsEligibleForEveryServiceButSmallParcels() {
        // Filtering keeps enum order, so this equality fails if any new service is left ineligible
        // or if PACKAGE_SMALL becomes eligible.
        assertEquals(ServiceOption.entries - ServiceOption.PACKAGE_SMALL, ServiceOption.entries.filter(::isMembershipEligible))
    }

    @Test fun aRefusalIsEditableForAny400AndTheListed409sOnly() {
        assertTrue(canEditRejectedOrder(400, null))
        // A 409 is editable only for these two messages. A reused-key message, a null message or a
        // 500 keeps the form locked.
        assertTrue(canEditRejectedOrder(409, "订单金额未达到优惠券使用门槛"))
        assertTrue(canEditRejectedOrder(409, "没有可用的月卡次数"))
        assertFalse(canEditRejectedOrder(409, "该请求标识已用于另一笔订单"))
        assertFalse(canEditRejectedOrder(409, null))
        assertFalse(canEditRejectedOrder(500, "优惠券已使用"))
    }

    @Test fun aPendingOrderKeepsItsKeyUntilAcknowledged() {
        val plain = object : SessionCipher {
            override fun encrypt(plaintext: String) = EncryptedSession(plaintext, "")
            override fun decrypt(encrypted: EncryptedSession) = encrypted.ciphertext
        }
        val store = PendingOrderStore(folder.root, plain)
        val request = CreateOrderRequest("驿站", "1-2-3", "校内快递驿站", "梅园 1 栋", "PACKAGE_MEDIUM")
        val first = store.prepare(7, request)
        // Preparing the same request again for user 7 returns the stored key, so a retried post
        // reuses its idempotency key.
        assertEquals(first.requestKey, store.prepare(7, request).requestKey)
        assertEquals(first, store.load(7))
        assertNull(store.load(8))
        // A different request while one is pending throws instead of replacing the stored one.
        assertThrows(IllegalStateException::class.java) { store.prepare(7, request.copy(merchant = "别家")) }
        assertFalse(store.acknowledge(7, UUID.randomUUID().toString()))
        assertEquals(first, store.load(7))
        assertTrue(store.acknowledge(7, first.requestKey))
        assertNull(store.load(7))
        assertNotEquals(first.requestKey, store.prepare(7, request).requestKey)
    }
}
