/*
 * Drives a Bluetooth LE robot by turning method calls into command bytes and turning the robot's
 * replies into typed callbacks. Each outgoing method builds a RobotCommand from a
 * CojiCommandValues command value plus packed argument bytes, then passes it to the inherited
 * sendRobotCommand. Incoming data reaches handleReceivedCojiCommand either as a parsed
 * RobotCommand or as a raw byte array whose first byte is the command value. One listener in
 * callbackInterface receives the connection events and the decoded replies. CojiRobotFinder is
 * told about connects and disconnects, and buildPeripheralServiceDict sets up the GATT service
 * wrappers that sendRawCommandData writes through.
 */
package com.cyvetro.bluetoothrobotcontrollib.coji;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDFUService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDeviceInformationService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRModuleParametersService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRReceiveDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSendDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSettingService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CojiRobot extends BluetoothRobotPrivate {
	
	/**
	 * The single listener for connection events and decoded replies. Every dispatch below checks
	 * it for null, so leaving it unset drops the events silently without an error.
	 */
	protected COJIRobotInterface callbackInterface = null;
	
	/**
	 * Only set and read through the accessors here; nothing in this class branches on it.
	 */
	public COJIType cojiType;
	/**
	 * Changed only through setRssi. didReceiveBluetoothRSSIUpdate below logs the value and does
	 * not store it here.
	 */
	public int rssi;
	/**
	 * Stays null until a firmware-version reply is decoded in handleReceivedCojiCommand.
	 * peripheralDidBecomeReady requests that reply.
	 */
	public String softwareVersion;
	/**
	 * Both handleReceivedCojiCommand and didReceiveRobotCommand read this flag. Each of them skips
	 * built-in decoding only when a listener is also set.
	 */
	public boolean disableReceivedCommandProcessing = false;
	
	public CojiRobot(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords, BluetoothLeService pBluetoothLeService) {
		super(pBluetoothDevice, pScanRecords, pBluetoothLeService);
	}
	
	/**
	 * Replaces any earlier listener. Only one listener is held at a time.
	 */
	public void setCallbackInterface(COJIRobotInterface callbackInterface) {
		this.callbackInterface = callbackInterface;
	}
	
	public COJIType getCojiType() {
		return cojiType;
	}

	public void setCojiType(COJIType cojiType) {
		this.cojiType = cojiType;
	}
	
	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	
	/* Override Methods */
	/*********************************************/
	@Override
	public void peripheralDidConnect() {
		// The superclass handles the connection first, and then the finder is told about this
		// robot.
		super.peripheralDidConnect();
		
		CojiRobotFinder.getInstance().cojiDidConnect(this);
		try {
			// Blocks the thread that delivered the connect event for 500 ms before returning.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void peripheralDidDisconnect() {
		
        // While connecting, only the superclass is told. The finder and the callback are notified in
        // every other state.
        if (kBluetoothRobotState == kBluetoothRobotStateConnecting) {
                super.peripheralDidDisconnect();
        }
        else {
        	super.peripheralDidDisconnect();
                CojiRobotFinder.getInstance().cojiDidDisconnect(this);
                if (callbackInterface != null) {
                	callbackInterface.cojiDeviceDisconnected(this);
                }
        }
	}
	
	@Override
	public void peripheralDidBecomeReady() {
		// The listener hears that the robot is ready before any of the initial status queries are
		// sent.
		super.peripheralDidBecomeReady();
		if (callbackInterface != null) {
			callbackInterface.cojiDeviceReady(this);
		}
		// Runs the status queries off the calling thread, so the 500 ms wait does not block the
		// ready callback. The replies to the volume, firmware and battery queries come back
		// through handleReceivedCojiCommand, and the firmware reply fills softwareVersion.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				cojiGetVolume();
				cojiGetSoftwareVersion();
                cojiGetBatteryLevel();

                //  Get Bluetooth module version information
                getBluetoothModuleSoftwareVersion();
                getBluetoothModuleSystemID();

                //  Get the product activation status
                getProductActivationStatus();
			}
		});
		thread.start();
		
	}
	
	//Coji functions
	public void cojiDrive(float[] vector)
	{
		// Scales each axis from the -1..1 range to whole steps in -31..31. Math.round rounds
		// halves up, and anything beyond ±1 is clamped. For example, 0.5 becomes round(15.5) = 16,
		// and -1.2 becomes -37, which is clamped to -31.
		int xValue = Math.max(Math.min(Math.round(31 * vector[0]),31), -31);
		int yValue = Math.max(Math.min(Math.round(31 * vector[1]),31), -31);
		
		boolean driveForward = (yValue > 0) ? true : false;
		boolean turnRight = (xValue > 0) ? true : false;
		
		// The test uses the raw float, not the rounded step. A tiny input such as 0.01 rounds to
		// 0, leaves turnRight false, and sends cojiTurnLeftByTime(0), which encodes a time of 0.
		if (vector[0] != 0) {
			if (turnRight) {
				// The step count becomes a duration in seconds. For example, 16/31 ≈ 0.516 s is
				// encoded by cojiTurnRightByTime as (int)(516.1 / 8) = 64.
				cojiTurnRightByTime(Math.abs(xValue) / 31.0f);
			} else {
				cojiTurnLeftByTime(Math.abs(xValue) / 31.0f);
			}
		}
		
		// When both axes are nonzero, two separate timed commands go out: the turn first, then the
		// drive. For example, y = -1.2 is clamped to -31 and sends cojiDriveBackwardWithTime(1.0),
		// which encodes 125.
		if (vector[1] != 0) {
			if (driveForward) {
				cojiDriveForwardWithTime(Math.abs(yValue) / 31.0f);
			} else {
				cojiDriveBackwardWithTime(Math.abs(yValue) / 31.0f);
			}
		}
	}
	
	/**
	 * Sends a single continuous-drive command that carries both axes. Each axis byte is a
	 * per-direction base value plus a step count from 1 to 31, and an axis of 0 sends byte 0.
	 */
	public void cojiContinuousDrive(float[] jostickVector)
	{
		int xValue = Math.max(Math.min(Math.round(31 * jostickVector[0]),31), -31);
		int yValue = Math.max(Math.min(Math.round(31 * jostickVector[1]),31), -31);
		
		boolean driveForward = (yValue > 0) ? true : false;
		boolean turnRight = (xValue > 0) ? true : false;
		
        // With a factor of 1.0, the next two lines only take the absolute value of each step
        // count.
        float speed = 1.0f;

        xValue = Math.round(Math.abs(xValue) * speed);
        yValue = Math.round(Math.abs(yValue) * speed);
        
        int forwardBackValue = 0;
        if(yValue != 0) {
            // The direction sign has already been moved into driveForward, so yValue is a
            // magnitude here. For example, y = 0.5 gives FW_Speed1 + 16. The mask keeps the sum
            // inside one byte before the cast.
            forwardBackValue = (driveForward) ? CojiCommandValues.kCojiDriveContinuousValue.kCojiDriveCont_FW_Speed1.getValue() + yValue :
            CojiCommandValues.kCojiDriveContinuousValue.kCojiDriveCont_BW_Speed1.getValue() + yValue;
            forwardBackValue &= 0xFF;
        }
        
        int turnValue = 0;
        if(xValue != 0) {
            turnValue = (turnRight) ? CojiCommandValues.kCojiDriveContinuousValue.kCojiDriveCont_Right_Speed1.getValue() + xValue :
            CojiCommandValues.kCojiDriveContinuousValue.kCojiDriveCont_Left_Speed1.getValue() + xValue;
            turnValue &= 0xFF;
        }

        byte forwardBack = (byte)forwardBackValue;
        byte turn = (byte)turnValue;

        // The forward/back byte is packed before the turn byte.
        sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiDrive_Continuous, forwardBack, turn));
	}
	
	public void cojiGetBatteryLevel()
	{
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiBatteryStatus));
	}
	
	public void cojiGetChestLEDStatus()
	{
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiChestLEDStatus));
	}
	
	public void cojiReboot()
	{
		byte mode = 1;
		// The reboot command always carries a mode byte of 1.
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiReboot, mode));
	}
	
	public void cojiPowerOff()
	{
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiPowerOff));
	}
	
	public void cojiPlayAnimation(boolean isEnableSound, int id, String path) {
		// The mode byte is inverted: 0 means sound on and 1 means sound off.
		byte mode = isEnableSound ? (byte) 0: (byte) 1;
		// Only the low 8 bits of id are sent. For example, 300 becomes 44.
		byte arbitraryAnimationId = (byte) id;
		// The length byte counts encoded bytes, and lengths over 255 wrap in the cast. The same
		// applies to the other commands that send a path.
		byte[] filePath = path.getBytes();
		byte filePathLength = (byte) filePath.length;
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiPlayAnimation, mode, arbitraryAnimationId, 
				filePathLength, filePath));
	}
	
	public void cojiPlaySound(int id, String path) {
		byte arbitraryAnimationId = (byte) id;
		// The path is encoded twice, once for the length and once for the payload. Both use the
		// platform default charset, so the length byte matches the bytes that follow it.
		byte filePathLength = (byte) path.getBytes().length;
		byte[] filePath = path.getBytes();
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiPlaySound, arbitraryAnimationId, 
				filePathLength, filePath));
	}
	
	/**
	 * Payload order is duration, template id, animation id, path length, then the path bytes.
	 */
	public void cojiShowImage(byte duration, int tId, int id, String path) {
		byte templateId = (byte) tId;
		byte arbitraryAnimationId = (byte) id;
		byte filePathLength = (byte) path.getBytes().length;
		byte[] filePath = path.getBytes();
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiShowImage, duration, templateId, 
				arbitraryAnimationId, filePathLength, filePath));
	}
	
	public void cojiSetRGBLed(int redColour, int greenColour, int blueColour) {
		// Each channel is cut to its low 8 bits, so values from 0 to 255 go out unchanged. For
		// example, 255 is sent as the byte 0xFF.
		byte red = (byte) redColour;
		byte green = (byte) greenColour;
		byte blue = (byte) blueColour;
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiSetLEDColor, red, green, blue));
	}
	
	public void cojiFlashRGBLed(int redColour, int greenColour, int blueColour, int onTime, int offTime) {
		byte red = (byte) redColour;
		byte green = (byte) greenColour;
		byte blue = (byte) blueColour;
		// On and off times are sent in units of 20 using integer division. For example, 500
		// becomes 25, any value under 20 becomes 0, and results above 255 wrap in the byte cast.
		byte timeOn = (byte) (onTime / 20);
		byte timeOff = (byte) (offTime / 20);
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiFlashLEDColor, red, green, blue,
				timeOn, timeOff));
	}
	
	public void cojiSetUserData(int address, int data) {
		// Both the address and the data are cut to their low 8 bits. For example, an address of
		// 300 is sent as 44. The reply comes back through the kCojiGetUserData branch of
		// handleReceivedCojiCommand.
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiSetUserData,(byte) address, (byte) data));
	}
	
	public void cojiGetUserData(int address) {
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiGetUserData,(byte) address));
	}
	
	public void cojiSetTimeBetweenIdleAnimation(int time) {
		// The time is sent as one byte, and the robot's echo arrives as
		// cojiDidReceiveSetTimeBetweenIdleAnimationResponse.
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiSetTimeBetweenIdleAnimation,(byte) time));
	}
	
	public void cojiGetSoftwareVersion() {
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiGetFirmwareVersion));
	}
	
	public void cojiSetVolume(int volume) {
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiSetVolumeLevel,(byte) volume));
	}
	
	public void cojiGetVolume() {
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiGetVolumeSetting));
	}
	
	public void cojiSetLCDDisplayBackLight(boolean isEnable) {
		int isEnableValue = isEnable ? 1: 0;
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiLCDDisplayBackLight,(byte) isEnableValue));
	}
	
	public void cojiGetLCDDisplayBackLight() {
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiGetLCDDisplayBackLight));
	}
	
	/**
	 * Maps the caller's type to a single-bit stop mask: 0→1, 1→2, 2→4. Any other value keeps the
	 * initial 1, so it is treated like type 0.
	 */
	public void cojiStop(int type) {
		byte bType = 1;
		switch (type) {
		case 0:
			bType = 1;
			break;
		case 1:
			bType = 2;
			break;
		case 2:
			bType = 4;
			break;
		default:
			break;
		}
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiStop, bType));
	}
	
	public void cojiTurnLeftByTime(float time) {
		// Converts seconds to 8 ms units. For example, 1.0 s gives 125 units and 0.5 s gives 62.
		// Values from 128 to 255 go out as negative Java bytes, which is the same bit pattern, and
		// values from 256 up wrap.
		byte timeValue = (byte) ((int) (time * 1000.0f / 8.0f));
		// Turn commands send time before speed, while the drive commands below send speed before
		// time.
		byte turnSpeed = (byte) 24;
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiTurnLeftByTime, timeValue, turnSpeed));
	}
	
	public void cojiTurnRightByTime(float time) {
		byte timeValue = (byte) ((int) (time * 1000.0f / 8.0f));
		byte turnSpeed = (byte) 24;
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiTurnRightByTime, timeValue, turnSpeed));
	}
	
	public void cojiDriveForwardWithTime(float time) {
		byte timeValue = (byte) ((int) (time * 1000.0f / 8.0f));
		// Drive commands use a fixed speed byte of 40 and put it before the time byte, which is
		// the reverse of the turn commands.
		byte turnSpeed = (byte) 40;
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiDriveForwardByTime, turnSpeed, timeValue));

	}
	
	public void cojiDriveBackwardWithTime(float time) {
		byte timeValue = (byte) ((int) (time * 1000.0f / 8.0f));
		byte turnSpeed = (byte) 40;
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiDriveBackwardByTime, turnSpeed, timeValue));

	}
	
	/**
	 * First of three sends for saving a resource. It announces the path length and the data size,
	 * and cojiSaveResourceStep2 and cojiSaveResourceStep3 then send the path and the contents. The
	 * robot's status reply is decoded in the kCojiSaveResource branch.
	 */
	public void cojiSaveResourceStep1(String destinationPath, byte[] data) {
		try {
			byte filePathLength = (byte) destinationPath.getBytes().length;
			
			int dataSize = data.length;
			
			// Counts chars rather than encoded bytes. When the limit is exceeded, nothing is sent,
			// and the caller gets no error or callback.
			if (destinationPath.length() > 256) {
				return;
			}
			
			// The size goes out big-endian. For example, 70000 = 0x00011170 is sent as 0x00, 0x01,
			// 0x11, 0x70.
			byte byte1 = (byte)((dataSize >> 24) & 0xFF);
			byte byte2 = (byte)((dataSize >> 16) & 0xFF);
			byte byte3 = (byte)((dataSize >> 8) & 0xFF);
			byte byte4 = (byte)((dataSize) & 0xFF);
 
			sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiSaveResource, filePathLength, byte1, byte2, byte3, byte4));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	public void cojiSaveResourceStep2(String path) {
		try {
            byte[] filePath = path.getBytes();
			// Sends the path bytes as a command with no command value of their own. The robot has
			// to read them as the continuation of step 1.
			sendRobotCommand(RobotCommand.create(filePath));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	public void cojiSaveResourceStep3(byte[] data) {
		// Sends the resource bytes as they are, again without a command value. The byte count
		// should match the size announced in step 1.
		sendRobotCommand(RobotCommand.create(data));
	}
	
	public void cojiDeleteFile(String path) {
		byte[] filePath = path.getBytes();
		byte filePathLength = (byte) filePath.length;
		// The success flag in the reply is decoded in the kCojiDeleteFile branch, where only a
		// value of 1 counts as success.
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiDeleteFile, filePathLength, filePath));
	}
	
	public void cojiCreateFile(String path) {
	    byte filePathLength = (byte) path.getBytes().length;
	    byte[] filePath = path.getBytes();
	    // Sends the directory-creation command, even though the method is named for creating a
	    // file. Its reply arrives as cojiDidReceiveCreateFileResponse.
	    sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiCreateDirectory, filePathLength, filePath));
	}

	public void cojiChangeFile(String path) {
	    byte filePathLength = (byte) path.getBytes().length;
	    byte[] filePath = path.getBytes();
	    // Sends the change-directory command. Its reply arrives as
	    // cojiDidReceiveChangeFileResponse.
	    sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiChangeDirectory, filePathLength, filePath));
	}
	
	public void cojiCheckFileExist(String path) {
	    byte filePathLength = (byte) path.getBytes().length;
	    byte[] filePath = path.getBytes();
	    // The reply carries an existence flag and a 4-byte size, decoded in the
	    // kCojiFileExistCheck branch.
	    sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiFileExistCheck, filePathLength, filePath));
	}
	
	public void cojiCurrentDirectory() {
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiGetCurrentDirectory));
	}
	
	public void cojiUpdateChecksum(int checksum) {
		// The checksum goes out big-endian, most significant byte first.
		byte byte1 = (byte) ((checksum >> 24) & 0xFF);
		byte byte2 = (byte) ((checksum >> 16) & 0xFF);
		byte byte3 = (byte) ((checksum >> 8) & 0xFF);
		byte byte4 = (byte) (checksum & 0xFF);
		
		sendRobotCommand(RobotCommand.create(CojiCommandValues.kCojiUpdateChecksum, byte1, byte2, byte3, byte4));
	}
	
	//Call back functions
	public void handleReceivedCojiCommand(byte commandValue, ArrayList<Byte> dataArray) {		
		// With a listener set and processing disabled, the whole reply is ignored. With no
		// listener, decoding still runs, so softwareVersion can still be updated.
		if (callbackInterface != null && disableReceivedCommandProcessing)
        {
            return;
        }
        else if (commandValue == CojiCommandValues.kCojiBatteryStatus) {
        	if (dataArray.size() == 2) {
        		// Two bytes are read big-endian and unsigned. For example, 0x01, 0x5E gives 350,
        		// and 350 × 0.00322 × 3 ≈ 3.381.
        		int level = (dataArray.get(0) & 0xFF) << 8 | (dataArray.get(1) & 0xFF);
        		float batteryLevel = ((float)(level * 0.00322F)) * 3;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveBatteryInfo(this, batteryLevel);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiGetAnimationStatus) {
        	if (dataArray.size() == 3) {
        		if (callbackInterface != null) {
        			// A 3-byte reply is required, but only the first two bytes are passed on.
        			callbackInterface.cojiDidReceiveAnimationStatus(this, dataArray.get(0), dataArray.get(1));
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiPlaySound) {
        	if (dataArray.size() == 3) {
        		if (callbackInterface != null) {
        			// A 3-byte reply is required, but only the first byte is passed on.
        			callbackInterface.cojiDidReceiveSoundStatus(this, dataArray.get(0));
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiShowImage) {
        	if (dataArray.size() == 3) {
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveImageStatus(this, dataArray.get(0), dataArray.get(1));
        		}
        	}        	
        } else if (commandValue == CojiCommandValues.kCojiButtonPressed) {
        	if (dataArray.size() == 3) {
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveButtonPressed(this, dataArray.get(0), dataArray.get(1), dataArray.get(2));
        		}
        	}     
        } else if (commandValue == CojiCommandValues.kCojiChestLEDStatus) {
        	if (dataArray.size() == 3) {
        		// Masking turns each signed byte into 0..255. For example, 0xFF gives 255 rather
        		// than -1.
        		int red = dataArray.get(0) & 0xFF;
        		int green = dataArray.get(1) & 0xFF;
        		int blue = dataArray.get(2) & 0xFF;
        		
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveChestLEDStatus(this, red, green, blue);
        		}
        	}     
        } else if (commandValue == CojiCommandValues.kCojiAccelerometerStatus) {
        	if (dataArray.size() == 8) {
        		if (callbackInterface != null) {
        			// The eight bytes are forwarded as signed raw bytes, with no decoding into
        			// axis values.
        			callbackInterface.cojiDidReceiveAccelerometerStatus(this, dataArray.get(0), dataArray.get(1),
            				dataArray.get(2), dataArray.get(3), dataArray.get(4), dataArray.get(5), dataArray.get(6),
        					dataArray.get(7));
        		}
        	} 
        } else if (commandValue == CojiCommandValues.kCojiGetUserData) {
        	if (dataArray.size() == 2) {
        		// Both fields are unsigned 0..255, so they line up with the bytes sent by
        		// cojiSetUserData.
        		int address = dataArray.get(0) & 0xFF;
        		int data = dataArray.get(1) & 0xFF;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveUserStatus(this, address, data);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiSetTimeBetweenIdleAnimation) {
        	if (dataArray.size() == 1) {
        		int time = dataArray.get(0) & 0xFF;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveSetTimeBetweenIdleAnimationResponse(this, time);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiGetFirmwareVersion) {
        	// Each byte is appended as its signed decimal with no separator. Bytes 1, 2, 10 give
        	// "1210", and bytes 0x80 and above appear as negative numbers. The result is also
        	// stored in the softwareVersion field.
        	if (dataArray.size() > 0) {
        		String version = "";
        		for (byte data : dataArray) {
					version += Byte.toString(data);
				}
        		softwareVersion = version;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveFirmwareVersion(this, version);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiGetVolumeSetting) {
        	if (dataArray.size() == 1) {
        		int volume = dataArray.get(0) & 0xFF;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveVolumeLevel(this, volume);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiSetVolumeLevel) {
        	if (dataArray.size() == 1) {
        		int volume = dataArray.get(0) & 0xFF;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveSetVolumeLevelResponse(this, volume);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiGetLCDDisplayBackLight) {
        	if (dataArray.size() == 1) {
        		// The Byte is unboxed and compared with 1. Any other value, including 2, means
        		// disabled.
        		boolean isEnable = (dataArray.get(0) == 1) ? true: false;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveLCDDisplayBackLight(this, isEnable);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiLCDDisplayBackLight) {
        	if (dataArray.size() == 1) {
        		boolean isSuccess = (dataArray.get(0) == 1) ? true: false;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveSetLCDDisplayBackLightResponse(this, isSuccess);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiSaveResource) {
        	if (dataArray.size() >= 1) {
        		// Unlike the other replies, this value is not masked, so a status byte of 0xFF
        		// reaches the listener as -1. Any bytes after the first are ignored.
        		int status = dataArray.get(0);
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveSaveResourceResponse(this, status);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiDeleteFile) {
        	if (dataArray.size() == 1) {
        		boolean isSuccess = (dataArray.get(0) == 1) ? true: false;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveDeleteFileResponse(this, isSuccess);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiCreateDirectory) {
        	if (dataArray.size() == 1) {
        		boolean isSuccess = (dataArray.get(0) == 1) ? true: false;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveCreateFileResponse(this, isSuccess);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiChangeDirectory) {
        	if (dataArray.size() == 1) {
        		boolean isSuccess = (dataArray.get(0) == 1) ? true: false;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveChangeFileResponse(this, isSuccess);
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiFileExistCheck) {
        	if (dataArray.size() == 5) {
        		boolean isSuccess = (dataArray.get(0) == 1) ? true: false;
        		
        		if (isSuccess) {
            		int byte1 = dataArray.get(1) & 0xff;
                	int byte2 = dataArray.get(2) & 0xff;
                	int byte3 = dataArray.get(3) & 0xff;
                	int byte4 = dataArray.get(4) & 0xff;
                	
                	// File size is sent big-endian
                	int decimalFileSize = (byte1 << 24) | (byte2 << 16) | (byte3 << 8) | byte4;
                	
            		if (callbackInterface != null) {
            			callbackInterface.cojiDidReceiveCheckFileExistResponse(this, true, decimalFileSize);
            		}
            		
        		} else {
        			if (callbackInterface != null) {
            			// When the file does not exist, the size bytes are ignored and the
            			// listener always gets a size of 0.
            			callbackInterface.cojiDidReceiveCheckFileExistResponse(this, false, 0);
            		}
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiGetCurrentDirectory) {
        	if (dataArray.size() >= 2) {
        		   		
        		// The length byte is signed, so a value of 0x80 or higher is negative and fails
        		// the check below. In that case no callback is made.
        		int pathLength = dataArray.get(0);
        		if (pathLength > 0) {
        			ArrayList<Byte> copyArray = new ArrayList<Byte>();
        			// The string is built from every byte after the length byte. It is not cut to
        			// pathLength.
        			copyArray.addAll(dataArray);
        			copyArray.remove(0);
        			
        			byte[] array = new byte[copyArray.size()];
                    int i = 0;
                    for (Byte curByte : copyArray) {
                        array[i++] = curByte;
                    }
                    
                    String path = "";
                    try {
                        // If decoding throws, path stays empty, and the listener is still called
                        // with that empty string.
                        path = new String(array, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
        			if (callbackInterface != null) {
            			callbackInterface.cojiDidReceiveCurrentDirectory(this, pathLength, path);
            		}
        		}
        	}
        } else if (commandValue == CojiCommandValues.kCojiUpdateChecksum) {
        	if (dataArray.size() == 2) {
        		// This reply reverses the usual convention: 0 means success. The second byte is an
        		// unsigned error code from 0 to 255.
        		boolean isSuccess = (dataArray.get(0) == 0) ? true: false;
        		int errorCode = dataArray.get(1) & 0xff;
        		if (callbackInterface != null) {
        			callbackInterface.cojiDidReceiveUpdateChecksumResponse(this, isSuccess, errorCode);
        		}
        	}
        }
        else {
                if (callbackInterface != null){
                        callbackInterface.cojiDidReceiveRawData(this, dataArray);
                }
        }
	}
	
	/* BLE Robot Callback */
	@Override
    public void didReceiveBatteryUpdate(int batteryPercentage) {
    	// Only logged; nothing is forwarded to the listener.
    	Log.d("CojiRobot", "Received battery level: " + batteryPercentage);
    }
    
    @Override
    public void didReceiveBluetoothRSSIUpdate(int rssi) {
    	Log.d("CojiRobot", "Received RSSI: " + rssi);
    }
	
	@Override
    public void didReceiveProductActivationStatus(byte status) {
        // Status values other than the three handled below are ignored.
        if (callbackInterface == null) {
        		return;
        }
        // The listener gets two flags: whether the toy is activated, and whether the activation
        // has been recorded.
        if (status == kActivation_FactoryDefault) { // Factory Default (not activated yet)
        		callbackInterface.cojiDidReceiveToyActivationStatus(this, false, false);
        }
        else if (status == kActivation_Activate) { // Activated
        		callbackInterface.cojiDidReceiveToyActivationStatus(this, true, false);
        }
        else if (status == kActivation_ActivationSentToFlurry){ // Activated + Activation Statistics recorded
        		callbackInterface.cojiDidReceiveToyActivationStatus(this, true, true);
        }
	}
	
	
	@Override
	public void didReceiveRawCommandData(byte[] data) {
		Log.d("CojiRobot", "Received didReceiveRawCommandData");
		if (data != null) {
			// The array must hold at least the command byte, because an empty array fails here at
			// data[0]. The bytes after it are copied into the payload list in their original
			// order.
			byte commandValue = data[0];
	
			ArrayList<Byte> dataArray = new ArrayList<>();
			for (int i = 1; i < data.length; i++) {
				dataArray.add(data[i]);
			}
			handleReceivedCojiCommand(commandValue, dataArray);
		}
	}
	
	@Override
	public void didReceiveRobotCommand(RobotCommand robotCommand) {
		Log.d("CojiRobot", "Received didReceiveRobotCommand");
    	// The listener sees every parsed command first. Built-in decoding is skipped only when the
    	// listener returns true and processing is disabled. If the listener returns false,
    	// decoding continues even with processing disabled.
    	if (callbackInterface != null) {
    		if (callbackInterface.cojiBluetoothDidProcessedReceiveRobotCommand(this, robotCommand) && disableReceivedCommandProcessing){
                    return;
            }
    	}

        if (robotCommand == null) {
                Log.d("MipRobot", "handleReceivedCojiCommand - data is nil");
        }
        else {
                byte commandValue = robotCommand.getCmdByte();
                ArrayList<Byte> dataArray = robotCommand.getDataArray();
                handleReceivedCojiCommand(commandValue, dataArray);
        }
	}

	@Override
	public HashMap<String, BRBaseService> buildPeripheralServiceDict(BluetoothLeService pBluetoothLeService){
		
		// Build Peripheral Service dictionary...	
		
		HashMap<String, BRBaseService> serviceDict = new HashMap<String, BRBaseService>();
		
		serviceDict.put("0000ffe5-0000-1000-8000-00805f9b34fb", new BRSendDataService(pBluetoothLeService, mBluetoothDevice.getAddress()));
		serviceDict.put("0000ffe0-0000-1000-8000-00805f9b34fb", new BRReceiveDataService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));		
		
        serviceDict.put("0000ff90-0000-1000-8000-00805f9b34fb", new BRModuleParametersService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000180a-0000-1000-8000-00805f9b34fb", new BRDeviceInformationService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ff10-0000-1000-8000-00805f9b34fb", new BRSettingService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ff30-0000-1000-8000-00805f9b34fb", new BRDFUService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
		
		return serviceDict;
	}
	
	
	public enum COJIType {
		COJI, RAMP;
	}
	
	@Override
	public void sendRawCommandData(byte[] data, BRBaseService.BRServiceAction callback) {
		// Looks up the send service under the same UUID key registered in
		// buildPeripheralServiceDict.
		BRSendDataService sendDataService = (BRSendDataService) findService("0000ffe5-0000-1000-8000-00805f9b34fb");
		if (sendDataService != null) {
			sendDataService.sendData(data, callback);
		}
		else{
			// When the service is missing, the data is dropped after this log line, and the
			// callback is not invoked.
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support Send Data Service");
		}
	}

	/**
	 * The listener contract used by callbackInterface. The first method gets each parsed command
	 * before decoding, and the rest receive connection events and decoded replies.
	 */
	public interface COJIRobotInterface {
		
		/**
		 * Returning true asks to skip built-in decoding, but this only takes effect when
		 * disableReceivedCommandProcessing is also set.
		 */
		boolean cojiBluetoothDidProcessedReceiveRobotCommand(CojiRobot botObj, RobotCommand command);
		
		/**
		 * Called before the initial status queries are sent, so their replies arrive after this
		 * call.
		 */
		void cojiDeviceReady(CojiRobot botObj);
		
		/**
		 * Not called for a disconnect that happens while the connection is still being made.
		 */
		void cojiDeviceDisconnected(CojiRobot botObj);
		
		/*
		 * Data of received commands that are not handled
		 */
		void cojiDidReceiveRawData(CojiRobot botObj, ArrayList<Byte> rawDataArray);
		
		/**
		 * The value is the scaled reading from the two-byte battery reply, not a percentage.
		 */
		void cojiDidReceiveBatteryInfo(CojiRobot botObj, float batteryLevel);
		/*
		 * Animation status
		 */
		void cojiDidReceiveAnimationStatus(CojiRobot botObj, byte data1, byte data2);
		
		/**
		 * Receives the first byte of a 3-byte reply to the play-sound command.
		 */
		void cojiDidReceiveSoundStatus(CojiRobot botObj, byte status);
		
		/**
		 * Receives the first two bytes of a 3-byte reply to the show-image command.
		 */
		void cojiDidReceiveImageStatus(CojiRobot botObj, byte data1, byte data2);
		
		/*
		 * Detect button pressed on Coji
		 */
		void cojiDidReceiveButtonPressed(CojiRobot botObj, byte data1, byte data2, byte data3);
		
		/*
		 * LED Color on Coji
		 */
		void cojiDidReceiveChestLEDStatus(CojiRobot botObj, int red, int green, int blue);
		
		/*
		 * Acceleration data
		 */
		void cojiDidReceiveAccelerometerStatus(CojiRobot botObj, byte data1, byte data2, byte data3, byte data4,
                byte data5, byte data6, byte data7, byte data8);
		
		/*
		 * Read Set data from Coji 
		 */
		void cojiDidReceiveUserStatus(CojiRobot botObj, int address, int data);
		
		/*
		 * Time between idle animations
		 */
		void cojiDidReceiveSetTimeBetweenIdleAnimationResponse(CojiRobot botObj, int time);
		
		/*
		 * Return the firmware version
		 */
		void cojiDidReceiveFirmwareVersion(CojiRobot botObj, String version);
		
		/*
		 * Get the current volume level
		 */
		void cojiDidReceiveVolumeLevel(CojiRobot botObj, int volume);
		
		/*
		 * Set the current volume level
		 */
		void cojiDidReceiveSetVolumeLevelResponse(CojiRobot botObj, int volume);
		
		/*
		 * Get the LCD Back Light Setting
		 */
		void cojiDidReceiveLCDDisplayBackLight(CojiRobot botObj, boolean isEnable);
		
		/*
		 * Set the LCD Back Light Setting
		 */
		void cojiDidReceiveSetLCDDisplayBackLightResponse(CojiRobot botObj, boolean isSuccess);
		
		/*
		 * Coji sending whether the file was saved successfully
		 */
		void cojiDidReceiveSaveResourceResponse(CojiRobot botObj, int status);
		
		/*
		 * Coji sending whether delete file successful or not
		 */
		void cojiDidReceiveDeleteFileResponse(CojiRobot botObj, boolean isSuccess);
		
		/*
		 * Coji sending whether Create File successful or not
		 */
		void cojiDidReceiveCreateFileResponse(CojiRobot botObj, boolean isSuccess);

		/*
		 * Coji sending whether change file successful or not
		 */
		void cojiDidReceiveChangeFileResponse(CojiRobot botObj, boolean isSuccess);

		/*
		 * Coji sending return whether file exist or not
		 */
		void cojiDidReceiveCheckFileExistResponse(CojiRobot botObj, boolean isExist, int fileSize);

		/*
		 * Coji sending Current directory path
		 */
		void cojiDidReceiveCurrentDirectory(CojiRobot botObj, int pathLength, String path);

		
		/*
		 * Coji return updated checksum successful or not.
		 */
		void cojiDidReceiveUpdateChecksumResponse(CojiRobot botObj, boolean isSuccess, int errCode);
		
		/*
		 * Returns the activation status of Coji. The second isSentFlurry param refers to
		 * whether or not the activation event has been sent to Flurry.
		 */
		void cojiDidReceiveToyActivationStatus(CojiRobot botObj, boolean isActivated, boolean isSentFlurry);
		
	}
	
}
