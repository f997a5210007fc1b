// Backend stand-in for RunRun Campus: draws a captcha's digits with a 5x7 font and encodes a PNG data URL (no java.awt).
package stubs.backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.random.Random

object CaptchaImage {
    /** Rows of each digit 0-9, five pixels wide, seven high. */
    private val font = listOf(
        "01110 10001 10011 10101 11001 10001 01110", "00100 01100 00100 00100 00100 00100 01110",
        "01110 10001 00001 00010 00100 01000 11111", "11111 00010 00100 00010 00001 10001 01110",
        "00010 00110 01010 10010 11111 00010 00010", "11111 10000 11110 00001 00001 10001 01110",
        "00110 01000 10000 11110 10001 10001 01110", "11111 00001 00010 00100 01000 01000 01000",
        "01110 10001 10001 01110 10001 10001 01110", "01110 10001 10001 01111 00001 00010 01100",
    ).map { it.split(' ') }

    private const val SCALE = 4

    fun dataUrl(code: String, random: Random = Random.Default): String {
        // About seven times as wide as high, so the whole height fits when the login screen fills its width.
        val height = 7 * SCALE + 12
        val width = 7 * height
        val slot = width / code.length
        val pixels = Array(height) { ByteArray(width) { 0xF2.toByte() } }
        repeat(width * height / 12) { pixels[random.nextInt(height)][random.nextInt(width)] = (0x90 + random.nextInt(0x50)).toByte() }
        code.forEachIndexed { index, digit ->
            val left = index * slot + (slot - 5 * SCALE) / 2
            val top = 6 + random.nextInt(-4, 5)
            font[digit - '0'].forEachIndexed { row, bits ->
                bits.forEachIndexed { column, bit ->
                    if (bit == '1') for (y in 0 until SCALE) for (x in 0 until SCALE) {
                        pixels[top + row * SCALE + y][left + column * SCALE + x] = 0x28
                    }
                }
            }
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png(width, height, pixels))
    }

    /** An 8-bit greyscale PNG: IHDR, one zlib IDAT with filter 0 per row, IEND. */
    private fun png(width: Int, height: Int, pixels: Array<ByteArray>): ByteArray {
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { zip -> pixels.forEach { zip.write(0); zip.write(it) } }
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 0, 0, 0, 0)) } }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        for ((type, body) in listOf("IHDR" to header.toByteArray(), "IDAT" to raw.toByteArray(), "IEND" to ByteArray(0))) {
            val typed = type.toByteArray() + body
            data.writeInt(body.size)
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        return out.toByteArray()
    }
}
