/*
 * Empty package-private class with no fields or methods.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

class SelectMfpPlaceholder {}
