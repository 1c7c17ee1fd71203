/*
 * MiposaurRobot drives one connected robot: each public action builds a RobotCommand with a
 * command byte from MiposaurCommandValues plus clamped or split argument bytes, and hands it to
 * the inherited sendRobotCommand. Replies come back through didReceiveRobotCommand into
 * handleReceivedMiposaurCommand, which checks each reply's data length, stores the parsed values
 * in the public fields and forwards them to the MiposaurRobotInterface callback. Connect and
 * disconnect events are reported to the MiposaurRobotFinder singleton. When the link becomes
 * ready, the position is reset and five queries are sent, 100 ms apart, before the ready callback
 * fires. Without a callback set through setCallbackInterface, parsed values only land in the
 * fields.
 */
package com.cyvetro.bluetoothrobotcontrollib.miposaur.sdk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MiposaurRobot extends BluetoothRobot
{
	/**
	 * When true, and the callback also returns true for a reply, the built-in reply parsing is
	 * skipped; either one alone does not skip it.
	 */
	public boolean disableReceivedCommandProcessing;
	/**
	 * Filled from byte 0 of a status reply; the signed byte is widened to int, so raw values above
	 * 127 read as negative.
	 */
	public int batteryLevel;
	/**
	 * Byte 1 of a status reply; reset to the on-back value each time the link becomes ready.
	 */
	public byte position;
	/**
	 * Byte 1 of a hardware-version reply.
	 */
	public int miposaurHardwareVersion;
	/**
	 * Byte 3 of a software-version reply; bytes 0 to 2 of the same reply build
	 * miposaurFirmwareVersionDate.
	 */
	public int miposaurFirmwareVersionId;
	public Date miposaurFirmwareVersionDate;
	/**
	 * Band number derived from byte 0 of the hardware-version reply, 1 to 12, or 0 when the raw
	 * value falls outside every band.
	 */
	public int miposaurVoiceFirmwareVersion;
	/**
	 * Set both when a volume is sent and when a volume reply arrives, so it may hold a value the
	 * robot has not confirmed.
	 */
	public int miposaurVolume;
	
	/**
	 * Last ping result; stays unchanged when a ping reply has an unexpected length.
	 */
	public MiposaurCommandValues.kMiposaurPingResponse bootMode;  	
	
	/**
	 * Null until setCallbackInterface is called; every callback site checks for null first.
	 */
	protected MiposaurRobotInterface callbackInterface = null;

	public void setCallbackInterface(MiposaurRobotInterface li)
	{
		this.callbackInterface = li;
	}
	
 	public MiposaurRobot(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords, BluetoothLeService pBluetoothLeService)
	{		
		super(pBluetoothDevice, pScanRecords, pBluetoothLeService);
		disableReceivedCommandProcessing = false;
	}
	
	/**
	 * The base class handles the connect first, then the finder is told. Finally the calling
	 * thread is blocked for 500 ms; if that sleep is interrupted, the stack trace is printed and
	 * the method returns early.
	 */
	@Override
	public void peripheralDidConnect()
	{
		super.peripheralDidConnect();
		
		MiposaurRobotFinder.getInstance().miposaurRobotDidConnect(this);
		
		/** Delay 500ms **/
		try 
		{
			Thread.sleep(500);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}		
	}
	
	@Override
	public void peripheralDidDisconnect()
	{
		// While connecting, only the base class handles the disconnect; the finder and callback are not
		// told.
		if (kBluetoothRobotState == kBluetoothRobotStateConnecting) 
		{
			super.peripheralDidDisconnect();
		}
		else
		{
			// The base class always runs before the finder and the callback hear of the
			// disconnect.
			super.peripheralDidDisconnect();
			MiposaurRobotFinder.getInstance().miposaurRobotDidDisconnect(this);
			
		    if (callbackInterface != null)
		    	callbackInterface.miposaurDeviceDisconnected(this);
		}
	}

	@Override
	public void peripheralDidBecomeReady()
	{
		// Queries go out in a fixed order: firmware, status, volume, activation, hardware. A 100
		// ms sleep on the calling thread precedes each one, and another follows the last. Nothing
		// here waits for the replies, so the ready callback can run before any of them has been
		// parsed.
		super.peripheralDidBecomeReady();		
		
		// Reset state before querying the robot
		initDefaultValues();
		
	    /** Delay 100ms **/
		try 
		{
			Thread.sleep(100);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		/** Get MIP Firmware Version **/		
		readMiposaurFirmwareVersion();
		
		/** Delay 100ms **/
		try 
		{
			Thread.sleep(100);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}		

		/** Get MIP On-body status **/		
		readMiposaurStatus();
		
	    /** Delay 100ms **/
		try 
		{
			Thread.sleep(100);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		
		/** Get MIP Voice System Volume **/		
		getMiposaurVolumeLevel();			
		
		/** Delay 100ms **/
		try 
		{
			Thread.sleep(100);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		/** Get MIP Activation Status **/		
		getMiposaurActivationStatus();	
	
		/** Delay 100ms **/
		try 
		{
			Thread.sleep(100);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		/** Get MIP Hardware Version **/		
		readMiposaurHardwareVersion();	
		
		/** Delay 100ms **/
		try 
		{
			Thread.sleep(100);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		// With no callback the ready event is only logged, with this object's hash code to tell
		// instances apart.
		if (callbackInterface != null)
			callbackInterface.miposaurDeviceReady(this);
		else
			Log.e("MipRobot", hashCode() + " peripheralDidBecomeReady callbackInterface = null");
		
	}	
	
	/**
	 * Only position gets a default; the other fields keep whatever an earlier connection left in
	 * them.
	 */
	private void initDefaultValues()
	{
		position = MiposaurCommandValues.kMiposaurPositionValue.kMiposaurPositionOnBack.value;
	}
	
	/**
	 * Sends a status request with no arguments; the four-byte reply sets batteryLevel and position
	 * in handleReceivedMiposaurCommand.
	 */
	public void readMiposaurStatus()
	{
		RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurGetStatus);
		sendRobotCommand(command);
	}
	
	public void readMiposaurHardwareVersion()
	{
		// The reply is parsed into miposaurHardwareVersion and miposaurVoiceFirmwareVersion.
		RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurGetHardwareVersion);
		sendRobotCommand(command);
	}
	
	public void readMiposaurFirmwareVersion()
	{
		// Although named firmware, this sends the software-version command, whose reply fills the
		// firmware date and id fields.
		RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurGetSoftwareVersion);
		sendRobotCommand(command);
	}
	
	public void getMiposaurVolumeLevel()
	{
		Log.d("getMipVolumeLevel","start get");
		// The one-byte reply updates miposaurVolume.
		RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurGetVolumeLevel);
		sendRobotCommand(command);
	}
	
	public void getMiposaurActivationStatus()
	{
		// The reply is a single flag byte, split into four booleans for the callback.
		RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurGetToyActivatedStatus);
		sendRobotCommand(command);
	}
	
	public void setMiposaurVolumeLevel(byte vol)
	{
		// Parsing the decimal text of the byte yields the byte's signed value, so 5 stores 5 and
		// (byte)0xFF stores -1.
		miposaurVolume= Integer.parseInt(Byte.toString(vol));
        
		RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurSetVolumeLevel, vol);
		sendRobotCommand(command);
	}
	
	public void miposaurRebootWriteFlash(boolean writeFlash, boolean writeIO)
	{
	}
	
    public void didReceiveBatteryUpdate(int batteryPercentage) 
    {
        Log.d("MiposaurRobot", "Received battery level: " + batteryPercentage);
    }

    public void didReceiveBluetoothRSSIUpdate(int RSSI) 
    {
        Log.d("MiposaurRobot", "Received RSSI: " + RSSI);
    }

    public void didReceiveRawCommandData(byte[] data) 
    {
        // Not Used
    }

    @Override	
    public void didReceiveRobotCommand(RobotCommand robotCommand)
    {
        Log.d("MiposaurRobot", "didReceiveRobotCommand:: " + robotCommand.description());
        handleReceivedMiposaurCommand(robotCommand);
    }    
    
    public void miposaurDrive(float[] vector)
    {
    	int magnitude, angle;
        byte directionNumber, turnNumber;
                
        // Component 0 is scaled to -32..32 and used for turning, component 1 for forward and back.
        // Math.round runs before the clamp, so inputs beyond ±1 saturate at ±32.
        magnitude = Math.max(Math.min(Math.round(vector[0] * 32), 32), -32);
        angle = Math.max(Math.min(Math.round(vector[1] * 32), 32), -32);
       
        // A positive component 1 means forward and a positive component 0 means right; the signs
        // are taken before abs strips them.
        boolean forward = angle > 0;
        boolean turnRight = magnitude > 0;
        magnitude = Math.abs(magnitude);
        angle = Math.abs(angle);
        
        directionNumber = 0;
        turnNumber = 0;

        // A zero part leaves its byte at 0. For {0.5, -1.0}, magnitude 16 and angle -32 give
        // direction BW_Speed1 + 32 and turn Right_Speed1 + 16.
        if (angle != 0)
            directionNumber = (byte)(forward ?
                    MiposaurCommandValues.kMiposaurDriveCont_FW_Speed1 + angle :
                    MiposaurCommandValues.kMiposaurDriveCont_BW_Speed1 + angle);
        if (magnitude != 0)
            turnNumber = (byte)(turnRight ?
                    MiposaurCommandValues.kMiposaurDriveCont_Right_Speed1 + magnitude :
                    MiposaurCommandValues.kMiposaurDriveCont_Left_Speed1 + magnitude);

        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurDrive_Continuous, directionNumber, turnNumber);
        sendRobotCommand(command);
    }
    
    public void miposaurDriveForwardForMilliseconds(int pMilliseconds, int pSpeed)
    {
        // Integer division by 7 with a 255 cap: 1000 ms sends 142 units, and 2000 ms would be 285,
        // so it is capped at 255, about 1785 ms. The byte cast keeps the low 8 bits, so values
        // over 127 go out as unsigned wire bytes.
        byte time = (byte)Math.min(pMilliseconds/7, 255); // time in 7ms units
        // Speed is capped at 30 but has no lower bound; speed goes before time in the command.
        byte speed = (byte)Math.min(pSpeed, 30);
        
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurDriveForwardWithTime,speed,time);
        sendRobotCommand(command);
    }
    
    public void miposaurDriveBackwardForMilliseconds(int pMilliseconds, int pSpeed)
    {
    	// Same 7 ms unit conversion and caps as the forward version, sent under the backward
    	// command.
    	byte time = (byte)Math.min(pMilliseconds/7, 255); // time in 7ms units
        byte speed = (byte)Math.min(pSpeed, 30);
        
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurDriveBackwardWithTime,speed,time);
        sendRobotCommand(command);  
    }
    
    public void miposaurPunchLeftWithSpeed(int pSpeed)
    {
        // Implemented as a 90 degree right turn at the given speed.
        miposaurTurnRightByDegrees(90, pSpeed);
    }

    public void miposaurPunchRightWithSpeed(int pSpeed)
    {
        // Implemented as a 90 degree left turn at the given speed.
        miposaurTurnLeftByDegrees(90, pSpeed);
    }

    public void miposaurTurnLeftByDegrees(int pDegrees, int pSpeed)
    {
        // Degrees are capped at 360 and sent in 4 degree units with truncation: 90 sends 22, 360
        // sends 90. Unlike the timed drives, degrees go before speed, and speed is capped at 24.
        byte degrees = (byte)(Math.min(pDegrees, 360) / 4);
        byte speed	= (byte)Math.min(pSpeed, 24);
        
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurTurnLeftByAngle,degrees,speed);
        sendRobotCommand(command);	
    }
    
    public void miposaurTurnRightByDegrees(int pDegrees, int pSpeed)
    {
        // Same 4 degree units and caps as the left turn.
        byte degrees = (byte)(Math.min(pDegrees, 360) / 4);
        byte speed	= (byte)Math.min(pSpeed, 24);
        
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurTurnRightByAngle,degrees,speed);
        sendRobotCommand(command);
    }
    
    public void miposaurDriveDistanceByCm(int pDistanceInCm)
    {    	
        // Drives straight, with a zero angle.
        miposaurDriveDistanceByCm(pDistanceInCm, 0);
    }

    public void miposaurDriveDistanceByCm(int pDistanceInCm, int pAngleInDegrees)
    {
    	byte driveDirection, driveDistance;
        byte turnDirection, angleH8, angleL8;
        int absAngle;
        
        driveDirection = MiposaurCommandValues.kMiposaurDrive_DriveDirectionForward;
        // The sign of the distance picks the direction and its absolute value is sent as one byte,
        // so only the low 8 bits of the magnitude reach the robot.
        if (pDistanceInCm < 0) driveDirection = MiposaurCommandValues.kMiposaurDrive_DriveDirectionBackward;
        driveDistance = (byte) Math.abs(pDistanceInCm);

        turnDirection = MiposaurCommandValues.kMiposaurDrive_TurnDirectionClockwise;
        if (pAngleInDegrees < 0) turnDirection = MiposaurCommandValues.kMiposaurDrive_TurnDirectionAnticlockwise;
        absAngle = Math.abs(pAngleInDegrees);

        // The absolute angle is sent big-endian in two bytes: 300 degrees gives high byte 1 and
        // low byte 44, since 256 + 44 = 300. Its sign picks clockwise or anticlockwise.
        angleH8 = (byte)(absAngle>>8);
        angleL8 = (byte) (absAngle&0xff);
        
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurDrive_FixedDistance, driveDirection, driveDistance, turnDirection, angleH8, angleL8);
        sendRobotCommand(command);
    }
    
    public void miposaurFalloverWithStyle(byte pStyle)
    {    	
    	Log.d("MiposaurRobot", "miposaurFalloverWithStyle(byte position) "+pStyle);
        // The style byte is passed through unchecked.
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurShouldFallover, pStyle);
        sendRobotCommand(command);
    }
    
    public void miposaurPing()
    {
        // The reply is handled by the bootmode branch, which sets bootMode and reports whether the
        // robot is in its bootloader.
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurCheckBootmode);
        sendRobotCommand(command);
    }

