/*
 * Holds StringPair, a two-string value type whose fields default to empty strings and are visible
 * within the package.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

public class SelectMfpTypes{


    public static class StringPair {
        String first;
        String second;

        public StringPair() {
            first = "";
            second = "";
        }

        public StringPair(String _first, String _second) {
            first = _first;
            second = _second;
        }
    }

}
