/*
 * Holds one sensor reading; single-value sensors store y and z as 0.
 */
package app.config;

public class SensorValues{
    public float x;
    public float y;
    public float z;

    public SensorValues(float x, float y, float z){
        this.x =x;
        this.y = y;
        this.z = z;
    }
}
