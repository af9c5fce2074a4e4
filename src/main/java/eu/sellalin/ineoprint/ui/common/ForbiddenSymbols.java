/*
 * Nine one-character strings; the backslash and the double quote are written as escaped Java
 * literals.
 */
package eu.sellalin.ineoprint.ui.common;

/**
 * Characters a file name may not contain.
 */
public class ForbiddenSymbols {
    public static final String[] SYMBOLS = { "\\", "/", ":", "*", "?", "\"", "<", ">", "|" };
}
