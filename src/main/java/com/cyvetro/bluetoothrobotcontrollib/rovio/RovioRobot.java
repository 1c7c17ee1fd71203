/*
 * Wraps one Bluetooth LE robot of the Pivot or Pilot kind. Outgoing calls build RobotCommand
 * packets and pass them to sendRobotCommand, and incoming raw packets are dispatched on their
 * first byte in didReceiveRawCommandData. The product id given to setProductId fixes the robot
 * type, and most command methods do nothing unless the type matches, so that call must come before
 * those commands take effect. Incoming button events go to the callback interface and then to
 * local handlers, which send drive, stop, mute or power-down commands back to the robot. EEPROM
 * writes go through a queue, and the next entry is sent only when the robot acknowledges the
 * previous write.
 */
package com.cyvetro.bluetoothrobotcontrollib.rovio;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.List;

public class RovioRobot extends BluetoothRobotPrivate {

	/**
	 * Callbacks raised on connection changes and on parsed incoming packets. Several call sites
	 * dereference the listener without a null check, so it must be set before connecting.
	 */
	public interface RovioRobotInterface {
		public void rovioDeviceConnected (RovioRobot pDevice);
		public void rovioDeviceReconnecting (RovioRobot pDevice);
        public void rovioDeviceFailedToConnect (RovioRobot pDevice, String reason);
        public void rovioDeviceDisconnected (RovioRobot pDevice, boolean isReconnecting);
        public void rovioDeviceReady (RovioRobot pDevice);
        public void rovioDeviceCapSensorPressed (RovioRobot pDevice, byte pActionByte);
        public void rovioDeviceCapSensorReleased (RovioRobot pDevice, byte pActionByte);
        public void rovioDeviceIRRemoteButtonPressed (RovioRobot pDevice, byte pActionByte);
        public void rovioDeviceIRRemoteButtonReleased (RovioRobot pDevice, byte pActionByte);
        public void rovioDeviceDidReceivedRawData (RovioRobot pDevice, byte[] data);
        public void rovioDeviceDidReceivedEEPROMByte (RovioRobot pDevice, byte pAddressByte, byte pDataByte);
        public void rovioDeviceDidReceivedCurrentMotorAngle (RovioRobot pDevice, int pAngle);
        public void rovioDevicePowerButtonPressed (RovioRobot pDevice);
	}
	
	/**
	 * Robot kinds. Each value holds the product id that setProductId matches: 0x0A for Pivot and
	 * 0x0B for Pilot. setProductId never assigns None; any other id becomes Unknown.
	 */
	public enum RovioRobotType  {
		
		RovioRobot_None			(-1),
		RovioRobot_Unknown		(0x00),
		RovioRobot_Pivot		(0x0A),
		RovioRobot_Pilot		(0x0B);

		public int value;
		
		private RovioRobotType(int pValue){
			this.value=pValue;
		}
	}

	/**
	 * Pending EEPROM write commands, kept in FIFO order. Entries are removed from index 0 when the
	 * robot acknowledges a write in didReceiveRawCommandData.
	 */
	private List<RobotCommand> eepromCommandList;
	/**
	 * True while an EEPROM write is in flight. Writes that arrive while it is set are queued
	 * instead of sent. It is cleared only when an acknowledgement arrives and the queue is empty.
	 */
	private boolean isSendingEEPROMCommand;
	/**
	 * Intent action strings broadcast through mContext on connect and on disconnect.
	 */
	private static final String ROVIO_CONNECTED_NOTIFICATION_NAME = "mipDidConnect";
	private static final String ROVIO_DISCONNECTED_NOTIFICATION_NAME = "mipDidDisconnect";
	
	/**
	 * Stays null until setProductId runs. Until then, every type-gated command method silently
	 * sends nothing.
	 */
	private RovioRobotType type;
	
	/**
	 * Cached from EEPROM replies for the limit-position addresses. The constructor seeds both with
	 * 120 until a reply arrives.
	 */
	private int leftLimitAngle;
	private int rightLimitAngle;
	
	/**
	 * Local copy of the robot volume. pivotSetVolume and EEPROM sound-volume replies update it;
	 * setRovioVolume only changes this field and sends nothing.
	 */
	private int rovioVolume;
	/**
	 * Last mute state sent through either mute method. The IR mute button reads it and sends the
	 * opposite state.
	 */
	private boolean speakerMuted;

	/**
	 * Both are set true in the constructor. They gate the local reactions to cap-sensor and IR
	 * button events; the listener callbacks are not gated.
	 */
	private boolean enableCapSensorButtons;
	private boolean enableIRButtons;
	/**
	 * Last decoded angle reply, in degrees, signed around a midpoint of 128 units (see the
	 * decoding in didReceiveRawCommandData).
	 */
	private int currentMotorAngle;
	
