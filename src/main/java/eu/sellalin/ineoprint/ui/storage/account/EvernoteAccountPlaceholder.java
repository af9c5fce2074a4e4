package eu.sellalin.ineoprint.ui.storage.account;

/**
 * EvernoteAccountPlaceholder
 *
 */
class EvernoteAccountPlaceholder {
}
