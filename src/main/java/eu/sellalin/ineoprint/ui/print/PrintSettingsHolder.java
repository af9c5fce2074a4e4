/*
 * Package-private class with no fields or methods.
 */
package eu.sellalin.ineoprint.ui.print;

class PrintSettingsHolder {
}
