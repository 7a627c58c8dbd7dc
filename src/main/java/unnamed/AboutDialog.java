package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import com.bririmex.mahjong.R;

public class AboutDialog extends Dialog {

    public static class BuildInfo {
        /**
         * Finds the AS_BUILD_TIMESTAMP string by name at run time, so a build without it still
         * compiles. A missing resource or non-numeric text throws and yields 0, which onCreate
         * reads as "no timestamp".
         */
        public static long getBuildTimestamp(Context context) {
            try {
                int id = context.getResources().getIdentifier("AS_BUILD_TIMESTAMP", "string", context.getPackageName());
                String buildTimestamp = context.getResources().getString(id).trim();
                return Long.parseLong(buildTimestamp);
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * The long is read as milliseconds since the epoch and formatted in the default locale and
         * time zone. For example, "yyyy" gives the four-digit year.
         */
        public static String formatTime(String format, long timestamp) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            return sdf.format(timestamp);
        }
    }

    public AboutDialog(final Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        // The transparent window background leaves only the layout's own drawing visible over the
        // full-screen theme.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static void showAboutDialog() {
        // A dialog must be created on the UI thread, so the work is posted to the main looper
        // instead of running on the caller's thread.
        final Handler uiHandler = new Handler(GameEngine.instance.getActivity().getMainLooper());
        uiHandler.post(new Runnable() {
            public void run() {
                Dialog dialog = new AboutDialog(GameEngine.instance.getActivity());
                dialog.setTitle("About");
                // Window features must be requested before onCreate sets the content view, which
                // happens inside show(). The title set just above is therefore never displayed.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });
        // This runs at once on the calling thread, before the posted dialog appears.
        GameEngine.instance.sendEvent(3, 12);
    }

    public void openLegalSection(String section) {
        // The section becomes the URL fragment. For example, "PrivacyPolicy" is appended after
        // '#'.
        String url = "https://vendor.example/index.php?page=impressum#" + section;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        GameEngine.instance.getActivity().startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PackageManager pm = GameEngine.instance.getActivity().getPackageManager();
        // These defaults stand if the package lookup throws: no version text and a fixed year.
        String buildVersion = "";
        String year = "2016";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(GameEngine.instance.getActivity().getApplicationInfo().packageName, 0);
            buildVersion = "Version: " + packageInfo.versionName;
            // The text is HTML because it later goes through Html.fromHtml. For example,
            // versionName 1.2 with versionCode 34 gives "Version: 1.2 (34_" followed by the fixed
            // suffix.
            buildVersion += " (" + packageInfo.versionCode + "_";
            buildVersion += "2df51190)<br>";

            long timestamp = BuildInfo.getBuildTimestamp(GameEngine.instance.getActivity());
            // The 0 returned on a failed lookup skips the build line and keeps the default year.
            if (timestamp > 1) {
                buildVersion += "Build: " + BuildInfo.formatTime("yyyy_MM_dd_HH_mm_ss", timestamp) + "<br>";
                year = BuildInfo.formatTime("yyyy", timestamp);
            }
            buildVersion += "<br>";
        }
        catch (Exception e) {
        }

        String copyrightText = buildVersion + "Copyright \u00a9 " + year + ", Example Studio. All rights reserved. <br><br>";
        copyrightText += "<b>https://www.vendor.example</b>";

        // The views below can only be found after the layout is set.
        setContentView(R.layout.about_dialog);


        RelativeLayout closeButton = this.findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutDialog.this.dismiss();
            }
        });


        RelativeLayout privacyButton = this.findViewById(R.id.privacyButton);

        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutDialog.this.openLegalSection("PrivacyPolicy");
                GameEngine.instance.sendEvent(3, 13);
            }
        });

        // the social button is hidden for NBO users
        RelativeLayout social = this.findViewById(R.id.socialLayout);
        social.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameEngine.instance.showMoreGames();
            }
        });

        // INVISIBLE hides the button but keeps its space in the layout. Its listener stays
        // attached either way.
        if (GameEngine.instance.isNboUser()) {
            social.setVisibility(View.INVISIBLE);
        }

        RelativeLayout consent = this.findViewById(R.id.consentLayout);
        // Hidden by default. It is shown only for a locked user when consent is required or an
        // interstitial can be shown.
        consent.setVisibility(View.INVISIBLE);

        // do not allow (re)change of consent when user is unlocked
        if (!GameEngine.instance.isUnlocked()) {
            // The consent form takes priority. The interstitial branch runs only when consent is
            // not required, and it keeps the layout's own text.
            if (GameEngine.instance.getActivity().isAdConsentRequired()) {
                consent.setVisibility(View.VISIBLE);
                TextView consentText = this.findViewById(R.id.consentText);
                consentText.setText("Update Ad Consent");
                consent.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GameEngine.instance.getActivity().showAdConsentForm();
                    }
                });
            }
            else if (GameEngine.instance.canShowInterstitial()) {
                consent.setVisibility(View.VISIBLE);
                consent.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GameEngine.instance.showInterstitial();
                    }
                });
            }
        }

        // This fallback stays when the lookup throws or the label is empty.
        String name = "About this App";
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(GameEngine.instance.getActivity().getApplicationInfo().packageName, 0);
            if (appInfo != null) {
                String label = pm.getApplicationLabel(appInfo).toString();
                if (label.length() > 0) {
                    name = label;
                }
            }
        } catch (Exception e) {
        }

        TextView appNameText = this.findViewById(R.id.appNameText);
        appNameText.setText(name);


        // If the icon lookup throws, the image view keeps whatever its layout sets.
        try {
            ImageView appIcon = this.findViewById(R.id.appIcon);
            Drawable appIconDrawable = GameEngine.instance.getActivity().getPackageManager().getApplicationIcon(GameEngine.instance.getActivity().getApplicationContext().getPackageName());
            appIcon.setImageDrawable(appIconDrawable);
        }
        catch(Exception e) {
        }

        // Each of the four social buttons opens one network through SocialManager.
        ImageView socialButton = this.findViewById(R.id.socialButton1);
        socialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SocialManager.openFacebook();
            }
        });


        ImageView socialButton2 = this.findViewById(R.id.socialButton2);
        socialButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SocialManager.openInstagram();
            }
        });

        ImageView socialButton3 = this.findViewById(R.id.socialButton3);
        socialButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SocialManager.openTwitter();
            }
        });

        ImageView socialButton4 = this.findViewById(R.id.socialButton4);
        socialButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SocialManager.openYouTube();
            }
        });



        TextView legalText = this.findViewById(R.id.legalText);
        // Html.fromHtml turns the <br> and <b> tags into line breaks and bold text. Linkify then
        // makes the bold web address clickable.
        legalText.setText(Html.fromHtml(copyrightText));
        Linkify.addLinks(legalText, Linkify.WEB_URLS);
    }
}