	private boolean isConnected;
	/**
	 * Holds either a value set by the caller or the decimal text of the version byte from a
	 * software-version reply.
	 */
	private String firmwareVersion;
	
	protected RovioRobotInterface callbackInterface = null;

    public RovioRobot(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords, BluetoothLeService pBluetoothLeService) {
		super(pBluetoothDevice, pScanRecords, pBluetoothLeService);
		
		// mServicesReady is created fresh here, so each robot instance tracks ready services on
		// its own.
		mServicesReady = new ArrayList<>();
		
		eepromCommandList = new ArrayList<RobotCommand>();
		isSendingEEPROMCommand = false;
		
		// Default limit angles used until EEPROM replies replace them.
		leftLimitAngle = 120;
		rightLimitAngle = 120;
		
		enableCapSensorButtons = true;
		enableIRButtons = true;
		
	}
    
    
    //////////////////////////////////////////////////////
	// User Interface
    //////////////////////////////////////////////////////
    public void setCallbackInterface (RovioRobotInterface pCallbackInterface) {
    	callbackInterface = pCallbackInterface;
    }
	

    //////////////////////////////////////////////////////
	// Rovio utilities
    //////////////////////////////////////////////////////
	public int getRovioVolume () {
		return rovioVolume;
	}
	
	public void setRovioVolume (int pVolume) {
		rovioVolume = pVolume;
	}

    
	public RovioRobotType getType () {
		return type;
	}
	
    public boolean isConnected () {
    	return isConnected;
    }
    
    public void setConnected (boolean pConnected) {
    	isConnected = pConnected;
    }

    /**
     * Maps the advertised product id to a robot type: 0x0B gives Pilot, 0x0A gives Pivot, and any
     * other value (for example 0x0C) gives Unknown, which makes every type-gated command a no-op.
     * The raw id is stored in mProductId whatever the match.
     */
    public void setProductId (int pProductId) {

    	// Pilot
    	if (pProductId == 0x0B) {
    		type = RovioRobotType.RovioRobot_Pilot;
    	}
    	
    	// Pivot
    	else if (pProductId == 0x0A) {
    		type = RovioRobotType.RovioRobot_Pivot;
    	}
    	
    	// Unknown
    	else {
    		type = RovioRobotType.RovioRobot_Unknown;
    	}
    	
    	mProductId = pProductId;
    }
    
    /**
     * Tells the listener that a reconnect is starting before calling the base connect.
     * callbackInterface is dereferenced without a check, so it must already be set.
     */
    public void reconnect() {
    	callbackInterface.rovioDeviceReconnecting(this);
    	super.connect();
    }
    
    @Override
    public void disconnect () {
    	super.disconnect();
    }
    

    //////////////////////////////////////////////////////
	// Firmware version
    //////////////////////////////////////////////////////
    public String getFirmwareVersion () {
    	return firmwareVersion;
    }
    
    public void setFirmwareVersion (String pFirmwareVersion) {
    	firmwareVersion = pFirmwareVersion;
    }
    

