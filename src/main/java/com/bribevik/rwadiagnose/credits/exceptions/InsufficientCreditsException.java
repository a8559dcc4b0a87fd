/*
 * Checked exception with no message or state of its own; callers must declare or catch it.
 */
package com.bribevik.rwadiagnose.credits.exceptions;

public class InsufficientCreditsException extends Exception {
}
