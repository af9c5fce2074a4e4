/*
 * Declares a single isValid check that implementing types answer with true or false.
 */
package eu.sellalin.ineoprint.ui.common;

public interface Validatable {

    public boolean isValid();
    
}
