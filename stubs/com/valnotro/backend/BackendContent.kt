// Stands in for the content side of the app's own backend (api.service.example, which can't be
// reached here): reads the one data file content.json from the class path (activities, milestones,
// catalog, tips, video classes, app flags, pay-wall products, texts) and picks and shapes the items
// for a child's age as the app parses them. Holds no promo or partner code.
package com.valnotro.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.InputStreamReader

val CATEGORIES = listOf("Physical", "Cognitive", "Social", "Language", "JustForFun")

fun toJson(v: Any?): JsonElement? = when (v) {
    null -> null
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray().also { a -> v.forEach { e -> toJson(e)?.let { a.add(it) } } }
    else -> JsonPrimitive(v.toString())
}

/** A JSON object of the pairs whose value is not null. */
fun jobj(vararg kv: Pair<String, Any?>): JsonObject =
    JsonObject().also { o -> kv.forEach { (k, v) -> toJson(v)?.let { o.add(k, it) } } }

/** A value as text: strings and numbers as they are, arrays and objects as JSON text. */
fun JsonObject.s(key: String): String? {
    val e = get(key) ?: return null
    return if (e.isJsonNull) null else if (e.isJsonPrimitive) e.asString else e.toString()
}

fun JsonObject.i(key: String): Int? = s(key)?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }

fun JsonObject.b(key: String): Boolean = s(key).let { it == "true" || it == "1" }

fun JsonObject.objs(key: String): List<JsonObject> =
    (get(key) as? JsonArray)?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()

/** A list sent as a JSON array, as a string holding a JSON array, or as comma-separated text. */
fun JsonObject.list(key: String): List<String> {
    val e = get(key) ?: return emptyList()
    if (e.isJsonArray) return e.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
    val text = s(key)?.trim() ?: return emptyList()
    if (text.startsWith("[")) return list(JsonParser.parseString(text), key)
    return text.split(',').map { it.trim() }.filter { it.isNotEmpty() }
}

private fun list(e: JsonElement, key: String): List<String> = jobj(key to e).list(key)

fun fill(text: String?, child: String?): String? = text?.replace("{child}", child ?: "your child")

class BackendContent(val data: JsonObject) {
    val activities = data.objs("activities")
    val milestones = data.objs("milestones")
    val tips = data.objs("tips")
    val products = data.objs("products")
    val routine: JsonObject = data.getAsJsonObject("routine")
    val catalog: JsonObject = data.getAsJsonObject("catalog")
    val classes: JsonObject = data.getAsJsonObject("video_classes")
    private val milestoneDefaults: JsonObject = data.getAsJsonObject("milestone_defaults")

    fun text(key: String, child: String? = null): String = fill(data.getAsJsonObject("texts").s(key), child) ?: key

    fun page(name: String): String? = data.getAsJsonObject("pages").s(name)

    fun activity(id: String?): JsonObject? = activities.firstOrNull { it.s("activity_id") == id }

    fun milestone(id: String?): JsonObject? = milestones.firstOrNull { it.s("milestone_id") == id }

    fun product(sku: String?): JsonObject? = products.firstOrNull { it.s("pay_wall_product_id") == sku }

    fun videoClass(id: String?): JsonObject? = classes.objs("classes").firstOrNull { it.s("class_id") == id }

    private fun fits(item: JsonObject, age: Int) = age >= (item.i("min_age") ?: 0) && age <= (item.i("max_age") ?: 0)

    val maxAge: Int get() = activities.maxOf { it.i("max_age") ?: 0 }

    fun activitiesFor(age: Int): List<JsonObject> = activities.filter { fits(it, age) }

    fun currentMilestones(age: Int): List<JsonObject> = milestones.filter { fits(it, age) }

    fun upcomingMilestones(age: Int): List<JsonObject> {
        val window = milestoneDefaults.i("upcoming_window_months") ?: 6
        return milestones.filter { (it.i("min_age") ?: 0) in (age + 1)..(age + window) }
    }

    fun tipsFor(age: Int): List<JsonObject> = tips.filter { fits(it, age) }

