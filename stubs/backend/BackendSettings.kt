// Backend stand-in for RunRun Campus: operator settings and data read from backend-settings.json.
package stubs.backend

import com.dralalio.runruncampus.*
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * Values are read from [root] at each use, so a run may change one (root.addProperty) while the
 * server is up, e.g. the payment method new orders get.
 */
class BackendSettings(val root: JsonObject) {
    private val gson = Gson()

    fun string(key: String): String = root.get(key)?.asString ?: error("设置缺少 $key")
    fun int(key: String): Int = root.get(key)?.asInt ?: error("设置缺少 $key")
    fun bool(key: String): Boolean = root.get(key)?.asBoolean ?: error("设置缺少 $key")
    fun objects(key: String): List<JsonObject> = root.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()
    fun obj(key: String): JsonObject = root.getAsJsonObject(key) ?: error("设置缺少 $key")

    val orderPaymentMethod: RemoteOrderPaymentMethod
        get() = RemoteOrderPaymentMethod.valueOf(string("orderPaymentMethod"))

    val pickupStations: List<RemotePickupStation>
        get() = objects("pickupStations").map { gson.fromJson(it, RemotePickupStation::class.java) }

    val deliveryZones: List<RemoteDeliveryZone>
        get() = objects("deliveryZones").map { gson.fromJson(it, RemoteDeliveryZone::class.java) }

    val membershipPlans: List<RemoteMembershipPlan>
        get() = objects("membershipPlans").map { gson.fromJson(it, RemoteMembershipPlan::class.java) }

    fun planValidDays(plan: RemoteMembershipPlan): Long =
        objects("membershipPlans").first { it.get("type").asString == plan.type.name }.get("validDays").asLong

    val privacyPolicy: RemotePrivacyPolicy
        get() = gson.fromJson(obj("privacyPolicy"), RemotePrivacyPolicy::class.java)

    companion object {
        const val FILE = "stubs/backend/backend-settings.json"
        const val PROPERTY = "runruncampus.backend.settings"

        /** The system property's path if set, else the file under the working dir, else the classpath. */
        fun load(): BackendSettings {
            val text = System.getProperty(PROPERTY)?.let { File(it).readText() }
                ?: File(FILE).takeIf { it.isFile }?.readText()
                ?: BackendSettings::class.java.getResourceAsStream("/$FILE")?.use { String(it.readBytes(), Charsets.UTF_8) }
                ?: BackendSettings::class.java.getResourceAsStream("/backend-settings.json")?.use { String(it.readBytes(), Charsets.UTF_8) }
                ?: error("找不到 $FILE（可用 -D$PROPERTY=<路径> 指定）")
            return BackendSettings(JsonParser.parseString(text).asJsonObject)
        }
    }
}
