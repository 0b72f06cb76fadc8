// Stand-in for MPAndroidChart's Legend (the library is not served by the registry): while enabled,
// a chart draws one colour box and label per data set below its content.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
