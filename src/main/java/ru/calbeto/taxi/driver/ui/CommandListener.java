package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.data.CommandResult;

/**
 * Source of lazily loaded list content for the adapters (also called ListHost).
 */
public interface CommandListener {
    /**
     * Asks for list listId with param; the reply (event 19) replaces the HeaderListItem row.
     */
    void markPending(int listId, int param);

    /**
     * Returns the result for key in list listId, or null and queues the key until event 19 or 20
     * brings it.
     */
    CommandResult resolveOrQueue(int listId, String key, int fallback);
}
