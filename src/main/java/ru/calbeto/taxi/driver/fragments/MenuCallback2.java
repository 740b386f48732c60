package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.taxi.driver.data.ChoiceGroup;

/**
 * Host of a menu screen. onShown and onUpdate are notifications that return nothing.
 */
public interface MenuCallback2 {

	public void showMessage(String text, int type);

	public ChoiceGroup getChoiceGroup();

	public void onShown();

	public void onUpdate();
}
