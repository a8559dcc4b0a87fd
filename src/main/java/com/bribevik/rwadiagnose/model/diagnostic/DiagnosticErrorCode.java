/*
 * Enumerates every diagnostic error the app can show, each paired with string resource ids for a
 * short name and a longer description. The texts are looked up through a Context on first request
 * and then cached on the enum constant. Since enum constants are single shared instances, that
 * cache lives for the whole process and is shared by all callers.
 */
package com.bribevik.rwadiagnose.model.diagnostic;

import android.content.Context;

import com.bribevik.rwadiagnose.R;

public enum DiagnosticErrorCode {
	NO_ERROR(R.string.noerror_name, R.string.noerror_description),
	OUTTAGE(R.string.outtage_name, R.string.outtage_description),
	SERVICETIMER_EXPIRED(R.string.servicetimerexpired_name, R.string.servicetimerexpired_description),
	AKKUMULATOR_OUTTAGE(R.string.akkumulatorouttage_name, R.string.akkumulatorouttage_description),
	TEMPERATURE_LIMIT(R.string.temperaturelimit_name, R.string.temperaturelimit_description),

	EXTERNALLINE_ALARM(R.string.externalline_alarm_name, R.string.externalline_alarm_description),
	EXTERNALLINE_CABEL(R.string.externalline_cabel_name, R.string.externalline_cabel_description),
	EXTERNALLINE_BYPASS(R.string.externalline_bypass_name, R.string.externalline_bypass_description),
	EXTERNALLINE_UNDEFINED(R.string.externalline_undefined_name, R.string.externalline_undefined_description),

	AUTOMATICLINE_ALARM(R.string.automaticline_alarm_name, R.string.automaticline_alarm_description),
	AUTOMATICLINE_CABEL(R.string.automaticline_cabel_name, R.string.automaticline_cabel_description),
	AUTOMATICLINE_BYPASS(R.string.automaticline_bypass_name, R.string.automaticline_bypass_description),
	AUTOMATICLINE_UNDEFINED(R.string.automaticline_undefined_name, R.string.automaticline_undefined_description),

	MANUALLINE_ALARM(R.string.manualline_alarm_name, R.string.manualline_alarm_description),
	MANUALLINE_CABEL(R.string.manualline_cabel_name, R.string.manualline_cabel_description),
	MANUALLINE_BYPASS(R.string.manualline_bypass_name, R.string.manualline_bypass_description),
	MANUALLINE_UNDEFINED(R.string.manualline_undefined_name, R.string.manualline_undefined_description),

	ENGINELINE_ALARM(R.string.engineline_alarm_name, R.string.engineline_alarm_description),
	ENGINELINE_CABEL(R.string.engineline_cabel_name, R.string.engineline_cabel_description),
	ENGINELINE_BYPASS(R.string.engineline_bypass_name, R.string.engineline_bypass_description),
	ENGINELINE_UNDEFINED(R.string.engineline_undefined_name, R.string.engineline_undefined_description),

	INVALID_NUMBER_PARTICIPANTS(R.string.invalid_number_participants_name, R.string.invalid_number_participants_description),
	/**
	 * ErrorCodesInt3 maps bits 0, 1 and 2 to SERVICETIMER_CHANGE, SPECIAL_FUNCTIONS_CHANGE and
	 * RESET_PRESSED, and bit 3 to DEVICE_REBOOT.
	 */
	SERVICETIMER_CHANGE(R.string.servicetimer_change_name, R.string.servicetimer_change_description),
	SPECIAL_FUNCTIONS_CHANGE(R.string.special_functions_change_name, R.string.special_functions_change_description),
	RESET_PRESSED(R.string.reset_pressed_name, R.string.reset_pressed_description),

	ERROR_EQUALS_ALARM_ALARM(R.string.error_equals_alarm_alarm_name, R.string.error_equals_alarm_alarm_description),
	RAIN_SENSOR_ALARM(R.string.rain_sensor_alarm_name, R.string.rain_sensor_alarm_description),
	WIND_SENSOR_ALARM(R.string.wind_sensor_alarm_name, R.string.wind_sensor_alarm_description),

	CHECKSUM_MISMATCH(R.string.checksum_mismatch_error_name, R.string.checksum_mismatch_error_description),

	WATCHDOG_RUNTIME_ERROR(R.string.watchdog_error_name, R.string.watchdog_error_description),

	DEVICE_REBOOT(R.string.device_reboot_name, R.string.device_reboot_description);

	/**
	 * Cached texts; null means not yet resolved. They are written without synchronization.
	 */
	private String resourceName = null;
	private String resourceDescription = null;

	private final int stringResourceSummaryIdentifier;
	private final int stringResourceDescriptionIdentifier;

	/**
	 * Takes the name id first, then the description id, matching the order of each constant's
	 * arguments.
	 */
	private DiagnosticErrorCode(int stringResourceSummary, int stringResourceDescription) {
		this.stringResourceSummaryIdentifier = stringResourceSummary;
		this.stringResourceDescriptionIdentifier = stringResourceDescription;
	}

	/**
	 * Resolves the name on the first call only: the first Context passed decides the text, and
	 * later calls return the cached string whatever Context or configuration they use. A null
	 * context on that first call throws NullPointerException; once the name is cached, the
	 * argument is ignored and may be null.
	 */
	public String getResourceName(Context contextToUse) {
		if (resourceName == null) {
			resourceName = contextToUse.getResources().getString(stringResourceSummaryIdentifier);
		}
		return resourceName;
	}

	/**
	 * Same caching as getResourceName but kept separately, so a name may be cached while the
	 * description is not.
	 */
	public String getResourceDescription(Context contextToUse) {
		if (resourceDescription == null) {
			resourceDescription = contextToUse.getResources().getString(stringResourceDescriptionIdentifier);
		}
		return resourceDescription;
	}
}
