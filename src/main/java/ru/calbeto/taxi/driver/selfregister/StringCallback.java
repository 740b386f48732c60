/*
 * Callback that receives the value the user submitted, as a string.
 */
package ru.calbeto.taxi.driver.selfregister;

public interface StringCallback {
    void onValue(String value);
}
