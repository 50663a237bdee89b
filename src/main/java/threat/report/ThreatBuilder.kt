/*
 * Creates the Threat as soon as it is constructed and lets callers add a subtype fluently before
 * package code reads it back through getThreat. The JSONObject and String constructors only narrow
 * the accepted object type and delegate to the Any one.
 */
package threat.report

import org.json.JSONObject

class ThreatBuilder (objectType: String, threatObject: Any, threatName: String, threatType: String) {
    constructor(objectType: String, threatObject: JSONObject, threatName: String, threatType: String) :
            this(objectType, threatObject as Any, threatName, threatType)

    constructor(objectType: String, threatObject: String, threatName: String, threatType: String) :
            this(objectType, threatObject as Any, threatName, threatType)

    private val threat = Threat(
        objectType = objectType,
        threatObject = threatObject,
        threatName = threatName,
        threatType = threatType
    )

    /**
     * Returns the same instance each time, so a later withThreatSubtype call still changes a
     * Threat already handed out.
     */
    internal fun getThreat(): Threat = threat

    fun withThreatSubtype(threatSubtype: String): ThreatBuilder {
        threat.setThreatSubtype(threatSubtype)
        return this
    }


}
