/*
 * Lets a screen build a ViewModel that takes constructor arguments: the ViewModel provider calls
 * create, and create runs the lambda it was given.
 */
package com.alvara

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Builds the ViewModel with the constructor lambda that the screen hands in. */
class BaseViewModelFactory(val ctor: () -> ViewModel) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked because of type erasure, so it cannot fail here. If the lambda returns
     * a different class from the one requested, the ClassCastException appears later, at the
     * caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ctor() as T
}
