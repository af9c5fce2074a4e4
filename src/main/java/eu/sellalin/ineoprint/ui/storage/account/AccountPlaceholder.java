package eu.sellalin.ineoprint.ui.storage.account;

/**
 * AccountPlaceholder
 *
 */
class AccountPlaceholder {
}
