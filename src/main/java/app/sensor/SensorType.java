/*
 * Assigns bit-valued ids to sensor kinds and maps concrete sensor classes to those ids.
 */
package app.sensor;

import reporting.ErrorReporter;

public enum SensorType {
    SMS_SENSOR(1),
    NOTIFICATION_SENSOR(2),
    ACCESSIBILITY_SENSOR(4),
    WEB_SECURITY_SENSOR(8);


    public final int id;

    SensorType(int id) {
        this.id = id;
    }

    /**
     * Uses exact class equality, so both SMS sensor classes share id 1 while subclasses and
     * unlisted classes get 0 and an error report. No class maps to WEB_SECURITY_SENSOR here.
     */
    static int getSensorId(Class<? extends Sensor> sensor) {
        if (SmsSensor.class.equals(sensor)) {
            return SMS_SENSOR.id;

        } else if (SmsNotificationSensor.class.equals(sensor)) {
            return SMS_SENSOR.id;

        } else if (NotificationSensor.class.equals(sensor)) {
            return NOTIFICATION_SENSOR.id;

        } else if (AccessibilitySensor.class.equals(sensor)) {
            return ACCESSIBILITY_SENSOR.id;

        } else {
            ErrorReporter.getInstance().report(new IllegalStateException());
            return 0;
        }
    }
}
