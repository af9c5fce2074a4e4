/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package eu.sellalin.ineoprint.ui.mydocument;

class EmptyHolder { }
