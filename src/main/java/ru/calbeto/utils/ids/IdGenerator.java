/*
 * Hands out process-wide ids from two synchronized counters, one long and one int. Each starts at
 * 1 and goes back to 1 when it nears its maximum.
 */
package ru.calbeto.utils.ids;

public final class IdGenerator {

  static long longCounter = 0;
  static Object counterLock = new Object();

  public static synchronized long nextLong() {
    if (longCounter > Long.MAX_VALUE - 10)
      longCounter = 0;
    return ++longCounter;
  }

  static int intCounter = 0;
  public static synchronized int nextInt() {
    if (intCounter > Integer.MAX_VALUE - 10)
      intCounter = 0;
    return ++intCounter;
  }
}
