/*
 * Holds one threat report entry with four required fields and optional extras, and turns it into a
 * JSONObject with snake_case keys. Only the subtype has a setter; the other optional fields stay
 * null, and putOpt leaves them out of the JSON.
 */
package threat.report

import org.json.JSONException
import org.json.JSONObject

data class Threat internal constructor(
    val objectType: String,
    val threatObject: Any,
    val threatName: String,
    val threatType: String
){
    /**
     * Body properties are outside the data class equals, hashCode and copy, so two threats that
     * differ only in subtype compare equal.
     */
    private var threatSubtype: String? = null
    private var blocked: Int? = null
    private var timestamp: String? = null
    private var appId: String? = null
    private var rcaId: String? = null
    private var reportId: String? = null
    private var detectionModule: String? = null

    fun setThreatSubtype(threatSubtype: String) {
        this.threatSubtype = threatSubtype
    }

    @Throws(JSONException::class)
    internal fun toJson(): JSONObject {
        return JSONObject().apply {
            put("object_type", objectType)
            // Stored as given: a JSONObject nests as an object, and a String becomes a string
            // value.
            put("object", threatObject)
            put("threat", threatName)
            put("threat_type", threatType)

            // Optional fields
            putOpt("threat_subtype", threatSubtype)
            putOpt("blocked", blocked)
            putOpt("timestamp", timestamp)
            putOpt("app_id", appId)
            putOpt("rca_id", rcaId)
            putOpt("report_id", reportId)
            putOpt("detection_module", detectionModule)
        }
    }
}