//MARK: LEDS
    public void setMiposaurHeadLeds(MiposaurCommandValues.kMiposaurHeadLedValue pLed1, MiposaurCommandValues.kMiposaurHeadLedValue pLed2, MiposaurCommandValues.kMiposaurHeadLedValue pLed3, MiposaurCommandValues.kMiposaurHeadLedValue pLed4)
    {    	
        // One value per head LED, sent in parameter order from pLed1 to pLed4.
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurSetHeadLed,
        		pLed1.getValue(),
        		pLed2.getValue(),
        		pLed3.getValue(),
        		pLed4.getValue());
        sendRobotCommand(command);
    }
    
    public void setMiposaurChestRGBLedFlashingWithColor(byte pR, byte pG, byte pB, byte pOnDuration, byte pOffDuration)
    {
        // Colour and timing bytes are passed through unchecked, in R, G, B, on, off order.
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurFlashChestRGBLed, pR, pG, pB, pOnDuration, pOffDuration);
        sendRobotCommand(command);
    }
    
    public void setMiposaurChestRGBLedWithColor(byte pR, byte pG, byte pB, byte pFadeInDuration)
    {
        // Colour bytes are followed by the fade-in duration, all unchecked.
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurSetChestRGBLed, pR, pG, pB, pFadeInDuration);
        sendRobotCommand(command);
    }

    //MARK: Miposaur Gaming
    public void miposaurTransmitIRGameDataWithGameType(byte pGameType, byte pGamePlayNumber, short pGameData, byte pOutputPower )
    {
    	// Always a full 32-bit packet: game type is the top byte, play number the next, then
    	// pGameData split big-endian (0x1234 gives 0x12 then 0x34). Output power becomes the IR
    	// divider.
    	miposaurTransmitIRMipCommandOfBitLength((byte)32, pGameType, pGamePlayNumber, (byte)(pGameData >> 8), (byte)(pGameData & 0xff), pOutputPower);
    }

    public void miposaurTransmitIRMipCommandOfBitLength(byte pBitLength, byte pBit24_31, byte pBit16_23, byte pBit8_15, byte pBit0_7, byte pIrDiv)
    {
    	byte bit24_31,bit16_23,bit8_15;
    	
        // Both range checks only log; the command is still sent with the out-of-range values.
        if (pBitLength < 1 || pBitLength > 32)
        {
            Log.e("MipRobot", "Send IR bitLength must be 1-32 bits");
        }
        if (pIrDiv < 1 || pIrDiv > 120)
        {
            Log.e("MipRobot", "Send IR distance must be in the range of 1-120 (1-300cm)");
        }

        // Bytes above the given bit length are sent as zero
        bit24_31 = (byte) (pBitLength >= 25 ? pBit24_31 : 0);
        // For bit length 12, bits 24-31 and 16-23 are zeroed while bits 8-15 and 0-7 are kept.
        bit16_23 = (byte) (pBitLength >= 17 ? pBit16_23 : 0);
        bit8_15 = (byte) (pBitLength >= 9 ? pBit8_15 : 0);

        // Data bytes go from most to least significant, followed by the bit length and the
        // divider.
        RobotCommand command = RobotCommand.create(MiposaurCommandValues.kMiposaurTransmitIRCommand, bit24_31, bit16_23, bit8_15, pBit0_7, pBitLength, pIrDiv);
        sendRobotCommand(command);
        
    }
    
    public void miposaurPlaySound(MiposaurRobotSound sound)
    {
        // Each sound object builds its own command.
        RobotCommand command = sound.robotCommand();
        sendRobotCommand(command);
    }

