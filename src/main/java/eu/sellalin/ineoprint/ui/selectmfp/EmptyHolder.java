/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

class EmptyHolder { }
