/*
 * Content of a house ad that TemplateView shows: two texts, an image address and the link that a
 * tap opens.
 */
package com.alvara

class CustomNative {
    var title: String? = null
    var text: String? = null
    var image: String? = null
    var link: String? = null
}
