package inject

/**
 * Marks a field that app.inject.FieldInjector fills with ComponentInit.findService(field type, priority).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Inject(val priority: Int = 0)
