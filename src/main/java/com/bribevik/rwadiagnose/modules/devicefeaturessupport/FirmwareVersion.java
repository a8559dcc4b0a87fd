/*
 * Holds a three-part firmware version and orders versions for feature range checks. Instances come
 * only from the two get factories: one takes the numbers directly, the other parses a dotted
 * string and maps the LATEST token to 0.0.0. The constructor builds a dotted versionString.
 * compareTo uses that string both to test equality and to spot 0.0.0, which sorts above all other
 * versions; any other pair is compared by major, then minor, then sub part.
 */
package com.bribevik.rwadiagnose.modules.devicefeaturessupport;

import java.util.StringJoiner;

public class FirmwareVersion implements Comparable<FirmwareVersion> {

    public static final String LATEST_VERSION = "LATEST";
    final int firmwareMajorVersion;
    final int firmwareMinorVersion;
    final int firmwareMinorSubVersion;
    /**
     * Dotted form built from the parsed numbers, so "01.2.3" and "1.2.3" both give "1.2.3" and
     * compare equal.
     */
    final String versionString;

    private FirmwareVersion(final int firmwareMajorVersion,
                            final int firmwareMinorVersion,
                            final int firmwareMinorSubVersion) {
        this.firmwareMajorVersion = firmwareMajorVersion;
        this.firmwareMinorVersion = firmwareMinorVersion;
        this.firmwareMinorSubVersion = firmwareMinorSubVersion;
        this.versionString = new StringJoiner(".")
                .add(Integer.toString(firmwareMajorVersion))
                .add(Integer.toString(firmwareMinorVersion))
                .add(Integer.toString(firmwareMinorSubVersion))
                .toString();
    }

    public static FirmwareVersion get(final int firmwareMajorVersion,
                                      final int firmwareMinorVersion,
                                      final int firmwareMinorSubVersion) {
        return new FirmwareVersion(firmwareMajorVersion, firmwareMinorVersion, firmwareMinorSubVersion);
    }

    /**
     * A null argument fails at split with a NullPointerException. A part that is not an integer,
     * as in "1.a.3", makes Integer.valueOf throw NumberFormatException.
     */
    public static FirmwareVersion get(final String version) {
        // "LATEST" is represented as 0.0.0, which compares above every other version
        if (LATEST_VERSION.equals(version)) {
            return new FirmwareVersion(0, 0, 0);
        }

        // split takes a regular expression, hence the escaped dot; "1.2" yields two parts and is
        // rejected.
        final String[] splittedVersion = version.split("\\.");
        if (splittedVersion.length != 3) {
            throw new IllegalArgumentException("Passed in version string has to be setup like this: 1.2.3 - respect to use only numbers and" +
                    " separate them with dots! Got: " + version);
        }

        final int majorVersion = Integer.valueOf(splittedVersion[0]);
        final int minorVersion = Integer.valueOf(splittedVersion[1]);
        final int minorSub = Integer.valueOf(splittedVersion[2]);
        return new FirmwareVersion(majorVersion, minorVersion, minorSub);
    }

    public int getFirmwareMajorVersion() {
        return this.firmwareMajorVersion;
    }

    public int getFirmwareMinorVersion() {
        return this.firmwareMinorVersion;
    }

    public int getFirmwareMinorSubVersion() {
        return this.firmwareMinorSubVersion;
    }

    public String getVersionString() {
        return versionString;
    }

    @Override
    public int compareTo(final FirmwareVersion anotherVersion) {
        if (anotherVersion.versionString.equals(this.versionString)) {
            return 0;
        }

        // The two versions differ at this point, so a 0.0.0 on either side decides the order
        // whatever the other numbers are.
        if (this.versionString.equals("0.0.0")) {
            return 1;
        }

        if (anotherVersion.versionString.equals("0.0.0")) {
            return -1;
        }

        if (this.firmwareMajorVersion > anotherVersion.firmwareMajorVersion) {
            return 1;
        }
        if (this.firmwareMajorVersion < anotherVersion.firmwareMajorVersion) {
            return -1;
        }

        if (this.firmwareMinorVersion > anotherVersion.firmwareMinorVersion) {
            return 1;
        }
        if (this.firmwareMinorVersion < anotherVersion.firmwareMinorVersion) {
            return -1;
        }

        if (this.firmwareMinorSubVersion > anotherVersion.firmwareMinorSubVersion) {
            return 1;
        }

        // Reached only when major and minor match and this sub part is smaller, because equal sub
        // parts already returned 0 above; for example, 1.3.4 against 1.3.5 gives -1.
        return -1;
    }
}
