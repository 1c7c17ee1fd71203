/*
 * Lists the accessories connected to the robot through the S130 network, and shows the robot
 * itself as a header entry. On view creation it empties the shared connected-device list in
 * S130NetworkManager, registers this fragment for robot callbacks, and requests the network status
 * and the accessory list. The replies arrive in the two didReceive callbacks, which pass the data
 * to the manager and then rebind the adapter on the UI thread. The adapter and list view are set
 * up in a posted runnable, so the callbacks must cope with a null adapter. Tapping the robot or a
 * list row opens DeviceInfoFragment for that entry.
 */
package com.cyvetro.chip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.chip.R;
import com.cyvetro.chip.adapter.ChipAccessoryListViewAdapter;
import com.cyvetro.chip.dialog.PairDialog;
import com.cyvetro.chip.utils.ChipAccessory;
import com.cyvetro.chip.utils.DimmableButton;
import com.cyvetro.chip.utils.FragmentHelper;
import com.cyvetro.chip.utils.S130NetworkManager;

public class ConnectedDeviceFragment extends ChipRobotBaseFragment {
    /**
     * The caller picks a value through setConnectedDeviceType. SMARTBAND adds the customize footer
     * to the list, and every value is passed to the manager with each accessory entry that
     * arrives.
     */
    public enum CONNECTED_DEVICE_TYPE{
        DOG,
        BALL,
        SMARTBAND,
        BED,
        ALL,
    }

    /**
     * Read by the posted list setup and by both callbacks, so set it before the view is created.
     * Left unset, every accessory is listed, with no footer.
     */
    private CONNECTED_DEVICE_TYPE connectedDeviceType = CONNECTED_DEVICE_TYPE.ALL;

    /**
     * The layout id must be set here because the inherited onCreateView inflates whichever layout
     * was stored.
     */
    public ConnectedDeviceFragment(){
        super();
        super.setLayoutId(R.layout.fragment_connected_device);
    }

    /**
     * Created inside the posted runnable, so it is null until that runs; the refresh click and
     * both callbacks use it.
     */
    ChipAccessoryListViewAdapter adapter;
    ListView listView;
    View btnDevice;

    DimmableButton btnRefresh;
    DimmableButton btnAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no container nothing is built, and none of the requests below are sent.
        if(container == null) {
            return null;
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.connected_device_page_tittle);
        btnRefresh = (DimmableButton) view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //refresh the list
                S130NetworkManager.getInstance().getConnectedDeviceList().clear();

