package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.data.CommandResult;

/**
 * The host of the command screens (ActivityCustomizing, ConnectedFragment, MainActivity): runs
 * their commands and list requests on the engine and shows their waiting state.
 */
public interface ActivityListener {
    /**
     * Runs command cmd with arg for operation op; returns its result when the engine has it at
     * once, else null (the reply comes as event 19 or 20).
     */
    CommandResult executeCommand(short cmd, String arg, int op, boolean force);

    /**
     * Asks the server for list cmd with param.
     */
    void requestList(short cmd, int param, boolean flag);

    /**
     * The screen's commands changed: rebuild the menus.
     */
    void refreshCommands();

    /**
     * Called from AbstractCommandScreen.notifyRequestsPending.
     */
    void onRequestsPending();

    /**
     * Called once the screen awaits no list reply any more
     * (AbstractCommandScreen.notifyRequestsFinished).
     */
    void onRequestsFinished();

    /**
     * A taxometer start or stop command ran: the host updates what depends on the taxometer
     * state (its commands).
     */
    void onCommandExecuted();

    /**
     * Runs command code on the current screen (ConnectedFragment sends 2 on a menu update).
     */
    void sendCommand(int command);
}
