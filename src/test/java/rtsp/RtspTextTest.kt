/*
 * Checks how RTSP header values, RTP-Info and SDP text are parsed: the parsed values on valid
 * input, and ContentParseException on malformed input.
 */
package rtsp

import android.net.Uri
import media.ContentParseException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RtspTextTest {
    private fun fails(parse: () -> Any) = assertThrows(ContentParseException::class.java) { parse() }

    @Test
    fun headerValues() {
        assertThrows(IllegalArgumentException::class.java) { RtspText.parseMethod("GET") }
        // A session header with no timeout gets 60000 ms.
        assertEquals(60000L, RtspText.parseSessionHeader("a.b").timeoutMs)
        fails { RtspText.parseSessionHeader("a;timeout=x") }
        // npt=1:02:03.5 is 3600 + 120 + 3.5 = 3723.5 s, i.e. 3723500 ms; "now" gives 0.
        assertEquals(listOf(3723500L, 0L), listOf("npt=1:02:03.5-4000", "npt=now-").map { RangeHeader.parse(it).start })
        fails { RangeHeader.parse("smpte=0-") }
        val uri = Uri.parse("rtsp://h/s")
        assertTrue(RtspText.parseAuthHeader("digest realm=r, nonce=\"n\"").header("u:p", 2, uri).contains("607d88858b86ffea4761dc877df0f9a6"))
        assertEquals("Basic dTpw", RtspText.parseAuthHeader("Basic realm=\"r\"").header("u:p", 2, uri))
        // A Digest challenge without a nonce is rejected.
        fails { RtspText.parseAuthHeader("Digest realm=\"r\"") }
    }

    @Test
    fun rtpInfoAndSdp() {
        val info = RtpInfos.parse(Uri.EMPTY, "url=rtsp://g/t;seq=5;rtptime=9")[0] as RtpInfos.Entry
        assertEquals("rtsp://g/t 5 9", "${info.uri} ${info.sequence} ${info.rtpTime}")
        fails { RtpInfos.parse(Uri.EMPTY, "seq=1") }
        fails { SdpDocument.parse("v=0\r\nbad") }
    }
}
