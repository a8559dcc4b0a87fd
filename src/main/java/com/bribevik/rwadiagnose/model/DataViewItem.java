/*
 * Declares an empty class with no fields or methods.
 */
package com.bribevik.rwadiagnose.model;

public class DataViewItem {
	
}
