/*
 * One screenshot address of a Mod, empty by default, which PhotoAdapter loads.
 */
package com.alvara.model

import java.io.Serializable

class Image : Serializable {
    var url: String = ""
}
