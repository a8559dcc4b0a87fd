/*
 * An empty class declaring no fields or methods.
 */
package com.bribevik.rwadiagnose.modules.devicefeaturessupport;

public class DeviceVersionFeatureSupportProvider {
}
