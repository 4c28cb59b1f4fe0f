/*
 * Lets a ViewModelProvider build any ViewModel through ViewModelCreator and ignores the extras, so
 * only no-argument ViewModels can be created.
 */
package app.lifecycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

object ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return ViewModelCreator.create(modelClass)
    }
}
