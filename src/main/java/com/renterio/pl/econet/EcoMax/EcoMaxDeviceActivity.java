/*
 * Drives an EcoMax device activity from three polled service responses: a system-parameters
 * response that sets the list of screen structures and the controller's identity, and a
 * current-values response and an editable-parameters response that fill one DeviceScreenData per
 * structure entry. paramsStructures and screens are matched by position, and the pager adapter
 * below turns each screen into a fragment chosen by its type. Until a system response has set
 * paramsStructures, the other two responses only create an empty screen list, and while
 * device_lock is true they are skipped entirely. Version strings in the responses are compared
 * with those kept in deviceVersions to switch polling of the other requests on or off. Only the
 * editable-parameters response can build or rebuild the pager; the current-values response only
 * refreshes fragments that already exist.
 */
package com.renterio.pl.econet.EcoMax;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.renterio.pl.econet.B1Fragment;
import com.renterio.pl.econet.B2Fragment;
import com.renterio.pl.econet.B3B4Fragment;
import com.renterio.pl.econet.BoilerFragment;
import com.renterio.pl.econet.CWUFragment;
import com.renterio.pl.econet.CurrentParam;
import com.renterio.pl.econet.DefaultFragment;
import com.renterio.pl.econet.DeviceActivity;
import com.renterio.pl.econet.DeviceScreenData;
import com.renterio.pl.econet.EconetFragment;
import com.renterio.pl.econet.EcosterFragment;
import com.renterio.pl.econet.EditableParam;
import com.renterio.pl.econet.GmBypassFragment;
import com.renterio.pl.econet.GmGwcFragment;
import com.renterio.pl.econet.GmRegulationFragment;
import com.renterio.pl.econet.Param;
import com.renterio.pl.econet.Tools;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcoMaxDeviceActivity extends DeviceActivity
{
	/**
	 * One entry per kept paramsStructures entry, at the same position; created lazily by whichever
	 * params response arrives first and read by the adapter by position.
	 */
	private ArrayList<DeviceScreenData> screens;

	public static final String ECOSTER_FP = "ecoSterTemp";
	public static final String CWU_FP = "tempCWU";
	public static final String BOILER_FP = "tempCO";
	public static final String ECOTRONIC_FP = "ecoTronicTemp";
	public static final String B1_FP = "mixerTemp";
	public static final String B2_FP = "_b2";
	public static final String B3_FP = "_b3";
	public static final String B4_FP = "_b4";
	public static final String GM_REGULATION_FP = "regulationState";
	public static final String GM_GWC_FP = "gwcDataPanel";
	public static final String GM_BYPASS_FP = "bypassDataPanel";
	public static final String GM_ETCWU_FP = "cwuDataPanel";
	public static final String GM_ETPUMP_FP = "pumpDataPanel";
	public static final String GM_ETBUFFER_FP = "bufferDataPanel";
	public static final String GM_ETH2_FP = "h1DataPanel";
	public static final String GM_ETH3_FP = "h2DataPanel";

	/**
	 * Screen type codes compared with DeviceScreenData.getType(); getItem picks a fragment class
	 * by them, and both pruning loops keep only screens whose type is one of these fifteen.
	 */
	public static final byte ECOSTER_FRAGMENT_TYPE = 1; //Ecoster
	public static final byte CWU_FRAGMENT_TYPE = 2;
	public static final byte BOILER_FRAGMENT_TYPE = 3; //kociol
	public static final byte ECOTRONIC_FRAGMENT_TYPE = 4; //ecotronic
	public static final byte B1_FRAGMENT_TYPE = 5; //obieg 1
	public static final byte B2_FRAGMENT_TYPE = 6; //obieg 2
	public static final byte B3B4_FRAGMENT_TYPE = 7; //obiegi 3 i 4
	public static final byte GM_REGULATION_TYPE = 8;
	public static final byte GM_GWC_TYPE = 9;
	public static final byte GM_BYPASS_TYPE = 10;
	public static final byte GM_ETCWU_TYPE = 11;
	public static final byte GM_ETPUMP_TYPE = 12;
	public static final byte GM_ETBUFFER_TYPE = 13;
	public static final byte GM_ETH2_TYPE = 14;
	public static final byte GM_ETH3_TYPE = 15;

	@Override public void setScreenUpdaterParams()
	{
		super.setScreenUpdaterParams();

		// After the base setup, tells the updater service which device UID is active.
		scUpService.setActiveDevice(this.deviceUID);
	}

	@Override public void processServiceData(Context context, String requestString, String result)
	{
		if(result != null && requestString != null)
		{
			try
			{
				String settingsParamsVer;
				String remoteMenu;

				JSONObject resultJSON = new JSONObject(result);
				if(requestString.equals("/service/getMobileDeviceSysParams"))
				{
					// JSONObject.get throws JSONException when a key is absent, so a response
					// without uid or paramsStructure goes straight to the catch at the bottom and
					// sets none of the fields below.
					if(resultJSON != null && resultJSON.get("uid") != null && resultJSON.get("paramsStructure") != null)
					{
						// Entries whose key maps to no screen type get no screen, so they are left
						// out here and screen i stays the screen of structure entry i.
						JSONArray structure = resultJSON.getJSONArray("paramsStructure");
						// The array is replaced, not appended to, so each system response defines
						// the complete set of structures that later params responses walk.
						paramsStructures = new JSONArray();
						for(int i = 0; i < structure.length(); i++)
						{
							// A throwaway screen used only to learn which type the entry's key
							// maps to.
							DeviceScreenData probe = new DeviceScreenData();
							probe.setScreenKey(structure.getJSONObject(i).getString("key"), context);
							if(probe.getType() != -1)
							{
								paramsStructures.put(structure.get(i));
							}
						}

						if(resultJSON.has("panelsNames") && resultJSON.get("panelsNames") != null)
						{
							try
							{
								panelsNames = resultJSON.getJSONArray("panelsNames");
							}
							catch(Exception e){}
						}

						if(resultJSON.has("settingsParamsVer"))
						{
							deviceVersions.put("settingsParamsVer", resultJSON.getString("settingsParamsVer"));
						}

						if(resultJSON.has("controllerID"))
						{
							controllerID = resultJSON.getString("controllerID");
						}

						if(resultJSON.has("regType"))
						{
							controllerType = resultJSON.getInt("regType");
						}

						if(resultJSON.has("protocolType"))
						{
							protocolType = resultJSON.getString("protocolType");
						}

						remoteMenu = resultJSON.has("remoteMenu") ? resultJSON.getString("remoteMenu") : null;

						// The result gates the other two branches: when true, they are skipped on
						// every later call until a system response yields false. The loader stops,
						// the version info is shown and the menu button is disabled.
						device_lock = Tools.deviceSupported(deviceInfo, controllerType, remoteMenu);

						if(device_lock)
						{
							stopLoader();

							if(deviceVerInfo != null)
							{
								deviceVerInfo.setVisibility(View.VISIBLE);
							}

							menuButton.setEnabled(false);
						}
					}
				}
				else if(requestString.equals("/service/getMobileDeviceParams") && !device_lock)
				{
					if(screens == null)
					{
						screens = new ArrayList<DeviceScreenData>();
					}

					if(resultJSON != null && resultJSON.get("uid") != null && resultJSON.get("curr") != null && screens != null)
					{
						JSONObject paramJSON;
						JSONObject currArray = new JSONObject(resultJSON.getString("curr"));
						Param tmpParam;

						if(paramsStructures != null)
						{
							for(int i = 0; i < paramsStructures.length(); i++)
							{
								paramJSON = paramsStructures.getJSONObject(i);
								JSONObject paramJSONData = paramJSON.getJSONObject("data");
								String key = paramJSON.getString("key");

								DeviceScreenData deviceScreenData;

								// Reusing the screen at position i keeps the same DeviceScreenData
								// objects across polls; a structure entry without a screen yet
								// gets a new one, appended with the controller data read from the
								// system response.
								if(screens.size() > i)
								{
									deviceScreenData = screens.get(i);
								}
								else
								{
									deviceScreenData = new DeviceScreenData();
									deviceScreenData.setControllerId(controllerID);
									deviceScreenData.setControllerType(controllerType);
									deviceScreenData.setUid(deviceUID);
									deviceScreenData.setProtocolType(protocolType);
									screens.add(deviceScreenData);
								}

								// Runs before the key loop, so whatever it resets is refilled only
								// from keys present in this curr object.
								deviceScreenData.removeCurrParams();

								if(scUpService != null)
								{
									deviceScreenData.setInEditionHashmap(scUpService.getInEditionHashmap());
								}

								Iterator<String> paramsKeys = paramJSONData.keys();
								while(paramsKeys.hasNext())
								{
									String paramKey = paramsKeys.next();

									// pageName sits beside the parameter entries in data but is
									// not a parameter, so it is skipped.
									if (paramKey.equals("pageName")) {
										continue;
									}
									
									JSONObject oneParamJSON = paramJSONData.getJSONObject(paramKey);

									if(currArray.has(paramKey))
									{
										// Type 255 entries take the whole nested object from curr.
										// Any other entry wraps the raw value in a CurrentParam,
										// and type and unit default to 0 when the structure omits
										// them. The byte cast keeps only the low 8 bits, so a type
										// of 200 would become -56.
										if(oneParamJSON.has("type") && oneParamJSON.get("type") != null && oneParamJSON.getInt("type") == 255)
										{
											deviceScreenData.addCurrentParamObject(paramKey, currArray.getJSONObject(paramKey));
										}
										else
										{
											Object curValue = currArray.get(paramKey);
											int paramType = oneParamJSON.has("type") ? oneParamJSON.getInt("type") : 0;
											int paramUnit = oneParamJSON.has("unit") ? oneParamJSON.getInt("unit") : 0;

											deviceScreenData.addCurrentParam(paramKey, new CurrentParam(curValue, (byte)paramType, paramUnit));
										}

										if(scUpService != null)
										{
											tmpParam = deviceScreenData.getDeviceParamByKey(paramKey);
											if(tmpParam != null)
											{
												// Each parameter filled in this pass is reported to
												// the service with its display value.
												scUpService.checkParamChanged(paramKey, tmpParam.getDisplayValue());
											}
										}
									}
								}

								// Runs after the parameters are filled and on every poll; getType,
								// and so the pruning below and getItem, depend on it.
								deviceScreenData.setScreenKey(key, context);

								String customName = null;
								if(paramJSON.has("pageName"))
								{
									customName = paramJSON.getString("pageName");
								}
								else if(getPanelNamesFragmentTitle("0", deviceScreenData.getParamIndex()) != null)
								{
									customName = getPanelNamesFragmentTitle("0", deviceScreenData.getParamIndex());
								}

								if(customName != null)
								{
									deviceScreenData.setCustomName(customName, this);
								}
							}

							//sprawdzenie czy nie pojawily sie nowe parametry systemu
							if(resultJSON.has("settingsParamsVer"))
							{
								settingsParamsVer = resultJSON.getString("settingsParamsVer");
								if(deviceVersions.containsKey("settingsParamsVer"))
								{
									if(deviceVersions.get("settingsParamsVer").equals(settingsParamsVer))
									{
										scUpService.setServiceActiveState("/service/getMobileDeviceSysParams", false);
									}
									else
									{
										scUpService.setServiceActiveState("/service/getMobileDeviceSysParams", true);
									}
								}
							}

							// The stored editableParamsVer is written by the editable branch
							// below, so this comparison only takes effect after one editable
							// response has been handled.
							if(resultJSON.has("editableParamsVer"))
							{
								if(deviceVersions.containsKey("editableParamsVer"))
								{
									if(deviceVersions.get("editableParamsVer").equals(resultJSON.getString("editableParamsVer")))
									{
										scUpService.setServiceActiveState("/service/getMobileDeviceEditableParams", false);
									}
									else
									{
										scUpService.setServiceActiveState("/service/getMobileDeviceEditableParams", true);
									}
								}
							}

							// A changed currParamsEditsVer can only switch editable polling on;
							// turning it off is left to the editableParamsVer check above.
							if(resultJSON.has("currParamsEditsVer"))
							{
								if(deviceVersions.containsKey("currParamsEditsVer"))
								{
									if(!deviceVersions.get("currParamsEditsVer").equals(resultJSON.getString("currParamsEditsVer")))
									{
										scUpService.setServiceActiveState("/service/getMobileDeviceEditableParams", true);
									}
								}
							}


							//usuwanie ekranow ktore przestaly istniec
							ArrayList<DeviceScreenData> oldScreens = new ArrayList<DeviceScreenData>(screens);
							for(DeviceScreenData screenToRem : oldScreens)
							{
								byte screenType = screenToRem.getType();

								if(screenType != ECOSTER_FRAGMENT_TYPE
										&& screenType != CWU_FRAGMENT_TYPE
										&& screenType != BOILER_FRAGMENT_TYPE
										&& screenType != ECOTRONIC_FRAGMENT_TYPE
										&& screenType != B1_FRAGMENT_TYPE
										&& screenType != B2_FRAGMENT_TYPE
										&& screenType != B3B4_FRAGMENT_TYPE
										&& screenType != GM_REGULATION_TYPE
										&& screenType != GM_GWC_TYPE
										&& screenType != GM_BYPASS_TYPE
										&& screenType != GM_ETBUFFER_TYPE
										&& screenType != GM_ETPUMP_TYPE
										&& screenType != GM_ETCWU_TYPE
										&& screenType != GM_ETH2_TYPE
										&& screenType != GM_ETH3_TYPE)
								{
									screens.remove(screenToRem);
								}
							}

							// With full false, the pager is never created or rebuilt here; only
							// fragments that already exist are refreshed.
							updateScreenPager(false);
						}
					}
				}
				else if(requestString.equals("/service/getMobileDeviceEditableParams") && !device_lock)
				{
					if(resultJSON != null)
					{
						// onBackPressed is called on this error, but the method does not return,
						// so the rest of the response is still processed.
						if(resultJSON.has("error") && resultJSON.getString("error") != null)
						{
							if(resultJSON.getString("error").equals("controller_view_not_allowed"))
							{
								onBackPressed();
							}
						}
					}

					if(screens == null)
					{
						screens = new ArrayList<DeviceScreenData>();
					}

					if(resultJSON != null && resultJSON.get("uid") != null && resultJSON.get("data") != null)
					{
						JSONObject oneParamJSON;
						JSONObject paramJSON;
						JSONObject editableParam;
						// getString on a missing data key throws, which ends in the catch below.
						JSONObject currArray = new JSONObject (resultJSON.getString("data"));

						if(paramsStructures != null)
						{
							for(int i = 0; i < paramsStructures.length(); i++)
							{
								paramJSON = paramsStructures.getJSONObject(i);
								JSONObject paramJSONData = paramJSON.getJSONObject("data");
								String key = paramJSON.getString("key");

								String customName = null;
								if(paramJSON.has("pageName"))
								{
									customName = paramJSON.getString("pageName");
								}
								
								DeviceScreenData deviceScreenData;
								// Unlike the current-values branch, a screen created here gets
								// only its key, not the controller id, type, UID or protocol.
								if(screens.size() > i)
								{
									deviceScreenData = screens.get(i);
								}
								else
								{
									deviceScreenData = new DeviceScreenData();
									deviceScreenData.setScreenKey(key, context);
									screens.add(deviceScreenData);
								}
								
								if(customName != null)
								{
									deviceScreenData.setCustomName(customName, this);
								}

								// The edit parameters are reset first; keys the structure lists
								// but data lacks are then deleted from the screen in the else
								// branch below.
								deviceScreenData.removeEditParams();

								if(scUpService != null)
								{
									deviceScreenData.setInEditionHashmap(scUpService.getInEditionHashmap());
								}

								Iterator<String> paramsKeys = paramJSONData.keys();
								while(paramsKeys.hasNext())
								{
									String paramKey = paramsKeys.next();

									if (paramKey.equals("pageName")) {
										continue;
									}
									
									Param tmpParam;
									oneParamJSON = paramJSONData.getJSONObject(paramKey);

									if(currArray.has(paramKey))
									{
										editableParam = currArray.getJSONObject(paramKey);

										if(oneParamJSON.has("type") && oneParamJSON.get("type") != null && oneParamJSON.getInt("type") == 255)
										{
											deviceScreenData.addEditableParamObject(paramKey, editableParam);
										}
										else
										{
											// minv, maxv, unit and mult are read without has()
											// checks, so a missing one throws and abandons the
											// whole response, leaving the screens before this one
											// already updated.
											tmpParam = new EditableParam(editableParam.getInt("minv"),
													editableParam.getInt("maxv"),
													editableParam.getString("mult"),
													editableParam.getInt("unit"),
													editableParam.get("value"),
													(byte)oneParamJSON.getInt("type"),
													editableParam.has("key") ? editableParam.getString("key") : "");

											deviceScreenData.addEditableParam(paramKey, (EditableParam)tmpParam);
										}

										if(scUpService != null)
										{
											tmpParam = deviceScreenData.getDeviceParamByKey(paramKey);
											if(tmpParam != null)
											{
												scUpService.checkParamChanged(paramKey, tmpParam.getDisplayValue());
											}
										}
									}
									else
									{
										deviceScreenData.deleteParamIfExists(paramKey);
									}
								}

								deviceScreenData.setScreenKey(key, context);
							}

							// These stored versions are what the current-values branch compares
							// against to decide whether editable polling stays on.
							if(resultJSON.has("editableParamsVer"))
							{
								deviceVersions.put("editableParamsVer", resultJSON.getString("editableParamsVer"));
							}

							if(resultJSON.has("currParamsEditsVer"))
							{
								deviceVersions.put("currParamsEditsVer", resultJSON.getString("currParamsEditsVer"));
							}

							//usuwanie ekranow ktore przestaly istniec
							ArrayList<DeviceScreenData> oldScreens = new ArrayList<DeviceScreenData>(screens);
							for(DeviceScreenData screenToRem : oldScreens)
							{
								byte screenType = screenToRem.getType();

								if(screenType != ECOSTER_FRAGMENT_TYPE
										&& screenType != CWU_FRAGMENT_TYPE
										&& screenType != BOILER_FRAGMENT_TYPE
										&& screenType != ECOTRONIC_FRAGMENT_TYPE
										&& screenType != B1_FRAGMENT_TYPE
										&& screenType != B2_FRAGMENT_TYPE
										&& screenType != B3B4_FRAGMENT_TYPE
										&& screenType != GM_REGULATION_TYPE
										&& screenType != GM_GWC_TYPE
										&& screenType != GM_BYPASS_TYPE
										&& screenType != GM_ETBUFFER_TYPE
										&& screenType != GM_ETPUMP_TYPE
										&& screenType != GM_ETCWU_TYPE
										&& screenType != GM_ETH2_TYPE
										&& screenType != GM_ETH3_TYPE)
								{
									screens.remove(screenToRem);
								}
							}

							// With full true, the pager is built or rebuilt if its page count
							// differs from the number of screens.
							updateScreenPager(true);
						}
					}
				}
			}
			catch(JSONException jsonException)
			{
				jsonException.printStackTrace();
			}
		}
	}

	@Override public void updateScreenPager(boolean full)
	{
		// A rebuild is needed when no adapter exists or when its fixed count no longer matches
		// screens; otherwise every fragment is refreshed in place.
		if
		(
			econetAdapter == null
			||
			(
				econetAdapter != null
				&&
				screens != null
				&&
				econetAdapter.getCount() != screens.size()
			)
		)
		{
			if(full)
			{
				stopLoader();
				// The selected page is read before the adapter is replaced and restored
				// afterwards. Example: on page 3, when 5 screens become 6, the new adapter has 6
				// pages and page 3 stays selected. setupWithViewPager then links the tabs to the
				// new adapter.
				int screensPagerCurrentItem = screensPager.getCurrentItem();
				econetAdapter = new EcoMaxPagerAdapter(this.getSupportFragmentManager());
				screensPager.setAdapter(econetAdapter);
				screensPager.setCurrentItem(screensPagerCurrentItem);
				screensTabs.setupWithViewPager(screensPager);
			}
		}
		else
		{
			if(screens != null)
			{
				for(int i = 0; i < screens.size(); i++)
				{
					// Positions with no fragment return null and are skipped; each non-null
					// fragment is refreshed in order.
					Fragment fragment = econetAdapter.getFragment(i);

					if(fragment != null)
					{
						((EconetFragment)fragment).updateView();
					}
				}
			}

			// If a rebuild is due but full is false, neither branch's stopLoader runs, so the
			// loader keeps running until an editable response arrives.
			stopLoader();
		}
	}

	/**
	 * Returns the name at position paramIndex - 1 in the value array of the first panelsNames
	 * entry whose key equals panelKey, or null when no entry matches. With paramIndex 0,
	 * getString(-1) throws; the exception is caught and printed, and the search moves on to later
	 * entries.
	 */
	protected String getPanelNamesFragmentTitle(String panelKey, byte paramIndex)
	{
		if(panelsNames != null)
		{
			JSONObject json;
			for(int i = 0; i < panelsNames.length(); i++)
			{
				try
				{
					json = panelsNames.getJSONObject(i);

					if(json.has("key") && json.get("key") != null && json.getString("key").equals(panelKey))
					{
						JSONArray panelNames = json.getJSONArray("value");

						// With four names, index 4 returns value[3].
						if(paramIndex <= panelNames.length())
						{
							return panelNames.getString(paramIndex - 1); //jesli numerujemy ekrany od 1, a nie od 0
						}
					}
				}
				catch(JSONException jsonException)
				{
					jsonException.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Builds one fragment per screen by screen type; the page count is fixed when the adapter is
	 * constructed.
	 */
	protected class EcoMaxPagerAdapter extends DeviceActivity.EconetPagerAdapter
	{
		// The number of screens the adapter was built for; a different number rebuilds it.
		private final int count = screens != null ? screens.size() : 0;

		protected EcoMaxPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each call creates a new fragment and registers it in econetFragmentReferenceMap
			// under its position as a string, replacing any earlier fragment stored at that
			// position.
			byte screenType = screens.get(position).getType();
			
			switch(screenType)
			{
				case ECOSTER_FRAGMENT_TYPE:
					EcosterFragment ecosterFragment = EcosterFragment.newInstance(screens.get(position));
					ecosterFragment.mainActivity = EcoMaxDeviceActivity.this;
					ecosterFragment.setPanelsNames(panelsNames);
					// The first page hides its left arrow and the last page (getCount() - 1) hides
					// its right one; with a single screen both are hidden.
					if(position == 0) ecosterFragment.hideLeftButton();
					if(position == getCount() - 1) ecosterFragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), ecosterFragment);
					return ecosterFragment;
				case CWU_FRAGMENT_TYPE:
					CWUFragment cwuFragment = CWUFragment.newInstance(screens.get(position));
					cwuFragment.mainActivity = EcoMaxDeviceActivity.this;
					cwuFragment.setPanelsNames(panelsNames);
					if(position == 0) cwuFragment.hideLeftButton();
					if(position == getCount() - 1) cwuFragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), cwuFragment);
					return cwuFragment;
				case BOILER_FRAGMENT_TYPE:
					BoilerFragment boilerFragment = BoilerFragment.newInstance(screens.get(position));
					boilerFragment.mainActivity = EcoMaxDeviceActivity.this;
					boilerFragment.setPanelsNames(panelsNames);
					if(position == 0) boilerFragment.hideLeftButton();
					if(position == getCount() - 1) boilerFragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), boilerFragment);
					return boilerFragment;
				case B1_FRAGMENT_TYPE:
					B1Fragment b1Fragment = B1Fragment.newInstance(screens.get(position));
					b1Fragment.mainActivity = EcoMaxDeviceActivity.this;
					b1Fragment.setPanelsNames(panelsNames);
					if(position == 0) b1Fragment.hideLeftButton();
					if(position == getCount() - 1) b1Fragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), b1Fragment);
					return b1Fragment;
				case B2_FRAGMENT_TYPE:
					B2Fragment b2Fragment = B2Fragment.newInstance(screens.get(position));
					b2Fragment.mainActivity = EcoMaxDeviceActivity.this;
					b2Fragment.setPanelsNames(panelsNames);
					if(position == 0) b2Fragment.hideLeftButton();
					if(position == getCount() - 1) b2Fragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), b2Fragment);
					return b2Fragment;
				case B3B4_FRAGMENT_TYPE:
					B3B4Fragment b3b4fragment = B3B4Fragment.newInstance(screens.get(position));
					b3b4fragment.mainActivity = EcoMaxDeviceActivity.this;
					b3b4fragment.setPanelsNames(panelsNames);
					if(position == 0) b3b4fragment.hideLeftButton();
					if(position == getCount() - 1) b3b4fragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), b3b4fragment);
					return b3b4fragment;
				// The three GM fragments are not given panelsNames, unlike the screens above.
				case GM_REGULATION_TYPE:
					GmRegulationFragment regulationFragment = GmRegulationFragment.newInstance(screens.get(position));
					regulationFragment.mainActivity = EcoMaxDeviceActivity.this;
					if(position == 0) regulationFragment.hideLeftButton();
					if(position == getCount() - 1) regulationFragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), regulationFragment);
					return regulationFragment;
				case GM_GWC_TYPE:
					GmGwcFragment gwcFragment = GmGwcFragment.newInstance(screens.get(position));
					gwcFragment.mainActivity = EcoMaxDeviceActivity.this;
					if(position == 0) gwcFragment.hideLeftButton();
					if(position == getCount() - 1) gwcFragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), gwcFragment);
					return gwcFragment;
				case GM_BYPASS_TYPE:
					GmBypassFragment bypassFragment = GmBypassFragment.newInstance(screens.get(position));
					bypassFragment.mainActivity = EcoMaxDeviceActivity.this;
					if(position == 0) bypassFragment.hideLeftButton();
					if(position == getCount() - 1) bypassFragment.hideRightButton();
					econetFragmentReferenceMap.put(Integer.toString(position), bypassFragment);
					return bypassFragment;
				// Reached by ECOTRONIC_FRAGMENT_TYPE, by the GM types 11 to 15 and by any other
				// code; the default fragment gets panelsNames but never hides its arrows.
				default:
					DefaultFragment defaultFragment = DefaultFragment.newInstance(screens.get(position));
					defaultFragment.mainActivity = EcoMaxDeviceActivity.this;
					defaultFragment.setPanelsNames(panelsNames);
					econetFragmentReferenceMap.put(Integer.toString(position), defaultFragment);
					return defaultFragment;
			}
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			// Title and icon come straight from the screen at the same position.
			return screens.get(position).getTitle();
		}

		@Override
		public String getPageTitleIconName(int position)
		{
			return screens.get(position).getIconName();
		}
		
		@Override
		public int getCount()
		{
			// Returns the size captured at construction, not the current size of screens;
			// updateScreenPager compares the two to decide on a rebuild.
			return count;
		}
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override protected void onPause()
	{
		super.onPause();
	}
}
