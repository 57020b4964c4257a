package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GraphView 3.x's GraphViewSeries with the shortened names the app calls: a() is the
 * series style (its field a is the line colour), a(value, scrollToEnd, maxDataCount) appends a
 * point, keeping at most maxDataCount points.
 */
public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        public int a = 0xff0077cc;
    }

    private final GraphViewSeriesStyle style = new GraphViewSeriesStyle();
    final List<GraphView> graphs = new ArrayList<GraphView>();
    GraphView.GraphViewData[] values;

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this.values = values;
    }

    public GraphViewSeriesStyle a() {
        return style;
    }

    public void a(GraphView.GraphViewData value, boolean scrollToEnd, int maxDataCount) {
        int kept = Math.min(values.length, maxDataCount - 1);
        GraphView.GraphViewData[] newValues = new GraphView.GraphViewData[kept + 1];
        System.arraycopy(values, values.length - kept, newValues, 0, kept);
        newValues[kept] = value;
        values = newValues;
        for (GraphView graph : graphs) {
            if (scrollToEnd) {
                graph.scrollToEnd(value.valueX);
            } else {
                graph.invalidate();
            }
        }
    }
}
