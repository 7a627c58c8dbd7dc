// Stand-in for the AppLovin mediation adapter class (the key its extras are filed under).
package com.applovin.mediation;

public class ApplovinAdapter {
}
