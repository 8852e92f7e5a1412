/*
 * Registers this listener with every sensor the device reports, keeps the latest reading for each
 * sensor type, and on request builds a map describing each sensor together with that reading. The
 * constructor must run first, since it fills sensors and latestValues, which the other methods
 * read. onSensorChanged writes latestValues and getSensorInfo reads it, both keyed by the int
 * sensor type, so two sensors of one type share one entry. Temperature readings depend on the last
 * relative humidity kept in ConfigDefaults.density, so derived values appear only after a humidity
 * event. unregister stops further updates.
 */
package app.config;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.lang.text.StringBuilders;
import app.config.StringDecoder;
import app.util.WeatherUtils;

public class SensorCollector implements SensorEventListener {
    /**
     * Obtained once in the constructor and reused by unregister.
     */
    public SensorManager sensorManager;
    /**
     * Latest reading per sensor type; each new event of a type replaces the earlier entry, so with
     * two sensors of one type only the last to report is kept.
     */
    public HashMap<Integer, SensorValues> latestValues;
    /**
     * Static, so each constructor call replaces the context set by any earlier instance.
     */
    public static Context context;
    /**
     * Captured once from getSensorList(TYPE_ALL) at construction; getSensorInfo walks this list
     * rather than querying the manager again.
     */
    public List<Sensor> sensors;

