package com.welletec.android.library;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;

/**
 * Passes touches and, while active, the accelerometer to the engine.
 */
public class TouchHandler implements SensorEventListener
{
	private boolean active;

	public void setActive( boolean active )
	{
		this.active = active;
	}

	@Override
	public void onSensorChanged( SensorEvent event )
	{
		// While inactive, no accelerometer value reaches the engine.
		if( active && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
		{
			Gateway.inputAccelerometerUpdate( event.values[0], event.values[1], event.values[2] );
		}
	}

	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy )
	{
	}

	/**
	 * Each pointer is passed with the event time and its pointer id; the pointer that lifts in
	 * this event is passed with -1 - id, so the engine knows it has ended.
	 */
	public boolean handleTouch( MotionEvent ev )
	{
		int action = ev.getActionMasked();
		int lifted = -1;
		if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL )
		{
			// The index of the lifting pointer within this event, matched against i below.
			lifted = ev.getActionIndex();
		}
		// Event time in milliseconds since boot, passed as a float.
		float t = ev.getEventTime();
		for( int i = 0; i < ev.getPointerCount(); i++ )
		{
			int id = ev.getPointerId( i );
			// -1 - id stays negative even for id 0, which becomes -1. On cancel, every pointer
			// ends.
			Gateway.inputTouchEvent( t, (i == lifted || action == MotionEvent.ACTION_CANCEL) ? -1 - id : id, ev.getX( i ), ev.getY( i ) );
		}
		// The touch is always reported as handled.
		return true;
	}
}
