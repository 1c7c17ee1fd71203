/*
 * Defines values for Coji game and tracking settings: ramp play mode flags, plus enums for colour,
 * ramp shots, transmit directions, tracking speed, mode, distance and signal direction, receive
 * sensors, tracking status and traction. Each enum constant carries one byte, returned by
 * getValue(). Three enums (tracking speed, tracking distance and RX sensor) also have
 * getParamWithValue, which maps a raw byte back to its constant and so reverses getValue().
 */
package com.cyvetro.bluetoothrobotcontrollib.coji;

public class CojiRobotConstant {

    //Ramp Play Mode
    public static final int COJIRampPlayModeDefault = 0x0;
    /**
     * Each non-default mode is a distinct single bit, so modes can be combined with | and tested
     * with &. For example, Invincibility | HealthBoost gives 0x5, and 0x5 & COJIRampPlayModeEMP is
     * 0. Default is 0x0, meaning no bit is set.
     */
    public static final int COJIRampPlayModeInvincibility = 0x1;
    public static final int COJIRampPlayModeEMP = 0x2;
    public static final int COJIRampPlayModeHealthBoost = 0x4;
    public static final int COJIRampPlayModeSnowFlake = 0x8;

    //Enums

    // Robot Color
    public enum cojiRobotColor {
        /**
         * Colour bytes run from 0x01 to 0x08 in declaration order; no constant maps to 0x00.
         */
        COJIRobotColorRed((byte) 0x01),
        COJIRobotColorGreen((byte) 0x02),
        COJIRobotColorYellow((byte) 0x03),
        COJIRobotColorBlue((byte) 0x04),
        COJIRobotColorMagenta((byte) 0x05),
        COJIRobotColorCyan((byte) 0x06),
        COJIRobotColorWhite((byte) 0x07),
        COJIRobotColorBlack((byte) 0x08);

        byte value;
        cojiRobotColor(byte value) { this.value = value; }
        public byte getValue() {
            return this.value;
        }

    }

    //Ramp Shoot ID
    public enum cojiRampShootID {
        /**
         * The bytes are not contiguous: three shots use 0x10–0x12 while EMP uses 0x0A, so
         * ordinal() order does not follow byte order.
         */
        COJIRampShoot_Invincible((byte) 0x10),
        COJIRampShoot_HealthPack((byte)0x11),
        COJIRampShoot_SnowFlake((byte)0x12),
        COJIRampShoot_EMP((byte)0x0A);

        /**
         * This field is public and also reachable through getValue(), unlike the package-private
         * value fields in most enums here.
         */
        public byte value;
        cojiRampShootID(byte value) { this.value = value; }
        public byte getValue() {
            return this.value;
        }
    }

    /**
     * Uses the same numbers 0x01–0x03 as cojiTXDirection below, but the two are distinct types, so
     * a constant of one cannot be passed where the other is expected.
     */
    public enum rampTxDirection {
        RampTXAll((byte) 0x01),
        RampTXAllWithoutFront((byte) 0x02),
        RampTXShooterIR((byte) 0x03);

        public byte value;
        rampTxDirection(byte value) { this.value = value; }
        public byte getValue() {
            return this.value;
        }
    }

    // Tracking Speed
    public enum cojiRobotTrackingSpeed {
        COJIRobotTrackingSpeed1((byte) 0x01),
        COJIRobotTrackingSpeed2((byte) 0x02),
        COJIRobotTrackingSpeed3((byte) 0x03),
        COJIRobotTrackingSpeed4((byte) 0x04),
        COJIRobotTrackingSpeed5((byte) 0x05),
        COJIRobotTrackingSpeed6((byte) 0x06),
        COJIRobotTrackingSpeed7((byte) 0x07),
        COJIRobotTrackingSpeed8((byte) 0x08),
        COJIRobotTrackingSpeed9((byte) 0x09),
        COJIRobotTrackingSpeed10((byte) 0x0A);

        byte value;
        cojiRobotTrackingSpeed(byte value) { this.value =  value; }
        public byte getValue() {
            return this.value;
        }
        /**
         * Scans values() in order and returns the constant whose byte equals the argument, or null
         * if none does. Every byte here is distinct, so the break stops at the only match. For
         * example, 0x0A gives COJIRobotTrackingSpeed10, while 0x00 or 0x0B gives null, which
         * callers must handle.
         */
        static public cojiRobotTrackingSpeed getParamWithValue(byte value) {
            cojiRobotTrackingSpeed result = null;
            for (cojiRobotTrackingSpeed robotTrackingSpeed : cojiRobotTrackingSpeed.values()) {
                if (robotTrackingSpeed.value == (value)) {
                    result = robotTrackingSpeed;
                    break;
                }
            }
            return result;
        }
    }

