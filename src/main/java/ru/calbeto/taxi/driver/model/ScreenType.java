/*
 * Screen kinds, mapped by Screen.parse from view_type field, list, text, web, photo.
 */
package ru.calbeto.taxi.driver.model;

public enum ScreenType {
	singleField,
    fieldsList,
    textMessage,
    web,
    photo
}
