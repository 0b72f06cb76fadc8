// Stand-in for MPAndroidChart's IDataSet (the library is not served by the registry).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    void calcMinMax();

    void setValueTextSize(float size);

    float getValueTextSize();

    int getEntryCount();

    T getEntryForIndex(int index);

    int getColor(int index);

    String getLabel();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
