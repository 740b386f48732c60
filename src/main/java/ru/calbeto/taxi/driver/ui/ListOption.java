/*
 * Pairs an option id with its label. toString returns the title, so a plain adapter shows the
 * label while the id identifies the choice.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A choice offered for a list row (a destination, a time): id and title.
 */
public class ListOption {
    public int id;
    public String title;

    public ListOption(int id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
