/*
 * Stand-in for fr.nicolaspomepuy.discreetapprate.RetryPolicy from DiscreetAppRate, which no
 * repository serves. It is not the library: only the value the app passes is here.
 */
package fr.nicolaspomepuy.discreetapprate;

/**
 * How often the rating prompt may come back after it was dismissed.
 */
public enum RetryPolicy {
    /** The number of launches before the next prompt grows each time. */
    INCREMENTAL
}
