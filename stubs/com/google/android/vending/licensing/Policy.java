// Stand-in for the Play licensing client: the type that LicenseChecker takes.
package com.google.android.vending.licensing;

/**
 * Declares no methods, unlike the library's.
 */
public interface Policy {
}
