/*
 * Stand-in for com.applovin.mediation.MaxAd from the AppLovin MAX SDK (an ad service). It is not
 * the SDK: the app uses this type only in listener signatures.
 */
package com.applovin.mediation;

/**
 * A delivered ad. The stand-in never delivers one, so no instance is ever handed out.
 */
public interface MaxAd {
}