    fun milestonesOf(activity: JsonObject): List<JsonObject> = activity.list("milestone_ids").mapNotNull { milestone(it) }

    fun activitiesWithMilestone(milestoneId: String): List<JsonObject> =
        activities.filter { milestoneId in it.list("milestone_ids") }

    fun categoriesOf(activity: JsonObject): List<String> =
        milestonesOf(activity).mapNotNull { it.s("category_id") }.distinct().sortedBy { CATEGORIES.indexOf(it) }

    fun milestoneJson(m: JsonObject, child: String?): JsonObject {
        val d = milestoneDefaults
        return jobj(
            "milestone_id" to m.s("milestone_id"), "milestone_text" to m.s("milestone_text"),
            "example_text" to m.s("example_text"), "subcategory_display" to m.s("subcategory_display"),
            "category_display" to m.s("category_display"), "category_id" to m.s("category_id"),
            "min_age" to m.i("min_age"), "max_age" to m.i("max_age"),
            "activity_count" to activitiesWithMilestone(m.s("milestone_id")!!).size,
            "stock_photo_url" to d.s("stock_photo_url"), "template_photo_url" to d.s("template_photo_url"),
            "template_banner_color" to d.s("template_banner_color"), "template_date_color" to d.s("template_date_color"),
            "social_share_prompt" to d.s("social_share_prompt"),
            "share_text" to fill(d.s("share_text"), child)?.replace("{milestone}", m.s("milestone_text")!!),
            "partner_milestone" to false
        )
    }

    /** {Category: [milestone]} for the categories that have any, in the app's order. */
    fun milestoneMap(list: List<JsonObject>, child: String?): JsonObject = JsonObject().also { map ->
        CATEGORIES.forEach { cat ->
            val inCat = list.filter { it.s("category_id") == cat }
            if (inCat.isNotEmpty()) map.add(cat, toJson(inCat.map { milestoneJson(it, child) }))
        }
    }

    /** Activity fields from the data file; the caller adds show_locked and completed_info. */
    fun activityJson(a: JsonObject, full: Boolean, child: String?): JsonObject {
        val id = a.s("activity_id")
        val o = jobj(
            "activity_id" to id, "title" to a.s("title"), "image_url" to "{base}/content/image/activity-$id.png",
            "short_description" to a.s("short_description"), "time_length" to a.i("time_length"),
            "whats_encouraged_skills" to milestoneMap(milestonesOf(a), child)
        )
        if (full) {
            listOf("what_to_do_steps", "materials", "what_to_look_for_tips").forEach { k -> a.get(k)?.let { o.add(k, it) } }
            o.addProperty("audio_url", a.s("audio_url") ?: "")
            o.addProperty("lyrics", a.s("lyrics") ?: "")
            o.add("activity_photos", toJson(a.objs("photos").map {
                jobj("activity_id" to id, "timestamp" to (it.s("timestamp")?.toLongOrNull() ?: 0L),
                    "photo_url" to it.s("photo_url"), "thumbnail_url" to it.s("thumbnail_url"))
            }))
        }
        return o
    }

    fun payWallFlags(key: String): JsonObject {
        val f = data.getAsJsonObject(key)
        return jobj(
            "pay_wall_features" to f.get("pay_wall_features"), "pay_wall_button_text" to f.s("pay_wall_button_text"),
            "pay_wall_products" to f.list("product_ids").mapNotNull { product(it) },
            "free_trial_pay_wall_see_other_products" to
                f.list("see_other_product_ids").mapNotNull { product(it) }.takeIf { it.isNotEmpty() }
        )
    }

    fun appFlags(): JsonObject = data.getAsJsonObject("app_flags").deepCopy().also {
        it.add("pay_wall_flags", payWallFlags("pay_wall_flags"))
        it.add("all_pay_wall_products", toJson(products))
    }

    companion object {
        fun load(): BackendContent {
            val stream = BackendContent::class.java.getResourceAsStream("/com/valnotro/backend/content.json")
                ?: error("content.json is not on the class path")
            return BackendContent(InputStreamReader(stream, Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        }
    }
}
