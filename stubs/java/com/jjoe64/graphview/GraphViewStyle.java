package com.jjoe64.graphview;

/**
 * Stand-in for GraphView 3.x's GraphViewStyle with the shortened setter names the app calls:
 * a = grid colour, b = horizontal label colour, d = vertical label colour.
 */
public class GraphViewStyle {

    int gridColor = 0xff444444;
    int horizontalLabelsColor = 0xffffffff;
    int verticalLabelsColor = 0xffffffff;

    public void a(int color) {
        gridColor = color;
    }

    public void b(int color) {
        horizontalLabelsColor = color;
    }

    public void d(int color) {
        verticalLabelsColor = color;
    }
}
