// Stands in for the server-side state of the app's own backend (api.service.example, which can't be
// reached here): accounts, children, caregiver links and invites, moments (activity completions,
// milestone achievements with photos, welcome), routine views, purchases, push tokens and app-context
// reports, kept in memory; and the check of the ID tokens issued by the Firebase Auth stand-in
// ("idtoken.<uid>.<serial>"), including revocation so that the app's token refresh can be exercised.
package com.valnotro.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.Period
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

val serverDate: DateTimeFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy")

fun parseServerDate(text: String?): LocalDate? =
    if (text.isNullOrBlank()) null else LocalDate.parse(text.trim(), serverDate)

/** The day at [tzOffset] seconds east of UTC, as the app sends tz_offset. */
fun today(tzOffset: Int): LocalDate = LocalDate.now(ZoneOffset.ofTotalSeconds(tzOffset.coerceIn(-64800, 64800)))

class User(val id: String) {
    var firstName = ""
    var lastName = ""
    var email = ""
    var provider = 0
    var providerId = ""
    var accountStatus = 100
    var tzOffset = 0
    var countryCode = ""
    var signUp: JsonObject? = null
    val purchases = LinkedHashMap<String, Purchase>()
    val promoCodesTried = ArrayList<String>()
    val partnerCodesTried = ArrayList<String>()
}

class Purchase(val token: String, val sku: String, val day: LocalDate)

class Child(val id: String, val ownerId: String) {
    var firstName = ""
    var lastName = ""
    var gender = 102
    var birthday: LocalDate? = null
    var dueDate: LocalDate? = null
    /** Users linked to the child through accepted invites (the owner is not in here). */
    val caregiverIds = LinkedHashSet<String>()

    fun ageOn(day: LocalDate): Int = birthday?.let { Period.between(it, day).toTotalMonths().toInt() } ?: 0

    fun correctedAgeOn(day: LocalDate): Int? = dueDate?.let { Period.between(it, day).toTotalMonths().toInt() }

    /** The age that picks content: the corrected age while it is under 24 months, as the app shows it. */
    fun contentAgeOn(day: LocalDate): Int = correctedAgeOn(day)?.takeIf { it < 24 } ?: ageOn(day)
}

class Invite(val id: String, val inviterId: String, var lastSent: LocalDate) {
    var inviteeName = ""
    var inviteeEmail = ""
    var relationship = 0
    var childIds = ArrayList<String>()
    var status = 100
    var acceptedInviteeId = ""
}

/** Type 1 = activity completion, 2 = milestone achievement, 4 = welcome. */
class Moment(val id: String, val childId: String, val type: Int, var userId: String, var day: LocalDate, val seq: Int) {
    var activityId: String? = null
    var milestoneId: String? = null
    var feedback = 2
    var comment = ""
    var photoId: String? = null
}

class BackendState {
    val users = LinkedHashMap<String, User>()
    val children = LinkedHashMap<String, Child>()
    val invites = LinkedHashMap<String, Invite>()
    val moments = ArrayList<Moment>()
    val photos = HashMap<String, Pair<String, ByteArray>>()
    val routineViews = HashMap<String, LinkedHashSet<String>>()
    val pushTokens = HashMap<String, LinkedHashMap<String, String>>()
    val appContexts = HashMap<String, ArrayList<JsonObject>>()
    val classInterest = LinkedHashSet<String>()
    val classPlays = ArrayList<String>()
    private val seenSerial = HashMap<String, Long>()
    private val revokedUpTo = HashMap<String, Long>()
    private var lastId = 0

    fun seq(): Int = ++lastId

    fun newId(prefix: String): String = prefix + seq()

    /** uid and serial of a well-formed token, else null. */
    fun parseToken(token: String?): Pair<String, Long>? {
        val parts = token?.trim()?.split('.') ?: return null
        if (parts.size != 3 || parts[0] != "idtoken" || parts[1].isEmpty()) return null
        val serial = parts[2].toLongOrNull() ?: return null
        return parts[1] to serial
    }

    /** The uid of a valid bearer token (well-formed and not revoked), else null. */
    fun authenticate(authorization: String?): String? {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null
        val (uid, serial) = parseToken(authorization.removePrefix("Bearer ")) ?: return null
        if (serial <= (revokedUpTo[uid] ?: Long.MIN_VALUE)) return null
        seenSerial[uid] = maxOf(serial, seenSerial[uid] ?: serial)
        return uid
    }

    /**
     * Revokes the user's tokens up to [upToSerial] (default: every serial this server has seen for
     * the user), so the next call with them gets 401 and a refreshed token (higher serial) works.
     */
    fun revokeTokens(uid: String, upToSerial: Long = -1) {
        val upTo = if (upToSerial >= 0) upToSerial else seenSerial[uid] ?: 0
        revokedUpTo[uid] = maxOf(upTo, revokedUpTo[uid] ?: upTo)
    }

    fun canSee(userId: String, child: Child): Boolean = child.ownerId == userId || userId in child.caregiverIds

    /** Own children first, then the children shared with the user. */
    fun childrenOf(userId: String): List<Child> =
        children.values.filter { it.ownerId == userId } + children.values.filter { userId in it.caregiverIds }

    fun deleteChild(child: Child) {
        children.remove(child.id)
        moments.removeAll { it.childId == child.id }
        invites.values.forEach { it.childIds.remove(child.id) }
    }

    fun deleteUser(user: User) {
        children.values.filter { it.ownerId == user.id }.forEach { deleteChild(it) }
        children.values.forEach { it.caregiverIds.remove(user.id) }
        invites.values.removeAll { it.inviterId == user.id }
        pushTokens.remove(user.id)
        appContexts.remove(user.id)
        users.remove(user.id)
    }
}
