/*
 * Declares an empty package-private class with no members.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

class MfpSelectHolder {
}
