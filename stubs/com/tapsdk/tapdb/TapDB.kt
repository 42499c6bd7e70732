// Stand-in for the TapDB SDK: keeps static, device and user properties and records each event with the static ones merged in.
package com.tapsdk.tapdb

import org.json.JSONObject

object TapDB {
    /** Tracked events as (name, properties incl. static ones). */
    @JvmField val events = ArrayList<Pair<String?, JSONObject>>()
    @JvmField val staticProperties = JSONObject()
    /**
     * Device and user properties only stay in these objects here, while the real SDK reports them
     * to its server.
     */
    @JvmField val device = JSONObject()
    @JvmField val user = JSONObject()

    @JvmStatic fun trackEvent(name: String?, properties: JSONObject?) {
        // Events are only kept in memory in this list, whereas the real SDK uploads them.
        events.add(name to merge(JSONObject(staticProperties.toString()), properties) { o, k, v -> o.put(k, v) })
    }

    @JvmStatic fun registerStaticProperties(properties: JSONObject) { merge(staticProperties, properties) { o, k, v -> o.put(k, v) } }
    @JvmStatic fun unregisterStaticProperty(name: String?) { staticProperties.remove(name) }
    @JvmStatic fun clearStaticProperties() { staticProperties.keys().asSequence().toList().forEach { staticProperties.remove(it) } }

    @JvmStatic fun deviceInitialize(properties: JSONObject) { merge(device, properties, ::setOnce) }
    @JvmStatic fun deviceUpdate(properties: JSONObject) { merge(device, properties) { o, k, v -> o.put(k, v) } }
    @JvmStatic fun deviceAdd(properties: JSONObject) { merge(device, properties, ::add) }
    @JvmStatic fun userInitialize(properties: JSONObject) { merge(user, properties, ::setOnce) }
    @JvmStatic fun userUpdate(properties: JSONObject) { merge(user, properties) { o, k, v -> o.put(k, v) } }
    @JvmStatic fun userAdd(properties: JSONObject) { merge(user, properties, ::add) }

    private fun merge(into: JSONObject, from: JSONObject?, op: (JSONObject, String, Any) -> Unit): JSONObject {
        from?.keys()?.forEach { op(into, it, from.get(it)) }
        return into
    }

    private fun setOnce(o: JSONObject, k: String, v: Any) { if (!o.has(k)) o.put(k, v) }
    private fun add(o: JSONObject, k: String, v: Any) { o.put(k, o.optDouble(k, 0.0) + (v as? Number ?: 0).toDouble()) }
}
