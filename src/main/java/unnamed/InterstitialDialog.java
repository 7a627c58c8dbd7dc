/*
 * Shows a full-screen promotional dialog at most once per eleven calls to maybeShow, counting
 * calls in a stored preference, and only when the engine allows an interstitial. The dialog is
 * built by posting to the activity's main looper. In onCreate it fills in the app's label and icon
 * and offers an upgrade for the product with the lowest order value. It also wires a more-games
 * button and four social buttons. Those buttons, and the upgrade button, reset the message text
 * through updateMessage.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import com.bririmex.mahjong.R;

public class InterstitialDialog extends Dialog  {
    public TextView messageView;

    public InterstitialDialog(Context context) {
        // A light full-screen theme with no action bar, plus a transparent window background,
        // leaves all visible drawing to the dialog's own layout.
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static void maybeShow() {
        // Trace from an empty preference: calls one to ten store 1 through 10 and return. The
        // eleventh call reads 10, resets it to 0 and goes on to show the dialog.
        int count = GameEngine.instance.getPrefInt("as_interstitial_dialog_count", 0);
        // A negative stored value is treated as 0, so it cannot lengthen the skip cycle.
        if (count < 0) {
            count = 0;
        }
        if (count < 10) {
            count += 1;
            GameEngine.instance.putPrefInt("as_interstitial_dialog_count", count);
            GameEngine.logInfo("ASInterstitial", "ignore interstitial dialog");
            return;
        }
        // The counter is reset before the canShowInterstitial check, so a refused show still
        // starts a new cycle of ten skips.
        GameEngine.instance.putPrefInt("as_interstitial_dialog_count", 0);

        if (!GameEngine.instance.canShowInterstitial()) {
            return;
        }

        new Handler(GameEngine.instance.getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new InterstitialDialog(GameEngine.instance.getActivity());
                dialog.setTitle("This Game");
                // requestWindowFeature must come before content is set. setContentView runs in
                // onCreate, which show triggers, so this order is valid.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.show();
            }
        });
        // The event is sent right after posting, before the posted dialog has actually been shown.
        GameEngine.instance.sendEvent(3, 28);

    }

    public void updateMessage() {
        // messageView is only assigned in onCreate, so this must not run before the dialog has
        // been created.
        messageView.setText(R.string.interstitialMessage);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.interstitial_dialog);
        messageView = findViewById(R.id.message);

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.socialButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameEngine.instance.showMoreGames();
                updateMessage();
            }
        });

        // set up the upgrade button
        {
            RelativeLayout upgradeLayout = findViewById(R.id.upgradeLayout);
            TextView upgradeMessage = findViewById(R.id.upgradeText);
            try {
                List<Integer> sortedProducts = new ArrayList<Integer>();
                final BillingManager billingManager = GameEngine.instance.getBillingManager();
                if (billingManager != null) {
                    // The TreeMap keys on product order, so iteration yields product indexes in
                    // ascending order. Equal orders keep only the last index. Example: orders 5,
                    // 2, 5 for indexes 0, 1, 2 give map {2→1, 5→2}, so sortedProducts is [1, 2].
                    SortedMap<Integer, Integer> sortedMap = new TreeMap<Integer, Integer>();
                    for (int i = 0; i < billingManager.getProductCount(); ++i) {
                        sortedMap.put(billingManager.getProductOrder(i), i);
                    }

                    for (Map.Entry<Integer, Integer> entry : sortedMap.entrySet()) {
                        sortedProducts.add(entry.getValue());
                    }
                }

                // With no billing manager or no products the upgrade row is hidden. Otherwise only
                // the first, lowest-ordered product is offered.
                if (sortedProducts.size() == 0) {
                    upgradeLayout.setVisibility(View.GONE);
                } else {
                    final int upgradeId = sortedProducts.get(0);

                    upgradeMessage.setText("Upgrade " + billingManager.getProductName(upgradeId));
                    upgradeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The purchase starts first, then the message is updated, then the
                            // dialog is dismissed.
                            billingManager.purchase(upgradeId);
                            updateMessage();

                            dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure while reading products is logged and hides the upgrade row instead
                // of breaking the dialog.
                GameEngine.logException(e);
                upgradeLayout.setVisibility(View.GONE);
            }
        }

        {
            TextView title = findViewById(R.id.title);
            // This fallback name stays when the label lookup throws or returns an empty label.
            String appName = "This Game";
            try {
                PackageManager packageManager = GameEngine.instance.getActivity().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(GameEngine.instance.getActivity().getApplicationInfo().packageName, 0);
                if (applicationInfo != null) {
                    String name = packageManager.getApplicationLabel(applicationInfo).toString();
                    if (name.length() > 0) {
                        appName = name;
                    }
                }
            }
            catch (Exception e) { }
            title.setText(appName);
        }


        {
            ImageView logo = (ImageView) findViewById(R.id.logo);
            try {
                // The icon is looked up by package name. If the lookup throws, the logo keeps
                // whatever image the layout gives it.
                Drawable logoDrawable = GameEngine.instance.getActivity().getPackageManager().getApplicationIcon(
                        GameEngine.instance.getActivity().getApplicationContext().getPackageName());
                logo.setImageDrawable(logoDrawable);
            }catch(Exception e) { }
        }

        {
            // Each social button opens its page through SocialManager and then refreshes the
            // message.
            ImageView twitter = findViewById(R.id.twitterButton);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialManager.openTwitter();
                    updateMessage();
                }
            });
		}

        {
            ImageView youtube = findViewById(R.id.youtubeButton);
            youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialManager.openYouTube();
                    updateMessage();
                }
            });
        }

        {
            ImageView facebook = findViewById(R.id.facebookButton);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialManager.openFacebook();
                    updateMessage();
                }
            });
        }

        {
            ImageView instagram = findViewById(R.id.instagramButton);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialManager.openInstagram();
                    updateMessage();
                }
            });
        }

    }
}
