/*
 * Checks the LiveData that RestProvider posts against the content server. A failing getMod posts
 * null, and a known mod posts its details. checkTds posts a location, or the empty string for a
 * path that gives none or a host that cannot be reached.
 */
package com.alvara

import androidx.lifecycle.LiveData
import com.alvara.model.Mod
import com.alvara.rest.RestProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestProviderTest {
    private fun <T> await(data: LiveData<T>): T? {
        var got = false
        var value: T? = null
        data.observeForever { value = it; got = true }
        // got tells a posted null apart from no post yet, so await can return null only after a
        // real post.
        assertTrue(Host.idleUntil { got })
        return value
    }

    @Test
    fun aFailedCallPostsNull() {
        Host.reset()
        assertNull(await(RestProvider().getMod(Mod().apply { url = "/mod/none" })))
        assertEquals("Dragon Pets", await(RestProvider().getMod(Mod().apply { url = "/mod/dragon-pets" }))?.title)
    }

    @Test
    fun checkTdsPostsTheLocationOrTheEmptyString() {
        Host.reset("pt")
        assertEquals("https://www.google.pt/", await(RestProvider().checkTds("/tds")))
        assertEquals("", await(RestProvider().checkTds("/customNative1")))
        assertEquals("", await(RestProvider().checkTds("http://127.0.0.1:9/tds")))
    }
}
