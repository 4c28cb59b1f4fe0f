package app.scanner.result

/**
 * One item of a search result list; code tells its kind (CommonResultData reads -1002 and 2001, an error
 * code otherwise).
 */
interface UiData {
    val code: Int
}
