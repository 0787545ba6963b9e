/*
 * Supplies the groups and children of an expandable help list. Each group header shows its title
 * with an expand or collapse icon tinted for the current theme. Each group has one child view,
 * inflated anew on every request from a layout chosen by position: profiles, general features,
 * toolbars, or, for any other position, the log. Feature notes are assembled as HTML fragments in
 * the shared helpText field from live device checks (Wi-Fi, mobile data and SIM, Bluetooth, root,
 * device admin, API level) and then parsed with HelpLinkMovementMethod.fromHtml. Expanding a group
 * calls notifyDataSetChanged, so the open child is rebuilt from the current device state.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.lorsaro.droidsetfree.R;

import java.io.File;
import java.util.List;

/**
 * Child views ignore convertView and are rebuilt each time; group headers are recycled.
 */
public class HelpExpandableAdapter extends BaseExpandableListAdapter {
	
	public Context context;
	public SparseArray<String> groupTitles;
	public SparseArray<List<String>> childItems;
	/**
	 * Scratch text shared by every section of getChildView; each section reassigns it before use,
	 * so only the last value survives a call.
	 */
	public String helpText;
	
	/**
	 * These view fields point into the toolbar child that was built most recently and are replaced
	 * on each rebuild of that group.
	 */
	public ImageButton firstImageButton;
	public ToggleButton firstToggle, secondToggle, thirdToggle, fourthToggle;
	public Button firstButton, secondButton, thirdButton;
	
	/**
	 * Filled by loadIcons and replaced on each call; they are still null until a general or
	 * toolbar child has been built.
	 */
	public Drawable wifiIcon, networkIcon, bluetoothIcon, gpsIcon, deviceIcon;
	
	/**
	 * Only the context and group titles are stored here.
	 */
	public HelpExpandableAdapter(Context context,
			SparseArray<String> groupTitles) {
		
		this.context = context;
		this.groupTitles = groupTitles;
	}
	
