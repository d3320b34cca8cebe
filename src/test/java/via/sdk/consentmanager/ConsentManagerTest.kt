/*
 * Checks consent handling. ConsentDataParser reads a CSV of event ids and per-column consent
 * flags, from the app's files or from assets, into a map from id to a ConsentType set.
 * ConsentManager.verify compares an event's required types with the allowed set. The csv helper
 * writes into the test app's filesDir, which is where parseFile then reads the same relative path.
 */
package via.sdk.consentmanager

import android.content.Context
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import via.sdk.consentmanager.parse.ConsentDataParser

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun csv(path: String, vararg lines: String) {
        // Parent folders are created so nested paths such as rider/overrides.csv can be written;
        // lines are joined with no trailing newline.
        File(context.filesDir, path).apply { parentFile?.mkdirs() }.writeText(lines.joinToString("\n"))
    }

    @Test
    fun parserReadsFlagsByColumnAfterTheHeader() {
        csv(
            "rider/overrides.csv",
            "event,operational,analytics,marketing",
            "ride_booked,x,,X",
            "screen_view,, x ",
            "short_row,x",
            "",
            "ride_booked,,x,"
        )
        // The header fixes the column order operational, analytics, marketing. The padded cell " x
        // " still marks analytics for screen_view. short_row's missing cells count as unmarked,
        // leaving only operational. The blank line adds no entry.
        val parsed = ConsentDataParser(context).parseFile("rider/overrides.csv")

        assertEquals(setOf(ConsentType.ANALYTICS), parsed["ride_booked"]) // a repeated id keeps its last row
        assertEquals(setOf(ConsentType.ANALYTICS), parsed["screen_view"])
        assertEquals(setOf(ConsentType.OPERATIONAL), parsed["short_row"])
        assertEquals(3, parsed.size)
    }

    @Test
    fun parserGivesNothingForAMissingFileOrAsset() {
        val parser = ConsentDataParser(context)
        // A missing file or asset gives an empty map rather than an exception.
        assertEquals(emptyMap<String, Set<ConsentType>>(), parser.parseFile("none/overrides.csv"))
        assertEquals(emptyMap<String, Set<ConsentType>>(), parser.parseAsset("none.csv"))
    }

    @Test
    fun verifyGrantsOnlyWhatTheAllowedTypesCover() {
        val manager = ConsentManager(context)
        manager.reset() // only operational consents are allowed after a reset

        // With null required types and an id never listed, the answer is Unknown rather than
        // Failure.
        assertEquals(ConsentResult.Unknown, manager.verify("unknown_event", null))
        assertEquals(ConsentResult.Failure, manager.verify("marketing_event", setOf(ConsentType.MARKETING)))
        // Success when at least one required type is allowed: only OPERATIONAL is, yet the result
        // carries both required types.
        assertEquals(
            ConsentResult.Success(setOf(ConsentType.OPERATIONAL, ConsentType.MARKETING)),
            manager.verify("mixed_event", setOf(ConsentType.OPERATIONAL, ConsentType.MARKETING))
        )

        // The new set replaces the old one, so OPERATIONAL is no longer allowed and the next check
        // fails.
        manager.setAllowedConsentTypes(setOf(ConsentType.MARKETING))
        assertEquals(ConsentResult.Success(setOf(ConsentType.MARKETING)), manager.verify("marketing_event", setOf(ConsentType.MARKETING)))
        assertEquals(ConsentResult.Failure, manager.verify("operational_event", setOf(ConsentType.OPERATIONAL)))
    }
}