    //////////////////////////////////////////////////////
	// Pivot commands
    //////////////////////////////////////////////////////
    public void pivotSetPivotPowerControl(RovioPivotCommandValues.kRovioPivotPowerControlValue pPowerControl) {
    	if (type == RovioRobotType.RovioRobot_Pivot) {
        	sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotPowerControl, pPowerControl.value));
    	}
    }
    
    /**
     * Chooses the enabled or disabled control value from the flag and sends it as one data byte.
     * It is Pivot only.
     */
    public void pivotSetCapSensorEnabled(boolean pEnabled) {
    	if (type == RovioRobotType.RovioRobot_Pivot) {
    		RovioPivotCommandValues.kRovioPivotCapSensorControlValue capSensorControlValue = pEnabled ? 
    					RovioPivotCommandValues.kRovioPivotCapSensorControlValue.kRovioPivotCapSensorControlEnabled :
    					RovioPivotCommandValues.kRovioPivotCapSensorControlValue.kRovioPivotCapSensorControlDisabled;
    		
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotCapSensorControl, capSensorControlValue.value));
    	}
    }

    /**
     * The cached speakerMuted is updated only when the type check passes, so on a non-Pivot robot
     * the cached state does not change.
     */
    public void pivotMuteSpeaker(boolean pSpeakerMuted) {           
    	if (type == RovioRobotType.RovioRobot_Pivot) {
    		RovioPivotCommandValues.kRovioPivotMuteSpeakerValue muteSpeakerValue = pSpeakerMuted ? 
					RovioPivotCommandValues.kRovioPivotMuteSpeakerValue.kRovioPivotMuteSpeakerOn :
					RovioPivotCommandValues.kRovioPivotMuteSpeakerValue.kRovioPivotMuteSpeakerOff;
		
    		speakerMuted = pSpeakerMuted;
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotMuteSpeaker, muteSpeakerValue.value));
    	}
    }
    
    /**
     * Sends the sound id followed by the repeat count as two data bytes, in that order.
     */
    public void pivotPlaySound(byte pSoundId, byte pNumTimesToPlay) {        
    	if (type == RovioRobotType.RovioRobot_Pivot) {
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotPlaySound, pSoundId, pNumTimesToPlay));
    	}
    }

    public void pivotDriveToHome (RovioPivotCommandValues.kRovioPivotDriveSpeed pSpeed) {        
    	if (type == RovioRobotType.RovioRobot_Pivot) {
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotDriveHome, pSpeed.value));
    	}
    }

    /**
     * The stop command carries a fixed data byte of 1.
     */
    public void pivotStopDrive () {        
    	if (type == RovioRobotType.RovioRobot_Pivot) {
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotStopDrive, (byte)1));
    	}
    }
    
    /**
     * This method is not gated by type. It sends a turn-to-angle command with angle byte 12. Under
     * the divide-by-ten encoding of the ToAngle methods, that is the same byte as
     * pivotTurnLeftToAngleAndSpeed(120, speed).
     */
    public void pivotTurnLeftWithSpeed(RovioPivotCommandValues.kRovioPivotDriveSpeed pSpeed) {
    	byte kLargeAngle = 12;
        sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotTurnLeftToAngle, kLargeAngle, pSpeed.value));
    }

    /**
     * This method is also not gated by type. It uses the same fixed angle byte 12 as the left
     * turn, in the right turn-to-angle command.
     */
    public void pivotTurnRightWithSpeed(RovioPivotCommandValues.kRovioPivotDriveSpeed pSpeed) {
    	byte kLargeAngle = 12;
        sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotTurnRightToAngle, kLargeAngle, pSpeed.value));
    }

    /**
     * Angles are sent in tens of degrees, and integer division truncates toward zero. For example,
     * 95 becomes 9, -15 becomes -1, and 1280 becomes 128, which then wraps to -128 in the byte
     * cast.
     */
    public void pivotTurnLeftByAngleAndSpeed (int pAngle, RovioPivotCommandValues.kRovioPivotDriveSpeed pSpeed) {    
    	if (type == RovioRobotType.RovioRobot_Pivot) {
    		byte angleData = (byte)(pAngle / 10);
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotTurnLeftByAngle, angleData, pSpeed.value));
    	}
    }

    /**
     * Same divide-by-ten encoding as the left turn. For example, 45 degrees is sent as 4.
     */
    public void pivotTurnRightByAngleAndSpeed (int pAngle, RovioPivotCommandValues.kRovioPivotDriveSpeed pSpeed) {    
    	if (type == RovioRobotType.RovioRobot_Pivot) {
    		byte angleData = (byte)(pAngle / 10);
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotTurnRightByAngle, angleData, pSpeed.value));
    	}
    }

    /**
     * Turns to an absolute angle rather than by a relative amount. It uses the same truncating
     * divide-by-ten encoding, so 120 is sent as 12.
     */
    public void pivotTurnLeftToAngleAndSpeed (int pAngle, RovioPivotCommandValues.kRovioPivotDriveSpeed pSpeed) {    
    	if (type == RovioRobotType.RovioRobot_Pivot) {
    		byte angleData = (byte)(pAngle / 10);
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotTurnLeftToAngle, angleData, pSpeed.value));
    	}
    }

    public void pivotTurnRightToAngleAndSpeed (int pAngle, RovioPivotCommandValues.kRovioPivotDriveSpeed pSpeed) {    
    	if (type == RovioRobotType.RovioRobot_Pivot) {
    		byte angleData = (byte)(pAngle / 10);
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotTurnRightToAngle, angleData, pSpeed.value));
    	}
    }
    
    /**
     * Scales 0..255 colour inputs to 0..100 with integer math. For example, 255 gives 25500/255 =
     * 100, and 128 gives 12800/255 = 50. The seven data bytes are sent in this order: red, green,
     * blue, type, on time, off time, repeat count.
     */
    public void pivotSetLEDRed (int pRed, int pGreen, int pBlue, 
                                  RovioPivotCommandValues.kRovioPivotSetLEDRgbType pType, byte pOnTimePerCycle, byte pOffTimePerCycle, byte pNumTimesToRepeat) {
    	if (type == RovioRobotType.RovioRobot_Pivot) {
	    	// Convert the values from 0 -> 255 to 0 -> 100
	    	byte redData = (byte)(pRed * 100 / 255);
	    	byte greenData = (byte)(pGreen * 100 / 255);
	    	byte blueData = (byte)(pBlue * 100 / 255);

	    	sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotSetLEDRgb, 
	                                       redData, greenData, blueData, pType.value, 
	                                       pOnTimePerCycle, pOffTimePerCycle, pNumTimesToRepeat));  
    	}
    }

    /**
     * When no write is in flight, the command is sent at once and the flag is set. Later calls
     * only queue their command. Each acknowledgement packet carrying the SetEEPROMData command
     * byte then sends the next queued write. For example, three quick calls send one write and
     * queue two, which go out on the first and second acknowledgements.
     */
    public void pivotSetEEPROMData(byte pAddressByte, byte pDataByte) { 
    	
    	if (type == RovioRobotType.RovioRobot_Pivot) {

	        // EEPROM commands are sent one at a time, so use a list to queue them up
	        if (isSendingEEPROMCommand) {
	            eepromCommandList.add(RobotCommand.create(RovioPivotCommandValues.kRovioPivotSetEEPROMData, pAddressByte, pDataByte));
	        }
	        else {
	            isSendingEEPROMCommand = true;
	            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotSetEEPROMData, pAddressByte, pDataByte));
	        }
    	}
    }
    
    /**
     * The reply arrives asynchronously as a raw packet and is handled in the GetEEPROMData branch
     * of didReceiveRawCommandData.
     */
    public void pivotGetEEPROMData (byte pAddressByte) {
    	if (type == RovioRobotType.RovioRobot_Pivot) {
            sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotGetEEPROMData, pAddressByte));
    	}
    }
    
    /**
     * Applies the same 0..255 to 0..100 scaling as pivotSetLEDRed, then writes the three power-on
     * colour bytes to EEPROM. These go through the write queue, so only red is sent at once; green
     * and blue follow as acknowledgements arrive.
     */
    public void pivotSetPowerOnLEDRed (int pRed, int pGreen, int pBlue) {            
    	if (type == RovioRobotType.RovioRobot_Pivot) {
	    	// Convert the values from 0 -> 255 to 0 -> 100
	    	byte redData = (byte)(pRed * 100 / 255);
	    	byte greenData = (byte)(pGreen * 100 / 255);
	    	byte blueData = (byte)(pBlue * 100 / 255);
	
	    	pivotSetEEPROMData(RovioPivotCommandValues.kRovioPivotEEPROMAddress.kRovioPivotEEPROMPowerOnLEDRed.value, redData);
	    	pivotSetEEPROMData(RovioPivotCommandValues.kRovioPivotEEPROMAddress.kRovioPivotEEPROMPowerOnLEDGreen.value, greenData);
	    	pivotSetEEPROMData(RovioPivotCommandValues.kRovioPivotEEPROMAddress.kRovioPivotEEPROMPowerOnLEDBlue.value, blueData);
    	}
    }

    /**
     * This request is not gated by type. Its reply is decoded into currentMotorAngle and passed to
     * the listener.
     */
    public void pivotGetCurrentMotorAngle() {
    	sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotGetCurrentMotorAngle));
    }
    
    /**
     * The reply is a single version byte, which didReceiveRawCommandData stores as its decimal
     * text.
     */
    public void pivotReadFirmwareVersion () {
    	sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotGetSoftwareVersion));
    }
    
    /**
     * This method is not gated by type, and it sends the EEPROM volume write directly rather than
     * through pivotSetEEPROMData. Its acknowledgement still runs the queue logic, which sends the
     * next queued write or clears the in-flight flag.
     */
    public void pivotSetVolume(byte pVolume) {
    	rovioVolume = pVolume;
    	sendRobotCommand(RobotCommand.create(RovioPivotCommandValues.kRovioPivotSetEEPROMData, RovioPivotCommandValues.kRovioPivotEEPROMAddress.kRovioPivotEEPROMSoundVolume.value, pVolume));
    }
    

    //////////////////////////////////////////////////////
	// Pilot commands
    //////////////////////////////////////////////////////
    public void pilotMuteSpeaker(boolean pSpeakerMuted) {           
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		int muteSpeakerValue = pSpeakerMuted ? 1 : 0;
		
    		speakerMuted = pSpeakerMuted;
            sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotMuteSpeaker.value, (byte)muteSpeakerValue));
    	}
    }
    
    
    /**
     * The continuous drive commands carry only the speed byte and keep moving until another
     * command is sent.
     */
    public void pilotTurnRightWithSpeed(RovioPilotCommandValues.kRovioPilotDriveSpeed pSpeed) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotRightContinuousDrive.value, 
                                            pSpeed.value));
    	}
    }

    public void pilotTurnLeftWithSpeed(RovioPilotCommandValues.kRovioPilotDriveSpeed pSpeed) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotLeftContinuousDrive.value, 
                                            pSpeed.value));
    	}
    }
    
    /**
     * Splits the 16-bit duration into big-endian bytes after the speed byte. For example, 1000
     * (0x03E8) is sent as high 0x03 and low 0xE8, and -1 is sent as 0xFF, 0xFF.
     */
    public void pilotTurnRightWithSpeed(RovioPilotCommandValues.kRovioPilotDriveSpeed pSpeed, short pTime) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		byte high = (byte)((pTime >> 8) & 0xFF);
    		byte low = (byte)(pTime & 0xFF);
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotRightDriveByTime.value, 
                                           pSpeed.value, high, low));
    	}
    }

    /**
     * Uses the same big-endian split of pTime as the right timed turn.
     */
    public void pilotTurnLeftWithSpeed(RovioPilotCommandValues.kRovioPilotDriveSpeed pSpeed, short pTime) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		byte high = (byte)((pTime >> 8) & 0xFF);
    		byte low = (byte)(pTime & 0xFF);
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotLeftDriveByTime.value, 
                                           pSpeed.value, high, low));
    	}
    }
    
    public void pilotDriveForwardWithSpeed(RovioPilotCommandValues.kRovioPilotDriveSpeed pSpeed) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotForwardContinuousDrive.value, 
                                            pSpeed.value));
    	}
    }
    
    public void pilotDriveBackwardWithSpeed(RovioPilotCommandValues.kRovioPilotDriveSpeed pSpeed) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotBackwardContinuousDrive.value, 
                                            pSpeed.value));
    	}
    }

    /**
     * Sends forward drive for a duration, with bytes in the order speed, high time byte, low time
     * byte.
     */
    public void pilotDriveForwardWithSpeed(RovioPilotCommandValues.kRovioPilotDriveSpeed pSpeed, short pTime) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		byte high = (byte)((pTime >> 8) & 0xFF);
    		byte low = (byte)(pTime & 0xFF);
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotForwardDriveByTime.value, 
                                           pSpeed.value, high, low));
    	}
    }

    /**
     * Sends backward drive for a duration, with the same byte layout as the forward timed drive.
     */
    public void pilotDriveBackwardWithSpeed(RovioPilotCommandValues.kRovioPilotDriveSpeed pSpeed, short pTime) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		byte high = (byte)((pTime >> 8) & 0xFF);
    		byte low = (byte)(pTime & 0xFF);
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotBackwardDriveByTime.value, 
                                           pSpeed.value, high, low));
    	}
    }
    
    /**
     * The float is divided by ten and then narrowed to a byte, which truncates. For example, 45.0
     * becomes 4.5 and is sent as 4. Note that the angle byte comes before the speed byte here, the
     * reverse of the drive commands.
     */
    public void pilotTiltUpWithSpeedByAngle(RovioPilotCommandValues.kRovioPilotTiltSpeed pSpeed, float pDegrees) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		// Data is sent in 10 degree increments
            sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotTiltUpByAngle.value, 
                                           (byte)(pDegrees / 10.0f), pSpeed.value));
    	}
    }
    
    public void pilotTiltDownWithSpeedByAngle(RovioPilotCommandValues.kRovioPilotTiltSpeed pSpeed, float pDegrees) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		// Data is sent in 10 degree increments
            sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotTiltDownByAngle.value, 
                                           (byte)(pDegrees / 10.0f), pSpeed.value));
    	}
    }
    
    /**
     * This is an absolute tilt target and uses the same tens-of-degrees truncation. For example,
     * 30.0 is sent as 3.
     */
    public void pilotTiltUpWithSpeedToAngle(RovioPilotCommandValues.kRovioPilotTiltSpeed pSpeed, float pDegrees) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		// Data is sent in 10 degree increments
            sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotTiltUpToAngle.value, 
                                           (byte)(pDegrees / 10.0f), pSpeed.value));
    	}
    }
    
    public void pilotTiltDownWithSpeedToAngle(RovioPilotCommandValues.kRovioPilotTiltSpeed pSpeed, float pDegrees) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		// Data is sent in 10 degree increments
            sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotTiltDownToAngle.value, 
                                           (byte)(pDegrees / 10.0f), pSpeed.value));
    	}
    }
    
    /**
     * Tilt home is sent with the Pilot drive-home command value and the tilt speed as its single
     * data byte.
     */
    public void pilotTiltHomeWithSpeed(RovioPilotCommandValues.kRovioPilotTiltSpeed pSpeed) {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotDriveHome.value, 
                                            pSpeed.value));
    	}
    }
    
    /**
     * The Pilot stop command is sent with no data bytes.
     */
    public void pilotTiltStop() {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		sendRobotCommand(RobotCommand.create(RovioPilotCommandValues.kRovioPilotCommand.kRovioPilotStopDrive.value));
    	}
    }
    
    public void pilotRequestStatus() {
    	if (type == RovioRobotType.RovioRobot_Pilot) {
    		// TODO: Handle this
    	}
    }
    

    
    /**
     * The local reaction to a cap-sensor press, run after the listener is told. Home drives home
     * at speed 12, the left pad turns right, and the right pad turns left. The turns go through
     * the fixed-angle turn methods.
     */
    public void handleCapSensorPressed (byte pActionByte) {
    	
    	if (enableCapSensorButtons) {
	        if (pActionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonHome.value) {
	        	pivotDriveToHome(RovioPivotCommandValues.kRovioPivotDriveSpeed.kRovioPivotDriveSpeed12);
	        }
	        else if (pActionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonLeft.value) {
	        	pivotTurnRightWithSpeed(RovioPivotCommandValues.kRovioPivotDriveSpeed.kRovioPivotDriveSpeed12);
	        }
	        else if (pActionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonRight.value) {
	        	pivotTurnLeftWithSpeed(RovioPivotCommandValues.kRovioPivotDriveSpeed.kRovioPivotDriveSpeed12);
	        }
    	}
    	
    }

    /**
     * The left and right pads stop driving on release. This method also compares against the IR
     * on/off value, which sends a simple power-down. didReceiveRawCommandData calls it even for
     * action bytes that failed validation.
     */
    public void handleCapSensorReleased (byte pActionByte) {
    	if (enableCapSensorButtons) {
	        if (pActionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonLeft.value) {
	        	pivotStopDrive();
	        }
	        else if (pActionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonRight.value) {
	        	pivotStopDrive();
	        }
	        else if (pActionByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonOnOff.value) {       	
	        	pivotSetPivotPowerControl(RovioPivotCommandValues.kRovioPivotPowerControlValue.kRovioPivotSimplePowerDown);
	        }
    	}
    }
    
    /**
     * Maps IR buttons to actions. Home drives home, left and right turn at speed 12, mute flips
     * the cached speakerMuted, and on/off sends a simple power-down. Any other button in the
     * accepted range does nothing here.
     */
    public void handleIRButtonPressed (byte pActionByte) {
    	if (enableIRButtons) {
	        if (pActionByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonHome.value) {
	        	pivotDriveToHome(RovioPivotCommandValues.kRovioPivotDriveSpeed.kRovioPivotDriveSpeed12);
	        }
	        else if (pActionByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonLeft.value) {
	        	pivotTurnLeftWithSpeed(RovioPivotCommandValues.kRovioPivotDriveSpeed.kRovioPivotDriveSpeed12);
	        }
	        else if (pActionByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonRight.value) {
	        	pivotTurnRightWithSpeed(RovioPivotCommandValues.kRovioPivotDriveSpeed.kRovioPivotDriveSpeed12);
	        }
	        // MUTE control from remote
	        else if (pActionByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonMute.value) {
	        	pivotMuteSpeaker(!speakerMuted);
	        }
	        else if (pActionByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonOnOff.value) { 
	        	pivotSetPivotPowerControl(RovioPivotCommandValues.kRovioPivotPowerControlValue.kRovioPivotSimplePowerDown);
	        }
    	}
    }
    
    /**
     * Only the left and right buttons react to release; both send a stop.
     */
    public void handleIRButtonReleased (byte eactionByte) {
    	if (enableIRButtons) {
	        if (eactionByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonLeft.value) {
	        	pivotStopDrive();
	        }
	        else if (eactionByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonRight.value) {
	        	pivotStopDrive();
	        }
    	}
    }
    

    
    //////////////////////////////////////////////////////
	// BluetoothRobotPrivate interface
    //////////////////////////////////////////////////////
    @Override
    public void peripheralDidConnect() {
    	
    	// Broadcasts the connect action only when a context is set, but the connected flag, the
    	// finder singleton and the listener are updated either way.
    	Intent connectedIntent = new Intent(ROVIO_CONNECTED_NOTIFICATION_NAME);
        if (mContext!=null) {
        	mContext.sendBroadcast(connectedIntent);     
        }
        
        isConnected = true;
        
        // Notify the rovio robot finder when this robot connects
        RovioPilotRobotFinder.getInstance().robotDidConnect(this);
        
    	if (callbackInterface != null) {
    		callbackInterface.rovioDeviceConnected(this);
    	}
    }
    
	@Override 
	public void peripheralDidBecomeReady(){

		// Runs the base ready handling first, then tells the listener before any further requests
		// go out.
		super.peripheralDidBecomeReady();
		
	
    	callbackInterface.rovioDeviceReady(this);

    	
    	try {
			// Blocks the calling thread for 500 ms before the follow-up requests. An interrupt is
			// only printed, and the method then continues.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

    	
    	
    	// mContext is cast to Activity, so it must be an Activity instance here or the cast
    	// throws. Without a context, none of the follow-up requests are sent.
    	if (mContext != null) {
	    	((Activity)mContext).runOnUiThread(new Runnable() {
	
	    		@Override
	    		public void run() {
				    	
				    // The BLE module version and system ID requests go out first. Their replies
				    // arrive through didReceiveDeviceSoftwareVersion and didReceiveDeviceSystemID.
				    getBluetoothModuleSoftwareVersion();
				    getBluetoothModuleSystemID();
				    	

				    // The volume read is posted 1000 ms later on the main looper, after the module
				    // info requests. Its reply fills rovioVolume in the GetEEPROMData branch.
				    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				    	@Override
				    	public void run() {
				    	

	    			pivotGetEEPROMData(RovioPivotCommandValues.kRovioPivotEEPROMAddress.kRovioPivotEEPROMSoundVolume.value); // Load volume from rovio
				    	}
				    }, 1000);
	    		}
		    });
    	}
    }

    @Override
    public void peripheralDidDisconnect() {
    	// The base class handles the disconnect before the broadcast, the flag update, the finder
    	// and the listener. The listener is always told that a reconnect is pending (true).
    	super.peripheralDidDisconnect();

    	Intent disconnectedIntent = new Intent(ROVIO_DISCONNECTED_NOTIFICATION_NAME);
        if (mContext!=null) {
        	mContext.sendBroadcast(disconnectedIntent);     
        }
        isConnected = false;
        
        // Notify the rovio robot finder when this robot disconnects
        RovioPilotRobotFinder.getInstance().robotDidDisconnect(this);
        
    	if (callbackInterface != null) {
    		callbackInterface.rovioDeviceDisconnected(this, true);
    	}
    }

    public void handleReceivedMipCommand (RobotCommand pCommand) {       
        byte commandByte = pCommand.getCmdByte();
        ArrayList<Byte> commandParameters = pCommand.getDataArray();        
    }
    
    
    @Override
    public void didReceiveDeviceSystemID (String pSystemId) {
    	// Keeps a copy in bleSystemId after the base handling.
    	super.didReceiveDeviceSystemID(pSystemId);
    	bleSystemId = pSystemId;
    }
    
    @Override 
    public void didReceiveDeviceSoftwareVersion (String pVersion) {
    	super.didReceiveDeviceSoftwareVersion(pVersion);
    	// Keeps a copy in bleModuleSoftwareVersion after the base handling.
    	bleModuleSoftwareVersion = pVersion;
    }

    @Override
    public void didReceiveRobotCommand (RobotCommand pRobotCommand) {
    	// Base handling runs first, then the packet is passed on to handleReceivedMipCommand.
    	super.didReceiveRobotCommand(pRobotCommand);
    	
        handleReceivedMipCommand(pRobotCommand);
    }

    @Override
    public void didReceiveRawCommandData(byte[] pData) { 
    	// Every non-empty packet is first forwarded unparsed to the listener, before any decoding.
    	// An empty packet reaches neither the listener nor the dispatch below.
    	super.didReceiveRawCommandData(pData);
    	
    	if (pData.length > 0) {
	    	callbackInterface.rovioDeviceDidReceivedRawData (this, pData);
    	}
    	
    	// Nothing to parse without a command byte
    	if (pData.length == 0) {
    		return;
    	}
    	
    	byte commandByte = pData[0];
    	
    	// Cap-sensor press needs at least two bytes. The action byte must be home, left or right;
    	// the listener hears about it before the local handler reacts. Other values are only
    	// logged.
    	if (commandByte == RovioPivotCommandValues.kRovioPivotCapSensorPressStatus) {
    		if (pData.length > 1) {
    			
    			  byte actionByte = pData[1];
    			  if (actionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonHome.value 
    			  	|| actionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonLeft.value 
    			  	|| actionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonRight.value) {
    			  	
    			      	callbackInterface.rovioDeviceCapSensorPressed(this, actionByte);
    			      	handleCapSensorPressed(actionByte);
    			  }
    			  else {
    			  	Log.e("BLERobotControlLib", "kRovioPivotCapSensorPressStatus invalid data byte");
    			  }
    		}
    		else {
    			Log.e("BLERobotControlLib", "kRovioPivotCapSensorPressStatus no data byte");
    		}
    	}
    	else if (commandByte == RovioPivotCommandValues.kRovioPivotCapSensorReleaseStatus) {
    		// Cap-sensor release notifies the listener only for a valid action byte, but
    		// handleCapSensorReleased runs for any action byte once a second byte is present.
    		if (pData.length > 1) {
    		  byte actionByte = pData[1];
    		  if (actionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonHome.value 
    		  	|| actionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonLeft.value 
    		  	|| actionByte == RovioPivotCommandValues.kRovioPivotCapSensorButtonValues.kRovioPivotCapSensorButtonRight.value) {
    		     callbackInterface.rovioDeviceCapSensorReleased(this, actionByte);
    		  }
    		  else {
    		  	Log.e("BLERobotControlLib", "kRovioPivotCapSensorReleaseStatus invalid data byte");
    		  }
    		  handleCapSensorReleased(actionByte);
    		}
    		else {
    			Log.e("BLERobotControlLib", "kRovioPivotCapSensorReleaseStatus no data byte");
    		}
    	}
    	else if (commandByte == RovioPivotCommandValues.kRovioPivotIRRemoteButtonPressed) {
    		// IR events need three bytes: command, button and state. The signed byte range check
    		// accepts buttons from the Right value through the Call value, inclusive. Only pressed
    		// or released states are acted on; any other state, or a button outside the range, is
    		// dropped without logging.
    		if (pData.length > 2) {
    		    byte actionByte = pData[1];
    		    byte stateByte = pData[2];
    		    if (actionByte >= RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonRight.value
 							&& actionByte <= RovioPivotCommandValues.kRovioPivotIRRemoveButtonValues.kRovioPivotIRRemoveButtonCall.value) {
    			    if (stateByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonState.kRovioPivotIRRemoveButtonPressed.value) {
    			    	 callbackInterface.rovioDeviceIRRemoteButtonPressed(this, actionByte);
    			    	 handleIRButtonPressed(actionByte);
    			    }
    			    else if (stateByte == RovioPivotCommandValues.kRovioPivotIRRemoveButtonState.kRovioPivotIRRemoveButtonReleased.value) {
    			    	callbackInterface.rovioDeviceIRRemoteButtonReleased(this, actionByte);
    			    	handleIRButtonReleased(actionByte);
    			   }
    		   }
    		 }
    		 else {
    		 	Log.e("BLERobotControlLib", "kRovioPivotIRRemoteButtonPressed no data byte");
    		 }
    	}
    	else if (commandByte == RovioPivotCommandValues.kRovioPivotGetEEPROMData) {
    		// EEPROM replies carry an address and a data byte. Known addresses update their cache,
    		// and the listener gets every reply. Because the data byte widens to int with its
    		// sign, 0xC8 is stored as -56.
    		if (pData.length > 2) {
    			byte addressByte = pData[1];
    			byte dataByte = pData[2];
    			
    			if (addressByte == RovioPivotCommandValues.kRovioPivotEEPROMAddress.kRovioPivotEEPROMLeftLimitPosition.value) {
    				leftLimitAngle = dataByte;
    			}
    			else if (addressByte == RovioPivotCommandValues.kRovioPivotEEPROMAddress.kRovioPivotEEPROMRightLimitPosition.value) {
    				rightLimitAngle = dataByte;
    			}
    			else if (addressByte == RovioPivotCommandValues.kRovioPivotEEPROMAddress.kRovioPivotEEPROMSoundVolume.value) {
    				rovioVolume = dataByte;
    			}
    			
              callbackInterface.rovioDeviceDidReceivedEEPROMByte (this, addressByte, dataByte);
    		}
    		else {
    			Log.e("BLERobotControlLib", "kRovioPivotGetEEPROMData no data byte");
    		}
    	}
    	else if (commandByte == RovioPivotCommandValues.kRovioPivotSetEEPROMData) {
    		// Send the next EEPROM command in the queue
            if (eepromCommandList.size() > 0) {
                RobotCommand command = eepromCommandList.get(0);
                eepromCommandList.remove(0);
                sendRobotCommand(command);
            }
            else {
                isSendingEEPROMCommand = false;
            }
    	}
    	else if (commandByte == RovioPivotCommandValues.kRovioPivotGetCurrentMotorAngle) {
    		if (pData.length > 1) {
    			// The reply byte is read as unsigned and centered on 128, with each unit worth ten
    			// degrees. For example, 0x8C (140) gives (140 - 128) * 10 = 120, and 0x00 gives
    			// -1280; the full range is -1280 to 1270. A reply with no data byte is ignored.
    			byte angleByte = pData[1];
    			
    			// Each unit of the angle byte represents 10 degrees
    			currentMotorAngle = ((angleByte & 0xFF) - 128) * 10;
    			
                  callbackInterface.rovioDeviceDidReceivedCurrentMotorAngle(this, currentMotorAngle);
    		}
    	}
    	else if (commandByte == RovioPivotCommandValues.kRovioPivotPowerControl) {
            // A power-button packet always notifies the listener. When cap-sensor buttons are
            // enabled, it then answers with a simple power-down command.
            callbackInterface.rovioDevicePowerButtonPressed(this);
   
            if (enableCapSensorButtons) {
	        	pivotSetPivotPowerControl(RovioPivotCommandValues.kRovioPivotPowerControlValue.kRovioPivotSimplePowerDown);
            }
    	}
    	else if (commandByte == RovioPivotCommandValues.kRovioPivotGetSoftwareVersion) {
    		// The version is the second byte rendered as a signed decimal string. For example,
    		// 0x12 becomes "18" and 0x90 becomes "-112". A reply with no data byte leaves the
    		// cached version unchanged.
    		if (pData.length > 1) {
    			byte version = pData[1];
    			firmwareVersion = Byte.toString(version);
    		}
    	}
    }
}