//MARK: Receive Events
    
    public void handleReceivedMiposaurCommand(RobotCommand robotCommand)
    {
    	// When a callback is set it sees every reply first, even a null one, because the null
    	// check comes later. Built-in parsing is skipped only when the callback returns true and
    	// disableReceivedCommandProcessing is also true.
    	if ((callbackInterface == null) || ((callbackInterface.miposaurRobotBluetoothDidProcessedReceiveRobotCommand(this, robotCommand) & disableReceivedCommandProcessing) == false))
        {
            if ( robotCommand == null)
            {
                Log.d("MiposaurRobot", "handleReceivedMipCommand - RobotCommand is nil");
                return;
            }

            // The command byte picks one branch below; replies with any other command byte are
            // ignored.
            byte commandValue = robotCommand.getCmdByte();
            ArrayList<Byte> dataArray = robotCommand.getDataArray();

            byte newPosition;

            if (commandValue == MiposaurCommandValues.kMiposaurGetStatus)
            {
            	Log.d("MiposaurRobot", "commandValue == MiposaurCommandValues.kMiposaurGetStatus dataArray.size()="+dataArray.size());
            	for (int i=0;i<dataArray.size();i++)
   				{
            		Log.d("MiposaurRobot", "MiposaurCommandValues.kMiposaurGetStatus dataArray.get(i) ("+i+")"+dataArray.get(i));
               	}
          
                // Status replies must hold exactly four bytes: byte 0 is battery, byte 1 is
                // position, and bytes 2 and 3 are only logged. Position is reported before
                // battery, and on every reply even when it has not changed.
                if (dataArray.size() == 4)
                {
                    newPosition = dataArray.get(1);
                    if (position != newPosition)
                    {
                        position = newPosition;
                    }
                    Log.d("MiposaurRobot", " newPosition " + newPosition);
                    if (callbackInterface != null)
                    	callbackInterface.miposaurRobotDidReceivePosition(this, (byte)position);

                    batteryLevel = dataArray.get(0);
                    if (callbackInterface != null)
                    	callbackInterface.miposaurRobotDidReceiveBatteryLevelReading(this, batteryLevel);
                    
                }
                else
                {
                		
                    Log.e("MiposaurRobot", "ERROR: Data array count incorrect for MipGetStatus command");
                }
            }
            else if (commandValue == MiposaurCommandValues.kMiposaurGetHardwareVersion)
            {
            	int voiceFirmVer = 0;
            	
                // A hardware reply must hold exactly two bytes; any other length leaves both
                // version fields unchanged.
                if (dataArray.size() == 2)
                {
                	voiceFirmVer = dataArray.get(0);
                	
                    // Raw values from 6 to 101 fall into 8-wide bands numbered from 1, which is (v
                    // - 6) / 8 + 1: a raw 20 falls in 14..21 and gives 2. Anything below 6 or
                    // above 101 gives 0, and that includes raw bytes over 127, which read as
                    // negative.
                    if (voiceFirmVer >= 6 && voiceFirmVer < 14) // 14 - 6 == 8
                    	miposaurVoiceFirmwareVersion = 1;
                    else if (voiceFirmVer >= 14 && voiceFirmVer < 22) // 22 - 14 == 8
                    	miposaurVoiceFirmwareVersion = 2;
                    else if (voiceFirmVer >= 22 && voiceFirmVer < 30) // 30 - 22 == 8
                    	miposaurVoiceFirmwareVersion = 3;
                    else if (voiceFirmVer >= 30 && voiceFirmVer < 38) // 38 - 30 == 8
                    	miposaurVoiceFirmwareVersion = 4;
                    else if (voiceFirmVer >= 38 && voiceFirmVer < 46) // 46 - 38 == 8
                    	miposaurVoiceFirmwareVersion = 5;
                    else if (voiceFirmVer >= 46 && voiceFirmVer < 54) // 54 - 46 == 8
                    	miposaurVoiceFirmwareVersion = 6;
                    else if (voiceFirmVer >= 54 && voiceFirmVer < 62) // 62 - 54 == 8
                    	miposaurVoiceFirmwareVersion = 7;
                    else if (voiceFirmVer >= 62 && voiceFirmVer < 70) // 70 - 62 == 8
                    	miposaurVoiceFirmwareVersion = 8;
                    else if (voiceFirmVer >= 70 && voiceFirmVer < 78) // 78 - 70 == 8
                    	miposaurVoiceFirmwareVersion = 9;
                    else if (voiceFirmVer >= 78 && voiceFirmVer < 86) // 86 - 78 == 8
                    	miposaurVoiceFirmwareVersion = 10;
                    else if (voiceFirmVer >= 86 && voiceFirmVer < 94) // 94 - 86 == 8
                    	miposaurVoiceFirmwareVersion = 11;
                    else if (voiceFirmVer >= 94 && voiceFirmVer < 102) // 102 - 94 == 8
                    	miposaurVoiceFirmwareVersion = 12;
                    else
                    	miposaurVoiceFirmwareVersion = 0;


                    miposaurHardwareVersion = dataArray.get(1);
                    if (callbackInterface != null)
                        callbackInterface.miposaurRobotDidReceiveHardwareVersion(miposaurHardwareVersion, miposaurVoiceFirmwareVersion);

                }
                else
                {
                    Log.e("MipRobot", "ERROR: Data array count incorrect for MipGetHardwareVersion command");
                }
            }
            else if (commandValue == MiposaurCommandValues.kMiposaurGetSoftwareVersion)
            {
                // Bytes 0 to 2 are the year offset from 2000, a 1-based month and the day.
                // Calendar months are 0-based, so 1 is subtracted, with a floor of 0 so a month
                // byte of 0 also maps to the first month.
                if (dataArray.size() == 4)
                {
                    Calendar cal = Calendar.getInstance();
                    cal.set(dataArray.get(0) + 2000, Math.max(0, dataArray.get(1) - 1), dataArray.get(2));

                    miposaurFirmwareVersionId = dataArray.get(3);
                    // Calendar.set leaves the time of day at the moment getInstance was called, so
                    // the date carries the current clock time.
                    miposaurFirmwareVersionDate = cal.getTime();
                    if (callbackInterface != null)
                        callbackInterface.miposaurRobotDidReceiveSoftwareVersion(miposaurFirmwareVersionDate, miposaurFirmwareVersionId);
                    
                    Log.e("MiposaurRobot", "miposaurFirmwareVersionDate "+miposaurFirmwareVersionDate);
                    
                }
                else
                {
                    Log.e("MiposaurRobot", "ERROR: Data array count incorrect for MiposaurGetSoftwareVersion command: " + robotCommand.description());
                }
            }
            else if (commandValue == MiposaurCommandValues.kMiposaurGetVolumeLevel) // Return Voice Volume
            {
            	Log.d("getMiposaurVolumeLevel","return data");
                // Only a single-byte reply updates the volume.
                if (dataArray.size() == 1)
                {
                    miposaurVolume = dataArray.get(0);
                    if (callbackInterface != null)
                    	callbackInterface.miposaurRobotDidReceiveVolumeLevel(miposaurVolume);
                }
                else
                {
                    Log.e("MiposaurRobot", "Data array count incorrect for MiposaurGetVolumeLevel command");
                }
            }
            else if (commandValue == MiposaurCommandValues.kMiposaurGetToyActivatedStatus)
            {
                // One status byte whose four flag bits go to the callback in order.
                if (dataArray.size() == 1)
                {
                    // A status byte with none of the four mask bits set reports four false values.
                    byte status = dataArray.get(0);
                    if (callbackInterface != null)
                        callbackInterface.miposaurRobotDidReceiveToyActivationStatus(this,
                                (status & BluetoothRobotPrivate.kActivation_Activate) != 0,
                                (status & BluetoothRobotPrivate.kActivation_ActivationSentToFlurry) != 0,
                                (status & BluetoothRobotPrivate.kActivation_HackerUartUsed) != 0,
                                (status & BluetoothRobotPrivate.kActivation_HackerUartUsedSentToFlurry) != 0);
                }
                else
                {
                    Log.e("MiposaurRobot", "ERROR: Data array count incorrect for MiposaurGetToyActivatedStatus command");
                }
            }
            else if (commandValue == MiposaurCommandValues.kMiposaurReceiveIRCommand) // Gaming transmission
            {
            	// The raw data array and its length are passed on without any length check.
            	if (callbackInterface != null)
            		callbackInterface.miposaurRobotDidReceiveIRCommand(dataArray, dataArray.size());
            }
            else if (commandValue == MiposaurCommandValues.kMiposaurCheckBootmode)
	        {
            	ArrayList<Byte> data = dataArray;
            	
	          	if (data.size() == 1)
	          	{
	          		// A single byte is mapped to a ping response; only the bootloader value
	          		// reports true, and every other mapped result reports false.
	          		bootMode = MiposaurCommandValues.kMiposaurPingResponse.getParamWithValue(data.get(0));
	          		
	          		if (bootMode == MiposaurCommandValues.kMiposaurPingResponse.kMiposaurPingResponseBootloader) //in bootloader
	          		{
	          			if (callbackInterface != null)
	          				callbackInterface.miposaurRobotIsCurrentlyInBootloader(this,true);           		
	          		}
	          		
	          		else //not in bootloader
	          		{
	          			if (callbackInterface != null)
	          				callbackInterface.miposaurRobotIsCurrentlyInBootloader(this,false);        		
	          		}
	          	}
	          	
	          	else if (data.size() == 0)
	          	{
	          		// An empty reply counts as normal ROM without a bootloader.
	          		bootMode = MiposaurCommandValues.kMiposaurPingResponse.kMiposaurPingResponseNormalRomNoBootloader;
	          		if (callbackInterface != null)
	          			callbackInterface.miposaurRobotIsCurrentlyInBootloader(this,false);
	          	}
	          	else
	          	{
	          		// Any length other than 0 or 1 is only logged, and bootMode keeps its previous
	          		// value.
	          		Log.e("MiposaurRobot", "ERROR: Data array count incorrect for MiposaurGetUserData command");
	          	}
	        }	

        }
    }

