// Stand-in for MPAndroidChart's IPieDataSet (the library is not served by the registry).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {

    float getSliceSpace();

    PieDataSet.ValuePosition getXValuePosition();

    int getValueLineColor();

    float getValueLinePart1OffsetPercentage();

    float getValueLinePart1Length();

    float getValueLinePart2Length();
}
