// Part of the stand-in for the app's backend server (see BackendStub.kt), for runs and tests:
// the game rules it computes with: digit and pana lists, market times, bid checks, wins, and a
// solid-colour PNG for the banners.
package backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** Game type names, exactly as the app compares them; a type's id is its index + 1. */
internal val GAME_TYPES = listOf(
    "Single Digit", "Jodi Digit", "Single Pana", "Double Pana", "Triple Pana", "Half Sangam", "Full Sangam"
)
internal val STARLINE_TYPES = listOf("Single Digit", "Single Pana", "Double Pana", "Triple Pana")

/** Types that need both results and close for bids at the market's open time. */
internal val BOTH_SESSIONS = setOf("Jodi Digit", "Half Sangam", "Full Sangam")

/** In a pana the digits rise from left to right, 0 counting as the highest (e.g. 120, 100, 000). */
private fun rank(c: Char) = if (c == '0') 10 else c - '0'

/** All 220 panas as 3-character strings: 120 single, 90 double, 10 triple. */
internal val ALL_PANAS: List<String> = (0..999).map { it.toString().padStart(3, '0') }
    .filter { rank(it[0]) <= rank(it[1]) && rank(it[1]) <= rank(it[2]) }

/** Panas with [distinct] different digits: 3 single, 2 double, 1 triple. */
internal fun panas(distinct: Int) = ALL_PANAS.filter { it.toSet().size == distinct }

internal fun panaKind(type: String) = when (type) {
    "Single Pana" -> 3
    "Double Pana" -> 2
    else -> 1
}

/** The digit a pana gives: the last digit of the sum of its digits. */
internal fun digitOf(pana: String) = pana.sumOf { it - '0' } % 10

/** The app sends numbers as typed and lists them as Ints ("000" is 0): back to 3 characters. */
internal fun panaKey(s: String): String? = s.trim().toIntOrNull()?.takeIf { it in 0..999 }
    ?.toString()?.padStart(3, '0')?.takeIf { it in ALL_PANAS }

private fun isDigit(s: String) = s.trim().length == 1 && s.trim()[0].isDigit()

/** Why one bid of [type] is invalid, or null when it is valid. */
internal fun checkBid(type: String, session: String, od: String, cd: String, op: String, cp: String): String? {
    if (session != "open" && session != "close") return "Invalid session"
    val open = session == "open"
    val ok = when (type) {
        "Single Digit" -> isDigit(if (open) od else cd)
        "Jodi Digit" -> od.trim().length in 1..2 && od.trim().toIntOrNull() in 0..99
        "Single Pana", "Double Pana", "Triple Pana" ->
            panaKey(if (open) op else cp)?.let { it in panas(panaKind(type)) } == true
        "Half Sangam" -> if (open) isDigit(od) && panaKey(cp) != null else panaKey(op) != null && isDigit(cd)
        "Full Sangam" -> panaKey(op) != null && panaKey(cp) != null
        else -> false
    }
    return if (ok) null else "Invalid number for $type"
}

/** One stored bid; star line bids use the open fields only. */
internal class BidRec(
    val id: Int, val userId: Int, val starline: Boolean, val gameId: Int, val gameName: String,
    val typeId: Int, val type: String, val session: String, val openDigit: String, val closeDigit: String,
    val openPana: String, val closePana: String, val points: Int, val date: java.time.LocalDate,
    val createdAt: String, val txId: Int
) {
    var declared = false
    var won = false
    var winAmount = 0
}

/**
 * Whether bid [b] wins against the results [open] and [close] panas of its day, or null while a
 * result it needs is not declared yet.
 */
internal fun bidWins(b: BidRec, open: String?, close: String?): Boolean? {
    val both = b.type in BOTH_SESSIONS
    if ((both || b.session == "open") && open == null) return null
    if ((both || b.session == "close") && close == null) return null
    fun pana(typed: String, result: String?) = panaKey(typed) == result
    fun digit(typed: String, result: String?) = typed.trim().toIntOrNull() == digitOf(result!!)
    val o = b.session == "open"
    return when (b.type) {
        "Single Digit" -> if (o) digit(b.openDigit, open) else digit(b.closeDigit, close)
        "Jodi Digit" -> b.openDigit.trim().toIntOrNull() == digitOf(open!!) * 10 + digitOf(close!!)
        "Single Pana", "Double Pana", "Triple Pana" -> if (o) pana(b.openPana, open) else pana(b.closePana, close)
        "Half Sangam" -> if (o) digit(b.openDigit, open) && pana(b.closePana, close)
        else pana(b.openPana, open) && digit(b.closeDigit, close)
        "Full Sangam" -> pana(b.openPana, open) && pana(b.closePana, close)
        else -> false
    }
}

/**
 * Minutes of the day for the market times, given as offsets from [now] (minute of the day).
 * The app moves "HH:mm" onto today, so every time must stay within today: when now + the largest
 * future offset would pass 23:59, all future offsets shrink in proportion (each at least one
 * minute ahead); likewise past offsets shrink so that now - the largest one stays at or after
 * 00:00. Order between times is kept. Only in the minute 23:59 can no time lie ahead.
 */
internal fun placeTimes(now: Int, offsets: List<Int>): List<Int> {
    val maxAhead = offsets.filter { it > 0 }.maxOrNull() ?: 1
    val maxBack = offsets.filter { it <= 0 }.map { -it }.maxOrNull() ?: 1
    val ahead = minOf(1.0, (1439 - now).toDouble() / maxAhead)
    val back = minOf(1.0, now.toDouble() / maxOf(1, maxBack))
    return offsets.map {
        if (it > 0) minOf(1439, now + maxOf(1, (it * ahead).toInt()))
        else maxOf(0, now - maxOf(1, (-it * back).toInt()))
    }
}

internal fun hhmm(minute: Int) = "%02d:%02d".format(minute / 60, minute % 60)

/** A PNG of one solid colour ("#RRGGBB"), written by hand (no AWT needed). */
internal fun solidPng(color: String, w: Int = 600, h: Int = 240): ByteArray {
    val rgb = color.removePrefix("#").toInt(16)
    val row = ByteArray(1 + w * 3)
    for (x in 0 until w) {
        row[1 + 3 * x] = (rgb shr 16).toByte(); row[2 + 3 * x] = (rgb shr 8).toByte(); row[3 + 3 * x] = rgb.toByte()
    }
    val pixels = ByteArrayOutputStream()
    DeflaterOutputStream(pixels).use { z -> repeat(h) { z.write(row) } }
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    d.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, body: ByteArray) {
        val t = type.toByteArray()
        d.writeInt(body.size); d.write(t); d.write(body)
        d.writeInt(CRC32().apply { update(t); update(body) }.value.toInt())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", pixels.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
