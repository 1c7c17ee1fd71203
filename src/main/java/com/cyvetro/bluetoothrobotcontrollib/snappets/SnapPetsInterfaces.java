/*
 * Callback set through which a SnapPets reports its connection state, security and module
 * parameters, PIN checks, settings, button and photo notifications, photo listing, deletion,
 * capture and transfer, and product activation status, each as one method call.
 */
package com.cyvetro.bluetoothrobotcontrollib.snappets;

import java.nio.ByteBuffer;

/**
 * Receives the connection events, photos, settings and notifications that a SnapPets reports.
 */
public interface SnapPetsInterfaces {
	void snapPetsDeviceConnected(SnapPets snapPets);
	void snapPetsDeviceReconnecting(SnapPets snapPets);
	void snapPetsDeviceReady(SnapPets snapPets);
	void snapPetsDeviceDisconnected(SnapPets snapPets, boolean isReconnecting);
	void snapPetsDeviceDidReceiveSecurity();
	void snapPetsDeviceDidReceiveBRModuleParameters();
	void snapPetsDeviceDidAuthenticatePinCode(boolean isValid);
	void snapPetsDeviceDidReceiveSettings();
	void snapPetsDeviceDidButtonPressedNotification(int type);
	void snapPetsDeviceDidNewPhotoNotification(int id);
	void snapPetsDeviceDidPhotoFullNotification();
	void snapPetsDeviceDidListPhotos(int count);
	void snapPetsDeviceDidDeletedPhoto(int id);
	void snapPetsDeviceDidTakenPhoto(int status);
	void snapPetsDeviceDidReceivePhotoLength(int length);
	/**
	 * A photo can come as a ByteBuffer, as one byte array or as partial byte arrays.
	 */
	void snapPetsDeviceDidReceivePhoto(ByteBuffer buffer);
	void snapPetsDeviceDidReceivePhotoInByteArray(byte[] array);
	void snapPetsDeviceDidReceivePhotoPartialBytes(byte[] buffer);
	void snapPetsDeviceDidReceiveProductActivationStatus(byte status);
}
