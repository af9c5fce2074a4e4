/*
 * Declares an empty interface; Folder.listChildren takes one as its marker argument.
 */
package eu.sellalin.ineoprint.ui.storage;

public interface StorageMarker {
}
