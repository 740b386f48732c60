/*
 * Marks an order-auction row. isAuctionActive combines the server's active flag with a local
 * deleted mark, so a released auction stops being offered without the item being rebuilt. Every
 * field except deleted is set once at construction.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.menu.model.DualListSelection;

/**
 * A row payload for an order auction: while the auction is active, tapping the row offers the
 * time/price choice (getAuction) unless the driver already takes part. deleted marks an auction
 * that the server released.
 */
public class AuctionItem extends CommandData {
    boolean auctionActive;
    boolean driverInAuction;
    boolean deleted;
    DualListSelection auction;

    public AuctionItem(String key, int kind, int command, int layoutId, DualListSelection auction, boolean auctionActive, boolean driverInAuction) {
        super(key, kind, command, true, layoutId, null);
        this.auction = auction;
        this.auctionActive = auctionActive;
        this.driverInAuction = driverInAuction;
    }

    public boolean isAuctionActive() {
        // Example: with active true, setDeleted(true) makes this false, and setDeleted(false)
        // makes it true again.
        return auctionActive && !deleted;
    }

    public boolean isDriverInAuction() {
        return driverInAuction;
    }

    public DualListSelection getAuction() {
        return auction;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
