package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.taxi.driver.data.ChoiceGroup;

/**
 * Host of the zone grid: showMessage sends a selection, buildChoices gives the zone list, onRefresh
 * asks for the zone cells, onUpdate for a fresh state. onRefresh and onUpdate return nothing.
 */
public interface MenuCallback2 {

	public void showMessage(String text, int type);

	public ChoiceGroup buildChoices();

	public void onRefresh();

	public void onUpdate();
}
