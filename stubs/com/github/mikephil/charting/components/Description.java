// Stand-in for MPAndroidChart 3.0 (com.github.PhilJay:MPAndroidChart, not served): only the members
// the app calls, enough for LineChart to draw its data.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
