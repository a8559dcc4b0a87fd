/*
 * Interface whose default methods report every feature and model parameter as supported; the
 * nested Features enum gives each feature a firmware version range.
 */
package com.bribevik.rwadiagnose.modules.devicefeaturessupport;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;

public interface IDeviceVersionFeatureSupportObject {


    default boolean isFeatureSupported(final Features feature) {
        return true;
    }

    default boolean isModelParameterSupported(final DiagnosticValue value) {
        return true;
    }


    public static enum Features {

        /**
         * Both features use the one-argument constructor, so each range ends at LATEST, which
         * FirmwareVersion treats as the highest version.
         */
        EVENT_HISTORY("1.2.6"), ADVANCED_MODE("1.3.5");

        Features(final String baseVersion, final String endVersion) {
            this.fromVersion = FirmwareVersion.get(baseVersion);
            this.toVersion = FirmwareVersion.get(endVersion);
        }

        Features(final String baseVersion) {
            this(baseVersion, FirmwareVersion.LATEST_VERSION);
        }

        FirmwareVersion fromVersion;
        FirmwareVersion toVersion;
    }
}
