/*
 * Describes the app's HTTP backend as a Retrofit interface, where each suspend function is one
 * request whose path, verb, headers, query and body come from its annotations. Endpoints that take
 * an authorization argument send it unchanged as the Authorization header, so the caller supplies
 * the complete value. Responses are converted by the Gson converter that CampusApiClient installs
 * when it builds the implementation, so CampusApiClient.initialize must run before any call. Two
 * helpers follow: one flattens a login or register response into an AppSession, and one builds a
 * readable device label.
 */
package com.dralalio.runruncampus

import android.os.Build
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit creates the implementation at runtime through retrofit.create. Methods that return a
 * body type or Unit throw HttpException on a non-2xx status, and they throw IOException-type
 * errors on network failure. Methods that return Response<Unit> hand back the status instead of
 * throwing.
 */
interface CampusApi {
    /**
     * This call and the next five (policy, service configuration, version, register, login) take
     * no Authorization header, so they can run before any session exists.
     */
    @POST("api/v1/auth/captcha")
    suspend fun loginCaptcha(): CaptchaChallenge

    @GET("api/v1/privacy/policy")
    suspend fun privacyPolicy(): RemotePrivacyPolicy

    @GET("api/v1/service-config")
    suspend fun serviceConfiguration(): RemoteServiceConfiguration

    @GET("api/v1/app-version/android")
    suspend fun androidVersion(): RemoteAndroidVersion

    @POST("api/v1/auth/register")
    suspend fun register(@Body request: RegisterRequest): AuthResponse

    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    /**
     * Logout sends no body; only the header identifies which session to end.
     */
    @POST("api/v1/auth/logout")
    suspend fun logout(@Header("Authorization") authorization: String)

    @POST("api/v1/auth/password")
    suspend fun changePassword(
        @Header("Authorization") authorization: String,
        @Body request: ChangePasswordRequest
    )

    @GET("api/v1/auth/sessions")
    suspend fun sessions(@Header("Authorization") authorization: String): List<RemoteSession>

    /**
     * The Long id is written into the path segment; the method returns Unit, so success is only
     * the absence of an exception.
     */
    @DELETE("api/v1/auth/sessions/{id}")
    suspend fun revokeSession(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    )

    /**
     * This uses the literal segment "others" under the same prefix as the id-based revoke, and
     * unlike that call it returns a RevokeSessionsResponse body.
     */
    @DELETE("api/v1/auth/sessions/others")
    suspend fun revokeOtherSessions(
        @Header("Authorization") authorization: String
    ): RevokeSessionsResponse

    @POST("api/v1/privacy/consent")
    suspend fun acceptPrivacyPolicy(
        @Header("Authorization") authorization: String,
        @Body request: PrivacyConsentRequest
    ): RemotePrivacyConsent

    @POST("api/v1/privacy/withdrawal")
    suspend fun withdrawPrivacyConsent(
        @Header("Authorization") authorization: String
    )

    @POST("api/v1/privacy/account-deletion")
    suspend fun deleteAccount(
        @Header("Authorization") authorization: String,
        @Body request: AccountDeletionRequest
    )

    @GET("api/v1/feedback")
    suspend fun feedback(@Header("Authorization") authorization: String): List<RemoteFeedback>

    @POST("api/v1/feedback")
    suspend fun submitFeedback(
        @Header("Authorization") authorization: String,
        @Body request: CreateFeedbackRequest
    ): RemoteFeedback

    @GET("api/v1/messages")
    suspend fun messages(@Header("Authorization") authorization: String): List<RemoteOrderMessage>

    @POST("api/v1/messages/{id}/read")
    suspend fun markMessageRead(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): RemoteOrderMessage

    /**
     * Because this returns Response<Unit>, a non-2xx status does not throw, and the caller must
     * check isSuccessful itself; deleteAddress behaves the same way.
     */
    @POST("api/v1/messages/read-all")
    suspend fun markAllMessagesRead(@Header("Authorization") authorization: String): Response<Unit>

    @GET("api/v1/coupons")
    suspend fun coupons(@Header("Authorization") authorization: String): List<RemoteCoupon>

    @GET("api/v1/membership")
    suspend fun membership(@Header("Authorization") authorization: String): RemoteMembershipOverview

    /**
     * Kotlin default arguments apply here, so myCredit(auth) requests page 0 with size 50 unless
     * the caller passes other values.
     */
    @GET("api/v1/credit/me")
    suspend fun myCredit(
        @Header("Authorization") authorization: String,
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 50
    ): RemoteCreditProfile

    @GET("api/v1/courier-certification/me")
    suspend fun courierCertification(
        @Header("Authorization") authorization: String
    ): RemoteCourierCertification

    @Multipart
    @POST("api/v1/courier-certification/{id}/student-card")
    suspend fun uploadStudentCard(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Part file: MultipartBody.Part
    ): RemoteCourierCertification

