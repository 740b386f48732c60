package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.taxi.driver.ui.ScreenState;

/**
 * Source of the status tab's state, and told each new screen's name.
 */
public interface ConnectedController {
	void showState(int state);
	ScreenState getCurrentState();
	void onTabChanged(String id);
}
