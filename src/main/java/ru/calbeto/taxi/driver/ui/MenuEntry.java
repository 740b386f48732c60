/*
 * Describes one popup entry: its title, whether it is enabled or a header, and a factory for its
 * screen. The title doubles as the key that closes the entry.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.fragments.BaseFragment;

/**
 * A popup entry posted with event 66: it creates its screen; event 67 with its title closes it.
 * Header entries are shown above the others.
 */
public interface MenuEntry {
    BaseFragment createScreen();

    String getTitle();

    boolean isEnabled();

    boolean isHeader();
}
