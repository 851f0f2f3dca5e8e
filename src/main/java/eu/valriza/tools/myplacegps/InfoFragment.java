/*
 * Fills the about screen and wires its tap areas. The app label, package, version, build, OS
 * release and SDK level, and the stored location date are formatted into a resource template whose
 * "#" marks become line breaks. The description string array is appended after a blank line. Five
 * tap areas open a store page, the market app, a web page, a more-apps listing and a mail draft.
 * Everything runs in one try block, so the first exception silently skips every later step.
 */
package eu.valriza.tools.myplacegps;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.valriza.tools.myplacegps.settings.Preferences;
import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.LocationLoader;

public class InfoFragment extends Fragment {

    protected void populateInfo(View view, Bundle savedInstanceState)
    {
        //Populate info

        String appVersion = "";
        String appPackage = "";
        String appBuild= "";
        String appLabel = "";
        String appRelease = "?";
        // Both defaults are replaced by the Build values unless an earlier call throws.
        int appSdk = 1;
        String dateData = "";

        try{
            //Get details and put them in text

            appLabel = getResources().getString(R.string.app_name_demo);
            appLabel = getResources().getString(R.string.app_name_demo);

            appPackage = AppUtils.getAppInfo(getActivity(), 1);
            appVersion = AppUtils.getAppInfo(getActivity(), 2);
            appBuild = AppUtils.getAppInfo(getActivity(), 3);

            appSdk = Build.VERSION.SDK_INT;
            appRelease = Build.VERSION.RELEASE;

            //Stored location date
            Preferences preferences = new Preferences(getActivity());
            LocationLoader.StoredLocation saved = null;
            try {
                // A load failure is ignored and leaves saved null, so the "-" branch runs.
                saved = new LocationLoader(preferences).load();
            } catch (Exception ignored) {
            }
            if (saved != null) {
                // dateMinutesBase1 is multiplied by 60000L to give milliseconds in long arithmetic.
                // For example, 30,000,000 minutes is 1,800,000,000,000 ms, which is beyond int
                // range.
                dateData = DateFormat.format("yyyy-MM-dd", saved.dateMinutesBase1 * 60000L).toString()
                        + " (" + AppUtils.longToString(saved.dateMinutesDif) + ")";
            } else {
                // Shown when no stored location could be read.
                dateData = "-";
            }

            //Details

            String headerText = "";
            String headerFormat = getResources().getString(R.string.ai_info_header);

            //Format (label, package, version (build), release date, release (sdk), stored location date)
            headerText = String.format(headerFormat, appLabel,appPackage, appVersion + " (" + appBuild +")", "2017-04-28", appRelease + " (" + AppUtils.intToString(appSdk) + ")", dateData);
            // Example: "A#B#C" becomes three lines joined by the platform separator, with none
            // after the last.
            String[] headerLines = headerText.split("#");
            String newText = "";
            if(headerLines.length >0){
                for (int d=0; d<headerLines.length; d++){
                    if(d<(headerLines.length-1)){
                        newText = newText + headerLines[d] + System.getProperty("line.separator");
                    } else {
                        newText = newText + headerLines[d];
                    }
                }
            }
            headerText = newText;

            TextView infoText = (TextView) view.findViewById(R.id.amfi_tv_data);
            String[] stringList = getResources().getStringArray(R.array.array_application_description);
            newText = "";
            if(stringList.length >0){
                for (int d=0; d<stringList.length; d++){
                    // Unlike the header, every description line gets a trailing separator.
                    newText = newText + stringList[d] + System.getProperty("line.separator");
                }
            }
            // The two separators leave one blank line between the header block and the
            // description.
            infoText.setText(headerText + System.getProperty("line.separator") + System.getProperty("line.separator") + newText);

            //Click listeners

            FrameLayout checkVersionLayout = (FrameLayout) view.findViewById(R.id.amfi_fl_check_version);
            checkVersionLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The URL is a resource prefix followed by the package-name variant returned for
                 // false.
                 AppUtils.openUrl(getActivity(), getActivity().getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getPackageNameVariant(getActivity(), false));
             }
            });

            FrameLayout rateLayout = (FrameLayout) view.findViewById(R.id.amfi_fl_rate);
            rateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openMarketApp(getActivity(), AppUtils.getPackageNameVariant(getActivity(), false));
                }
            });

            FrameLayout wwwLayout = (FrameLayout) view.findViewById(R.id.amfi_fl_our_www);
            wwwLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(getActivity(), getResources().getString(R.string.tf_www_company_full));
                }
            });

            FrameLayout moreLayout = (FrameLayout) view.findViewById(R.id.amfi_fl_our_more);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openMoreApps(getActivity());
                }
            });
            FrameLayout sendMailLayout = (FrameLayout) view.findViewById(R.id.amfi_fl_send_email);
            sendMailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Addresses the mail to the resource address, with the package-name variant as
                    // the second argument and an empty last argument.
                    AppUtils.sendMail(getActivity(), getResources().getString(R.string.tf_email), AppUtils.getPackageNameVariant(getActivity(), false), "");
                }
            });

        }catch(Exception exc){
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Create view
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        // Runs before the view is returned, so all text and listeners are in place when it is
        // first shown.
        populateInfo(view, savedInstanceState);
        return view;
    }

}
