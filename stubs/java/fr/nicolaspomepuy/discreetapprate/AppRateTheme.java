/*
 * Stand-in for fr.nicolaspomepuy.discreetapprate.AppRateTheme from DiscreetAppRate, which no
 * repository serves. It is not the library: only the value the app passes is here.
 */
package fr.nicolaspomepuy.discreetapprate;

/**
 * The colour scheme of the rating prompt.
 */
public enum AppRateTheme {
    DARK
}
