/*
 * Robolectric tests of favourites. The first test stars items on the mods and skins lists, checks
 * that the favourites tab lists them and opens each by type, and checks that unstarring removes an
 * item from both the list and the database. The second test works on the database directly and
 * checks that a stored star shows on the skins page loaded from the server.
 */
package com.alvara

import android.os.Looper
import android.view.View
import com.alvara.Screens.app
import com.alvara.Screens.row
import com.alvara.adapters.ModAdapter
import com.alvara.model.Mod
import com.alvara.ui.favs.FavoriteFragment
import com.alvara.ui.mods.ModActivity
import com.alvara.ui.skins.SkinActivity
import com.alvara.ui.skins.SkinsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 10: favourites stored by the star, listed, opened by type and removed. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    @Before
    fun setUp() = Host.reset("de")

    @Test
    fun starredItemsAreListedOpenedByTypeAndUnstarred() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Row 0 of the main list opens the mods list.
        row(main.findViewById(R.id.recyclerView), 0).performClick()
        val mods = Host.launch(ModsActivity::class.java)
        row(mods.findViewById(R.id.recyclerView), 1).findViewById<View>(R.id.itemFav).performClick()
        val skins = Screens.tab(main, R.id.navigation_skins, SkinsFragment::class.java)
        row(skins, 0).findViewById<View>(R.id.itemFav).performClick()

        val favs = Screens.tab(main, R.id.navigation_favs, FavoriteFragment::class.java)
        // The main looper is moved two seconds forward first, so work posted with a delay also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(Host.idleUntil { favs.adapter!!.itemCount == 2 })
        val list = (favs.adapter as ModAdapter).list
        // The order of the two favourites is not fixed, so each one is found by url.
        val mod = list.indexOfFirst { it.url == "/mod/dragon-pets" }
        val skin = list.indexOfFirst { it.url == "/skin/1" }

        row(favs, mod).performClick()
        val opened = Host.nextStarted()!!
        assertEquals(ModActivity::class.java.name, opened.component!!.className)
        // The Mod reaches the screen as the Serializable extra item.
        assertEquals("Dragon Pets", (opened.getSerializableExtra("item") as Mod).title)
        row(favs, skin).performClick()
        assertEquals(SkinActivity::class.java.name, Host.nextStarted()!!.component!!.className)

        row(favs, mod).findViewById<View>(R.id.itemFav).performClick()
        // Unstarring on the favourites tab removes the row at once.
        assertTrue(Host.idleUntil { favs.adapter!!.itemCount == 1 })
        // list is the adapter's own list, read earlier and changed in place, so the skin is now
        // first.
        assertEquals("/skin/1", list[0].url)
        // The database agrees: only the skin is left.
        assertEquals(listOf("/skin/1"), MainViewModel(app).getFavs().map { it.url })
    }

    @Test
    fun aStoredFavouriteIsFoundByUrlUntilRemoved() {
        val model = MainViewModel(app)
        val skin = Screens.summary("Blue Knight", "/skin/2", "skin").apply { fav = true }
        // The skin is stored directly, without the star button, with fav already true.
        model.dbProvider.insert(skin)
        val dao = model.dbProvider.dataBase.userDao
        // The lookup is by url, the primary key.
        assertEquals("Blue Knight", dao.getItem("/skin/2").title)
        var page: List<Mod>? = null
        model.getSkins().observeForever { page = it }
        assertTrue(Host.idleUntil { page != null })
        // The skins page from the server carries the stored fav flag, so the star can show.
        assertEquals(listOf("/skin/2"), page!!.filter { it.fav }.map { it.url })

        // Delete matches the row by its url.
        model.dbProvider.delete(skin)
        assertNull(dao.getItem("/skin/2"))
        assertTrue(model.getFavs().isEmpty())
    }
}
