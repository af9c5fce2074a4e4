/*
 * Declares an empty package-private class with no fields, methods or explicit constructors.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

class MfpPlaceholder {
}
