package net.dalrezo.android.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Reads the accelerometer and turns it into smoothed tilt values. onSensorChanged stores the
 * latest raw axes remapped to the display rotation; applyFilter blends them into the smoothed axes
 * with a fixed weight; getTiltX, getTiltY and getTiltZ report the smoothed values minus the
 * configured neutral values. startListening seeds this state and registers the listener, and
 * stopListening unregisters it. The smoothed values change only when the caller invokes
 * applyFilter.
 */
public final class TiltSensor implements SensorEventListener {
    public static final String TAG = TiltSensor.class.getSimpleName();

    private GameSettings game;
    private float rawX = 0.0f;
    private float smoothX = 0.0f;
    private float rawY = 0.0f;
    private float smoothY = 0.0f;
    private float rawZ = 0.0f;
    private float smoothZ = 0.0f;
    private float baseRoll;
    private float basePitch;
    private float smoothing = 0.0f;

    /**
     * Zero disables listening and filtering; the one-argument startListening takes this value from
     * the platform variant.
     */
    private int enabled = 0;

    /**
     * Sampled from the default display when listening starts, and chooses the axis mapping below.
     */
    int displayRotation;

    public TiltSensor(GameSettings app)
    {
        this.game = app;
    }

    public GameSettings getGame()
    {
        return game;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void onSensorChanged(SensorEvent sensorEvent)
    {
        Sensor sensor = sensorEvent.sensor;
        if(sensor == null || sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;
        float values[] = sensorEvent.values;
        if(values == null || values.length < 3)
            return;
        // Maps device axes to screen axes; at ROTATION_90 a device y of 3 gives rawX 3 and a
        // device x of 2 gives rawY -2. Any other value, ROTATION_0 included, takes the default
        // negated mapping.
        switch(displayRotation)
        {
        default:
            rawX = -values[0];
            rawY = -values[1];
            break;

        case Surface.ROTATION_90:
            rawX = values[1];
            rawY = -values[0];
            break;

        case Surface.ROTATION_180:
            rawX = values[0];
            rawY = values[1];
            break;

        case Surface.ROTATION_270:
            rawX = -values[1];
            rawY = values[0];
            break;
        }
        // Z is negated for every rotation.
        rawZ = -values[2];
    }

    public void startListening(float filterPeriod) {
        startListening(filterPeriod, getGame().getPlatformVariant(), getGame().getAccelerometerLpf());
    }

    public void startListening(float filterPeriod, int enabled, float lpf) {
        this.enabled = enabled;
        if (this.enabled == 0) {
            return;
        }

        // Raw and smoothed values both start at neutral, so tilt starts at zero and the filter
        // does not jump.
        smoothX = rawX = game.getAccelerometerNeutralX();
        smoothY = rawY = game.getAccelerometerNeutralY();
        smoothZ = rawZ = game.getAccelerometerNeutralZ();

        baseRoll = computeRoll(smoothX, smoothY, smoothZ);
        basePitch = computePitch(smoothX, smoothY, smoothZ);

        // smoothing = 1 - (10^lpf)^(filterPeriod/1000). With lpf -1 and filterPeriod 100, 0.1^0.1
        // is about 0.794, so smoothing is about 0.206 and each applyFilter moves about 21% of the
        // way toward the raw value. An lpf of 0 gives 0, so the values never move.
        smoothing = (float)(1.0 - Math.pow(Math.pow(10, lpf), filterPeriod / 1000.0));
        getGame().logDebug(TAG, "lpff: " + smoothing);

        // The rotation is read only here; a later rotation keeps the old mapping until
        // startListening runs again.
        displayRotation = ( (WindowManager)game.getContext().getSystemService(Context.WINDOW_SERVICE) ).
                getDefaultDisplay().getOrientation();
        int samplingDelay = getGame().getAccelerometerSamplingDelay();

        SensorManager sensorManager = getSensorManager();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The configured sampling delay is passed straight to registerListener.
        sensorManager.registerListener(this, sensor, samplingDelay);
    }

    public void stopListening()
    {
        // enabled still holds the value from the last startListening; with 0 nothing was
        // registered, so nothing is unregistered.
        if(enabled != 0)
        {
            SensorManager sensorManager = getSensorManager();
            sensorManager.unregisterListener(this);
        }
    }

    public SensorManager getSensorManager()
    {
        return (SensorManager)getGame().getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Exponential moving average: with smoothing 0.2, smoothX 0 and rawX 5, one call gives 1.0 and
     * the next gives 1.8.
     */
    public void applyFilter()
    {
        if(enabled != 0)
        {
            smoothX = rawX * smoothing + smoothX * (1.0F - smoothing);
            smoothY = rawY * smoothing + smoothY * (1.0F - smoothing);
            smoothZ = rawZ * smoothing + smoothZ * (1.0F - smoothing);
        }
    }

    /**
     * The neutral value is read on each call, so changing the neutral settings shifts the result
     * immediately.
     */
    public float getTiltX()
    {
        return smoothX - game.getAccelerometerNeutralX();
    }

    public float getTiltY()
    {
        return smoothY - game.getAccelerometerNeutralY();
    }

    public float getTiltZ()
    {
        return smoothZ - game.getAccelerometerNeutralZ();
    }

    /**
     * Angle of x against the combined length of y and z, in radians within [-π/2, π/2] because the
     * second argument is never negative.
     */
    public static float computeRoll(float ax, float ay, float az) {
        return (float)Math.atan2(ax, Math.sqrt(az * az + ay * ay));
    }

    /**
     * Angle of y against negated z, in radians within (-π, π].
     */
    public static float computePitch(float ax, float ay, float az) {
        return (float)Math.atan2(ay, -az);
    }
}
