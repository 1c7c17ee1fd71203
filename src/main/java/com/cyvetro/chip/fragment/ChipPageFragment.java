/*
 * Shows one selectable chip entry: an image chosen from the product id, the chip's name, and a
 * confirm button. newInstance stores the index, screen size, name and product id in the arguments
 * bundle, onCreate reads them back, and onCreateView binds them to the views. Clicks report the
 * index through ChipPageFragmentListener, which must be set with setChipPageFragmentListener;
 * until it is set, clicks do nothing.
 */
package com.cyvetro.chip.fragment;

import com.cyvetro.bluetoothrobotcontrollib.chip.ChipCommandValues;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.DimmableButton;

public class ChipPageFragment extends Fragment {
	
	public static final String INDEX = "INDEX";
	public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
	public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
	public static final String CHIP_NAME = "CHIP_NAME";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int index = 0;
	private String chipName;
	
	/**
	 * Selects the robot image; any id other than the three known product ids falls back to the dog
	 * icon.
	 */
	private int productId;
	
	private final float scaleFactorX = 1.2f;
	private final float scaleFactorY = 2.0f;
	
	private TextView tvRobot;
	
	private ChipPageFragmentListener chipPageFragmentListener;
	
	/**
	 * Values go into the arguments bundle rather than fields, so the platform keeps them when it
	 * recreates the fragment.
	 */
	public static final ChipPageFragment newInstance(int index, int screenWidth, int screenHeight, String chipName, int productId){
		ChipPageFragment f = new ChipPageFragment();
		// The capacity of 1 is only a starting size; the bundle grows to hold all five entries.
		Bundle bdl = new Bundle(1);
		bdl.putInt(INDEX, index);
		bdl.putInt(SCREEN_WIDTH, screenWidth);
		bdl.putInt(SCREEN_HEIGHT, screenHeight);
		bdl.putString(CHIP_NAME, chipName);
		bdl.putInt(PRODUCT_ID, productId);
		
		f.setArguments(bdl);
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Without arguments, index and the screen sizes stay 0, and chipName stays null.
        if(getArguments() != null){
        	index = getArguments().getInt(INDEX);
        	screenWidth = getArguments().getInt(SCREEN_WIDTH);
        	screenHeight = getArguments().getInt(SCREEN_HEIGHT);
        	chipName = getArguments().getString(CHIP_NAME);
        	productId = getArguments().getInt(PRODUCT_ID);
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_select_chip, container, false);
		
		DimmableButton btnConfirm = (DimmableButton) rootView.findViewById(R.id.btn_confirm);
		// The confirm button reports connectChip and the image reports selectedChip, both with
		// this page's index.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chipPageFragmentListener != null){
					chipPageFragmentListener.connectChip(index);
				}
			}
		});
		
		ImageView imgRobot = (ImageView) rootView.findViewById(R.id.img_robot);
		
		if(productId == ChipCommandValues.CHIP_WATCH_BLUETOOTH_PRODUCT_ID){
			imgRobot.setImageResource(R.drawable.icon_connected_chip_smartband);
		}else if(productId == ChipCommandValues.CHIP_BALL_BLUETOOTH_PRODUCT_ID){
			imgRobot.setImageResource(R.drawable.icon_connected_chip_ball);
		}else if(productId == ChipCommandValues.CHIP_BASE_BLUETOOTH_PRODUCT_ID){
			imgRobot.setImageResource(R.drawable.icon_connected_chip_bed);
		}else{
			imgRobot.setImageResource(R.drawable.icon_connected_chip_dog);
		}
		
		imgRobot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chipPageFragmentListener != null){
					chipPageFragmentListener.selectedChip(index);
				}
			}
		});
		
		tvRobot = (TextView) rootView.findViewById(R.id.tv_robot);
		
		// With a null chipName the label shows no text.
		tvRobot.setText(chipName);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The listener is a plain field and is not saved in the arguments, so a recreated fragment has
	 * no listener until this is called again.
	 */
	public void setChipPageFragmentListener(
			ChipPageFragmentListener chipPageFragmentListener) {
		this.chipPageFragmentListener = chipPageFragmentListener;
	}

	/**
	 * Every callback receives the page index given to newInstance, so the caller can tell which
	 * chip was acted on.
	 */
	public interface ChipPageFragmentListener{
		public void connectChip(int index);
		public void renameChip(int index, String newName);
		public void selectedChip(int index);
	}
}
