// Stand-in for the back-end's ticket documents: a PNG barcode and a one-page PDF made from a ticket's data.
package standin.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object TicketFiles {

    /** Lays the bits of [data] out row by row as black and white squares, with a blank border. */
    fun barcode(data: String): ByteArray {
        val bytes = data.toByteArray()
        val side = Math.ceil(Math.sqrt(bytes.size * 8.0)).toInt()
        val scale = 6
        val image = BufferedImage((side + 4) * scale, (side + 4) * scale, BufferedImage.TYPE_BYTE_BINARY)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.BLACK
        for (i in 0 until bytes.size * 8) {
            if ((bytes[i / 8].toInt() shr (7 - i % 8)) and 1 == 1) {
                g.fillRect((2 + i % side) * scale, (2 + i / side) * scale, scale, scale)
            }
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private const val CYRILLIC = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ"
    private val LATIN = listOf("A", "B", "V", "G", "D", "E", "E", "Zh", "Z", "I", "Y", "K", "L", "M", "N", "O", "P", "R",
        "S", "T", "U", "F", "Kh", "Ts", "Ch", "Sh", "Shch", "", "Y", "", "E", "Yu", "Ya")

    /** The standard PDF font has no Cyrillic, so text is transliterated; other non-ASCII becomes "?". */
    private fun ascii(s: String) = s.map { c ->
        val i = CYRILLIC.indexOf(c.uppercaseChar())
        when {
            i >= 0 -> if (c.isLowerCase()) LATIN[i].lowercase() else LATIN[i]
            c.code in 32..126 -> "$c"
            else -> "?"
        }
    }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")

    fun pdf(lines: List<String>): ByteArray {
        val text = lines.mapIndexed { i, s -> "BT /F1 14 Tf 50 ${780 - 24 * i} Td (${ascii(s)}) Tj ET" }.joinToString("\n")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
