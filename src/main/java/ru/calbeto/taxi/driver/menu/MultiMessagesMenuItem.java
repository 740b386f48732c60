/*
 * Menu entry whose screen is a new MessageListFragment given the stored Placeholder as its source.
 * Its title is fixed, and whether it is enabled depends on the shared MessageDispatcher singleton
 * rather than on the Placeholder.
 */
package ru.calbeto.taxi.driver.menu;

import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.fragments.MessageListFragment;
import ru.calbeto.taxi.driver.menu.model.Placeholder;
import ru.calbeto.taxi.driver.ui.MessageDispatcher;

public final class MultiMessagesMenuItem extends BaseMenuItem {
    Placeholder multi;

    public MultiMessagesMenuItem(Placeholder multi) {
        this.multi = multi;
    }

    @Override
    public BaseFragment createScreen() {
        // A new fragment is built on every call, so each opening gets its own list bound to the
        // same source object.
        MessageListFragment messageListFragment = new MessageListFragment();
        messageListFragment.setMessageSource(multi);
        return messageListFragment;
    }

    @Override
    public String getTitle() {
        return "MultiMessages";
    }

    @Override
    public boolean isEnabled() {
        // Enabled only while the dispatcher holds messages to list.
        return MessageDispatcher.getInstance().getMessages().size() > 0;
    }
}
