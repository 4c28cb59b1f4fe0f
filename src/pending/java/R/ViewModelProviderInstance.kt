package R

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.lifecycle.ViewModelProviderKeys
import reflect.ReflectClass

/** Provides ViewModels from the given [ViewModelStore],
 * [ViewModelProvider.Factory], and [CreationExtras] */
class ViewModelProviderInstance internal constructor(
    /** The `ViewModelStore` instance that holds the ViewModels. */
    private val store: ViewModelStore,
    /** The `Factory` instance used to create new ViewModels. */
    private val factory: ViewModelProvider.Factory,
    /** The [CreationExtras] used to pass creation data. */
    private val extras: CreationExtras
) {
    /**
     * Returns an existing ViewModel or creates a new one within the owning `ViewModelStore`.
     *
     * @param modelClass The class of the ViewModel to create an instance of it if it is not
     * present.
     * @param key A key to identify the ViewModel.
     * @return A ViewModel that is an instance of the given type `T`.
     */
    fun <T : ViewModel> getViewModel(
        modelClass: ReflectClass<T>,
        key: String = ViewModelProviderKeys.getDefaultKey(modelClass)
    ): T {
        val viewModel = store[key]
        // A model of another class stored under the same key is not returned; a new one is created
        // and put under that key.
        if (modelClass.isInstance(viewModel)) {
            // Requery factories are notified on every cache hit before the stored model is
            // returned.
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            return viewModel as T
        }
        // The extras are copied so that adding the key leaves the constructor's extras unchanged
        // for later calls.
        val extras2 = MutableCreationExtras(extras)
        extras2[ViewModelProviderKeys.VIEW_MODEL_KEY] = key
        return createViewModel(factory, modelClass, extras2)
            .also { store.put(key, it) }
    }
}