    /**
     * The certification flow uses JSON apply and multipart card upload (keyed by the certification
     * id), plus pending, approve and reject calls that take only an id or a rejection body.
     */
    @POST("api/v1/courier-certification/apply")
    suspend fun submitCourierCertification(
        @Header("Authorization") authorization: String,
        @Body request: CourierCertificationRequest,
    ): RemoteCourierCertification

    @GET("api/v1/courier-certification/pending")
    suspend fun pendingCourierCertifications(
        @Header("Authorization") authorization: String,
    ): List<RemoteCourierCertification>

    @POST("api/v1/courier-certification/{id}/approve")
    suspend fun approveCourierCertification(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
    ): RemoteCourierCertification

    @POST("api/v1/courier-certification/{id}/reject")
    suspend fun rejectCourierCertification(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: CourierCertificationRejectionRequest,
    ): RemoteCourierCertification

    /**
     * This returns a RemotePayment, the same type that order payment and paymentStatus return.
     */
    @POST("api/v1/membership/purchase")
    suspend fun purchaseMembership(
        @Header("Authorization") authorization: String,
        @Body request: PurchaseMembershipRequest
    ): RemotePayment

    @GET("api/v1/addresses")
    suspend fun addresses(@Header("Authorization") authorization: String): List<RemoteAddress>

    @POST("api/v1/addresses")
    suspend fun createAddress(
        @Header("Authorization") authorization: String,
        @Body request: AddressRequest
    ): RemoteAddress

    /**
     * Setting the default address is a POST to the address id with no body; the updated
     * RemoteAddress comes back.
     */
    @POST("api/v1/addresses/{id}/default")
    suspend fun setDefaultAddress(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): RemoteAddress

    @PUT("api/v1/addresses/{id}")
    suspend fun updateAddress(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: AddressRequest
    ): RemoteAddress

    @DELETE("api/v1/addresses/{id}")
    suspend fun deleteAddress(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): Response<Unit>

    @GET("api/v1/orders/mine/active")
    suspend fun activeOrders(@Header("Authorization") authorization: String): List<RemoteOrder>

    /**
     * Page and size have no defaults and must always be passed. The three filters default to null,
     * and Retrofit leaves out null query values, so a call with only page 0 and size 20 sends just
     * those two parameters.
     */
    @GET("api/v1/orders/mine/history")
    suspend fun orderHistory(
        @Header("Authorization") authorization: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("status") status: String? = null,
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null
    ): RemoteOrderPage

    @GET("api/v1/orders/{id}")
    suspend fun order(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): RemoteOrder

    @GET("api/v1/orders/{id}/events")
    suspend fun orderEvents(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): List<RemoteOrderEvent>

    @GET("api/v1/orders/chat/unread")
    suspend fun orderChatUnread(
        @Header("Authorization") authorization: String
    ): RemoteOrderChatUnread

    /**
     * Reading and sending chat share one path, and the verb tells them apart: GET returns the
     * list, and POST appends one message and returns it.
     */
    @GET("api/v1/orders/{id}/chat")
    suspend fun orderChat(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): List<RemoteOrderChat>

    @POST("api/v1/orders/{id}/chat")
    suspend fun sendOrderChat(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: OrderChatRequest
    ): RemoteOrderChat

    @POST("api/v1/orders/{id}/issues")
    suspend fun createOrderIssue(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: CreateOrderIssueRequest
    ): RemoteOrderIssue

    @GET("api/v1/orders/{id}/issues")
    suspend fun orderIssues(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): List<RemoteOrderIssue>

    @GET("api/v1/orders/{id}/manual-payment")
    suspend fun manualPaymentStatus(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): RemoteManualPayment

    /**
     * Manual payment uses three calls on one order: a GET for status, a POST with no body to
     * request, and a POST with a body to submit. Each returns a RemoteManualPayment.
     */
    @POST("api/v1/orders/{id}/manual-payment/request")
    suspend fun requestManualPayment(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): RemoteManualPayment

    @POST("api/v1/orders/{id}/manual-payment/submit")
    suspend fun submitManualPayment(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: SubmitManualPaymentRequest
    ): RemoteManualPayment

    /**
     * requestKey goes into the Idempotency-Key header. Under that header's usual convention, a
     * retry of the same submission should reuse the same key, and a new order should use a new
     * key.
     */
    @POST("api/v1/orders")
    suspend fun createOrder(
        @Header("Authorization") authorization: String,
        @Body request: CreateOrderRequest,
        @Header("Idempotency-Key") requestKey: String,
    ): RemoteOrder

    @POST("api/v1/orders/{id}/package-size")
    suspend fun confirmPackageSize(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: ConfirmPackageSizeRequest,
    ): RemoteOrder

