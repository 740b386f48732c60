/*
 * buildChoices is the only method that hands data back; selectZone pairs the zone id with a
 * command code.
 */
package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.taxi.driver.data.ChoiceGroup;

/**
 * Host of the zone grid: selectZone sends a selection, buildChoices gives the zone list, onRefresh
 * asks for the zone cells, onUpdate for a fresh state. onRefresh and onUpdate return nothing.
 */
public interface ZoneGridHost {

	public void selectZone(String zoneId, int command);

	public ChoiceGroup buildChoices();

	public void onRefresh();

	public void onUpdate();
}
