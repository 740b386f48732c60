/*
 * Callback from screens to their owner; every method carries the screen type, so one listener can
 * serve several screens.
 */
package ru.calbeto.taxi.driver.app;

/**
 * Takes what a screen sends on: a command chosen on it, a list command on the selected rows, and a
 * row's own command. The row command has the screen type before the command, the reverse of the
 * other two.
 */
public interface ScreenCommandListener {
    void onCommand(int command, int screenType);

    void onSelection(String[] ids, int command, int screenType);

    void onItemCommand(String[] ids, int screenType, int command);
}