    /**
     * Approve and reject carry no body; the order id in the path and the auth header are all they
     * send.
     */
    @POST("api/v1/orders/{id}/package-size/approve")
    suspend fun approvePackageSize(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
    ): RemoteOrder

    @POST("api/v1/orders/{id}/package-size/reject")
    suspend fun rejectPackageSize(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
    ): RemoteOrder

    @POST("api/v1/payments/orders/{id}/wechat")
    suspend fun createOrderPayment(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): RemotePayment

    /**
     * outTradeNo is a String path value, so Retrofit URL-encodes it before putting it in the URL.
     */
    @GET("api/v1/payments/{outTradeNo}")
    suspend fun paymentStatus(
        @Header("Authorization") authorization: String,
        @Path("outTradeNo") outTradeNo: String
    ): RemotePayment

    @GET("api/v1/orders/available")
    suspend fun availableOrders(@Header("Authorization") authorization: String): List<RemoteOrder>

    @GET("api/v1/courier/operations/me")
    suspend fun courierOperations(
        @Header("Authorization") authorization: String,
    ): RemoteCourierOperations

    /**
     * This PUT replaces the courier availability and returns the full RemoteCourierOperations, the
     * same shape as the GET above.
     */
    @PUT("api/v1/courier/operations/me/availability")
    suspend fun updateCourierAvailability(
        @Header("Authorization") authorization: String,
        @Body request: CourierAvailabilityRequest,
    ): RemoteCourierOperations

    /**
     * Updating and reading a courier location share one path; POST sends a LocationUpdateRequest
     * and GET reads the latest RemoteCourierLocation.
     */
    @POST("api/v1/orders/{id}/location")
    suspend fun updateCourierLocation(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: LocationUpdateRequest,
    ): RemoteCourierLocation

    @GET("api/v1/orders/{id}/location")
    suspend fun courierLocation(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
    ): RemoteCourierLocation

    /**
     * The enum type fills the {type} segment through Retrofit's string conversion, which by
     * default is the enum's toString(). The file part must be a fully built MultipartBody.Part, as
     * in uploadStudentCard.
     */
    @Multipart
    @POST("api/v1/orders/{id}/proofs/{type}")
    suspend fun uploadOrderProof(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Path("type") type: RemoteProofType,
        @Part file: MultipartBody.Part,
    ): RemoteOrderProof

    @POST("api/v1/orders/{id}/accept")
    suspend fun acceptOrder(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): RemoteOrder

    @POST("api/v1/orders/{id}/pickup")
    suspend fun markPickedUp(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
    ): RemoteOrder

    /**
     * Unlike the other order actions, this returns an UnableOrderResponse rather than the updated
     * RemoteOrder.
     */
    @POST("api/v1/orders/{id}/unable")
    suspend fun reportUnable(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: UnableOrderRequest
    ): UnableOrderResponse

    @GET("api/v1/orders/{id}/delivery-code")
    suspend fun deliveryCode(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): DeliveryCodeResponse

    /**
     * Completion sends a CompleteOrderRequest body and returns the updated order.
     */
    @POST("api/v1/orders/{id}/complete")
    suspend fun completeOrder(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: CompleteOrderRequest
    ): RemoteOrder

    @GET("api/v1/orders/ratings/me")
    suspend fun courierRating(
        @Header("Authorization") authorization: String,
    ): RemoteCourierRating

    @POST("api/v1/orders/{id}/rating")
    suspend fun rateOrder(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Body request: CreateOrderRatingRequest,
    ): RemoteOrder

    /**
     * Cancel sends no body and returns the updated order.
     */
    @POST("api/v1/orders/{id}/cancel")
    suspend fun cancelOrder(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long
    ): RemoteOrder
}

/**
 * Register and login both return AuthResponse, so this single mapping builds the session for both.
 * It copies the token and five fields of the nested user into AppSession.
 */
fun AuthResponse.toSession(): AppSession =
    AppSession(
        token = token,
        userId = user.id,
        phone = user.phone,
        displayName = user.displayName,
        role = user.role,
        privacyPolicyVersion = user.privacyPolicyVersion,
    )

/**
 * Joins manufacturer and model with a space after dropping blank parts and exact duplicates. For
 * example, "Foo" and "Foo X1" give "Foo Foo X1", "Foo" and "Foo" give "Foo", and two blank values
 * fall back to the fixed label.
 */
fun androidDeviceName(): String {
    // Build fields are Java platform strings, so orEmpty turns a null into "" before trimming.
    val manufacturer = Build.MANUFACTURER.orEmpty().trim()
    val model = Build.MODEL.orEmpty().trim()
    return listOf(manufacturer, model)
        .filter(String::isNotBlank)
        .distinct()
        .joinToString(" ")
        .ifBlank { "Android 设备" }
}
