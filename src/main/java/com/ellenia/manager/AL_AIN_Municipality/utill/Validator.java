package com.ellenia.manager.AL_AIN_Municipality.utill;

/**
 * Checks of the values that the forms take.
 */
public class Validator {

    /**
     * Every required field is checked with this: true when the text is neither null nor empty.
     */
    public static boolean validateNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
