/*
 * Shows the editor for one range. It carries the output type, mode, range index and color that
 * newInstance sets, and when started it places a matching EditRangeFragment into its frame layout.
 * The submit and cancel buttons are exposed through getters, and this class sets no listeners on
 * them.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.EditFragments.EditRangeFragment;

public class ScheduleSetupSummaryFragment extends Fragment
{
	/**
	 * Created on the first onStart and kept afterwards.
	 */
	EditRangeFragment harmTypedFragment;
	private Button submitButton;
	private Button cancelButton;

	private int rangePosition;
	private int currentModeIndex;
	private int color;
	private FrameLayout summaryFragmentContainer;
	private EditRangeFragment.HarmTypes harmType;


	public EditRangeFragment getHarmTypedFragment()
	{
		return harmTypedFragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The frame, submit and cancel views come from this layout. onStart puts the editor into
		// the frame's id.
		View view = inflater.inflate(R.layout.harm_typed_summary_fragment, container, false);
		summaryFragmentContainer = (FrameLayout) view.findViewById(R.id.harm_typed_summary_fragment_summary_frame_layout);
		submitButton = (Button) view.findViewById(R.id.harm_typed_summary_fragment_submit_button);
		cancelButton = (Button) view.findViewById(R.id.harm_typed_summary_fragment_cancel_button);
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Started again after the screen comes back, the editor already shown keeps its edits.
		if (harmTypedFragment != null)
			return;

		//dodaj fragmnet dla podanego typu
		harmTypedFragment = EditRangeFragment.newInstance(harmType);
		harmTypedFragment.setCurrentMode(currentModeIndex);
		harmTypedFragment.setRangeIndex(rangePosition);
		harmTypedFragment.setBackgroundColor(color);
		// getFragmentManager is the manager that hosts this fragment, so the editor replaces
		// whatever is in the frame and is tagged with its type name.
		getFragmentManager().beginTransaction().replace(summaryFragmentContainer.getId(), harmTypedFragment, harmTypedFragment.getType().name()).commit();
	}

	/**
	 * Values go into fields, not arguments, and must be set before the fragment starts because
	 * onStart reads them.
	 */
	public static ScheduleSetupSummaryFragment newInstance(EditRangeFragment.HarmTypes harmType, int rangePosition, int currentModeIndex, int color)
	{
		ScheduleSetupSummaryFragment f = new ScheduleSetupSummaryFragment();
		f.setHarmType(harmType);
		f.setCurrentModeIndex(currentModeIndex);
		f.setRangePosition(rangePosition);
		f.setColor(color);
		return f;
	}

	public void setHarmType(EditRangeFragment.HarmTypes harmType)
	{
		this.harmType = harmType;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public void setCurrentModeIndex(int currentModeIndex)
	{
		this.currentModeIndex = currentModeIndex;
	}

	public void setRangePosition(int rangePosition)
	{
		this.rangePosition = rangePosition;
	}

	public Button getSubmitButton()
	{
		return submitButton;
	}

	public Button getCancelButton()
	{
		return cancelButton;
	}

}
