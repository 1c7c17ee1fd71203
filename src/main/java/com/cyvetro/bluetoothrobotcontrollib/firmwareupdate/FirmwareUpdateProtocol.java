/*
 * Drives a firmware upload to a robot's bootloader as a chain of request and reply steps. Each
 * step builds a FirmwareUpdateCommand stamped with the shared packetNumber and hands it to the
 * parent robot. Connect records the command as currentCommand and pushes it on firmwareSentStack
 * before sending; the other steps do so in the send callback. processResponseData decodes each
 * reply against currentCommand, checks its packet number and ack checksum, and then chooses the
 * next step. The order runs Connect, Sync, GetDeviceId, ReadConfig, GetFirmwareVersion, the APROM
 * chunks and WriteChecksum, then a reconnect whose Sync leads to the data flash chunks, if any,
 * and RunAprom. A Timer watchdog reconnects when no reply comes and reports failure after repeated
 * timeouts.
 */
package com.cyvetro.bluetoothrobotcontrollib.firmwareupdate;

import android.os.Handler;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.MipCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdateProtocol {
	/**
	 * Run from the send-completion callback once the command is recorded; the upload chain passes
	 * empty ones because each next step is chosen by the reply, not by the send.
	 */
	public interface FirmwareCommandSendCallback {
		void callbackAction();
	}

	public interface FirmwareUploadSuccessCallback {
		void callbackAction();
	}

	public interface FirmwareUploadFailureCallback {
		void callbackAction();
	}
	
	/**
	 * Gets fractions from 0 to 1: 0.05 after Connect, 0.1 Sync, 0.15 DeviceId, 0.2 ReadConfig, 0.2
	 * to 0.8 over the chunks, 0.85 when APROM is done, 0.95 after WriteChecksum or the data flash,
	 * and 1.0 at RunAprom. The data flash chunks report along the same 0.2 to 0.8 band again.
	 */
	public interface FirmwareUploadProgressCallback {
		void callbackAction(float progress);
	}

	private final int kMaxFailRetries = 3;
	private final int kResponseTimeout = 15000; //15 sec
	private final int kResponseTimeoutWhenConnect = 2000; //2 sec
	  private final int kWaitAfterUartChange = 3000; //3 sec
	private final boolean checkTotalLengthValue = false;
	private final int kErrorPacketNumber = 65535;

	public BluetoothRobotPrivate parentBluetoothRobot;
	/**
	 * A command goes out with number n and its reply must carry n+1, so each exchange uses two
	 * numbers; connectWithCallback restarts the count at 1.
	 */
	private int packetNumber;
	private int failRetryCount;
	private FirmwareUploadSuccessCallback successCallback;
	private FirmwareUploadFailureCallback failureCallback;
	private FirmwareUploadProgressCallback progressCallback;
	/**
	 * Grows by one entry per recorded command and is never popped during an upload; only its last
	 * entry is read, for the ack checksum and the chunk's parent command.
	 */
	public ArrayList<FirmwareUpdateCommand> firmwareSentStack;
	private byte[] data;
	public FirmwareUpdateResponse lastFirmwareResponse;
	public boolean useAckChecksum;
	public boolean checkAckPacketNumber;
	public boolean isConnected;
	private boolean flashedCorrectly;
	private byte[] uploadFirmwareData;
	private byte[] uploadFlashData;
	private Date uploadFirmwareVerDate;
	private byte uploadFirmwareVerRev;
	/**
	 * Chunk count of the current large upload, taken before the first chunk is removed; it is the
	 * denominator of the chunk progress.
	 */
	private int uploadFirmwareDataTotalPackets;
	/**
	 * Chunks still to send for the current APROM or data flash upload; each reply to a chunk takes
	 * the next one from the front.
	 */
	private ArrayList<FirmwareUpdateCommand> largeDataCommandQueue;
	private Timer responseTimeout;
	private Timer sendTimer;
	public BluetoothRobotConstants.kModuleParameterUARTBaudRateValues currentBaudRate;
	public FirmwareUpdateCommand.kISPFlashModeValue flashMode;
	/**
	 * Tells the decoder how to read the next reply and picks the branch in processResponseData; it
	 * is set when a command is recorded, so a reply is matched to the last command sent.
	 */
	private FirmwareUpdateCommand.kISPCmdValue currentCommand;
	public int config0;
	public int config1;

	public FirmwareUpdateProtocol() {
		clearVars();
	}

	public FirmwareUpdateProtocol(BluetoothRobotPrivate robot) {
		this();
		parentBluetoothRobot = robot;
	}

	/**
	 * Resets the upload state to start again from packet 1 with both ack checks on.
	 * progressCallback, largeDataCommandQueue, currentCommand and the timers are left as they are.
	 * A fresh empty sent stack makes any late reply hit the no-context branch of
	 * processResponseData.
	 */
	public void clearVars() {
		packetNumber = 1;
		failRetryCount = 0;
		successCallback = null;
		failureCallback = null;
		data = null;
		firmwareSentStack = new ArrayList<FirmwareUpdateCommand>();
		lastFirmwareResponse = null;
		useAckChecksum = true;
		checkAckPacketNumber = true;
		isConnected = false;
		flashedCorrectly = false;
		uploadFirmwareData = null;
		uploadFirmwareVerDate = null;
		uploadFirmwareVerRev = 0;
		uploadFlashData = null;
	}


	public synchronized void stopWatchdog() {
		if (responseTimeout != null) {
			responseTimeout.cancel();
			responseTimeout.purge();
			responseTimeout = null;
		}
	}

	public void resetWatchdog() {
		resetWatchdog(kResponseTimeout);
	}

	/**
	 * Replaces any armed watchdog with a new Timer, each with its own thread, that fires once
	 * after timeout milliseconds. The send methods call this before sending so that each command
	 * gets a fresh deadline.
	 */
	public synchronized void resetWatchdog(int timeout) {
		stopWatchdog();

		final Timer timer = new Timer();
		responseTimeout = timer;
		responseTimeout.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task is cancelled before its first run goes on, so the period given to schedule
				// never causes a repeat, and the watchdog that a reconnect arms stays armed.
				synchronized (FirmwareUpdateProtocol.this) {
					// A task that fired while the timer was being replaced finds a different
					// responseTimeout under the lock and does nothing.
					if (responseTimeout != timer) {
						return;
					}
					stopWatchdog();
					watchdogTimeout();
				}
			}
    	}, timeout, timeout);
	}

	/**
	 * Retry trace: timeouts one to four raise failRetryCount from 0 to 4 and reconnect each time;
	 * the fifth sees 4 > 3 and reports failure. Any reply resets the count. The failure path
	 * leaves the watchdog stopped and failureCallback set.
	 */
	private void watchdogTimeout() {
		if (failRetryCount > kMaxFailRetries) {
			Log.d("Bootloader", "FirmwareUpdateProtocol: Error - Tried " + kMaxFailRetries + " times but some commands timed out");
			if (failureCallback != null) {
				failureCallback.callbackAction();
			}
		}
		else {
			failRetryCount++;
			connectWithCallback(null);
		}
	}

	public void checkForBootloader() {
		// Goes out as an ordinary robot command through sendRobotCommand, not through the firmware
		// command path.
		parentBluetoothRobot.sendRobotCommand(RobotCommand.create(MipCommandValues.kMipCheckBootmode));
	}

	public void setCurrentBaudRate(BluetoothRobotConstants.kModuleParameterUARTBaudRateValues baudRate) {
		currentBaudRate = baudRate;
	}

	/**
	 * Synchronized on the same monitor as the watchdog task and connectWithCallback, so a timeout
	 * and a reply are never handled at the same time.
	 */
	public synchronized void processResponseData(byte[] responseData) {
		// Any reply at all, even one of the wrong size, clears the retry count.
		failRetryCount = 0;

		StringBuilder s = new StringBuilder();
		for (byte b : responseData) {
			s.append(String.format("%02X ", b));
		}
		Log.d("Bootloader", "Raw Response Data (" + responseData.length + " bytes) " + s.toString());

		if (firmwareSentStack.size() == 0) {
			stopWatchdog();
			Log.d("Bootloader", "FIRMWARE PROTOCOL: Received a firmware response but cannot process as we have no sent command context");
		}
		else{
			data = responseData.clone();

			// Only a reply of exactly the encoded size is decoded. Any other size is held in data
			// but otherwise ignored, and the armed watchdog keeps running.
			if((data.length == FirmwareUpdateResponse.kFirmwareResponseEncodedCommandSize))
			{
				stopWatchdog();
				// The reply layout depends on which command was sent, so currentCommand selects
				// how it is decoded.
				FirmwareUpdateResponse response = FirmwareUpdateResponse.responseWithBase64EncodedData(data, currentCommand);
				Log.d("Bootloader", "processResponseData " + response.toString());
				data = null;
				// Counts the reply's number for every decoded reply, rubbish data included. After
				// sending n, packetNumber becomes n+1, which the check below compares with the
				// reply.
				packetNumber++;

				if (response.isRubbishData) {
					stopWatchdog();
					Log.d("Bootloader", "FirmwareUpdateProtocol: Error - Invalid Response (the bootloader sent rubbish data)");
				}
				else {
					// A reply with kErrorPacketNumber aborts the upload. The callback is cleared
					// after firing, so this path reports failure at most once.
					if (response.packetNumber == kErrorPacketNumber) {
						stopWatchdog();
						Log.d("Bootloader", "FirmwareUpdateProtocol: Error from Bootloader aborting");
						if (failureCallback != null) {
							failureCallback.callbackAction();
							failureCallback = null;
						}
					}
					else {
						// Connect replies are exempt. Example: Sync goes out as 3, packetNumber
						// becomes 4 on its reply, and a reply numbered 4 passes.
						if (checkAckPacketNumber && response.cmdValue != FirmwareUpdateCommand.kISPCmdValue.kISPCmd_Connect && response.packetNumber != packetNumber) {
							stopWatchdog();
							Log.d("Bootloader", "FirmwareUpdateProtocol: Error - This FirmwareCommand packet is discarded because packet number (" + response.packetNumber + ") doesn't match with our expected (" + packetNumber + ")");
						}
						else {
							lastFirmwareResponse = response;

							//check the ack checksum matches what we had
							if (useAckChecksum && firmwareSentStack.get(firmwareSentStack.size() - 1).commandChecksum != lastFirmwareResponse.ackChecksum) {
								stopWatchdog();
								Log.d("Bootloader", "FirmwareUpdateProtocol: Error - Failed to update firmware, got invalid checksum from resopnse!! (got " + response.ackChecksum + " but expected " + firmwareSentStack.get(firmwareSentStack.size() - 1).commandChecksum);
								if (failureCallback != null) {
									failureCallback.callbackAction();
									failureCallback = null;
								}
							}
							else {
								// Each case below that continues the chain adds one more to
								// packetNumber before sending, so the next command uses the
								// reply's number plus one.
								failRetryCount = 0;
								switch (currentCommand) {
									case kISPCmd_Connect:
									{
										Log.d("Bootloader", "FirmwareUpdateProtocol: Connected to Bootloader");
										// flashedCorrectly is true only on the reconnect made
										// after WriteChecksum. That pass skips progress reporting
										// here, and the Sync case then writes the data flash, if
										// any, and runs APROM instead of reading the device again.
										if (!flashedCorrectly) {
											progressCallback.callbackAction(0.05f);
										}

										isConnected = true;
										packetNumber++;

										// Sync sends packetNumber both as its own number and as
										// its payload.
										syncPacketNumberWithCallback(new FirmwareCommandSendCallback() {
											@Override
											public void callbackAction() {
											}
										});
										break;
									}

									case kISPCmd_Disconnect:
									{
										Log.d("Bootloader", "FirmwareUpdateProtocol: Disconnected from Bootloader");
										isConnected = false;
										break;
									}

									case kISPCmd_GetFlashMode:
									{
										// GetFlashMode, Disconnect, SetBaudRate and PlaySound send
										// nothing further; with the watchdog already stopped, the
										// chain rests until a caller sends again.
										Log.d("Bootloader", "FirmwareUpdateProtocol: Boot Mode " + response.bootModeString());

										break;
									}

									case kISPCmd_SetBaudRate:
									{
										Log.d("Bootloader", "FirmwareUpdateProtocol: Changed Baud Rate to " + currentBaudRate);
										// Switches the robot's UART to the rate recorded when
										// SetBaudRate was sent, only after the bootloader has
										// acknowledged it.
										parentBluetoothRobot.setBluetoothUARTBuardRate(currentBaudRate);


										break;
									}

									case kISPCmd_SyncPacketNumber:
									{
										Log.d("Bootloader", "FirmwareUpdateProtocol: Packet Number Synced to " + packetNumber);
										packetNumber++;

										if (flashedCorrectly && uploadFlashData != null && uploadFlashData.length > 0) {
											updateDataFlashWithData(uploadFlashData, new FirmwareCommandSendCallback() {
												@Override
												public void callbackAction() {
												}
											});
										}
										else if (flashedCorrectly) {
											runApromWithCallback(new FirmwareCommandSendCallback() {
												@Override
												public void callbackAction() {
												}
											});
										}
										else {
											progressCallback.callbackAction(0.1f);
											getDeviceIdWithCallback(new FirmwareCommandSendCallback() {
												@Override
												public void callbackAction() {
												}
											});
										}

										break;
									}

									case kISPCmd_GetDeviceId:
									{
										Log.d("Bootloader", "FirmwareUpdateProtocol: DeviceID=" + response.deviceId);
										progressCallback.callbackAction(0.15f);

										packetNumber++;
										readConfigWithCallback(new FirmwareCommandSendCallback() {
											@Override
											public void callbackAction() {
											}
										});
										break;
									}

									case kISPCmd_ReadConfig:
									{
										progressCallback.callbackAction(0.2f);

										Log.d("Bootloader", "FirmwareUpdateProtocol: Read Config0=" + response.config0 + " Config1=" + response.config1);

										packetNumber++;
										getFirmwareVersionWithCallback(new FirmwareCommandSendCallback() {
											@Override
											public void callbackAction() {
											}
										});
										break;
									}

									case kISPCmd_GetFirmwareVersion:
									{
										packetNumber++;

										// With empty firmware data nothing is sent and the chain
										// halts here with the watchdog stopped.
										if (uploadFirmwareData.length > 0) {
											updateApromWithData(uploadFirmwareData, new FirmwareCommandSendCallback() {
												@Override
												public void callbackAction() {
												}
											});
										}
										break;
									}

									case kISPCmd_UpdateAprom:
									case kISPCmd_UpdateDataFlash:
									{
										// finishedExtendedPacketSending counts its own packet, as
										// after the last extended packet.
										if (largeDataCommandQueue.size() > 0) {
											packetNumber++;
											sendNextCommandFromQueueWithCallback(new FirmwareCommandSendCallback() {
												@Override
												public void callbackAction() {
												}
											});
										}
										else {
											finishedExtendedPacketSending(currentCommand, response);
										}
										break;
									}

									case kISPCmd_WriteChecksum:
									{
										Log.d("Bootloader", "FirmwareUpdateProtocol: Successfully wrote checksum " + response.totalLengthChecksum);

										Log.d("Bootloader", "FirmwareUpdateProtocol: Running APRom...");
										progressCallback.callbackAction(0.95f);

										// Must be set before the reconnect below;
										// connectWithCallback leaves this flag alone while it
										// restarts packetNumber at 1.
										flashedCorrectly = true;

										// Reconnects to the bootloader so that, with
										// flashedCorrectly set, the following Sync leads to the
										// data flash, if any, and RunAprom.
										connectWithCallback(new BRBaseService.BRServiceAction() {
											@Override
											public void serviceActionCallback(Error error) {
											}
										});

										break;
									}

									case kISPCmd_PlaySound: {
										Log.d("Bootloader", "FirmwareUpdateProtocol: Played sound");


										break;
									}

									case kISPCmd_ExtendedPacket: {
										// Example: with 100 chunks and 50 still queued, the
										// progress is 0.2 + (1 - 0.5) * 0.6 = 0.5; an empty queue
										// gives 0.8.
										float progress = (float) (0.2f + (1.0 - (float) largeDataCommandQueue.size() / uploadFirmwareDataTotalPackets) * 0.6f);

										progressCallback.callbackAction(progress);

										if (largeDataCommandQueue.size() > 0) {
											packetNumber++;
											sendNextCommandFromQueueWithCallback(new FirmwareCommandSendCallback() {
												@Override
												public void callbackAction() {
												}
											});
										}
										else {
											// The last sent chunk is an extended command whose
											// parentCommand tells whether APROM or the data flash
											// has just finished.
											FirmwareUpdateExtendedCommand firmwareCommand = ((FirmwareUpdateExtendedCommand) firmwareSentStack.get(firmwareSentStack.size() - 1));
											finishedExtendedPacketSending(firmwareCommand.parentCommand, response);
										}

										break;
									}

									case kISPCmd_Error: {
										stopWatchdog();
										Log.d("Bootloader", "FirmwareUpdateProtocol: There was an unknown error updating");
										// Unlike the abort paths above, failureCallback stays set
										// after this call.
										failureCallback.callbackAction();

										break;
									}

									default:
										break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs after the last chunk's reply. It advances packetNumber once for the next command and
	 * then either writes the APROM checksum or, after the data flash, runs APROM.
	 */
	public void finishedExtendedPacketSending(FirmwareUpdateCommand.kISPCmdValue cmdValue, FirmwareUpdateResponse response) {
		packetNumber++;

		if (cmdValue == FirmwareUpdateCommand.kISPCmdValue.kISPCmd_UpdateAprom) {
			Log.d("Bootloader", "FirmwareUpdateProtocol: Successfully updated APRom with Checksum: " + firmwareSentStack.get(firmwareSentStack.size() - 1).totalLengthChecksum);
			progressCallback.callbackAction(0.85f);

			// Uses the total-length checksum carried by the last sent chunk and the full image
			// length, with the version date and revision given to updateFirmwareWithData.
			writeChecksum(firmwareSentStack.get(firmwareSentStack.size() - 1).totalLengthChecksum, uploadFirmwareData.length, uploadFirmwareVerDate, uploadFirmwareVerRev, new FirmwareCommandSendCallback() {
				@Override
				public void callbackAction() {
				}
			});
		}
		else if (cmdValue == FirmwareUpdateCommand.kISPCmdValue.kISPCmd_UpdateDataFlash) {
			Log.d("Bootloader", "FirmwareUpdateProtocol: Successfully updated Flash Data with Checksum:" + response.totalLengthChecksum);
			progressCallback.callbackAction(0.95f);

			Log.d("Bootloader", "FirmwareUpdateProtocol: Running APRom...");
			// runApromWithCallback itself reports 1.0 and success as soon as its send completes.
			runApromWithCallback(new FirmwareCommandSendCallback() {
				@Override
				public void callbackAction() {
					progressCallback.callbackAction(1.0f);
					successCallback.callbackAction();
				}
			});
		}
	}

	public void updateFirmwareWithData(byte[] data, Date firmwareDate, byte firmwareRevision, FirmwareUploadSuccessCallback successCallback, FirmwareUploadFailureCallback failCallback, FirmwareUploadProgressCallback progressCallback) {
		updateFirmwareWithData(data, firmwareDate, firmwareRevision, null, successCallback, failCallback, progressCallback);
	}

	/**
	 * flashData may be null, in which case no data flash step is run. The callbacks are stored for
	 * the whole chain, which starts here with a connect.
	 */
	public void updateFirmwareWithData(byte[] data, Date firmwareDate, byte firmwareRevision, byte[] flashData, FirmwareUploadSuccessCallback successCallback, FirmwareUploadFailureCallback failCallback, FirmwareUploadProgressCallback progressCallback) {
		Log.d("Bootloader", "Data Length: " + data.length);

		// 0x10000 is 65536 bytes. A larger image is only logged: no callback fires and no state
		// changes.
		if (data.length > 0x10000) {
			Log.e("Bootloader", "Data must be less than or equal to 65536 bytes");
		}
		else {
      clearVars();

			this.successCallback = successCallback;
			this.failureCallback = failCallback;
			this.progressCallback = progressCallback;

			uploadFirmwareVerDate = firmwareDate;
			uploadFirmwareVerRev = firmwareRevision;
			uploadFirmwareData = data;
			uploadFlashData = flashData;

			connectWithCallback(null);
		}
	}


	/**
	 * Starts or restarts the bootloader session: a reply to Connect sends Sync, and a missing
	 * reply makes the watchdog call this again.
	 */
	public synchronized void connectWithCallback(BRBaseService.BRServiceAction callback) {
		Log.d("Bootloader", "connectWithCallback");

		// Connect uses the shorter 2-second deadline, so an unanswered connect is retried sooner
		// than other commands.
		resetWatchdog(kResponseTimeoutWhenConnect);
		packetNumber = 1;
		data = null;

		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_Connect, packetNumber);
		currentCommand = firmwareCommand.cmdValue;
		// Recorded before sending, unlike the other steps, which record in their send callback.
		firmwareSentStack.add(firmwareCommand);

    Log.d("Bootloader", "connectWithCallback send command: " + firmwareCommand.toString());
		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, callback);
	}

  /**
   * Stops the watchdog first so that no timeout fires during the delay.
   */
  public void connectWithCallback(final BRBaseService.BRServiceAction callback, final int delayTime) {
    stopWatchdog();
    // A Handler made without a Looper binds to the calling thread's Looper, so this overload must
    // be called from a thread that has one, such as the main thread.
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        connectWithCallback(callback);
      }
    }, delayTime);
  }

	/**
	 * Arms no watchdog; the reply to Disconnect only clears isConnected. The callback is called
	 * unguarded, so it must be non-null.
	 */
	public void disconnectWithCallback(final BRBaseService.BRServiceAction callback) {
		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_Disconnect, packetNumber);

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.serviceActionCallback(error);
			}
		});
	}

	/**
	 * Arms no watchdog, and its reply only logs, so nothing follows it in the chain.
	 */
	public void playSoundValue(byte soundValue, final FirmwareCommandSendCallback callback) {
		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_PlaySound, packetNumber, soundValue);

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}

	public void updateApromWithData(byte[] data, final FirmwareCommandSendCallback callback) {
		updateApromAtStartAddress(0, data, callback);
	}

	/**
	 * The builder gets the current packetNumber and the start address, and all the chunks are
	 * queued. Only the first is sent here; each reply sends the next. If the builder returns no
	 * chunks, nothing is sent, and the 15-second watchdog armed above will reconnect.
	 */
	public void updateApromAtStartAddress(int address, byte[] data, final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		largeDataCommandQueue = FirmwareUpdateExtendedCommand.updateApromCommandArrayWithData(data, packetNumber, address);
		uploadFirmwareDataTotalPackets = largeDataCommandQueue.size();

		if (largeDataCommandQueue.size() > 0) {
			final FirmwareUpdateCommand firstCommand = largeDataCommandQueue.get(0);
			largeDataCommandQueue.remove(0);
			Log.d("Bootloader", "First command: "+firstCommand.toString());

			parentBluetoothRobot.sendFirmwareCommand(firstCommand, new BRBaseService.BRServiceAction() {
				@Override
				public void serviceActionCallback(Error error) {
					currentCommand = firstCommand.cmdValue;
					firmwareSentStack.add(firstCommand);

					callback.callbackAction();
				}
			});
		}
		else {
			Log.e("Bootloader","updateApromAtStartAddress largeDataCommandQueue size is 0");
		}
	}

	/**
	 * Like updateApromWithData, for the data flash; the reply to its last chunk runs APROM.
	 */
	public void updateDataFlashWithData(byte[] data, final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		largeDataCommandQueue = FirmwareUpdateExtendedCommand.updateFlashDataCommandArrayWithData(data, packetNumber, 0);
		uploadFirmwareDataTotalPackets = largeDataCommandQueue.size();
		// The Sync case only calls this with non-empty uploadFlashData.
		final FirmwareUpdateCommand firstCommand = largeDataCommandQueue.remove(0);

		parentBluetoothRobot.sendFirmwareCommand(firstCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firstCommand.cmdValue;
				firmwareSentStack.add(firstCommand);

				callback.callbackAction();
			}
		});
	}

	/**
	 * Sends one queued chunk with a fresh 15-second deadline; with an empty queue it only rearms
	 * the watchdog.
	 */
	public void sendNextCommandFromQueueWithCallback(final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		if (largeDataCommandQueue.size() > 0) {
			// The cast lets the ExtendedPacket reply later read this chunk's parentCommand from
			// the sent stack.
			final FirmwareUpdateExtendedCommand nextCommand = (FirmwareUpdateExtendedCommand) largeDataCommandQueue.get(0);
			largeDataCommandQueue.remove(0);
			Log.d("Bootloader", "nextCommand: " + nextCommand.toString());

			parentBluetoothRobot.sendFirmwareCommand(nextCommand, new BRBaseService.BRServiceAction() {
				@Override
				public void serviceActionCallback(Error error) {
					currentCommand = nextCommand.cmdValue;
					firmwareSentStack.add(nextCommand);

					callback.callbackAction();
				}
			});
		}
	}

	/**
	 * Stops the watchdog and empties both lists before clearVars replaces the sent stack, so
	 * replies still in flight are dropped as having no context.
	 */
	public void cancelFirmwareUpdate() {
		stopWatchdog();
		if (largeDataCommandQueue != null) {
			largeDataCommandQueue.clear();
		}
		if (firmwareSentStack != null) {
			firmwareSentStack.clear();
		}
		clearVars();
	}


	public void readConfigWithCallback(final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_ReadConfig, packetNumber);

		Log.d("Bootloader", "readConfigWithCallback "+firmwareCommand.toString());

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}

	/**
	 * Called right after the Connect reply. The bootloader's reply to it leads to GetDeviceId on a
	 * first pass, or to the data flash or RunAprom after the checksum is written.
	 */
	public void syncPacketNumberWithCallback(final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_SyncPacketNumber, packetNumber, packetNumber);
		Log.d("Bootloader", "syncPacketNumberWithCallback: "+firmwareCommand.toString());

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}

	public void getFirmwareVersionWithCallback(final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_GetFirmwareVersion, packetNumber);
		Log.d("Bootloader", "getFirmwareVersionWithCallback: "+firmwareCommand.toString());

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}

	public void getDeviceIdWithCallback(final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_GetDeviceId, packetNumber);
		Log.d("Bootloader", "getDeviceIdWithCallback: "+firmwareCommand.toString());

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}

	public void runApromWithCallback(final FirmwareCommandSendCallback callback) {
		// No reply is awaited: success is reported as soon as the send completes, so the watchdog
		// is stopped instead of rearmed.
		stopWatchdog();

		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_RunAprom, packetNumber);
		Log.d("Bootloader", "runApromWithCallback: "+firmwareCommand.toString());

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				progressCallback.callbackAction(1.0f);
				successCallback.callbackAction();
			}
		});
	}

	/**
	 * No branch of processResponseData handles RunLdrom or Reset, so their replies reach the
	 * default branch and nothing further is sent.
	 */
	public void runLdromWithCallback(final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_RunLdrom, packetNumber);
		Log.d("Bootloader", "runLdromWithCallback: "+firmwareCommand.toString());

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}


	public void resetWithCallback(final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_Reset, packetNumber);
		Log.d("Bootloader", "resetWithCallback: "+firmwareCommand.toString());

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}


	public void writeChecksum(int totalLengthChecksum, int totalLength, Date firmwareDate, byte firmwareRev, final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		// Calendar YEAR is cut to its low eight bits by the byte cast, and MONTH is zero-based,
		// with January as 0.
		Calendar c = Calendar.getInstance();
		c.setTime(firmwareDate);
	    byte year = (byte)c.get(Calendar.YEAR);
	    byte month = (byte)c.get(Calendar.MONTH);
	    byte day = (byte)c.get(Calendar.DAY_OF_MONTH);

	    byte[] dateData = {year, month, day, firmwareRev};
	    // The command carries the image length, its checksum and four bytes of year, month, day
	    // and revision.
	    final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_WriteChecksum, packetNumber, totalLength, totalLengthChecksum, dateData);
		Log.d("Bootloader", "writeChecksum: "+firmwareCommand.toString());

	    parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}


	public void setBaudRate(final BluetoothRobotConstants.kModuleParameterUARTBaudRateValues baudRate, final FirmwareCommandSendCallback callback) {
		resetWatchdog();

		// Sends the rate's numeric value with a second argument of 0.
		final FirmwareUpdateCommand firmwareCommand = FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_SetBaudRate, packetNumber, baudRate.getValue(), 0);
		Log.d("Bootloader", "setBaudRate: "+firmwareCommand.toString());

		parentBluetoothRobot.sendFirmwareCommand(firmwareCommand, new BRBaseService.BRServiceAction() {
			@Override
			public void serviceActionCallback(Error error) {
				// Stored on send so that the SetBaudRate reply case can apply this rate to the
				// robot's UART.
				currentBaudRate = baudRate;
				currentCommand = firmwareCommand.cmdValue;
				firmwareSentStack.add(firmwareCommand);

				callback.callbackAction();
			}
		});
	}


}
