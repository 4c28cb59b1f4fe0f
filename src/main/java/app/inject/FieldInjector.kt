/*
 * Fills each Inject-annotated field of an object with the service that ComponentInit.findService
 * returns for the field's type and the annotation's priority. It scans the object's class and then
 * up to depth−1 superclasses, so with the default depth of 1 only the class's own declared fields
 * are scanned.
 */
package app.inject

import inject.Inject
import com.oplus.scanner.router.api.init.ComponentInit
import java.lang.reflect.Field

object FieldInjector {

  fun inject(tag: Any, depth: Int = 1) {
    for (field in collectFields(tag, depth)) {
      if (field.isAnnotationPresent(Inject::class.java)) {
        val inject = field.getDeclaredAnnotation(Inject::class.java)
        // Access checks are switched off so private fields can be set too.
        field.isAccessible = true
        inject?.let { injectInner(tag, field, it) }
      }
    }
  }

  // Fields of the object's class and of its superclasses, at most `depth` classes deep
  private fun collectFields(o: Any, depth: Int): List<Field> {
    val fields = ArrayList<Field>()
    var clz: Class<*>? = o.javaClass
    var currtent = 0
    while (clz != null && currtent < depth) {
      fields.addAll(clz.declaredFields)
      clz = clz.superclass
      currtent++
    }
    return fields
  }

  private fun injectInner(owner: Any,
                          field: Field,
                          inject: Inject) {
    field.set(owner,
        ComponentInit.findService(field.type,
            inject.priority))
  }

}
