/*
 * Final class with no fields or methods.
 */
package ru.calbeto.taxi.driver.misc;

public final class EmptyHolder {
}
