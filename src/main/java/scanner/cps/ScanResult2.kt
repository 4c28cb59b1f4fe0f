package scanner.cps

/**
 * The API that ScanClient serves (its retrofit interface). Its requests aren't in this version:
 * nothing asks ScanClient for one.
 */
interface ScanResult2
