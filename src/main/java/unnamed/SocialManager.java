/*
 * Opens store, rating, sharing and social profile pages through Android intents. The target is
 * chosen by GameEngine.instance.getPlatform(), with a web page as the fallback when a
 * store-specific intent cannot be started. Rating prompts are driven by shouldShowRateDialog(),
 * which keeps a start counter and a date code in GameEngine preferences. When a ReviewManager
 * exists, it runs the in-app review across calls: one call requests the flow, a completion
 * listener records the result, and a later call launches it. initReviewManager() is meant to run
 * first, because it sets appPackage (which the rating and sharing links embed) and creates the
 * ReviewManager.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

// this class is used for the social media features
// like rate dialog, showing more games, share the app, open facebook, twitter ...

public class SocialManager
{
    public static String logTag = "AS SocialMedia";
    /**
     * Default package id; initReviewManager() overwrites it with the running app's package name,
     * so links built before that call carry this default.
     */
    public static String appPackage = "com.example.core";

    /**
     * Set only by initReviewManager() on platform 0 with API 21 or newer, and cleared again when a
     * review request fails, after which shouldShowRateDialog() takes the manual dialog path.
     */
    public ReviewManager reviewManager = null;
    /**
     * Result of the last successful requestReviewFlow(), which shouldShowRateDialog() passes to
     * launchReviewFlow(); null after a failed request.
     */
    public ReviewInfo reviewInfo = null;
    /**
     * Review flow state: 0 means no request yet, 1 means a request is in flight, and 2 means its
     * completion listener has run and reviewInfo holds the outcome.
     */
    public int reviewState = 0;

    // rating and sharing of apps

    public static void resetStartCounts()
    {
        // Stores the sentinel -10000, which shouldShowRateDialog() treats as never ask again: any
        // stored count at or below it returns false before the counter is incremented.
        GameEngine.instance.putPrefInt("social_media_start_counts", -10000);
    }

    /**
     * Completion listener for requestReviewFlow(); whatever the outcome, it moves reviewState to 2
     * so the next qualifying shouldShowRateDialog() call acts on it.
     */
    private void onReviewFlowComplete(Task<ReviewInfo> request)
    {
        if (request.isSuccessful())
        {
            // We got the ReviewInfo object
            reviewInfo = request.getResult();
        }
        else
        {
            // There was some problem, continue regardless of the result.
            reviewInfo = null;
            // Dropping the manager makes later shouldShowRateDialog() calls use the manual rate
            // dialog instead of retrying the in-app flow.
            reviewManager = null;
        }

        reviewState = 2;
    }

    /**
     * The tagged event is sent only after startActivity returns, so a failed launch is logged
     * through GameEngine.logException and never reported as an event; the other open methods below
     * follow the same order.
     */
    public static void openFacebook()
    {
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://www.facebook.com/ExampleGames"));
            GameEngine.instance.getActivity().startActivity(browserIntent);
            GameEngine.instance.sendEventWithTag(2, 25, "Facebook");
        }
        catch (Exception ex)
        {
            GameEngine.logException(ex);
        }
    }

    public static void openInstagram()
    {
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://www.instagram.com/examplegames/"));
            GameEngine.instance.getActivity().startActivity(browserIntent);
            GameEngine.instance.sendEventWithTag(2, 25, "Instagram");
        }
        catch (Exception ex)
        {
            GameEngine.logException(ex);
        }
    }

    /**
     * Platform 0 tries the market: scheme, platform 5 tries the store's own scheme and then its
     * web page, and platform 1 tries its app scheme. Any platform or failure that does not return
     * falls through to a web page carrying appPackage and the system tag.
     */
    public static void rateApp()
    {
        if (GameEngine.instance == null)
        {
            return;
        }

        // An analytics failure must not stop the rating flow, so it is swallowed here.
        try
        {
            GameEngine.instance.sendEvent(2, 5);
        }
        catch (Exception ignored)
        {
            // ignored
        }

        // Sent as sys= in the fallback URL; each store branch overwrites it before its attempt, so
        // a failed store launch still reports that branch's own value.
        String system = "android";

        try
        {
            if (GameEngine.instance.getPlatform() != 0)
            {
                if (GameEngine.instance.getPlatform() == 5)
                {
                    // if samsung apps
                    try
                    {
                        system = "samsung";
                        Intent rateIntent = new Intent();
                        rateIntent.setData(Uri.parse("samsungapps://ProductDetail/" + appPackage));
                        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        GameEngine.instance.getActivity().startActivity(rateIntent);
                        return;
                    }
                    catch (Exception ex2)
                    {
                        // Second attempt, through the store's web page; if that fails too, control
                        // falls through to the generic web fallback below.
                        try
                        {
                            Intent rateIntent = new Intent();
                            rateIntent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPackage));
                            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            GameEngine.instance.getActivity().startActivity(rateIntent);
                            return;
                        }
                        catch (Exception ex3)
                        {
                            Log.e(logTag, "rate games on samsung error", ex2);
                        }
                    }
                }
                else if (GameEngine.instance.getPlatform() == 4)
                {
                    // huawei
                    system = "huawei";
                }
                else if (GameEngine.instance.getPlatform() == 1)
                {
                    // if amazon
                    try
                    {
                        system = "amazon";
                        GameEngine.instance.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackage)));
                        return;
                    }
                    catch (Exception ignored2)
                    {
                        // can not be opened
                    }
                }
            }
            else
            {
                // if google play
                try
                {
                    // startActivity throws when no installed app handles the market: scheme; the
                    // catch logs it and lets the web fallback below run.
                    GameEngine.instance.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                    return;
                }
                catch (Exception ex)
                {
                    GameEngine.logException(ex);
                }
            }

            // default fallback
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://examplegames.example/rate.php?id=" + appPackage + "&sys=" + system));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            GameEngine.instance.getActivity().startActivity(browserIntent);
        }
        catch (Exception ex)
        {
            // Reached only if the fallback itself or engine access throws; nothing further is
            // tried.
            GameEngine.logException(ex);
            Log.e(logTag, "error while rating", ex);
        }
    }

    public static void openTwitter()
    {
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://twitter.com/ExampleGames"));
            GameEngine.instance.getActivity().startActivity(browserIntent);
            GameEngine.instance.sendEventWithTag(2, 25, "Twritter");
        }
        catch (Exception ex)
        {
            GameEngine.logException(ex);
        }
    }

    public static void openYouTube()
    {
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://www.youtube.com/c/ExampleGames"));
            GameEngine.instance.getActivity().startActivity(browserIntent);
            GameEngine.instance.sendEventWithTag(2, 25, "YouTube");
        }
        catch (Exception ex)
        {
            GameEngine.logException(ex);
        }
    }

    // implementation

    public void initReviewManager()
    {
        appPackage = GameEngine.instance.getActivity().getApplicationContext().getPackageName();
        PackageManager pm = GameEngine.instance.getActivity().getPackageManager();
        String appName = "this app";
        try
        {
            ApplicationInfo appInfo = pm.getApplicationInfo(appPackage, 0);
            if (appInfo != null)
            {
                appName = (String) pm.getApplicationLabel(appInfo);
            }
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }

        try
        {
            // The in-app review manager is created only for platform 0 on API 21 or newer;
            // otherwise it is not created here, and shouldShowRateDialog() uses the manual dialog.
            if (GameEngine.instance.getPlatform() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // init the rate manager (google rating)

                reviewManager = ReviewManagerFactory.create(GameEngine.instance.getActivity());
            }
        }
        catch (Exception ex)
        {
            // A failed create leaves reviewManager null, so rating prompts use the manual dialog.
            reviewManager = null;
            GameEngine.logException(ex);
        }
    }

    /**
     * Each call that passes the early exits increments the stored start count. A prompt is
     * attempted only when the count reaches 15 and the date code differs from the stored one.
     * Returns true only when a flow or dialog was launched.
     */
    public boolean shouldShowRateDialog()
    {
        if (GameEngine.instance == null)
        {
            return false;
        }

        if (GameEngine.instance.isUnlocked())
        {
            return false;
        }

        if (GameEngine.isMonkeyTest())
        {
            return false;
        }

        // A fresh install starts from the default 10, so the first counted call stores 11 and
        // records the install day, and the count reaches 15 on the fifth counted call.
        int counts = GameEngine.instance.getPrefInt("social_media_start_counts", 10);

        if (counts <= -10000)
        {
            // rating has already been done, or we don't/can't want o rate
            return false;
        }

        // Incremented and saved before the date checks, so starts on the install day and repeat
        // starts on the same day still count toward the threshold.
        counts += 1;

        // remember the new count
        GameEngine.instance.putPrefInt("social_media_start_counts", counts);

        GameEngine.logInfo(logTag, "Rate dialog counter: " + String.valueOf(counts));

        int dateCode = GameEngine.instance.getPrefInt("social_media_rate_day", -1);
        int currentDate = GameEngine.instance.getDateCode();

        if (dateCode == -1)
        {
            // this is the app installation, remember that day that we have seen the app

            GameEngine.instance.putPrefInt("social_media_rate_day", currentDate);
            GameEngine.logInfo(logTag, "ignore rate on install day");
            return false;
        }

        if (currentDate == dateCode)
        {
            // already asked today, or it is still the install day
            GameEngine.logInfo(logTag, "we already asked for rating today or it is the install day");
            return false;
        }

        // Example: after an in-app launch stores -15, it takes 30 further counted calls to climb
        // to 15; after the manual path stores 0, it takes 15.
        int minimumStarts = 15;

        if (counts < minimumStarts)
        {
            // nothing to do yet
            return false;
        }

        // The call that starts a request returns false, and a later qualifying call launches the
        // flow once the listener has set state 2; while the state is 1, qualifying calls return
        // false and change nothing.
        if (reviewManager != null)
        {
            try
            {
                // There are two steps to asking for a review.
                // Sometimes no dialog shows up and this takes longer than first thought
                // so collect the rating and show it the next time

                if (reviewState == 0)
                {
                    // state 0: start with a request
                    reviewManager.requestReviewFlow().addOnCompleteListener(this::onReviewFlowComplete);
                    reviewState = 1;
                }
                else if (reviewState == 2)
                {
                    // state 2: we have the request and can show the dialog
                    reviewState = 0;

                    // The flow has finished and we start a new request
                    if (reviewInfo != null)
                    {
                        // set the counter back, so that the dialog is not shown again soon
                        GameEngine.instance.putPrefInt("social_media_start_counts", -15);

                        // Storing today's date code also blocks any further prompt until the date
                        // code changes.
                        GameEngine.instance.putPrefInt("social_media_rate_day", currentDate);
                        // We can continue with the execution of the app regardless of the result.
                        // ReviewInfo reviewInfo contains all the necessary information to continue
                        Task<Void> flow = reviewManager.launchReviewFlow(GameEngine.instance.getActivity(), reviewInfo);
                        flow.addOnCompleteListener(task ->
                        {
                            // Counts completed in-app flows across sessions; on the third,
                            // resetStartCounts() replaces the -15 stored above with the sentinel,
                            // so prompts stop.
                            int ratingCount = GameEngine.instance.getPrefInt("social_media_in_app_rating_count", 0);
                            ratingCount++;
                            GameEngine.instance.putPrefInt("social_media_in_app_rating_count", ratingCount);

                            if (ratingCount >= 3)
                            {
                                resetStartCounts();
                            }

                            // the result doesn't matter here.
                            // The flow has finished and we can continue with the execution of the app
                            GameEngine.instance.sendEventWithTag(2, 5, "InAppPlay");
                        });
                        // Returns true as soon as the flow is launched, before its listener runs.
                        return true;
                    }
                }
            }
            catch (Exception ex)
            {
                // Exceptions from the review library are logged, and the call reports that no
                // dialog was shown.
                GameEngine.logException(ex);
            }

            return false;
        }

        // use the manual way here for non play devices (amazon, huawei)

        // set counter to 0 to reset the rating counts
        // we don't have a way to detect that the here game was rated

        GameEngine.instance.putPrefInt("social_media_start_counts", 0);
        GameEngine.instance.putPrefInt("social_media_rate_day", currentDate);
        GameEngine.logInfo(logTag, "show rate dialog");

        if (!GameEngine.instance.isUnlocked())
        {
            // The dialog is posted to the UI thread with runOnUiThread, so true is returned before
            // it actually appears.
            GameEngine.instance.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showRateDialog();
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Opens a share chooser with a plain-text store or site link chosen by platform. If building
     * or starting the chooser throws, control falls through to opening a share web page in the
     * browser.
     */
    public void shareApp()
    {
        if (GameEngine.instance == null)
        {
            return;
        }

        if (GameEngine.instance.getPlatform() == 1)
        {
            try
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.amazon.com/gp/mas/dl/android?p=" + appPackage);
                Intent shareIntent = Intent.createChooser(sendIntent, "Share");
                GameEngine.instance.getActivity().startActivity(shareIntent);

                return;
            }
            catch (Exception ex)
            {
                GameEngine.logException(ex);
                Log.e(logTag, "share amazon error", ex);
            }
        }
        else if (GameEngine.instance.getPlatform() == 5)
        {
            try
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPackage);
                Intent shareIntent = Intent.createChooser(sendIntent, "Share");
                GameEngine.instance.getActivity().startActivity(shareIntent);

                return;
            }
            catch (Exception ex)
            {
                GameEngine.logException(ex);
                Log.e(logTag, "share samsung error", ex);
            }
        }
        else
        {
            try
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Platform 4 gets an extra sys parameter appended to the shared link; other
                // platforms reaching this branch share it without one.
                String system = "";

                switch (GameEngine.instance.getPlatform())
                {
                    case 5:
                        system = "&sys=sa";
                        break;
                    case 4:
                        system = "&sys=hu";
                        break;
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, "Try this game: https://examplegames.example/?id=" + appPackage + system);
                Intent shareIntent = Intent.createChooser(sendIntent, "Share");
                GameEngine.instance.getActivity().startActivity(shareIntent);

                return;
            }
            catch (Exception ex)
            {
                Log.e(logTag, "share error", ex);
            }
        }

        // Reached only after a share attempt above throws, since every successful branch returns.
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://examplegames.example/share.php?id=" + appPackage));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            GameEngine.instance.getActivity().startActivity(browserIntent);
        }
        catch (Exception ex)
        {
            GameEngine.logException(ex);
            Log.e(logTag, "share default android error", ex);
        }
    }

    /**
     * Opens a listing of other apps for the current platform, with most branches trying a
     * store-specific link before a web page. storeVersion and banner only matter for platform
     * values other than 1, 4 and 5, where they choose the utm_medium in the referrer.
     */
    public void showMoreGames(boolean storeVersion, boolean banner)
    {
        if (GameEngine.instance == null)
        {
            return;
        }

        if (GameEngine.instance.getPlatform() == 1)
        {
            // amazon

            try
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("amzn://apps/android?p=" + appPackage + "&showAll=1"));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                GameEngine.instance.getActivity().startActivity(browserIntent);
            }
            catch (Exception ex)
            {
                try
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://examplegames.example/GetPage.php?page=amazon"));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    GameEngine.instance.getActivity().startActivity(browserIntent);
                }
                catch (Exception exception2)
                {
                    Log.e(logTag, "show more games on amazon error", ex);
                }
            }
        }
        else if (GameEngine.instance.getPlatform() == 4)
        {
            try
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://examplegames.example/GetPage.php?page=huawei"));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                GameEngine.instance.getActivity().startActivity(browserIntent);
            }
            catch (Exception ex)
            {
                Log.e(logTag, "show more games on huawei error", ex);
            }

        }
        else if (GameEngine.instance.getPlatform() == 5)
        {
            // if samsung apps

            try
            {

                Intent sellerIntent = new Intent();
                sellerIntent.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
                sellerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                GameEngine.instance.getActivity().startActivity(sellerIntent);
            }
            catch (Exception ex)
            {
                try
                {
                    Intent sellerIntent = new Intent();
                    sellerIntent.setData(Uri.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID"));
                    sellerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    GameEngine.instance.getActivity().startActivity(sellerIntent);
                }
                catch (Exception ex2)
                {
                    Log.e(logTag, "show more games on samsung error", ex);
                }
            }
        }
        else
        {
            // Builds an already URL-encoded referrer: dots in the package become underscores, and
            // %26, %3D and %2520 encode &, = and an encoded space. For package a.b with banner
            // set, the suffix is &referrer=utm_source%3Da_b%26utm_medium%3DBanner.
            String referer = "&referrer=utm_source%3D" + appPackage.replace('.', '_');

            // banner takes priority when both flags are true.
            if (banner)
            {
                referer += "%26utm_medium%3DBanner";
            }
            else if (storeVersion)
            {
                referer += "%26utm_medium%3DStore";
            }
            else
            {
                referer += "%26utm_medium%3DMore%2520Games";
            }

            // if google play

            try
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // the developer page lists all our apps
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID" + referer));

                GameEngine.instance.getActivity().startActivity(browserIntent);
            }
            catch (Exception ex)
            {
                // The fallback web page gets the same referrer suffix.
                try
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://examplegames.example/GetPage.php?page=android" + referer));
                    GameEngine.instance.getActivity().startActivity(browserIntent);
                }
                catch (Exception exception)
                {
                    GameEngine.logException(exception);
                    Log.e(logTag, "show more games an android error", exception);
                }
            }
        }
    }

    /**
     * Shows the manual RateDialog, which shouldShowRateDialog() posts to the UI thread; any
     * exception is only logged.
     */
    public void showRateDialog()
    {
        if (GameEngine.instance == null)
        {
            return;
        }

        try
        {
            RateDialog.show();
        }
        catch (Exception ex)
        {
            Log.e(logTag, "error while showing the rate dialog", ex);
            GameEngine.logException(ex);
        }
    }
}
