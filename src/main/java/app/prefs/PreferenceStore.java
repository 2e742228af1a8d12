/*
 * Declares no members; SessionModelStore takes one as its prefs argument.
 */
package app.prefs;

public interface PreferenceStore {
}
