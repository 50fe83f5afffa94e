/*
 * Checks a string against Android's email address pattern; null gives false.
 */
package app.util;

import android.util.Patterns;

public class EmailValidator {

    public static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
