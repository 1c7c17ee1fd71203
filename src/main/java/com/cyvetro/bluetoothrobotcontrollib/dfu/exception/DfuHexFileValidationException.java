/*
 * I/O failure raised when a firmware hex file fails validation, carrying only a message.
 */
package com.cyvetro.bluetoothrobotcontrollib.dfu.exception;

import java.io.IOException;

public class DfuHexFileValidationException extends IOException
{
	private static final long serialVersionUID = -6467104024030837875L;
	
	public DfuHexFileValidationException(String message){
		super(message);
	}

}
