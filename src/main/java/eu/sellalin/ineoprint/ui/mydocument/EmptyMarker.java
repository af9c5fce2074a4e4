package eu.sellalin.ineoprint.ui.mydocument;

/**
 * {@code EmptyMarker} is an empty class and provides
 * no functionality of its own.
 */
class EmptyMarker {}
