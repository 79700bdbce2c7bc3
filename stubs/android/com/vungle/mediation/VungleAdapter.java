// Stand-in for Vungle's AdMob mediation adapter.
package com.vungle.mediation;

public class VungleAdapter {
}
