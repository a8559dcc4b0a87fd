/*
 * Answers whether a feature is supported by checking that the device's firmware version lies
 * within the feature's inclusive version range.
 */
package com.bribevik.rwadiagnose.modules.devicefeaturessupport;

class DeviceVersionFeatureIndicator implements IDeviceVersionFeatureSupportObject {

    final FirmwareVersion deviceVersion;

    public DeviceVersionFeatureIndicator(final int majorVersion, final int minorVersion, final int minorSubVersion) {
        this.deviceVersion = FirmwareVersion.get(majorVersion, minorVersion, minorSubVersion);
    }

    @Override
    public boolean isFeatureSupported(final Features feature) {
        // Example: version 1.4.0 passes for ADVANCED_MODE, since 1.4.0 is at least 1.3.5 and
        // LATEST (0.0.0) sorts highest.
        return (this.deviceVersion.compareTo(feature.fromVersion) >= 0 &&
                this.deviceVersion.compareTo(feature.toVersion) <= 0);
    }
}
