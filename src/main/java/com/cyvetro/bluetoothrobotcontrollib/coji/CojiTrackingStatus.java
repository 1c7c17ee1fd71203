/*
 * Holds one tracking reading: a degree value, a strength and a signal direction, set and read
 * through plain accessors.
 */
package com.cyvetro.bluetoothrobotcontrollib.coji;

public class CojiTrackingStatus {
	private int degree;
	private int strength;
	private CojiRobotConstant.cojiRobotTrackingSignalDirection signalDirection;
	public int getDegree() {
		return degree;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public int getStrength() {
		return strength;
	}
	/**
	 * The value passed as gauge is stored as the strength.
	 */
	public void setStrength(int gauge) {
		this.strength = gauge;
	}
	public CojiRobotConstant.cojiRobotTrackingSignalDirection getSignalDirection() {
		return signalDirection;
	}
	public void setSignalDirection(CojiRobotConstant.cojiRobotTrackingSignalDirection signalDirection) {
		this.signalDirection = signalDirection;
	}

	
}
