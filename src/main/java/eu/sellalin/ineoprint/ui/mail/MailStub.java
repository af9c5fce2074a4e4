/*
 * Empty class with no fields, methods or constructors of its own.
 */
package eu.sellalin.ineoprint.ui.mail;

class MailStub {}
