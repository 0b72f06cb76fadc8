// Stand-in for MPAndroidChart's Description (the library is not served by the registry): the text
// a chart draws in its bottom right corner while enabled.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
