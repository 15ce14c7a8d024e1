/*
 * A catalogue section from the server: a title, an image address and the mods listed under it.
 */
package com.alvara.model

class Category {
    var title: String? = null
    var image: String? = null
    var mods: ArrayList<Mod>? = null
}
