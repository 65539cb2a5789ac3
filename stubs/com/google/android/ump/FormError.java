package com.google.android.ump;

/**
 * Stand-in for the consent SDK, which no registry here serves: only what FuelActivity calls.
 * The stand-in never fails, so no error is ever made.
 */
public abstract class FormError {

    public abstract int getErrorCode();

    public abstract String getMessage();
}