//MARK: Miposaur Robot Comprehensive Protocol Delegate Interface
    public interface MiposaurRobotInterface
    {
    	/**
    	 * Called for every reply before built-in parsing; returning true skips that parsing only
    	 * while disableReceivedCommandProcessing is also true.
    	 */
    	boolean miposaurRobotBluetoothDidProcessedReceiveRobotCommand(MiposaurRobot pMipRobot, RobotCommand pRobotCommand);
    	void miposaurRobotDidReceiveBatteryLevelReading(MiposaurRobot pMipRobot, int batteryLevel);
    	void miposaurRobotDidReceiveWeightReading(byte weightReading, boolean isMipHigh);
    	void miposaurRobotDidReceiveHardwareVersion(int version, int voiceFirmwareVersion);
    	void miposaurRobotDidReceiveSoftwareVersion(Date firmwareVersion, int firmwareVersionId);
    	void miposaurRobotDidReceiveVolumeLevel(int newVolumeLevel);
    	void miposaurRobotDidReceiveIRCommand(ArrayList<Byte> irPacket, int packetLength); 	
    	void miposaurDeviceReady(MiposaurRobot pMipRobot);
    	void miposaurDeviceDisconnected(MiposaurRobot pMipRobot);
    	void miposaurRobotDidReceiveToyActivationStatus(MiposaurRobot pMipRobot, boolean pMaleActivated, boolean pFemaleActivated, boolean pDancerActivated, boolean pGingerActivated);
        /**
         * Receives the stored position after each valid status reply.
         */
        void miposaurRobotDidReceivePosition(MiposaurRobot pMipRobot, byte position);
        /**
         * Receives false for every ping reply that does not map to the bootloader value, including
         * an empty one.
         */
        void miposaurRobotIsCurrentlyInBootloader(MiposaurRobot pMipRobot, boolean pIsInBootloader);       
    }
}
