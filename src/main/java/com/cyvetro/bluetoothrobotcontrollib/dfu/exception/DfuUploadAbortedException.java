/*
 * Checked exception with no message or extra state, so callers can tell it apart only by its type.
 */
package com.cyvetro.bluetoothrobotcontrollib.dfu.exception;

public class DfuUploadAbortedException extends Exception
{
	private static final long serialVersionUID = -6901728550661937942L;

}
