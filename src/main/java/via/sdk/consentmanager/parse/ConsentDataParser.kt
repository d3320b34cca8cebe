/*
 * Reads comma-separated consent rows from an app-private file or a bundled asset into a map from
 * each row's first column to the consent types flagged in its next three columns. Both public
 * entry points open a Scanner and pass it to the shared line loop, which skips the header row and
 * empty lines. Any failure is logged and yields an empty map.
 */
package via.sdk.consentmanager.parse

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Locale
import java.util.Scanner
import via.sdk.consentmanager.ConsentType

class ConsentDataParser(private val context: Context) {

    private fun parseScanner(scanner: Scanner): Map<String, Set<ConsentType>> {
        val consentTypes = mutableMapOf<String, Set<ConsentType>>()
        var firstLine = true

        while (scanner.hasNextLine()) {
            val line = scanner.nextLine()

            // The first line is a header row
            if (firstLine) {
                firstLine = false
                continue
            }

            if (!line.isEmpty()) {
                parseLine(consentTypes, line)
            }
        }

        return consentTypes
    }

    /**
     * Example: the row "abc, X ,,x" stores key "abc" with OPERATIONAL and MARKETING. The id is not
     * trimmed, and a repeated id replaces the earlier row's set.
     */
    private fun parseLine(consentTypes: MutableMap<String, Set<ConsentType>>, line: String) {
        val lineSplit = line.split(",")
        val id = lineSplit[0]
        val set = mutableSetOf<ConsentType>()

        if (isFlagSet(lineSplit, 1)) {
            set.add(ConsentType.OPERATIONAL)
        }
        if (isFlagSet(lineSplit, 2)) {
            set.add(ConsentType.ANALYTICS)
        }
        if (isFlagSet(lineSplit, 3)) {
            set.add(ConsentType.MARKETING)
        }

        consentTypes[id] = set
    }

    // A column counts as set when it holds an "x" (case-insensitive)
    private fun isFlagSet(line: List<String>, position: Int): Boolean {
        // A row with fewer columns than the position gives null here, which becomes an empty
        // string, so absent columns count as unset.
        return (line.getOrNull(position)?.trim()?.lowercase(Locale.ROOT) ?: "") == "x"
    }

    fun parseFile(path: String): Map<String, Set<ConsentType>> {
        val file = File(context.filesDir, path)
        // A missing file returns an empty map without logging, the same result as a parse failure.
        if(file.exists()) {
            try {
                val scanner = Scanner(file)
                return parseScanner(scanner)
            } catch(throwable: Throwable) {
                Log.d("ConsentDataParser", "ConsentDataParser :: couldn't parse file $path")
            }
        }
        return emptyMap()
    }

    fun parseAsset(path: String) : Map<String, Set<ConsentType>> {
        try {
            val scanner = Scanner(context.resources.assets.open(path))
            return parseScanner(scanner)
        } catch(throwable: Throwable) {
            Log.d("ConsentDataParser", "ConsentDataParser :: couldn't parse asset $path")
            return emptyMap()
        }
    }
}