	/**
	 * Returns the first external files directory when the array is non-null and external storage
	 * is mounted; otherwise it returns null.
	 */
	public final File getLogFile() {
		File logFile = null;
		File[] filesDir = LogFiles.getExternalFilesDirs(context);
		if (filesDir != null) {
			if (DeviceUtils.isExternalStorageMounted()) {
				// Builds a File for the same path as that first entry.
				File statsDir = new File(filesDir[0].toString());
				logFile = statsDir;
			}
		}
		return logFile;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group position is turned into a SparseArray key with keyAt, and the child position
		// then indexes that key's list.
		return childItems.get(groupTitles.keyAt(groupPosition)).get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Always inflated fresh rather than reusing convertView, so every availability check below
		// runs again on each call.
		View child = null;
		
		// Positions 0, 1 and 2 have their own layouts; every other position falls through to the
		// log help.
		switch (groupPosition) {
		case (0): {
			// Profiles
			child = PrefsUtil.layoutInflater(context).inflate(
					R.layout.activity_help_cat_profile, null);

			ImageView ivCancel = child.findViewById(R.id.ivCancel);
			ImageView ivDelete = child.findViewById(R.id.ivDelete);
			ImageView ivNew = child.findViewById(R.id.ivNew);
			ImageView ivRename = child.findViewById(R.id.ivRename);
			ImageView ivSave = child.findViewById(R.id.ivSave);
			
			// All five profile icons are shown in their enabled state.
			PrefsUtil.applyIconState(context, ivCancel, true);
			PrefsUtil.applyIconState(context, ivDelete, true);
			PrefsUtil.applyIconState(context, ivNew, true);
			PrefsUtil.applyIconState(context, ivRename, true);
			PrefsUtil.applyIconState(context, ivSave, true);

			break;
		}
		case (1): {
			// General
			child = PrefsUtil.layoutInflater(context).inflate(
					R.layout.activity_help_cat_general, null);
			
			loadIcons(child);

			// WiFi
			boolean wifiAvailable = WifiUtils.getWifiNetworkInfo(context) != null;

			ImageView ivWifi = child.findViewById(R.id.ivWifi);
			PrefsUtil.applyIconState(context, ivWifi, wifiAvailable);
			
			// The note is appended as plain text to the text already in the layout, not parsed as
			// HTML.
			if (!wifiAvailable) {
				TextView tvWifi = child.findViewById(R.id.tvWifi);
				CharSequence wifi = tvWifi.getText();

				StringBuilder wifiBuilder = new StringBuilder();
				wifiBuilder.append(wifi).append(" ");
				helpText = TextHelper.appendString(context, R.string.wifi_network_not_available, wifiBuilder);
				tvWifi.setText(helpText);
				
			}

			// Mobile network needs a connection and a SIM
			boolean mobileAvailable = TelephonyUtil.isMobileConnected(context)
					&& !TelephonyUtil.isSimAbsent(context);
			
			ImageView ivNetwork = child.findViewById(R.id.ivNetwork);
			PrefsUtil.applyIconState(context, ivNetwork, true);

			helpText = context.getString(R.string.h_network);
			
			if (mobileAvailable) {
				// Above API 20 an available network still gets an italic note, with
				// AppState.networkValue formatted to one decimal inserted into the
				// admin-permission text.
				if (ApiLevel.isAboveApi20()) {
					String androidVersion = DateTimeUtils.formatDecimal(AppState.networkValue, 1);

					StringBuilder noteBuilder = new StringBuilder();
					noteBuilder.append(helpText);
					noteBuilder.append(HelpLinkMovementMethod.getItalicStartTag(context)).append(" ");
					TextHelper.appendStringAndSuffix(context, R.string.label_note, noteBuilder, ": ");
					helpText = noteBuilder.append(String.format(context.getString(R.string.h_admin_perm), androidVersion)).append(HelpLinkMovementMethod.getItalicEndTag(context)).toString();
				}
				
			} else {
				// The unavailable note names the missing connection, the missing SIM, or both,
				// whichever actually failed.
				StringBuilder noteBuilder = new StringBuilder();
				noteBuilder.append(helpText);
				noteBuilder.append(HelpLinkMovementMethod.getItalicStartTag(context)).append(" ");
				TextHelper.appendStringAndSuffix(context, R.string.label_note, noteBuilder, ": ");
				// Each missing item adds its own sentence: connected with no SIM gives only the
				// SIM sentence, and no connection with a SIM present gives only the network
				// sentence.
				if (!TelephonyUtil.isMobileConnected(context)) {
					TextHelper.appendStringAndSuffix(context, R.string.mobile_network_not_available, noteBuilder, ". ");
				}
				if (TelephonyUtil.isSimAbsent(context)) {
					TextHelper.appendStringAndSuffix(context, R.string.mobile_network_sim_state_absent, noteBuilder, ".");
				}
				helpText = noteBuilder.append(HelpLinkMovementMethod.getItalicEndTag(context)).toString();
			}
			
			TextView tvNetwork = child.findViewById(R.id.tvNetwork);
			tvNetwork.setText(HelpLinkMovementMethod.fromHtml(helpText));
			
			ImageView ivGps = child.findViewById(R.id.ivGps);
			PrefsUtil.applyIconState(context, ivGps, true);

			// A Bluetooth note is added whenever the PAN connection check fails.
			boolean bluetoothAvailable = BluetoothUtils.isPanConnected(context);

			// Bluetooth
			helpText = context.getString(R.string.h_bluetooth);
			
			ImageView ivBluetooth = child.findViewById(R.id.ivBluetooth);
			PrefsUtil.applyIconState(context, ivBluetooth, true);

			if (!bluetoothAvailable) {
				StringBuilder noteBuilder = new StringBuilder();
				noteBuilder.append(helpText).append(" ").append(HelpLinkMovementMethod.getItalicStartTag(context));
				TextHelper.appendStringAndSuffix(context, R.string.label_note, noteBuilder, ": ");
				TextHelper.appendStringAndSuffix(context, R.string.bluetooth_network_not_available, noteBuilder, ".");
				helpText = noteBuilder.append(HelpLinkMovementMethod.getItalicEndTag(context)).toString();
			}
			
			TextView tvBluetooth = child.findViewById(R.id.tvBluetooth);
			tvBluetooth.setText(HelpLinkMovementMethod.fromHtml(helpText));
			
			ImageView ivRotate = child.findViewById(R.id.ivRotate);
			PrefsUtil.applyIconState(context, ivRotate, true);
			
			ImageView ivScreenLock = child.findViewById(R.id.ivScreenLock);
			PrefsUtil.applyIconState(context, ivScreenLock, true);
			
			// The screen-lock note is appended only when device admin is not granted and the API
			// check passes.
			if (!DeviceAdmin.hasDeviceAdmin(context) && ApiLevel.isApi7()) {
				TextView tvScreenLock = child.findViewById(R.id.tvScreenLock);
				CharSequence screenLock = tvScreenLock.getText();

				StringBuilder screenLockBuilder = new StringBuilder();
				screenLockBuilder.append(screenLock).append(" ");
				TextHelper.appendStringAndSuffix(context, R.string.label_note, screenLockBuilder, ": ");
				helpText = TextHelper.appendString(context, R.string.device_admin_screen_lock_not_available, screenLockBuilder);
				tvScreenLock.setText(helpText);
			}
			
			ImageView ivScreenUnlock = child.findViewById(R.id.ivScreenUnlock);
			PrefsUtil.applyIconState(context, ivScreenUnlock, true);
			
			ImageView ivSecurity = child.findViewById(R.id.ivSecurity);
			PrefsUtil.applyIconState(context, ivSecurity, true);
			
			ImageView ivAutoAnswer = child.findViewById(R.id.ivAutoAnswer);
			
			// Auto answer needs root, a mobile connection and a SIM; when any is missing, only the
			// text gets an italic note and the icon stays enabled.
			boolean autoAnswerAvailable = RootShell.isRooted() && TelephonyUtil.isMobileConnected(context) && !TelephonyUtil.isSimAbsent(context); 
			PrefsUtil.applyIconState(context, ivAutoAnswer, true);
			
			TextView tvAutoAnswer = child.findViewById(R.id.tvAutoAnswer);
			helpText = context.getString(R.string.h_auto_answer);
			
			if (!autoAnswerAvailable) {
				StringBuilder noteBuilder = new StringBuilder();
				noteBuilder.append(helpText);
				noteBuilder.append(" ").append(HelpLinkMovementMethod.getItalicStartTag(context));
				TextHelper.appendStringAndSuffix(context, R.string.label_note, noteBuilder, ": ");
				helpText = noteBuilder.append(context.getString(R.string.h_root_sim_require)).append(HelpLinkMovementMethod.getItalicEndTag(context)).toString();
			}
			
			tvAutoAnswer.setText(HelpLinkMovementMethod.fromHtml(helpText));
			
			ImageView ivRinger = child.findViewById(R.id.ivRinger);
			PrefsUtil.applyIconState(context, ivRinger, true);
			
			ImageView ivVolume = child.findViewById(R.id.ivVolume);
			PrefsUtil.applyIconState(context, ivVolume, true);
			
			ImageView ivScreenBrightness = child.findViewById(R.id.ivScreenBrightness);
			PrefsUtil.applyIconState(context, ivScreenBrightness, true);
			
			ImageView ivScreenTimeout = child.findViewById(R.id.ivScreenTimeout);
			PrefsUtil.applyIconState(context, ivScreenTimeout, true);
			
			ImageView ivSystem = child.findViewById(R.id.ivSystem);
			PrefsUtil.applyIconState(context, ivSystem, true);
			
			TextView tvSystem = child.findViewById(R.id.tvSystem);
			helpText = context.getString(R.string.h_system);
			
			// A rooted device gets the plain root-required suffix; otherwise an italic note says
			// the feature is not available.
			if (RootShell.isRooted()) {
				
				StringBuilder systemBuilder = new StringBuilder();
				systemBuilder.append(helpText).append(" ");
				helpText = TextHelper.appendString(context, R.string.h_root_require, systemBuilder);
			} else {
				StringBuilder rootBuilder = new StringBuilder();
				rootBuilder.append(helpText);
				rootBuilder.append(" ").append(HelpLinkMovementMethod.getItalicStartTag(context));
				TextHelper.appendStringAndSuffix(context, R.string.label_note, rootBuilder, ": ");
				TextHelper.appendStringAndSuffix(context, R.string.system_not_available, rootBuilder, ".");
				helpText = rootBuilder.append(HelpLinkMovementMethod.getItalicEndTag(context)).toString();
			}
			
			tvSystem.setText(HelpLinkMovementMethod.fromHtml(helpText));
			
			ImageView ivAutosync = child.findViewById(R.id.ivAutosync);
			PrefsUtil.applyIconState(context, ivAutosync, true);
			
			ImageView ivPlane = child.findViewById(R.id.ivPlane);
			PrefsUtil.applyIconState(context, ivPlane, true);
			
			// Airplane mode
			String androidVersion = DateTimeUtils.formatDecimal(AppState.adminValue, 1);
			
			StringBuilder apBuilder = new StringBuilder();
			TextHelper.appendStringAndSuffix(context, R.string.h_plane, apBuilder, " ");
			apBuilder.append(HelpLinkMovementMethod.getItalicStartTag(context));
			TextHelper.appendStringAndSuffix(context, R.string.label_note, apBuilder, ": ");
			helpText = apBuilder.append(String.format(context.getString(
					R.string.h_admin_perm), androidVersion)).append(HelpLinkMovementMethod.getItalicEndTag(context)).toString();
			
			TextView tvPlane = child.findViewById(R.id.tvPlane);
			tvPlane.setText(HelpLinkMovementMethod.fromHtml(helpText));
			
			
			ImageView ivUsbTether = child.findViewById(R.id.ivUsbTether);
			PrefsUtil.applyIconState(context, ivUsbTether, true);
			
			// USB tethering
			helpText = context.getString(R.string.h_usb_tether);
			
			// The API check chooses between the older-platform tethering note and the
			// root-required note; both are italic.
			if (ApiLevel.isApi7()) {
				
				StringBuilder usbBuilder = new StringBuilder();
				usbBuilder.append(helpText);
				usbBuilder.append(" ").append(HelpLinkMovementMethod.getItalicStartTag(context));
				TextHelper.appendStringAndSuffix(context, R.string.label_note, usbBuilder, ": ");
				
				helpText = usbBuilder.append(context.getString(R.string.h_usb_tether_eclair)).append(HelpLinkMovementMethod.getItalicEndTag(context)).toString();
				
			} else {
				
				StringBuilder usbBuilder = new StringBuilder();
				usbBuilder.append(helpText);
				usbBuilder.append(" ").append(HelpLinkMovementMethod.getItalicStartTag(context));
				TextHelper.appendStringAndSuffix(context, R.string.label_note, usbBuilder, ": ");
				
				helpText = usbBuilder.append(context.getString(R.string.h_root_require)).append(HelpLinkMovementMethod.getItalicEndTag(context)).toString();
				
			}
			
			TextView tvUsbTether = child.findViewById(R.id.tvUsbTether);
			tvUsbTether.setText(HelpLinkMovementMethod.fromHtml(helpText));
			
			ImageView ivDevice = child.findViewById(R.id.ivDevice);
			PrefsUtil.applyIconState(context, ivDevice, true);
			
			break;
		}
		case (2): {
			
			// The layout depends on the device maker, and the tip text below follows the same
			// choice.
			if (DeviceUtils.isSamsung()) {
				
				// Toolbars
				child = PrefsUtil.layoutInflater(context).inflate(
						R.layout.activity_help_cat_nav_tab, null);
				
			} else {
			
				// Toolbars
				child = PrefsUtil.layoutInflater(context).inflate(
						R.layout.activity_help_cat_nav, null);
			}
			
			// Must run before the tint and icon calls below, which read the icon fields it fills.
			loadIcons(child);
			
			
			HorizontalScrollView hsvFunction = child.findViewById(R.id.hsvFunction);
			// Checked for null because the scroll view need not exist in the inflated layout.
			if (hsvFunction != null) {
				hsvFunction.setHorizontalScrollBarEnabled(false);
			}
			
			// The buttons and toggles are used without null checks below, so both toolbar layouts
			// must contain all these ids.
			firstImageButton = child.findViewById(R.id.ibButton1);
			firstToggle = child.findViewById(R.id.tbButton1);
			secondToggle = child.findViewById(R.id.tbButton2);
			thirdToggle = child.findViewById(R.id.tbButton3);
			fourthToggle = child.findViewById(R.id.tbButton4);
			
			PrefsUtil.enableTint(wifiIcon);
			PrefsUtil.enableTint(networkIcon);
			PrefsUtil.enableTint(bluetoothIcon);
			PrefsUtil.enableTint(gpsIcon);
			PrefsUtil.enableTint(deviceIcon);
			
			// The mapping is Wi-Fi, network, GPS, then Bluetooth, with the device icon on the
			// image button.
			PrefsUtil.applyIcon(firstToggle, wifiIcon);
			PrefsUtil.applyIcon(secondToggle, networkIcon);
			PrefsUtil.applyIcon(thirdToggle, gpsIcon);
			PrefsUtil.applyIcon(fourthToggle, bluetoothIcon);
			
			PrefsUtil.applyIcon(context, firstImageButton, deviceIcon);
			
			TextView tvHelp1 = child.findViewById(R.id.tvHelp1);
			// The vertical tip goes with the layout chosen for that maker, the horizontal tip with
			// the other; both are followed by two breaks and the long-press tip.
			if (tvHelp1 != null) {
				if (DeviceUtils.isSamsung()) {
					StringBuilder tipBuilder = new StringBuilder();
					tipBuilder.append(context.getString(R.string.tip_toolbar_vertical));
					tipBuilder.append(context.getString(R.string.html_br_tag)).append(context.getString(R.string.html_br_tag));
					
					helpText = TextHelper.appendString(context, R.string.tip_toolbar_long_press, tipBuilder);
				} else {
					StringBuilder tipBuilder = new StringBuilder();
					tipBuilder.append(context.getString(R.string.tip_toolbar_horizontal));
					tipBuilder.append(context.getString(R.string.html_br_tag)).append(context.getString(R.string.html_br_tag));
					
					helpText = TextHelper.appendString(context, R.string.tip_toolbar_long_press, tipBuilder);
				}
				tvHelp1.setText(HelpLinkMovementMethod.fromHtml(helpText));
			}
			
			TextView tvHelp2 = child.findViewById(R.id.tvHelp2);
			if (tvHelp2 != null) {
				// The HTML is parsed, but string concatenation keeps only its plain text, followed
				// by a colon.
				helpText = HelpLinkMovementMethod.fromHtml(context.getString(R.string.h_close)) + ": ";
				tvHelp2.setText(helpText);
			}
			
			firstButton = child.findViewById(R.id.btn1);
			// Enabled so the buttons draw in their normal state, but not clickable, so these
			// copies ignore taps.
			firstButton.setEnabled(true);
			firstButton.setClickable(false);
			firstButton.setTextColor(PrefsUtil.getTextColor(context));

			secondButton = child.findViewById(R.id.btn2);
			secondButton.setEnabled(true);
			secondButton.setClickable(false);
			secondButton.setTextColor(PrefsUtil.getTextColor(context));
			
			thirdButton = child.findViewById(R.id.btn3);
			thirdButton.setEnabled(true);
			thirdButton.setClickable(false);
			thirdButton.setTextColor(PrefsUtil.getTextColor(context));
			
			
			// The toggles and the image button are likewise made inert.
			firstToggle.setClickable(false);
			secondToggle.setClickable(false);
			thirdToggle.setClickable(false);
			fourthToggle.setClickable(false);
			firstImageButton.setClickable(false);
			
			firstButton.setClickable(false);
			secondButton.setClickable(false);
			thirdButton.setClickable(false);
			
			break;
		}
		default: {
			// Log
			child = PrefsUtil.layoutInflater(context).inflate(
					R.layout.activity_help_cat_log, null);

			// Explicit save location
			TextView tvHelp = child.findViewById(R.id.tvHelp4);
			if (tvHelp != null) {
				// Falls back to the unknown label when no log directory is available.
				String path = getLogFile() != null ? getLogFile().toString()
						: context.getString(R.string.label_unknown);
				
				// The path is wrapped in bold and placed into the save-location text.
				String tip = String.format(context.getString(R.string.h_save), 
						HelpLinkMovementMethod.wrapBold(context, path, true));
				
				// The save, manual-save and manual-delete paragraphs are each followed by a double
				// break, and the closing signature by a single break.
				StringBuilder helpBuilder = TextHelper.newBuilder(tip);
				helpBuilder.append(HelpLinkMovementMethod.getDoubleLineBreakTag(context));
				
				tip = String.format(context.getString(R.string.h_manual_save), 
						HelpLinkMovementMethod.getBoldItalicStartTag(context), 
						HelpLinkMovementMethod.getBoldItalicEndTag(context));
				
				helpBuilder.append(tip);
				helpBuilder.append(HelpLinkMovementMethod.getDoubleLineBreakTag(context));
				
				tip = String.format(context.getString(R.string.h_manual_delete), 
						HelpLinkMovementMethod.getBoldItalicStartTag(context), 
						HelpLinkMovementMethod.getBoldItalicEndTag(context));
				
				helpBuilder.append(tip);
				helpBuilder.append(HelpLinkMovementMethod.getDoubleLineBreakTag(context));
				
				tip = context.getString(R.string.h_sign);
				helpBuilder.append(tip);
				helpBuilder.append(HelpLinkMovementMethod.getLineBreakTag(context));
				
				tvHelp.setText(HelpLinkMovementMethod.fromHtml(helpBuilder.toString()));
			}
			
			break;
		}}
		return child;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, which getChildView builds.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Unlike getChild, this looks up the title using the position as the SparseArray key.
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint({"InflateParams", "NewApi"})
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String headerTitle = groupTitles.get(groupPosition);
		
		// The header layout is inflated only when there is no view to reuse.
		if (convertView == null) {
			convertView = PrefsUtil.layoutInflater(context).inflate(
					R.layout.activity_expandable_listview_header, null);
		}
		
		TextView labelTxt = convertView.findViewById(R.id.tvListHeader);
		labelTxt.setText(headerTitle);
		
		Drawable collapse = PrefsUtil.loadIcon(context, R.drawable.ic_collapse);
		Drawable expand = PrefsUtil.loadIcon(context, R.drawable.ic_expand);
		
		int theme = ThemeUtils.getThemeSetting(context);
		// Theme 0 tints both icons white and themes 1 and 2 tint them black; any other value
		// leaves them untinted.
		switch (theme) {
		case (0): {
			PrefsUtil.tintDrawable(collapse, 255.0F, 255.0F, 255.0F);
			PrefsUtil.tintDrawable(expand, 255.0F, 255.0F, 255.0F);
			break;
		}
		case (1):
		case (2): {
			PrefsUtil.tintDrawable(collapse, 0.0F, 0.0F, 0.0F);
			PrefsUtil.tintDrawable(expand, 0.0F, 0.0F, 0.0F);
			break;
		}}
		
		// The chosen icon is placed at the right end of the header text.
		if (isExpanded) {
			// Set expanded icon
			labelTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, 
					expand, null);
		} else {
			// Set collapsed icon
			labelTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, 
					collapse, null);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are the positions themselves.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only display help, so taps on them are not selectable.
		return false;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		// Rebuilds the visible views so the opened child reflects the device state at the moment
		// of expansion.
		super.onGroupExpanded(groupPosition);
		
		// Force list to redraw every time a group is expanded
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces all five icon fields with drawables loaded through the given view's resources.
	 */
	public final void loadIcons(View parent) {
		wifiIcon = loadDrawable(parent, R.drawable.ic_wifi);
		networkIcon = loadDrawable(parent, R.drawable.ic_network);
		gpsIcon = loadDrawable(parent, R.drawable.ic_gps);
		bluetoothIcon = loadDrawable(parent, R.drawable.ic_bluetooth);
		deviceIcon = loadDrawable(parent, R.drawable.ic_device);
	}
	
	@SuppressLint("NewApi")
	public final Drawable loadDrawable(View parent, int resource) {
		// Above API 20 the two-argument getDrawable is used with no theme; older levels use the
		// one-argument form.
		if (ApiLevel.isAboveApi20()) {
			return parent.getResources().getDrawable(resource , null);
		} else {
			return parent.getResources().getDrawable(resource);
		}
	}
}