    // Transmit Direction
    public enum cojiTXDirection {
        COJITXFront((byte) 0x01),
        COJITXAll((byte) 0x02),
        COJITXPlane((byte) 0x03);

        byte value;
        cojiTXDirection(byte value) { this.value =  value; }
        public byte getValue() {
            return this.value;
        }
    }

    // Robot Tracking Mode
    public enum cojiRobotTrackingMode {
        COJITrackingUserControl((byte) 0x01),
        COJITrackingChase((byte) 0x02),
        COJITrackingTurret((byte) 0x03),
        COJITrackingAvoid((byte) 0x04),
        COJITrackingBeacon((byte) 0x05),
        COJITrackingRamp((byte) 0x06),
        COJITrackingCircle((byte) 0x07);

        byte value;
        cojiRobotTrackingMode(byte value) { this.value =  value; }
        public byte getValue() {
            return this.value;
        }
    }

    // Tracking Distance
    public enum cojiRobotTrackingDistance {
        /**
         * Closer distances have higher bytes: Far is 0x01 and VeryClose is 0x04.
         */
        COJITrackingDistanceFar((byte) 0x01),
        COJITrackingDistanceMedium((byte) 0x02),
        COJITrackingDistanceClose((byte) 0x03),
        COJITrackingDistanceVeryClose((byte) 0x04);

        byte value;
        cojiRobotTrackingDistance(byte value) { this.value =  value; }
        public byte getValue() { return this.value; }
        /**
         * Uses the same lookup as the tracking speed enum: it returns the matching constant for
         * 0x01–0x04 and null for any other byte.
         */
        static public cojiRobotTrackingDistance getParamWithValue(byte value) {
            cojiRobotTrackingDistance result = null;
            for (cojiRobotTrackingDistance robotTrackingDistance : cojiRobotTrackingDistance.values()) {
                if (robotTrackingDistance.value == (value)) {
                    result = robotTrackingDistance;
                    break;
                }
            }
            return result;
        }
    }

    // Tracking Signal Direction
    public enum cojiRobotTrackingSignalDirection {
        /**
         * Unlike most enums here, this one starts at 0x00: Right is 0x00 and Left is 0x01.
         */
        COJIRobotTrackingSignalRight((byte) 0x00),
        COJIRobotTrackingSignalLeft((byte) 0x01);

        byte value;
        cojiRobotTrackingSignalDirection(byte value) { this.value = value; }
        public byte getValue() {
            return this.value;
        }
    }

    // RX Sensor
    public enum cojiRobotRXSensor {
        COJIRobotRXSensorFront((byte) 0x01),
        COJIRobotRXSensorRear((byte) 0x02),
        COJIRobotRXSensorLeft((byte) 0x03),
        COJIRobotRXSensorRight((byte) 0x04);

        byte value;
        cojiRobotRXSensor(byte value) { this.value = value; }
        public byte getValue() {
            return this.value;
        }
        /**
         * Maps 0x01–0x04 to front, rear, left and right; any other byte, including 0x00, yields
         * null.
         */
        static public cojiRobotRXSensor getParamWithValue(byte value) {
            cojiRobotRXSensor  result = null;
            for (cojiRobotRXSensor robotRXSensor : cojiRobotRXSensor.values()) {
                if (robotRXSensor.value == (value)) {
                    result = robotRXSensor;
                    break;
                }
            }
            return result;
        }
    }

    // Tracking Update Status
    public enum cojiTrackingUpdateStatus {
        /**
         * Zero marks a lost beacon and one a found beacon.
         */
        COJITrackingLostBeacon((byte) 0x00),
        COJITrackingFoundBeacon((byte) 0x01);

        byte value;
        cojiTrackingUpdateStatus(byte value) { this.value = value; }
        public byte getValue() {
            return this.value;
        }
    }

    // Robot Traction
    public enum cojiTraction {
        /**
         * Standard is 0x01, High is 0x02 and Low is 0x03, so the byte order does not rank traction
         * from low to high.
         */
        COJIStandardTraction((byte) 0x01),
        COJIHighTraction((byte) 0x02),
        COJILowTraction((byte) 0x03);

        byte value;
        cojiTraction(byte value) { this.value = value; }
        public byte getValue() {
            return this.value;
        }
    }

}
