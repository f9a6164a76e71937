/*
 * Stand-in for the PIN keypad module's input-type enum (the module is not served by any registry).
 * The screens only ever ask for NUMBER, a keypad of the ten digits.
 */
package com.galbeto.pincode;

public enum KeypadType {
    NUMBER
}
