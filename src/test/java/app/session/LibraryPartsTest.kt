/*
 * Plain JUnit checks of the session model's defaults and property access, and of
 * RebuildOperationsSource implemented by a lambda.
 */
package app.session

import app.rebuild.RebuildOperationsSource
import operations.RebuildOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryPartsTest {
    @Test
    fun sessionModelHasDefaultsAndKeepsValuesByName() {
        // startTime and focusTime are read between two clock samples, so they must default to the
        // creation time.
        val before = System.currentTimeMillis()
        val session = SessionModelFactory.INSTANCE.invoke()!!
        val startTime = session.startTime
        val focusTime = session.focusTime
        val after = System.currentTimeMillis()
        assertTrue(startTime in before..after && focusTime in before..after)
        // activeDuration starts at 0 and isValid at false.
        assertEquals(0L, session.activeDuration)
        assertFalse(session.isValid)

        session.startTime = 10L
        session.activeDuration = 20L
        session.focusTime = 30L
        session.sessionId = "s1"
        session.isValid = true
        assertEquals(listOf(10L, 20L, 30L, "s1", true),
            listOf(session.startTime, session.activeDuration, session.focusTime, session.sessionId, session.isValid))
        // Typed properties are stored under their names, so startTime can also be read with
        // getLongProperty.
        assertEquals(10L, session.getLongProperty("startTime"))
    }

    @Test
    fun rebuildOperationsSourceIsImplementedByCallers() {
        val operation = object : RebuildOperation {}
        // Returns the operation only for user "u1" with token "t1" and an empty list otherwise.
        val source = RebuildOperationsSource { user, token -> if (user == "u1" && token == "t1") listOf(operation) else emptyList() }
        assertEquals(listOf(operation), source.getRebuildOperationsIfCurrentUser("u1", "t1"))
    }
}
