// Stand-in for the ad library (com.google.android.gms.ads, obfuscated names as the app writes them),
// which no registry serves. a_2 is the listener type the setters take; AdListener extends it.
package com.google.android.gms.ads;

public abstract class a_2 {
}
