/*
 * Empty type with no fields or methods; MultiMessagesMenuItem passes one as a message source.
 */
package ru.calbeto.taxi.driver.menu.model;

public final class Placeholder
{
}
