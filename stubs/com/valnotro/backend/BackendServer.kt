// Stands in for the app's own backend server (api.service.example, which can't be reached here): a
// small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers every request the app
// sends (shared/API.md E1-E40) from the in-memory state (BackendState) and the data file
// (BackendContent). The app is pointed at it with -Dplayfully.api.host=127.0.0.1:<port>.
// Premium or trial comes only from purchases the app reports (E27/E28); every promo or partner code
// is refused.
package com.valnotro.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class BackendServer @JvmOverloads constructor(private val requestedPort: Int = 0) {

    val state = BackendState()
    val content = BackendContent.load()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The bound port, -1 before start. */
    val port: Int get() = server?.address?.port ?: -1

    /** The value for the system property playfully.api.host. */
    val host: String get() = "127.0.0.1:$port"

    /** Starts on the port given to the constructor (0 = a free port) and returns the bound port. */
    fun start(): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
        s.createContext("/") { handle(it) }
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-server").apply { isDaemon = true } }
        s.executor = executor
        s.start()
        server = s
        return port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** Revokes the user's current ID tokens: calls with them get 401 until the app refreshes its token. */
    @JvmOverloads
    fun revokeTokens(uid: String, upToSerial: Long = -1) = synchronized(state) { state.revokeTokens(uid, upToSerial) }

    // ---------------------------------------------------------------- transport

    private class Fail(val status: Int, message: String) : Exception(message)

    private class Call(val groups: List<String>, val params: JsonObject, val uid: String?)

    private class Route(val method: String, val auth: Boolean, path: String, val run: (Call) -> JsonObject) {
        val regex = Regex(path.replace("{}", "([^/]+)"))
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (ex.requestMethod == "GET" && serveFile(ex, path)) return
            val route = routes.firstOrNull { it.method == ex.requestMethod && it.regex.matches(path) }
                ?: throw Fail(404, content.text("not_found"))
            val groups = route.regex.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
            val reply = synchronized(state) {
                val uid = if (route.auth) {
                    state.authenticate(ex.requestHeaders.getFirst("Authorization")) ?: throw Fail(401, "Invalid token")
                } else null
                val params = if (ex.requestMethod == "POST") {
                    if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
                } else query(ex.requestURI.rawQuery)
                route.run(Call(groups, params, uid))
            }
            send(ex, 200, reply)
        } catch (f: Fail) {
            send(ex, f.status, jobj("error_message" to f.message))
        } catch (e: Exception) {
            val bad = e is java.time.format.DateTimeParseException || e is com.google.gson.JsonParseException ||
                e is IllegalStateException
            send(ex, if (bad) 400 else 500, jobj("error_message" to (e.message ?: e.toString())))
        }
    }

    private fun query(raw: String?): JsonObject = JsonObject().also { o ->
        raw?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val k = it.substringBefore('=')
            o.addProperty(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
        }
    }

    private fun send(ex: HttpExchange, status: Int, body: JsonObject) {
        val bytes = body.toString().replace("{base}", "http://$host").toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.responseHeaders.add("Cache-Control", "no-store")
        if (status == 401) ex.responseHeaders.add("WWW-Authenticate", "Bearer")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Images (a solid colour per name), uploaded milestone photos and the web pages of the data file. */
    private fun serveFile(ex: HttpExchange, path: String): Boolean {
        val name = path.substringAfterLast('/')
        val (type, bytes) = when {
            path.startsWith("/content/image/") -> "image/png" to ByteArrayOutputStream().also {
                val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
                val g = img.createGraphics()
                g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xff) / 255f, 0.45f, 0.9f))
                g.fillRect(0, 0, 64, 64)
                g.dispose()
                ImageIO.write(img, "png", it)
            }.toByteArray()
            path.startsWith("/content/photo/") -> synchronized(state) { state.photos[name] } ?: return false
            path.startsWith("/content/page/") ->
                "text/html; charset=utf-8" to ("<html><body>" + (content.page(name) ?: return false) + "</body></html>").toByteArray()
            else -> return false
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.responseHeaders.add("Cache-Control", "no-store")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        return true
    }

    // ---------------------------------------------------------------- shared pieces

    private fun Call.user(): User = state.users[uid] ?: throw Fail(403, content.text("no_account"))

    /** Today for the user, taking a sent tz_offset as the user's current one. */
    private fun Call.today(u: User? = state.users[uid]): LocalDate {
        val tz = params.i("tz_offset")
        if (tz != null && u != null) u.tzOffset = tz
        return today(tz ?: u?.tzOffset ?: 0)
    }

    private fun Call.child(id: String? = groups.firstOrNull()): Child {
        val c = state.children[id] ?: throw Fail(404, content.text("not_found"))
        if (!state.canSee(user().id, c)) throw Fail(403, content.text("no_access"))
        return c
    }

    private fun expiry(p: Purchase): LocalDate {
        val prod = content.product(p.sku)!!
        return p.day.plusDays((prod.i("trial_days") ?: 0).toLong()).plusMonths((prod.i("pay_wall_product_month_duration") ?: 1).toLong())
    }

    private fun activePurchase(u: User, day: LocalDate): Purchase? =
        u.purchases.values.filter { !expiry(it).isBefore(day) }.maxByOrNull { expiry(it) }

    private fun trialEnd(p: Purchase): LocalDate? =
        content.product(p.sku)!!.i("trial_days")?.takeIf { it > 0 }?.let { p.day.plusDays(it.toLong()) }

    private fun locked(item: JsonObject, u: User, day: LocalDate) = item.b("premium") && activePurchase(u, day) == null

    private fun userName(u: User?) = listOfNotNull(u?.firstName, u?.lastName).joinToString(" ").trim()

    private fun profile(u: User, day: LocalDate): JsonObject {
        val active = activePurchase(u, day)
        val last = active ?: u.purchases.values.maxByOrNull { expiry(it) }
        val inTrial = active != null && trialEnd(active)?.isAfter(day) == true
        val expires = last?.let { if (inTrial) trialEnd(it) else expiry(it) }
        val newUser = content.data.getAsJsonObject("new_user")
        val visible = state.childrenOf(u.id)
        val linked = visible.flatMap { listOf(it.ownerId) + it.caregiverIds }.distinct().filter { it != u.id }
            .mapNotNull { state.users[it] }
        return jobj(
            "user_id" to u.id, "first_name" to u.firstName, "last_name" to u.lastName, "email" to u.email,
            "account_status" to u.accountStatus, "provider" to u.provider, "provider_id" to u.providerId,
            "account_expiration_date" to expires?.format(serverDate), "account_expired" to (active == null),
            "in_trial_period" to inTrial, "current_product_id" to last?.sku,
            "can_have_free_trial" to (newUser.b("can_have_free_trial") && u.purchases.isEmpty()),
            "android_show_free_trial_paywall" to newUser.b("android_show_free_trial_paywall"),
            "can_see_classes_tab" to newUser.b("can_see_classes_tab"),
            "settings_invite_title" to newUser.s("settings_invite_title"),
            "linked_caregivers" to linked.map {
                jobj("caregiver_id" to it.id, "caregiver_first_name" to it.firstName,
                    "caregiver_last_name" to it.lastName, "caregiver_email" to it.email)
            },
            "invites_sent" to state.invites.values.filter { it.inviterId == u.id && it.status in 100..102 }.map { inviteJson(it) },
            "invites_received" to state.invites.values.filter {
                (it.status == 100 && it.inviteeEmail.equals(u.email, true) && u.email.isNotEmpty()) ||
                    (it.status == 101 && it.acceptedInviteeId == u.id)
            }.map { inviteJson(it) },
            "pay_wall_flags" to content.payWallFlags("pay_wall_flags"),
            "free_trial_pay_wall_flags" to content.payWallFlags("free_trial_pay_wall_flags")
        )
    }

    private fun childJson(c: Child, forUser: String, day: LocalDate): JsonObject {
        val age = maxOf(c.ageOn(day), 0)
        return jobj(
            "child_id" to c.id, "first_name" to c.firstName, "last_name" to c.lastName, "gender" to c.gender,
            "birthday" to c.birthday?.format(serverDate), "original_due_date" to c.dueDate?.format(serverDate),
            "age_in_months" to age, "corrected_age_in_months" to c.correctedAgeOn(day)?.coerceAtLeast(0),
            "profile_text" to if (age < 24) "$age months old" else "${age / 12} years old",
            "caregiver_ids" to listOf(c.ownerId) + c.caregiverIds, "is_primary" to (c.ownerId == forUser)
        )
    }

    private fun userAndChildren(u: User, day: LocalDate) =
        jobj("user_profile" to profile(u, day), "children" to state.childrenOf(u.id).map { childJson(it, u.id, day) })

    private fun inviteJson(i: Invite) = jobj(
        "invite_id" to i.id, "inviter_id" to i.inviterId, "inviter_name" to userName(state.users[i.inviterId]),
        "invitee_name" to i.inviteeName, "invitee_email" to i.inviteeEmail, "last_sent" to i.lastSent.format(serverDate),
        "status" to i.status, "relationship" to i.relationship, "child_ids" to i.childIds,
        "accepted_invitee_id" to i.acceptedInviteeId
    )

    private fun completion(child: Child, activityId: String?, day: LocalDate?): Moment? =
        state.moments.filter { it.type == 1 && it.childId == child.id && it.activityId == activityId && (day == null || it.day == day) }
            .maxWithOrNull(compareBy<Moment>({ it.day }, { it.seq }))

    private fun completedInfo(m: Moment) = jobj(
        "activity_id" to m.activityId, "completed_user_id" to m.userId, "comment" to m.comment,
        "feedback" to m.feedback, "day" to m.day.format(serverDate)
    )

    /** An activity with the per-user lock and the child's completion (on [day], or the latest). */
    private fun activityJson(a: JsonObject, full: Boolean, u: User, child: Child?, day: LocalDate?): JsonObject =
        content.activityJson(a, full, child?.firstName).also { o ->
            o.addProperty("show_locked", locked(a, u, today(u.tzOffset)))
            child?.let { completion(it, a.s("activity_id"), day) }?.let { o.add("completed_info", completedInfo(it)) }
        }

    private fun routineActivities(child: Child, day: LocalDate): List<JsonObject> {
        val eligible = content.activitiesFor(child.contentAgeOn(day))
        if (eligible.isEmpty()) return emptyList()
        val n = minOf(content.routine.i("activities_per_day") ?: 3, eligible.size)
        val start = Math.floorMod(day.toEpochDay() * n, eligible.size.toLong()).toInt()
        return (0 until n).map { eligible[(start + it) % eligible.size] }
    }

    private fun routineId(child: Child, day: LocalDate) = "r-${child.id}-${day.format(DateTimeFormatter.BASIC_ISO_DATE)}"

    private fun weekStart(day: LocalDate): LocalDate = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    private fun tipFor(child: Child, day: LocalDate): JsonObject {
        val tips = content.tipsFor(child.contentAgeOn(day)).ifEmpty { content.tips }
        return tips[Math.floorMod(weekStart(day).toEpochDay() / 7, tips.size.toLong()).toInt()]
    }

    private fun tipJson(t: JsonObject) = jobj(*listOf("tip_id", "title", "text", "category", "specialist_name",
        "specialist_title", "specialist_image_url").map { it to t.s(it) }.toTypedArray())

    private fun momentJson(m: Moment): JsonObject {
        val o = jobj("moment_id" to m.id, "moment_user_id" to m.userId, "moment_type" to m.type,
            "day" to m.day.format(serverDate), "comment" to m.comment)
        val childName = state.children[m.childId]?.firstName
        when (m.type) {
            1 -> content.activity(m.activityId)?.let { a ->
                o.addProperty("activity_id", m.activityId)
                o.add("activity_milestone_ids", toJson(a.list("milestone_ids")))
                o.addProperty("title", a.s("title"))
                o.addProperty("image_url", "{base}/content/image/activity-${m.activityId}.png")
                o.addProperty("thumbnail_url", "{base}/content/image/activity-${m.activityId}.png")
                o.add("milestone_categories", toJson(content.categoriesOf(a)))
            }
            2 -> content.milestone(m.milestoneId)?.let { ms ->
                val photo = m.photoId?.let { "{base}/content/photo/$it" } ?: content.milestoneJson(ms, childName).s("stock_photo_url")
                o.addProperty("milestone_id", m.milestoneId)
                o.addProperty("title", ms.s("milestone_text"))
                o.addProperty("image_url", photo)
                o.addProperty("thumbnail_url", photo)
                o.add("milestone_categories", toJson(listOf(ms.s("category_id"))))
            }
            else -> o.addProperty("title", content.text("welcome_title", childName))
        }
        return o
    }

    private fun newChild(u: User, p: JsonObject, prefix: String, day: LocalDate): Child {
        val c = Child(state.newId("c"), u.id)
        updateChild(c, p, prefix)
        state.children[c.id] = c
        state.moments.add(Moment(state.newId("m"), c.id, 4, u.id, day, state.seq()).apply {
            comment = content.text("welcome_comment", c.firstName)
        })
        return c
    }

    private fun updateChild(c: Child, p: JsonObject, prefix: String) {
        p.s(prefix + "first_name")?.let { c.firstName = it.trim() }
        p.s(prefix + "last_name")?.let { c.lastName = it.trim() }
        p.i(prefix + "gender")?.takeIf { it in 100..102 }?.let { c.gender = it }
        parseServerDate(p.s("child_birthdate_str"))?.let { c.birthday = it }
        parseServerDate(p.s("child_original_due_date_str"))?.let { c.dueDate = it }
    }

    private fun updateUser(u: User, p: JsonObject) {
        p.s("first_name")?.let { u.firstName = it.trim() }
        p.s("last_name")?.let { u.lastName = it.trim() }
        p.s("email")?.let { u.email = it.trim().lowercase() }
        p.i("provider")?.let { u.provider = it }
        p.s("provider_id")?.let { u.providerId = it }
        p.s("country_code")?.let { u.countryCode = it }
    }

    private fun result(ok: Boolean, messageKey: String, vararg more: Pair<String, Any?>) =
        jobj("success" to ok, "error_message" to if (ok) "" else content.text(messageKey), *more)

    // ---------------------------------------------------------------- endpoints

    private fun createOrLogin(c: Call): JsonObject {
        val p = c.params
        var u = state.users[c.uid]
        if (p.s("child_first_name").isNullOrBlank()) return jobj("login_success" to false, "error_msg" to content.text("missing_fields"))
        if (u == null) {
            val email = p.s("email")?.trim()?.lowercase().orEmpty()
            state.invites.values.firstOrNull { it.status == 100 && email.isNotEmpty() && it.inviteeEmail == email }?.let { i ->
                return jobj("login_success" to false, "error_msg" to content.text("invite_waiting"), "invite_info" to jobj(
                    "invite_id" to i.id,
                    "invite_subject_line" to "${userName(state.users[i.inviterId])} invited you to follow ${childNames(i)}",
                    "invite_child_name" to childNames(i)))
            }
            u = User(c.uid!!)
            updateUser(u, p)
            u.signUp = p
            state.users[u.id] = u
        }
        val day = c.today(u)
        val birthday = parseServerDate(p.s("child_birthdate_str"))
        // An account with a child and no active purchase signs in with its first child: adding one takes a purchase.
        val child = state.childrenOf(u.id).firstOrNull()?.takeIf { activePurchase(u, day) == null } ?: state.children.values.firstOrNull {
            it.ownerId == u.id && it.firstName.equals(p.s("child_first_name")!!.trim(), true) && it.birthday == birthday
        } ?: newChild(u, p, "child_", day)
        return jobj("login_success" to true, "error_msg" to "", "user_profile" to profile(u, day), "child_profile" to childJson(child, u.id, day))
    }

    private fun childNames(i: Invite) = i.childIds.mapNotNull { state.children[it]?.firstName }.joinToString(" and ")

    private fun pastRoutines(c: Call): JsonObject {
        val u = c.user()
        val child = c.child()
        val t = c.today(u)
        val thisWeek = weekStart(t)
        val days = (0L until (content.routine.i("past_days") ?: 14)).map { t.minusDays(it) }
            .filter { !it.isBefore(thisWeek.minusDays(7)) && (child.birthday == null || !it.isBefore(child.birthday)) }
            .filter { routineActivities(child, it).isNotEmpty() }
        fun routine(d: LocalDate) = jobj(
            "routine_id" to routineId(child, d), "day" to d.format(serverDate), "this_week" to !d.isBefore(thisWeek),
            "activities" to routineActivities(child, d).map { activityJson(it, true, u, child, d) },
            "routine_user_ids" to state.routineViews[routineId(child, d)].orEmpty().toList()
        )
        val sections = listOf("past_this_week" to days.filter { !it.isBefore(thisWeek) },
            "past_last_week" to days.filter { it.isBefore(thisWeek) })
            .filter { it.second.isNotEmpty() }
            .map { (key, list) ->
                val texts = content.routine.getAsJsonObject(key)
                jobj("title" to texts.s("title"), "subtitle" to texts.s("subtitle"), "routines" to list.map { routine(it) })
            }
        val badge = days.filter { !it.isBefore(thisWeek) && it.isBefore(t) }.sumOf { d ->
            routineActivities(child, d).count { !locked(it, u, t) && completion(child, it.s("activity_id"), d) == null }
        }
        return jobj("sections" to sections, "child_outside_range" to content.activitiesFor(child.contentAgeOn(t)).isEmpty(),
            "badge_number" to badge)
    }

    private fun routine(c: Call): JsonObject {
        val u = c.user()
        val child = c.child()
        val day = c.params.s("date_override")?.let { LocalDate.parse(it) } ?: c.today(u)
        val r = content.routine
        val sections = JsonArray()
        sections.add(jobj("section_type" to "section_type_tip", "section_title" to "", "tip_of_week" to tipJson(tipFor(child, day))))
        val cards = routineActivities(child, day).map { jobj("card_type" to "activity", "activity" to activityJson(it, true, u, child, day)) } +
            r.objs("cards")
        sections.add(jobj("section_type" to "section_type_routine", "section_title" to fill(r.s("section_title"), child.firstName),
            "section_subtitle" to fill(r.s("section_subtitle"), child.firstName), "routine_id" to routineId(child, day), "cards" to cards))
        listOf("promo" to "section_type_promo", "planning" to "section_type_planning_ahead", "invite" to "section_type_invite").forEach { (k, type) ->
            sections.add(r.getAsJsonObject(k).deepCopy().also { it.addProperty("section_type", type) })
        }
        return jobj("sections" to sections)
    }

    private fun feedback(c: Call): JsonObject {
        val u = c.user()
        val child = c.child(c.params.s("child_id"))
        val a = content.activity(c.groups[0]) ?: throw Fail(404, content.text("not_found"))
        val t = c.today(u)
        if (locked(a, u, t)) return jobj("error_message" to content.text("premium_activity"))
        val day = parseServerDate(c.params.s("date_override")) ?: t
        val existing = completion(child, a.s("activity_id"), day)
        val m = existing ?: Moment(state.newId("m"), child.id, 1, u.id, day, state.seq()).also {
            it.activityId = a.s("activity_id")
            state.moments.add(it)
        }
        m.userId = u.id
        m.feedback = c.params.i("feedback")?.takeIf { it in 1..3 } ?: 2
        m.comment = c.params.s("comment") ?: ""
        return jobj("moment_updated" to (existing != null), "completed_info" to completedInfo(m), "error_message" to "")
    }

    private fun catalog(c: Call): JsonObject {
        val u = c.user()
        val child = c.child()
        val age = child.contentAgeOn(c.today(u))
        val cat = content.catalog
        val picks = jobj("display_title" to fill(cat.s("child_picks_title"), child.firstName), "child_picks" to true)
        val p = c.params
        val byChild = p.s("child_picks") == "1" || (p.s("min_age") == null && p.s("max_age") == null)
        val lo = if (byChild) age else p.i("min_age") ?: 0
        val hi = if (byChild) age else p.i("max_age") ?: Int.MAX_VALUE
        // The category the stages were picked for: the app shows a response only for the category it asked.
        val chosen = if (byChild) picks else cat.objs("categories").firstOrNull { it.i("min_age") == p.i("min_age") && it.i("max_age") == p.i("max_age") }
            ?.deepCopy()?.also { it.addProperty("child_picks", false) } ?: picks
        val stages = cat.objs("stages").filter {
            val min = it.i("min_age") ?: 0
            val max = it.i("max_age") ?: 0
            if (lo == hi) lo in min..max else min < hi && max > lo
        }.map { st ->
            val acts = st.list("activity_ids").mapNotNull { content.activity(it) }
            jobj(*listOf("stage_id", "title", "subtitle", "image_url", "details_message", "details_url").map { it to st.s(it) }.toTypedArray(),
                "activity_ids" to acts.map { it.s("activity_id") },
                "milestone_categories" to acts.flatMap { content.categoriesOf(it) }.distinct().sortedBy { CATEGORIES.indexOf(it) })
        }
        return jobj("stages" to stages,
            "categories" to listOf(picks) + cat.objs("categories").map { it.deepCopy().also { o -> o.addProperty("child_picks", false) } },
            "default_category" to chosen, "about_catalog_url" to cat.s("about_catalog_url"), "page_subtitle" to cat.s("page_subtitle"),
            "empty_message" to if (stages.isEmpty()) cat.s("empty_message") else null)
    }

    private fun stageActivities(c: Call): JsonObject {
        val u = c.user()
        val child = c.child()
        val t = c.today(u)
        val stage = content.catalog.objs("stages").firstOrNull { it.s("stage_id") == c.params.s("stage_id") }
            ?: throw Fail(404, content.text("not_found"))
        val acts = c.params.list("activity_ids").ifEmpty { stage.list("activity_ids") }.mapNotNull { content.activity(it) }
        val age = child.contentAgeOn(t)
        val (fit, other) = acts.partition { age >= (it.i("min_age") ?: 0) && age <= (it.i("max_age") ?: 0) }
        return jobj("sections" to listOf(fill(content.catalog.s("section_fit"), child.firstName) to fit,
            content.catalog.s("section_other") to other).filter { it.second.isNotEmpty() }.map { (title, list) ->
            jobj("title" to title, "activities" to list.map { activityJson(it, false, u, child, null) })
        })
    }

    private fun milestones(c: Call): JsonObject {
        val child = c.child()
        val age = child.contentAgeOn(c.today())
        val current = content.currentMilestones(age)
        val featured = current.filter { it.b("featured") }.map { content.milestoneJson(it, child.firstName) }
        return jobj("current_milestones" to content.milestoneMap(current, child.firstName),
            "upcoming_milestones" to content.milestoneMap(content.upcomingMilestones(age), child.firstName),
            "featured_milestones" to featured.takeIf { it.isNotEmpty() },
            "no_milestones_title" to if (current.isEmpty()) content.text("no_milestones_title", child.firstName) else null,
            "no_milestones_text" to if (current.isEmpty()) content.text("no_milestones_text", child.firstName) else null)
    }

    private fun completeMilestone(c: Call): JsonObject {
        val u = c.user()
        val child = c.child()
        val ms = content.milestone(c.groups[1]) ?: throw Fail(404, content.text("not_found"))
        val day = parseServerDate(c.params.s("day_string")) ?: c.today(u)
        val m = state.moments.firstOrNull { it.type == 2 && it.childId == child.id && it.milestoneId == ms.s("milestone_id") }
            ?: Moment(state.newId("m"), child.id, 2, u.id, day, state.seq()).also {
                it.milestoneId = ms.s("milestone_id")
                state.moments.add(it)
            }
        m.userId = u.id
        m.day = day
        m.comment = c.params.s("comment") ?: ""
        c.params.s("photo_base64")?.takeIf { it.isNotBlank() }?.let {
            val id = state.newId("p")
            state.photos[id] = (c.params.s("content_type") ?: "image/jpeg") to Base64.getMimeDecoder().decode(it)
            m.photoId = id
        }
        return jobj("moment" to momentJson(m))
    }

    private fun sampleMilestones(c: Call): JsonObject {
        val p = c.params
        val probe = Child("sample", "").apply {
            birthday = parseServerDate(p.s("birthdate_str"))
            dueDate = parseServerDate(p.s("original_due_date_str"))
        }
        val age = probe.contentAgeOn(c.today())
        if (age < 0 || age > content.maxAge) return jobj("error_message" to content.text("unsupported_age"))
        return jobj("milestones" to content.milestoneMap(content.currentMilestones(age), p.s("first_name")), "error_message" to "")
    }

    private fun weeklySummary(c: Call): JsonObject {
        val child = c.child()
        val t = c.today()
        val done = state.moments.filter { it.type == 1 && it.childId == child.id && !it.day.isBefore(weekStart(t)) && !it.day.isAfter(t) }
            .mapNotNull { content.activity(it.activityId) }
        return jobj("total_games" to done.size,
            "game_count_by_category" to jobj(*CATEGORIES.map { cat -> cat to done.count { cat in content.categoriesOf(it) } }.toTypedArray()))
    }

    private fun timeline(c: Call): JsonObject {
        val child = c.child()
        val all = state.moments.filter { it.childId == child.id }.sortedWith(compareByDescending<Moment> { it.day }.thenByDescending { it.seq })
        val from = c.params.i("page_key")?.coerceIn(0, all.size) ?: 0
        val limit = c.params.i("limit")?.takeIf { it > 0 } ?: 30
        val page = all.drop(from).take(limit)
        return jobj("moments" to page.map { momentJson(it) },
            "next_page_key" to if (from + page.size < all.size) (from + page.size).toString() else "")
    }

    private fun momentDetails(c: Call): JsonObject {
        val u = c.user()
        val child = c.child()
        val m = state.moments.firstOrNull { it.id == c.groups[1] && it.childId == child.id } ?: throw Fail(404, content.text("not_found"))
        return jobj("moment" to momentJson(m),
            "activity" to content.activity(m.activityId)?.let { activityJson(it, true, u, child, m.day) })
    }

    private fun tipOfWeek(c: Call): JsonObject {
        val u = c.user()
        val child = c.child()
        val t = c.today(u)
        val tip = c.params.s("tip_id")?.let { id -> content.tips.firstOrNull { it.s("tip_id") == id } ?: throw Fail(404, content.text("not_found")) }
            ?: tipFor(child, t)
        val own = tip.list("activity_ids").mapNotNull { content.activity(it) }
        val more = content.activitiesFor(child.contentAgeOn(t)).filter { it !in own }.take(3)
        val texts = content.data.getAsJsonObject("tip_sections")
        return jobj("tip_of_week" to tipJson(tip), "sections" to listOf(texts.s("tip") to own, fill(texts.s("more"), child.firstName) to more)
            .filter { it.second.isNotEmpty() }
            .map { (title, list) -> jobj("section_title" to title, "section_activities" to list.map { activityJson(it, false, u, child, null) }) })
    }

    private fun purchase(c: Call): JsonObject {
        val u = c.user()
        if (c.groups[0] != u.id) throw Fail(403, content.text("no_access"))
        val t = c.today(u)
        val tokens = c.params.list("purchase_tokens")
        val skus = c.params.list("purchase_token_skus")
        if (tokens.isEmpty() || tokens.size != skus.size || skus.any { content.product(it) == null }) {
            return result(false, "purchase_refused")
        }
        tokens.zip(skus).forEach { (token, sku) -> u.purchases.getOrPut(token) { Purchase(token, sku, t) } }
        return result(true, "", "user_profile" to profile(u, t))
    }

    private fun classJson(v: JsonObject, u: User, day: LocalDate): JsonObject = v.deepCopy().also {
        val lock = locked(v, u, day)
        it.remove("premium")
        it.addProperty("show_locked", lock)
        if (lock) it.remove("class_url")
    }

    private fun invite(c: Call): JsonObject {
        val u = c.user()
        val t = c.today(u)
        val p = c.params
        val email = p.s("invitee_email")?.trim()?.lowercase().orEmpty()
        fun refuse(key: String) = jobj("invite_success" to false, "error_message" to content.text(key))
        if (!email.contains('@') || email == u.email) return refuse("invite_email")
        val ids = p.list("child_ids").filter { state.children[it]?.ownerId == u.id }
        var inv = state.invites.values.firstOrNull { it.inviterId == u.id && it.status == 100 && it.inviteeEmail == email }
        if (inv == null) {
            if (p.s("resend") == "1") return refuse("invite_refused")
            if (ids.isEmpty()) return refuse("invite_children")
            inv = Invite(state.newId("i"), u.id, t).also { it.inviteeEmail = email; state.invites[it.id] = it }
        }
        p.s("invitee_name")?.let { inv.inviteeName = it.trim() }
        p.i("relationship")?.takeIf { it in 0..5 }?.let { inv.relationship = it }
        ids.filter { it !in inv.childIds }.forEach { inv.childIds.add(it) }
        inv.lastSent = t
        return jobj("invite_success" to true, "error_message" to "", "invite" to inviteJson(inv))
    }

    private fun unlink(c: Call): JsonObject {
        val u = c.user()
        val other = c.params.s("caregiver_id")
        var removed = false
        state.children.values.forEach {
            if (it.ownerId == u.id && it.caregiverIds.remove(other)) removed = true
            if (it.ownerId == other && it.caregiverIds.remove(u.id)) removed = true
        }
        state.invites.values.filter {
            it.status == 101 && ((it.inviterId == u.id && it.acceptedInviteeId == other) || (it.inviterId == other && it.acceptedInviteeId == u.id))
        }.forEach { it.status = 104 }
        return result(removed, "not_linked")
    }

    private fun acceptLink(c: Call): JsonObject {
        val inv = state.invites[c.params.s("invite_id")]
        if (inv == null || inv.status != 100) return jobj("link_success" to false, "error_msg" to content.text("invite_refused"))
        val u = state.users.getOrPut(c.uid!!) { User(c.uid) }
        updateUser(u, c.params)
        val t = c.today(u)
        inv.childIds.mapNotNull { state.children[it] }.filter { it.ownerId != u.id }.forEach { it.caregiverIds.add(u.id) }
        inv.status = 101
        inv.acceptedInviteeId = u.id
        return jobj("link_success" to true, "error_msg" to "").also { o -> userAndChildren(u, t).entrySet().forEach { o.add(it.key, it.value) } }
    }

    private val routes: List<Route> = listOf(
        Route("POST", true, "/content/user/login_user/") { c ->
            val u = state.users[c.uid] ?: return@Route jobj("login_success" to false, "error_msg" to content.text("no_account"))
            val t = c.today(u)
            jobj("login_success" to true, "error_msg" to "", "user_profile" to profile(u, t),
                "child_profile" to state.childrenOf(u.id).firstOrNull()?.let { childJson(it, u.id, t) })
        },
        Route("POST", true, "/content/user/create_or_login_user_with_child/") { createOrLogin(it) },
        Route("GET", true, "/content/user/profile/") { c -> c.user().let { userAndChildren(it, c.today(it)) } },
        Route("POST", true, "/content/user/profile/") { c ->
            val u = c.user()
            c.params.s("first_name")?.let { u.firstName = it.trim() }
            c.params.s("last_name")?.let { u.lastName = it.trim() }
            userAndChildren(u, c.today(u))
        },
        // E7 runs without a bearer token: the body names the user and the last token it held.
        Route("POST", false, "/content/user/delete_user/") { c ->
            val u = state.users[c.params.s("user_id")]
            val tokenUid = state.parseToken(c.params.s("last_known_token"))?.first
            if (u == null || tokenUid != u.id) return@Route result(false, "delete_refused")
            val t = today(c.params.i("tz_offset") ?: u.tzOffset)
            val subscribed = activePurchase(u, t)?.let { content.product(it.sku)!!.b("pay_wall_product_is_cancelable") } == true
            state.deleteUser(u)
            jobj("success" to true, "error_message" to "",
                "notice_message" to content.text(if (subscribed) "delete_notice_subscription" else "delete_notice"),
                "show_device_settings_button" to subscribed)
        },
        Route("POST", true, "/content/user/set_push_token/") { c ->
            c.params.s("token")?.takeIf { it.isNotEmpty() }?.let {
                state.pushTokens.getOrPut(c.uid!!) { LinkedHashMap() }[it] = c.params.s("environment") ?: ""
            }
            JsonObject()
        },
        Route("POST", true, "/content/user/track_user_app_context/") { c ->
            state.appContexts.getOrPut(c.uid!!) { ArrayList() }.add(c.params)
            JsonObject()
        },
        Route("POST", true, "/content/user/{}/refresh_android_in_app_purchase/") { purchase(it) },
        Route("POST", true, "/content/user/{}/new_android_in_app_purchase/") { purchase(it) },
        Route("POST", true, "/content/user/use_promo_code/") { c ->
            c.user().promoCodesTried.add(c.params.s("promo_code") ?: "")
            result(false, "promo_refused")
        },
        Route("POST", true, "/content/user/activate_partner_content/") { c ->
            c.user().partnerCodesTried.add(c.params.s("partner_code") ?: "")
            result(false, "partner_refused")
        },
        Route("GET", true, "/content/user/get_invite_friends_info/") { c ->
            val link = "{base}/content/page/invite?ref=" + c.user().id
            content.data.getAsJsonObject("invite_friends").deepCopy().also { o ->
                o.entrySet().toList().forEach { (k, v) -> o.addProperty(k, v.asString.replace("{share_link}", link)) }
                o.addProperty("share_link", link)
            }
        },
        Route("POST", true, "/content/user/invite/") { invite(it) },
        Route("POST", true, "/content/user/invite/{}/delete/") { c ->
            val inv = state.invites[c.groups[0]]?.takeIf { it.inviterId == c.user().id && it.status in listOf(100, 102) }
            inv?.status = 103
            result(inv != null, "invite_refused")
        },
        Route("POST", false, "/content/user/invite/{}/decline/") { c ->
            val inv = state.invites[c.groups[0]]?.takeIf { it.status == 100 }
            inv?.status = 102
            result(inv != null, "invite_refused")
        },
        Route("POST", true, "/content/user/unlink_caregiver/") { unlink(it) },
        Route("POST", true, "/content/user/create_or_update_user_and_accept_link/") { acceptLink(it) },
        Route("GET", false, "/content/app/flags") { content.appFlags() },
        Route("POST", false, "/content/child/new_user_sample_milestones/") { sampleMilestones(it) },
        Route("GET", true, "/content/v3/{}/routine/") { routine(it) },
        Route("GET", true, "/content/v2/{}/past_routines/") { pastRoutines(it) },
        Route("GET", true, "/content/v2/{}/milestones/") { milestones(it) },
        Route("GET", true, "/content/activity/{}/") { c ->
            val u = c.user()
            val a = content.activity(c.groups[0]) ?: throw Fail(404, content.text("not_found"))
            jobj("activity" to activityJson(a, true, u, c.params.s("child_id")?.let { c.child(it) }, null))
        },
        Route("POST", true, "/content/activity/{}/viewed/") { c ->
            c.child(c.params.s("child_id"))
            c.params.s("routine_id")?.let { state.routineViews.getOrPut(it) { LinkedHashSet() }.add(c.uid!!) }
            JsonObject()
        },
        Route("POST", true, "/content/activity/{}/feedback/") { feedback(it) },
        Route("GET", true, "/content/activity/{}/get_share_info/") { c ->
            val child = c.child(c.params.s("child_id"))
            val a = content.activity(c.groups[0]) ?: throw Fail(404, content.text("not_found"))
            jobj("share_message" to fill(a.s("share_message"), child.firstName))
        },
        Route("POST", true, "/content/{}/profile/") { c ->
            val u = c.user()
            val child = c.child()
            if (child.ownerId != u.id) throw Fail(403, content.text("no_access"))
            updateChild(child, c.params, "")
            jobj("child_id" to child.id, "child_profile" to childJson(child, u.id, c.today(u)))
        },
        Route("POST", true, "/content/{}/delete/") { c ->
            val u = c.user()
            val child = c.child()
            if (child.ownerId == u.id) state.deleteChild(child)
            result(child.ownerId == u.id, "no_access", *userAndChildren(u, c.today(u)).entrySet().map { it.key to it.value }.toTypedArray())
        },
        Route("POST", true, "/content/{}/activity_catalog/") { catalog(it) },
        Route("POST", true, "/content/{}/stage_activities/") { stageActivities(it) },
        Route("POST", true, "/content/{}/milestones/{}/complete/") { completeMilestone(it) },
        Route("GET", true, "/content/{}/milestones/{}/games/") { c ->
            val u = c.user()
            val child = c.child()
            val ms = content.milestone(c.groups[1]) ?: throw Fail(404, content.text("not_found"))
            jobj("activities" to content.activitiesWithMilestone(ms.s("milestone_id")!!).map { activityJson(it, false, u, child, null) })
        },
        Route("GET", true, "/content/{}/weekly_summary/") { weeklySummary(it) },
        Route("GET", true, "/content/{}/timeline/") { timeline(it) },
        Route("GET", true, "/content/{}/moment/{}/details/") { momentDetails(it) },
        Route("GET", true, "/content/{}/tip_of_week/") { tipOfWeek(it) },
        Route("GET", true, "/content/{}/video_classes/") { c ->
            val u = c.user()
            c.child()
            val t = c.today(u)
            jobj("classes" to content.classes.objs("classes").map { classJson(it, u, t) }, "categories" to content.classes.get("categories"),
                "default_category" to content.classes.s("default_category"), "about_classes_url" to content.classes.s("about_classes_url"))
        },
        Route("GET", true, "/content/{}/video_class/") { c ->
            val u = c.user()
            c.child()
            val v = content.videoClass(c.params.s("class_id")) ?: throw Fail(404, content.text("not_found"))
            jobj("class" to classJson(v, u, c.today(u)))
        },
        Route("POST", true, "/content/{}/notify_coming_soon_video_class/") { c ->
            val child = c.child()
            val v = content.videoClass(c.params.s("class_id"))?.takeIf { it.b("coming_soon") }
            if (v != null) state.classInterest.add("${c.uid}/${child.id}/${v.s("class_id")}")
            result(v != null, "not_found")
        },
        Route("POST", true, "/content/{}/video_played/") { c ->
            val child = c.child()
            state.classPlays.add("${c.uid}/${child.id}/${c.params.s("video_id")}/${c.params.s("saw_paywall")}")
            jobj("success" to true)
        }
    )

    companion object {
        /** Runs the server alone: `BackendServer [port]` (no port or 0 = a free one). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.firstOrNull()?.toInt() ?: 0)
            server.start()
            println("Backend replacement listening on http://${server.host} (run the app with -Dplayfully.api.host=${server.host})")
            Thread.currentThread().join()
        }
    }
}
