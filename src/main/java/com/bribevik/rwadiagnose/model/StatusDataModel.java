/*
 * Holds seven double measurements, each with a plain getter and setter that store and return
 * values unchanged, with no validation, units or synchronization. Fields start at 0.0 until set,
 * so an unset value cannot be told apart from a measured zero.
 */
package com.bribevik.rwadiagnose.model;

public class StatusDataModel {
	
	/**
	 * Matches the count of the seven measurement fields below; adding or removing a field means
	 * updating it by hand.
	 */
	public static int NUMBER_OF_ITEMS = 7;
	
	/**
	 * The four _resistence fields and the three voltage and current fields each have one getter
	 * and setter below, named after the field with its leading underscore kept.
	 */
	private double _resistenceExternalNotificationLine;
	private double _resistenceAutomaticNotificationLine;
	private double _resistenceManualNotificationLine;
	private double _resistenceMechanicMovement;
	private double _networkVoltage;
	private double _batterieVoltage;
	private double _batterieCurrent;
	
	
	public double get_resistenceExternalNotificationLine() {
		return _resistenceExternalNotificationLine;
	}
	
	public void set_resistenceExternalNotificationLine(
			double _resistenceExternalNotificationLine) {
		this._resistenceExternalNotificationLine = _resistenceExternalNotificationLine;
	}
	public double get_resistenceAutomaticNotificationLine() {
		return _resistenceAutomaticNotificationLine;
	}
	public void set_resistenceAutomaticNotificationLine(
			double _resistenceAutomaticNotificationLine) {
		this._resistenceAutomaticNotificationLine = _resistenceAutomaticNotificationLine;
	}
	public double get_resistenceManualNotificationLine() {
		return _resistenceManualNotificationLine;
	}
	public void set_resistenceManualNotificationLine(
			double _resistenceManualNotificationLine) {
		this._resistenceManualNotificationLine = _resistenceManualNotificationLine;
	}
	public double get_resistenceMechanicMovement() {
		return _resistenceMechanicMovement;
	}
	public void set_resistenceMechanicMovement(double _resistenceMechanicMovement) {
		this._resistenceMechanicMovement = _resistenceMechanicMovement;
	}
	public double get_networkVoltage() {
		return _networkVoltage;
	}
	public void set_networkVoltage(double _networkVoltage) {
		this._networkVoltage = _networkVoltage;
	}
	public double get_batterieVoltage() {
		return _batterieVoltage;
	}
	public void set_batterieVoltage(double _batterieVoltage) {
		this._batterieVoltage = _batterieVoltage;
	}
	public double get_batterieCurrent() {
		return _batterieCurrent;
	}
	public void set_batterieCurrent(double _batterieCurrent) {
		this._batterieCurrent = _batterieCurrent;
	}
	
	
	
	
}
