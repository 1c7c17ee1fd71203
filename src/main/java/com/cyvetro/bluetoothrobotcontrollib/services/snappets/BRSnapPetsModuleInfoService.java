/*
 * Mirrors four text properties held by one GATT service (UUID ff90) in public fields and reports
 * each change to property listeners. The four properties are display name, product ID, custom
 * broadcast data and user device name. Read methods request a characteristic value. Write methods
 * trim, encode and send one, and both kinds enable notifications first when the characteristic
 * supports them. Every incoming value goes through notifyCharacteristicHandler, which picks the
 * property by characteristic UUID. A write marks its property as pending with the string it sent,
 * and the next callback for that UUID commits that string instead of decoding the payload.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.snappets;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

public class BRSnapPetsModuleInfoService extends BRBaseService
{
	/**
	 * Last known values. Within this class they are assigned only in notifyCharacteristicHandler,
	 * each assignment followed by a change event, and they stay null until a value arrives.
	 */
	public String displayName;
	public String productID;	
	public String userDeviceName;
	public String customBoardcastData; 
	
    /**
     * Each pending string and flag pair is set together by a write method and cleared together by
     * the next callback for the same characteristic. The commit needs both the flag set and the
     * string non-null.
     */
    private String displayNameInProgress = null;
	private boolean isSettingsDisplayName = false;
    
    private String productIDInProgress = null;
	private boolean isSettingsProductID = false;
    
    private String userDeviceNameInProgress = null;
	private boolean isSettingsUserDeviceName = false;
    
    private String customBoardcastDataInProgress = null;
	private boolean isSettingsCustomBoardcastData = false;
    
	/**
	 * Property names carried by the change events. Listeners must match on these values;
	 * customBoardcastKeyPathKVO is "customBoardcast", which is not the field name.
	 */
	public static final String displayNameKeyPathKVO = "displayName";
    public static final String productIDKeyPathKVO = "productID";
    public static final String userDeviceNameKeyPathKVO = "userDeviceName";
    public static final String customBoardcastKeyPathKVO = "customBoardcast";
    
	/**
	 * Binds this object to service UUID ff90 on the given device address and registers the passed
	 * listener for the change events fired below.
	 */
	public BRSnapPetsModuleInfoService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress)
	{
        super("moduleInfoService", UUID.fromString("0000ff90-0000-1000-8000-00805f9b34fb"), pBluetoothLeService, pBluetoothDeviceAddress);
        addPropertyChangeListener(pListener);
    }
    
	
	/**
	 * Dispatches on the characteristic UUID string, and a UUID matching none of the four branches
	 * is ignored. In each branch a pending write takes priority, so the payload of the first
	 * callback after a write is not decoded. With nothing pending, a null or empty payload leaves
	 * the field unchanged and fires no event.
	 */
	@Override
	public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic)
    {
        if (pCharacteristic.getUuid().toString().equals("0000ff91-0000-1000-8000-00805f9b34fb"))//displayName
        {
            // Commits the string sent by writeModuleInfoSnappetDisplayName. That is the caller's
            // name cut to 15 characters, without the 0x00 byte that was appended on the wire.
            if (isSettingsDisplayName && displayNameInProgress != null)
			{
                String oldDeviceName = displayName;
				displayName = displayNameInProgress;
				displayNameInProgress = null;
				isSettingsDisplayName = false;
				// Index 1 is passed for every property in this handler; listeners receive the old
				// and new values as Strings.
				changes.fireIndexedPropertyChange(displayNameKeyPathKVO, 1,  oldDeviceName, displayName);				
				Log.d("BLE","BRSnapPetsModuleInfoService receive new display name: " + displayName);
			}
			else
			{
				byte[] data = pCharacteristic.getValue();
				if (data != null && data.length > 0)
				{
                    String deviceName = null;
					try {
						deviceName = new String(data, "US-ASCII");
					} catch (UnsupportedEncodingException e) {
						// US-ASCII is a charset every Java platform must support; the catch exists
						// because the String constructor declares the checked exception.
						e.printStackTrace();
					}
                    String oldDeviceName = displayName;
                    displayName = deviceName;				
					changes.fireIndexedPropertyChange(displayNameKeyPathKVO, 1,  oldDeviceName, displayName);					
					Log.d("BLE","BRSnapPetsModuleInfoService receive display nme: " + displayName);
				}
			}
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff96-0000-1000-8000-00805f9b34fb"))//productID
        {
            // Fetched before the branch but only used on the decode path.
            byte[] data = pCharacteristic.getValue();
            if (isSettingsProductID && productIDInProgress != null)
            {
                String oldProductID = productID;
                // productIDInProgress holds the ASCII text that was written, up to 2 characters.
                // So after a write productID holds that text, while after a read it holds the hex
                // rendering built below.
                productID = productIDInProgress;                
                productIDInProgress = null;
                isSettingsProductID = false;
                changes.fireIndexedPropertyChange(productIDKeyPathKVO, 1,  oldProductID, productID);                
                Log.d("BLE","BRSnapPetsModuleInfoService receive new prodctID: " + productID);
            }
            else
            {
                if (data != null && data.length > 0)
                {
                    final StringBuilder stringBuilder = new StringBuilder();
                    for(byte byteChar : data)
                    {
                        // Hex without padding, so each byte gives at least one digit: {0x01, 0x2A}
                        // becomes "12a" and {0x10, 0x02} becomes "102". A negative byte formats as
                        // its unsigned two digits, e.g. (byte)0xF0 gives "f0".
                        stringBuilder.append(String.format("%01x", byteChar));                        
                    }
                    String strData = stringBuilder.toString();
                    
                    String oldProductID = productID;
                    productID = strData;
                    changes.fireIndexedPropertyChange(productIDKeyPathKVO, 1,  oldProductID, productID);                   
                    Log.d("BLE","BRSnapPetsModuleInfoService receive product id: " + productID);
                }
            }
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff98-0000-1000-8000-00805f9b34fb"))//customBoardcastData
        {
            // Same pending-write commit as the display name, using the string stored by
            // writeModuleInfoCustomBroadcastData.
            if (isSettingsCustomBoardcastData && customBoardcastDataInProgress != null)
            {
                String oldCustomBoardcastData = customBoardcastData;
                customBoardcastData = customBoardcastDataInProgress;                
                customBoardcastDataInProgress = null;
                isSettingsCustomBoardcastData = false;
                changes.fireIndexedPropertyChange(customBoardcastKeyPathKVO, 1,  oldCustomBoardcastData, customBoardcastData);
                Log.d("BLE","BRSnapPetsModuleInfoService receive new boardcast data: " + customBoardcastData);
            }
            else
            {
                byte[] data = pCharacteristic.getValue();
                if (data != null && data.length > 0)
                {
                    String strData = null;
                    try {
                        // ASCII like the display name; the user device name branch uses UTF-8
                        // instead, matching how its write method encodes.
                        strData = new String(data, "US-ASCII");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String oldCustomBoardcastData = customBoardcastData;
                    customBoardcastData = strData;
                    changes.fireIndexedPropertyChange(customBoardcastKeyPathKVO, 1,  oldCustomBoardcastData, customBoardcastData);
                    Log.d("BLE","BRSnapPetsModuleInfoService receive new boardcast data: " + customBoardcastData);
                }
            }
        }
        else if (pCharacteristic.getUuid().toString().equals("0000ff9b-0000-1000-8000-00805f9b34fb"))//userDeviceName
        {
            // Commits the caller's name cut to 15 characters, even when the bytes actually sent
            // were shortened further to fit 15 UTF-8 bytes.
            if (isSettingsUserDeviceName && userDeviceNameInProgress != null)
            {
                String oldUserDeviceName = userDeviceName;
                userDeviceName = userDeviceNameInProgress;                
                userDeviceNameInProgress = null;
                isSettingsUserDeviceName = false;
                changes.fireIndexedPropertyChange(userDeviceNameKeyPathKVO, 1,  oldUserDeviceName, userDeviceName);
                Log.d("BLE","BRSnapPetsModuleInfoService receive new user device name: " + userDeviceName);
            }
            else
            {
                byte[] data = pCharacteristic.getValue();
                if (data != null && data.length > 0)
                {
                    String strData = null;
                    try {
                        // UTF-8, so multi-byte characters sent by writeModuleInfoUserDeviceName
                        // decode back to the same characters.
                        strData = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String oldUserDeviceName = userDeviceName;
                    userDeviceName = strData;
                    changes.fireIndexedPropertyChange(userDeviceNameKeyPathKVO, 1,  oldUserDeviceName, userDeviceName);
                    Log.d("BLE","BRSnapPetsModuleInfoService receive user device name: " + userDeviceName);
                }
            }
        }      
    }
	
    
    //displayName
	public void readModuleInfoSnappetDisplayName()
	{
		// Does nothing when mBluetoothService is null. Otherwise it requests a read of ff91, whose
		// value the display name branch of notifyCharacteristicHandler decodes.
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff91-0000-1000-8000-00805f9b34fb"));
			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "This device does not support readModuleInfoSnappetDisplayName characteristic");
				return;
			}
			
			int charaProp = characteristic.getProperties();
			// The mask tests just the PROPERTY_NOTIFY bit among the characteristic's property
			// flags; the read below is requested whether or not notifications were enabled.
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
			{				
				mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
			}
			mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
		}
	}
    
    /**
     * Sends at most 15 ASCII characters followed by one 0x00 byte, so the payload is at most 16
     * bytes. Nothing is sent and no pending state is set if the service or characteristic is
     * missing or the name is null.
     */
    public void writeModuleInfoSnappetDisplayName(String newSnappetDisplayName)
	{
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff91-0000-1000-8000-00805f9b34fb"));
			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "This device does not support deviceName characteristic");
				return;
			}
	
			/*
			 * Sanity check the device name before
			 * submitting it off to the peripheral.
			 */
			if(newSnappetDisplayName == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "Device name cannot be null");
				return;
			}
			
			// Over-long names are not rejected; only a warning is logged before the cut below.
			if(newSnappetDisplayName.length() > 15)
			{
				Log.w("BRSnapPetsModuleInfoService", "Display Name [" + newSnappetDisplayName + "] cannot be longer than 15 characters, trimming to fit");
			}
			
			// "Snappy Robot Dog 1" has 18 characters and becomes "Snappy Robot Do" (15); shorter
			// names pass unchanged because of Math.min.
			String trimmedDeviceName = newSnappetDisplayName.substring(0, Math.min(15, newSnappetDisplayName.length()));
			
			byte[] deviceNameData = null;
			try {
				// Characters outside ASCII are encoded as the replacement byte '?', so the byte
				// count equals the character count.
				deviceNameData = trimmedDeviceName.getBytes("US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if( deviceNameData != null)
			{
				// Pending state is set before the write is issued, so the next ff91 callback
				// commits trimmedDeviceName rather than decoding.
				isSettingsDisplayName = true;
				displayNameInProgress = trimmedDeviceName;
				
				// The extra capacity is for the 0x00 terminator; "Hello" goes out as six bytes,
				// its five characters plus 0x00.
				ByteArrayBuffer deviceNameByteBuffer = new ByteArrayBuffer(deviceNameData.length + 1);
				deviceNameByteBuffer.append(deviceNameData, 0, deviceNameData.length);
	            deviceNameByteBuffer.append(new byte[]{0x00}, 0, 1);
	            
	            int charaProp = characteristic.getProperties();
			    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
				{					
	    			mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
				}			    
			    mBluetoothLeService.writeCharacteristic(characteristic,mBluetoothDeviceAddress,deviceNameByteBuffer.toByteArray());
                
			}
		}		
	}    
    
    
    
    //productID
    public void readModuleInfoProductID()
	{
		// Same read sequence as the display name, for characteristic ff96, whose bytes
		// notifyCharacteristicHandler renders as hex.
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff96-0000-1000-8000-00805f9b34fb"));
			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "This device does not support readModuleInfoProductID characteristic");
				return;
			}
			
			int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
			{				
				mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
			}
			mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
		}
	}
    
    /**
     * Sends at most 2 ASCII characters to ff96 with no terminator byte, unlike the three other
     * write methods.
     */
    public void writeModuleInfoProductID(String newProductID)
	{
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff96-0000-1000-8000-00805f9b34fb"));
			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "This device does not support writeModuleInfoCustomBroadcastData characteristic");
				return;
			}
	
			/*
			 * Sanity check the product ID before
			 * submitting it off to the peripheral.
			 */
			if(newProductID == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "Device name cannot be null");
				return;
			}
			
			// Longer input is cut to its first 2 characters: "A1B2" is sent as the two bytes of
			// "A1".
			if(newProductID.length() > 2)
			{
				Log.w("BRSnapPetsModuleInfoService", "Product ID [" + newProductID + "] cannot be longer than 2 characters, trimming to fit");
			}
			
			String strProductID = newProductID.substring(0, Math.min(2, newProductID.length()));
			
			byte[] bytesProductID = null;
			try {
				bytesProductID = strProductID.getBytes("US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if( bytesProductID != null)
			{
				// Marks the product ID as pending so the next ff96 callback commits strProductID.
				isSettingsProductID = true;
				productIDInProgress = strProductID;
				
				ByteArrayBuffer productIDByteBuffer = new ByteArrayBuffer(bytesProductID.length);
				productIDByteBuffer.append(bytesProductID, 0, bytesProductID.length);
                
	            int charaProp = characteristic.getProperties();
			    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
				{					
	    			mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
				}			    
			    mBluetoothLeService.writeCharacteristic(characteristic,mBluetoothDeviceAddress,productIDByteBuffer.toByteArray());
			}
		}		
	}

    
    
    //customBoardcastData
    public void readModuleInfoCustomBroadcastData()
	{
		// Same read sequence, for ff98, decoded as ASCII in notifyCharacteristicHandler.
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff98-0000-1000-8000-00805f9b34fb"));
			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "This device does not support readModuleInfoCustomBroadcastData characteristic");
				return;
			}
			
			int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
			{				
				mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
			}
			mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
		}
	}
    
    /**
     * Same encoding as the display name, applied to ff98: at most 15 ASCII characters plus one
     * 0x00 byte.
     */
    public void writeModuleInfoCustomBroadcastData(String newBoardcastData)
	{
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff98-0000-1000-8000-00805f9b34fb"));
			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "This device does not support writeModuleInfoCustomBroadcastData characteristic");
				return;
			}
	
			/*
			 * Sanity check the broadcast data before
			 * submitting it off to the peripheral.
			 */
			if(newBoardcastData == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "Device name cannot be null");
				return;
			}
			
			if(newBoardcastData.length() > 15)
			{
				Log.w("BRSnapPetsModuleInfoService", "Device Name [" + newBoardcastData + "] cannot be longer than 15 characters, trimming to fit");
			}
			
			String trimmedDeviceName = newBoardcastData.substring(0, Math.min(15, newBoardcastData.length()));
			
			byte[] deviceNameData = null;
			try {
				deviceNameData = trimmedDeviceName.getBytes("US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if( deviceNameData != null)
			{
				// Pending state set before the write, so the next ff98 callback commits
				// trimmedDeviceName.
				isSettingsCustomBoardcastData = true;
				customBoardcastDataInProgress = trimmedDeviceName;
				
				ByteArrayBuffer boardcastDataByteBuffer = new ByteArrayBuffer(deviceNameData.length + 1);
				boardcastDataByteBuffer.append(deviceNameData, 0, deviceNameData.length);
	            boardcastDataByteBuffer.append(new byte[]{0x00}, 0, 1);
	            
	            int charaProp = characteristic.getProperties();
			    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
				{					
	    			mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
				}			    
			    mBluetoothLeService.writeCharacteristic(characteristic,mBluetoothDeviceAddress,boardcastDataByteBuffer.toByteArray());
			}
		}		
	}

    
    //userDeviceName
    public void readModuleInfoUserDeviceName()
	{
		// Same read sequence, for ff9b, decoded as UTF-8 in notifyCharacteristicHandler.
		if (mBluetoothService != null) 
		{
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff9b-0000-1000-8000-00805f9b34fb"));
			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "This device does not support readModuleInfoUserDeviceName characteristic");
				return;
			}
			
			int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
			{				
				mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
			}
			mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
		}
	}
    
    /**
     * Limits the name first to 15 characters and then to 15 UTF-8 bytes, adding one 0x00 byte, so
     * at most 16 bytes are sent to ff9b.
     */
    public void writeModuleInfoUserDeviceName(String newDeviceName)
	{
		if (mBluetoothService != null) 
		{	
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000ff9b-0000-1000-8000-00805f9b34fb"));
			
			if (characteristic == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "This device does not support deviceName characteristic");
				return;
			}
	
			/*
			 * Sanity check the device name before
			 * submitting it off to the peripheral.
			 */
			if(newDeviceName == null)
			{
				Log.e("BRSnapPetsModuleInfoService", "Device name cannot be null");
				return;
			}
			
			if(newDeviceName.length() > 15)
			{
				Log.w("BRSnapPetsModuleInfoService", "Device Name [" + newDeviceName + "] cannot be longer than 15 characters, trimming to fit");
			}
            
			String trimmedDeviceName = newDeviceName.substring(0, Math.min(15, newDeviceName.length()));
			
			byte[] deviceNameData = null;
			try {
				deviceNameData = trimmedDeviceName.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            
            // Multi-byte characters can push 15 characters past 15 bytes, and the loop then keeps
            // the longest prefix whose encoding fits. Take 15 two-byte characters (30 bytes):
            // prefixes of 0 to 7 characters encode to at most 14 bytes and are kept in turn. The
            // 8-character prefix gives 16 bytes and ends the loop, so 7 characters (14 bytes) are
            // sent.
            if(deviceNameData.length > 15)
            {
                for(int i=0; i<trimmedDeviceName.length(); i++)
                {
                    // substring(0, i) with i below the length never retries the whole string,
                    // whose encoding is already known to exceed 15 bytes.
                    String strTemp = trimmedDeviceName.substring(0, i);
                    
                    byte[] tempNameData = null;
                    try {
                        tempNameData = strTemp.getBytes("UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    if(tempNameData.length > 15)
                    {
                        break;
                    }
                    else
                    {
                        deviceNameData = tempNameData;
                    }
                }
            }
            
			if( deviceNameData != null)
			{
				// The pending value is trimmedDeviceName, not the byte-shortened prefix actually
				// sent.
				isSettingsUserDeviceName = true;
				userDeviceNameInProgress = trimmedDeviceName;
				
				// Capacity leaves room for the 0x00 terminator after the at most 15 name bytes.
				ByteArrayBuffer deviceNameByteBuffer = new ByteArrayBuffer(deviceNameData.length + 1);
				deviceNameByteBuffer.append(deviceNameData, 0, deviceNameData.length);
	            deviceNameByteBuffer.append(new byte[]{0x00}, 0, 1);
	            
	            int charaProp = characteristic.getProperties();
			    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
				{					
	    			mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
				}			    
			    mBluetoothLeService.writeCharacteristic(characteristic,mBluetoothDeviceAddress,deviceNameByteBuffer.toByteArray());
                
			}
		}		
	}
	

}
