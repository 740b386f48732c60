/*
 * Plain mutable holder that carries one stats update from the message reader to the screen; it has
 * no logic of its own.
 */
package ru.calbeto.taxi.driver.app;

/**
 * The driver's stats as the server sends them (the body of message 44): balance, score, rating and
 * settlements, each shown by DriverInfoFragment.
 */
public class DriverStatsUpdate {
    public String balance;
    /**
     * Each visibility flag comes paired with its value, and the constructor sets both whatever the
     * flag says.
     */
    public boolean scoreVisible;
    public double score;
    public boolean ratingVisible;
    public String rating;
    public String settlements;

    public DriverStatsUpdate(String balance, boolean scoreVisible, double score, boolean ratingVisible,
                             String rating, String settlements) {
        this.balance = balance;
        this.scoreVisible = scoreVisible;
        this.score = score;
        this.ratingVisible = ratingVisible;
        this.rating = rating;
        this.settlements = settlements;
    }
}
