package R

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jvm.toJavaClass
import reflect.ReflectClass

// Falls back to the older create overloads when the factory does not implement the newer ones.
fun <VM : ViewModel> createViewModel(
    factory: ViewModelProvider.Factory,
    modelClass: ReflectClass<VM>,
    extras: CreationExtras
): VM = try {
    // AbstractMethodError means the factory lacks this overload. Each fallback drops to an older
    // signature, ending with the class-only create, so keep this order.
    factory.create(modelClass, extras)
} catch (e: AbstractMethodError) {
    try {
        factory.create(modelClass.toJavaClass(), extras)
    } catch (e: AbstractMethodError) {
        factory.create(modelClass.toJavaClass())
    }
}
