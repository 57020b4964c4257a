/*
 * Draws a live RSSI line graph for the detail screen. onCreateView reads the starting RSSI from
 * the arguments and registers a listener that keeps the rssi field current. It then builds the
 * graph with one point at x 1. While the fragment is resumed, a runnable on the handler adds a
 * point with the latest rssi each second, and onPause removes it. rssi, time, series and handler
 * are shared with the listener and the runnable.
 */
package com.midarel.beaconconfig.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.midarel.beaconconfig.R;

public class RssiDiagramFragment extends Fragment {

    private GraphView graphView;
    GraphViewSeries series;
    int rssi;
    /**
     * Starts at 1 to match the first data point's x; each tick adds 1 before plotting.
     */
    double time = 1;
    Handler handler;
    private Runnable updateTask;

    private BeaconDetailActivity.DetailListener beaconListener = new RssiDiagramListener(this);

    /**
     * init the RSSI graph view
     */
    private void setupGraph() {
        series = new GraphViewSeries(new GraphView.GraphViewData[]{new GraphView.GraphViewData(1.0, rssi)});
        series.a().a = Color.parseColor("#42b8c3");
        graphView = new LineGraphView(getActivity().getApplicationContext(), "");
        // The axis labels run from 0 down to -120 dBm and from 14s to 0s.
        graphView.setVerticalLabels(new String[]{"0", "-20", "-40", "-60", "-80", "-100", "-120"});
        graphView.setHorizontalLabels(new String[]{"14s", "7s", "0s"});
        graphView.a(series);
        graphView.a(0.0, -120.0);
        graphView.setScalable(true);
        graphView.b(1.0, 14.0);
        graphView.getGraphViewStyle().a(Color.parseColor("#999999"));
        graphView.getGraphViewStyle().b(Color.parseColor("#888888"));
        graphView.getGraphViewStyle().d(Color.parseColor("#888888"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rssi_diagram, container, false);
        rssi = this.getArguments().getInt("extra_name_rssi");
        // A zero RSSI is shown as -120, the bottom of the graph; the listener applies the same
        // rule.
        if (rssi == 0) {
            rssi = -120;
        }
        // Created in onCreateView, which runs on the main thread, so the posted update task runs
        // there too.
        handler = new Handler();

        BeaconDetailActivity beaconActivity = (BeaconDetailActivity) getActivity();
        beaconActivity.addListener(beaconListener);
        setupGraph();
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_graph1);
        layout.addView(graphView);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(updateTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is made on each resume and posted after one second; onPause removes it again
        // by this reference.
        updateTask = new RssiUpdateRunnable(this);
        handler.postDelayed(updateTask, 1000);
    }

}
