package dispatch

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun stringResourceByName() {
        val dispatcher = AuthDispatcher(RuntimeEnvironment.getApplication())
        assertEquals("Google Play services ran into a problem.", dispatcher.getStringResource("common_google_play_services_unknown_issue"))
        assertNull(dispatcher.getStringResource("nope"))
    }
}