    public SensorCollector(Context context){
        this.context = context;
        // The service name comes from StringDecoder and the result is cast, so that name must
        // select the sensor service or the cast fails.
        sensorManager = (SensorManager)
                context.getSystemService(StringDecoder.decode(""));
        sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        HashMap<String, HashMap<String, String>> sensorsInfo = new HashMap<String, HashMap<String, String>>();
        latestValues = new HashMap<Integer, SensorValues>();

        // The try wraps the whole loop, so a failure on one sensor ends registration there, keeps
        // the earlier registrations and is only printed, leaving the object usable.
        try {
            for (Sensor sensor : sensors) {
                // Each registration sends events to onSensorChanged at the normal delay.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        catch (Throwable t){
            t.printStackTrace();
        }
    }
    /**
     * Removes this listener from all its sensors; latestValues keeps its last readings afterwards.
     */
    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Builds one string map per sensor and files it under a key chosen by sensor type; sensors
     * whose type has no case in the switch are left out, and a later sensor of a type overwrites
     * an earlier one. Numbers are turned into text by concatenating with an empty string.
     */
    public HashMap<String,Object> getSensorInfo() {
        HashMap<String, Object> sensorsInfo = new HashMap<String, Object>();
        for (Sensor sensor : sensors) {
            HashMap<String, String> sensorInfo = new HashMap<>();
            String name_const = StringDecoder.decode(""); String id_const = StringDecoder.decode(""); String type_const = StringDecoder.decode("");
            String name = StringDecoder.decode("") + sensor.getName() + StringDecoder.decode("") + sensor.getType();
            sensorInfo.put(StringDecoder.decode(""), sensor.getName());
            sensorInfo.put(StringDecoder.decode(""), sensor.getType()+"");
            String sType ="";
            String stypeapi= StringDecoder.decode(""); String stype_const = StringDecoder.decode("");
            String stype = stype_const + android.os.Build.VERSION.SDK_INT;
            // getStringType exists from API 20 (KITKAT_WATCH); below that the stored type name
            // stays empty.
            if (android.os.Build.VERSION.SDK_INT
                    >= android.os.Build.VERSION_CODES.KITKAT_WATCH
            ){
                stypeapi = StringDecoder.decode(""); String katas_const = StringDecoder.decode("");
                sType = sensor.getStringType();
            }
            StringBuilders.newBuilder("").append(StringDecoder.decode("")).append(sType).toString();
            sensorInfo.put(StringDecoder.decode(""), sType);

            StringDecoder.decode(""); String vendor_const = StringDecoder.decode(""); String vendor = vendor_const + sensor.getVendor();
            // Vendor, version, resolution, power and maximum range are stored on every API level.
            sensorInfo.put(StringDecoder.decode(""), sensor.getVendor());
            StringDecoder.decode(""); String oldschool_const = StringDecoder.decode(""); String oldschool= oldschool_const + sensor.getVersion();
            sensorInfo.put(StringDecoder.decode(""), sensor.getVersion()+"");
            StringDecoder.decode(""); String resolution_const = StringDecoder.decode(""); String resolution= resolution_const + sensor.getResolution();
            sensorInfo.put(StringDecoder.decode(""), sensor.getResolution()+"");
            StringDecoder.decode(""); String pwr_const = StringDecoder.decode(""); String pwr= pwr_const + sensor.getPower();
            sensorInfo.put(StringDecoder.decode(""), sensor.getPower()+"");
            StringDecoder.decode(""); String max_const = StringDecoder.decode(""); String max= max_const + sensor.getMaximumRange();
            sensorInfo.put(StringDecoder.decode(""), sensor.getMaximumRange()+"");
            // Id, dynamic flag, wake-up flag and reporting mode are read only at API level N or
            // above.
            if (android.os.Build.VERSION.SDK_INT >=
                    android.os.Build.VERSION_CODES.N) { StringBuilders.newBuilder("").append(StringDecoder.decode("")).append(sensor.getId()).toString();
                sensorInfo.put(StringDecoder.decode(""), sensor.getId()+"");
                StringDecoder.decode(""); String dyn_const = StringDecoder.decode(""); String dyn= dyn_const + sensor.isDynamicSensor();
                sensorInfo.put(StringDecoder.decode(""), sensor.isDynamicSensor()+"");
                StringDecoder.decode(""); String wake_const = StringDecoder.decode(""); String wake= wake_const + sensor.isWakeUpSensor();
                sensorInfo.put(StringDecoder.decode(""), sensor.isWakeUpSensor()+"");
                StringDecoder.decode(""); String rep_const = StringDecoder.decode(""); String rep= rep_const + sensor.getReportingMode();
                sensorInfo.put(StringDecoder.decode(""), sensor.getReportingMode()+"");
            }
            else{
                // Below N, four entries are written with empty values instead.
                StringDecoder.decode(""); StringDecoder.decode(""); sensorInfo.put(StringDecoder.decode(""), "");
                StringDecoder.decode(""); StringDecoder.decode(""); sensorInfo.put(StringDecoder.decode(""), "");
                StringDecoder.decode(""); StringDecoder.decode(""); sensorInfo.put(StringDecoder.decode(""), "");
                StringDecoder.decode(""); StringDecoder.decode(""); sensorInfo.put(StringDecoder.decode(""), "");
            }

            // Readings are found by type, so every sensor of one type shows the same latest
            // values; a present key with a null value adds no reading entry.
            if (latestValues.containsKey(sensor.getType())) {
                SensorValues sensorValues = latestValues.get(sensor.getType());
                if (sensorValues != null) {
                    sensorInfo.put(StringDecoder.decode(""), sensorValues.x + StringDecoder.decode("") + sensorValues.y + StringDecoder.decode("") + sensorValues.z);
                }
            } else {
                // A type with no reading yet gets a fixed placeholder value instead.
                sensorInfo.put(StringDecoder.decode(""), StringDecoder.decode(""));
            }

            // An empty key marks an unlisted sensor type, which the isEmpty check below drops.
            String key = "";
            switch (sensor.getType()) {
                case Sensor.TYPE_STEP_COUNTER:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_ORIENTATION:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_LIGHT:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_PRESSURE:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_PROXIMITY:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_GRAVITY:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_RELATIVE_HUMIDITY:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_GAME_ROTATION_VECTOR:
                    key = StringDecoder.decode("");
                    break;
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                    key = StringDecoder.decode("");
                    break;

            }
            if (!key.isEmpty()) {
                sensorsInfo.put(key, sensorInfo);
            }
        }
        String sensorsInfoString_const = StringDecoder.decode(""); String nsc_const = StringDecoder.decode(""); String categories_const = StringDecoder.decode("");
        sensorsInfo.toString();
        // Empty when no sensor has a listed type.
        return sensorsInfo;
    }
    /**
     * Copies event values into latestValues by sensor type: three-axis sensors store values[0] to
     * values[2], single-value sensors store values[0] with 0 for y and z, and ambient temperature
     * stores temperature, absolute humidity and dew point. Types matched by no branch are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events without a sensor are skipped, since the type decides which values are read.
        if (event.sensor == null) return;

        float x,y,z;
        // These types report at least three values, so indices 0 to 2 are read.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED || event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION || event.sensor.getType() == Sensor.TYPE_GRAVITY){
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            storeValues(event.sensor.getType(), x, y, z);
        }

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD || event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED){
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            storeValues(event.sensor.getType(), x, y, z);
        }

        if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE || event.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED){
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            Map<String, String> GItem = new HashMap<String, String>();
            storeValues(event.sensor.getType(), x, y, z);
        }

        if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR || event.sensor.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR || event.sensor.getType() == Sensor.TYPE_ORIENTATION || event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            storeValues(event.sensor.getType(), x, y, z);
        }

        // Pressure is one value in hPa; y and z are stored as 0.
        if(event.sensor.getType() == Sensor.TYPE_PRESSURE){
            x = event.values[0];
            storeValues(event.sensor.getType(), x, 0f, 0f);
        }

        if(event.sensor.getType() == Sensor.TYPE_STEP_COUNTER || event.sensor.getType()  == Sensor.TYPE_PROXIMITY || event.sensor.getType() == Sensor.TYPE_LIGHT || event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY || event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){
            if(event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY && event.values[0] < event.sensor.getMaximumRange()) {
                storeValues(event.sensor.getType(), event.values[0], 0f, 0f);
            }
            // The humidity percentage is kept in ConfigDefaults.density for the temperature branch
            // below.
            if(event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
                ConfigDefaults.density = event.values[0];
                storeValues(event.sensor.getType(), event.values[0], 0f, 0f);
            }

            if(event.sensor.getType() == Sensor.TYPE_LIGHT){
                storeValues(event.sensor.getType(), event.values[0], 0f, 0f);
            }
            // Skipped until a nonzero humidity has been seen, since the dew point takes the log of
            // humidity / 100, which is undefined at zero.
            if(event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE && ConfigDefaults.density != 0){
                // Absolute humidity from WeatherUtils, given the temperature and the last relative
                // humidity.
                float absHumidity = WeatherUtils.absoluteHumidity(event.values[0], ConfigDefaults.density);
                // dew point by the Magnus formula, from the temperature and the last relative humidity
                double dewPoint = ((Math.log(ConfigDefaults.density / 100F) + (event.values[0] * 17.62F / (243.12F + event.values[0]))) / (17.62F - (Math.log(ConfigDefaults.density / 100F) + (event.values[0] * 17.62F / (243.12F + event.values[0])))) * 243.12F);
                // For 20 °C and 50 %: ln 0.5 = -0.693, 17.62 × 20 / 263.12 = 1.339, sum 0.646, dew
                // point 243.12 × 0.646 / (17.62 - 0.646) ≈ 9.3 °C, stored as z with temperature as
                // x and absolute humidity as y.
                storeValues(event.sensor.getType(), event.values[0], absHumidity, (float) dewPoint);
            }
            // The step count is a single value stored as x.
            if(event.sensor.getType() == Sensor.TYPE_STEP_COUNTER){
                storeValues(event.sensor.getType(), event.values[0], 0f, 0f);
            }
        }
    }

    /**
     * Replaces the reading with a new SensorValues object instead of changing the old one, so a
     * reading fetched by getSensorInfo keeps x, y and z from one event.
     */
    public final void storeValues(int type, float x, float y, float z) {
        Map<String, String> GItem = new HashMap<String, String>();
        latestValues.put(type, new SensorValues(x,y,z));
    }

    /**
     * Accuracy changes are ignored; readings are stored whatever their accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
