/*
 * Declares an empty package-private class with no fields or methods.
 */
package eu.sellalin.ineoprint.ui.storage;

class StorageFlags {
}
