// Stand-in for the document toolkit's external-command parser: b feeds a stream to the command's
// process, and c extracts metadata from the command's output with the parser's patterns.
package org.apache.tika.parser.external

import org.apache.tika.metadata.Metadata
import java.io.InputStream
import java.util.regex.Pattern

class ExternalParser(@JvmField val metadataPatterns: Map<Pattern, String>) {
    companion object {
        @JvmStatic
        fun b(process: Process, stream: InputStream) {
            process.outputStream.use { stream.copyTo(it) }
        }

        // A pattern with a group gives its first group, otherwise the whole line. The stream is
        // left open.
        @JvmStatic
        fun c(parser: ExternalParser, stream: InputStream, metadata: Metadata) {
            for (line in stream.bufferedReader().lineSequence()) {
                for ((pattern, name) in parser.metadataPatterns) {
                    val m = pattern.matcher(line)
                    if (m.find()) metadata.set(name, if (m.groupCount() > 0) m.group(1) else line)
                }
            }
        }
    }
}