                //request accessory to send back s130 info
                S130NetworkManager.getInstance().getConnectedAccessoryList(true);
                // Redraws at once with the emptied list; the new entries appear when the callbacks
                // rebind the adapter.
                adapter.notifyDataSetChanged();
            }
        });

        btnAdd = (DimmableButton) view.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //add paired dialog
                PairDialog pairDialog = new PairDialog();
                pairDialog.show(getFragmentManager(), "PairDialog");

            }
        });

        if(chip != null) {
            // The robot itself is wrapped as a ChipAccessory with an empty MAC address, so
            // DeviceInfoFragment can show it like any accessory.
            final ChipAccessory chipRobotAcc = new ChipAccessory();
            chipRobotAcc.setProductId(chip.getProductId());
            chipRobotAcc.setMacAddress("");
            chipRobotAcc.setFirmwareVer(chip.getFirmwareVersion());
            // The battery level is scaled by 100 and rounded to a whole percent, e.g. 0.734
            // becomes 73.
            chipRobotAcc.setBatteryLevel(Math.round(chip.getBatteryLevel() * 100));
            chipRobotAcc.setBleDeviceName(chip.getName());

            TextView chipName = (TextView) view.findViewById(R.id.chip_accessory_chipname);
            chipName.setText(chip.getName());

            TextView chipEnergy = (TextView) view.findViewById(R.id.chip_accessory_chipenergy);
            chipEnergy.setText(chipRobotAcc.getBatteryLevel()+"%");

            btnDevice =  view.findViewById(R.id.btn_device);
            btnDevice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DeviceInfoFragment deviceInfoFragment = new DeviceInfoFragment();
                    deviceInfoFragment.setChipAccessory(chipRobotAcc);
                    FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), deviceInfoFragment, R.id.view_id_content, true);
                }
            });
        }


        listView = (ListView) view.findViewById(R.id.chip_accessory_list_view);
        // Posting defers the list setup to the view's message queue until after onCreateView
        // returns, so the requests below are sent before it runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                //Display the connected accessories
                adapter = new ChipAccessoryListViewAdapter(getActivity(), R.layout.chip_accessory_list_item);
                adapter.setChipAccessoryList(S130NetworkManager.getInstance().getConnectedDeviceList());
                adapter.setClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DeviceInfoFragment deviceInfoFragment = new DeviceInfoFragment();
                        // The row position is used directly as an index into the shared
                        // connected-device list, so that list's order must match the rows.
                        deviceInfoFragment.setChipAccessory((ChipAccessory) S130NetworkManager.getInstance().getConnectedDeviceList().get(position));
                        FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), deviceInfoFragment, R.id.view_id_content, true);
                    }
                });

                // if we're viewing smartband accessories
                if(connectedDeviceType == CONNECTED_DEVICE_TYPE.SMARTBAND) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Inflated with no parent, because ListView attaches the footer itself.
                    View footerView = inflater.inflate(R.layout.accessory_list_footer, null, false);
                    View customSmartbandView =  footerView.findViewById(R.id.btn_customize);
                    customSmartbandView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            SmartbandCustomizeFragment smartbandCustomizeFragment = new SmartbandCustomizeFragment();
                            FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), smartbandCustomizeFragment, R.id.view_id_content, true);
                        }
                    });
                    // The footer is added before setAdapter, since ListView on older Android
                    // versions accepts footers only before an adapter is set.
                    listView.addFooterView(footerView);
                }

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
            }
        });


        // Registering before the requests below ensures their replies reach this fragment's
        // callbacks.
        chipSetCallbackInterface(this);

        // Starts from an empty list, turns on connection-info updates, then asks for the network
        // status and the accessory list; each reply fills the list through the callbacks.
        S130NetworkManager.getInstance().getConnectedDeviceList().clear();
        S130NetworkManager.getInstance().setUpdateConnectionInfoOnOff(true);
        S130NetworkManager.getInstance().getS130NetworkStatus();
        S130NetworkManager.getInstance().getConnectedAccessoryList(true);

        return view;
    }

    public void setConnectedDeviceType(CONNECTED_DEVICE_TYPE connectedDeviceType) {
        this.connectedDeviceType = connectedDeviceType;
    }

    @Override
    public void didReceiveS130AccessoryConnectionInfo(final BluetoothRobotConstants.S130AccessoryConnectionInfo connectionInfo, int deviceId, final String macAddress, String bleDeviceName)
    {
        // Only the connected-with-accessory state is handled; any other state leaves the list
        // unchanged.
        if(connectionInfo == BluetoothRobotConstants.S130AccessoryConnectionInfo.S130AccessoryConnectionConnectedWithAccessory) {
            S130NetworkManager.getInstance().handleReceiveS130AccessoryConnectionInfo(connectionInfo, deviceId, macAddress, bleDeviceName, this.connectedDeviceType);
            // The adapter is rebound and refreshed on the UI thread. A null adapter means the
            // posted setup has not run yet, and that setup reads the list itself when it does.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter!=null) {
                        adapter.setChipAccessoryList(S130NetworkManager.getInstance().getConnectedDeviceList());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void didReceiveS130ConnectedAccessoryInfo(String macAddress, int batteryLv, String firmwareVer) {
        //Add the battery level and firmware info of a connected accessory
        S130NetworkManager.getInstance().addConnectedAccessoryFirmwareInfo(macAddress, batteryLv, firmwareVer, this.connectedDeviceType);
        // The same UI-thread rebind as the connection callback, so new battery and firmware values
        // show in the rows.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter!=null) {
                    adapter.setChipAccessoryList(S130NetworkManager.getInstance().getConnectedDeviceList());
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Accessory messages are ignored on this screen.
     */
    @Override
    public void didReceiveS130Message(String macAddress, String command) {

    }
}
