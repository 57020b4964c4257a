/*
 * Turns gravity sensor readings into a rotation angle in degrees for a WaveView; other sensor
 * types are ignored.
 */
package com.midarel.beaconconfig.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class TiltRotationListener implements SensorEventListener {
	
	final WaveView view;
	
	TiltRotationListener(WaveView view) {
		this.view = view;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() != Sensor.TYPE_GRAVITY) {
			return;
		}
		float x = event.values[0];
    	float y = event.values[1];
    	float z = event.values[2] ;
    	y+=1.0f;
    	double degree=0d;
    	if (x==0 || y ==0 ){
    		degree=0;
    	}else {
    		degree = Math.atan(x/y)/Math.PI*180;
    	}
    	// Shifts atan's -90 to 90 result into 0 to 360 by quadrant. For example, x=1 with a
    	// shifted y of -1 gives -45, plus 180, so 135.
    	if (x>0 && y <0 ){
    		degree+=180;
    	} else if (x<0&&y<0){
    		degree+=180;
    	}
    	else if (x<0&&y>0){
    		degree+=360;
    	}
    	view.setRotation((float)degree);
	}

}
