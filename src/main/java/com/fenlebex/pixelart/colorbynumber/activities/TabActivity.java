package com.fenlebex.pixelart.colorbynumber.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.renrezo.iap_billing.enums.ProductType;
import com.renrezo.iap_billing.models.ProductInfo;
import com.renrezo.iap_billing.models.PurchaseInfo;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.click_play.ClickplayActivity;
import com.fenlebex.pixelart.colorbynumber.adapters.AdSliderAdapter;
import com.fenlebex.pixelart.colorbynumber.adapters.ImageAdapter;
import com.fenlebex.pixelart.colorbynumber.adapters.TabAdapter;
import com.fenlebex.pixelart.colorbynumber.ads.AdManager;
import com.fenlebex.pixelart.colorbynumber.ads.RewardedVideoAd;
import com.fenlebex.pixelart.colorbynumber.billing.BillingListener;
import com.fenlebex.pixelart.colorbynumber.billing.IapBillingManager;
import com.fenlebex.pixelart.colorbynumber.firebase.NotificationUtils;
import com.fenlebex.pixelart.colorbynumber.firebase.RemoteConfig;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.Catagory;
import com.fenlebex.pixelart.colorbynumber.model.SliderItem;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.tools.NetworkStats;
import com.fenlebex.pixelart.colorbynumber.tools.RedirectManager;
import com.fenlebex.pixelart.colorbynumber.utils.InAppReview;
import com.fenlebex.pixelart.colorbynumber.utils.InputStreamVolleyRequest;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.ShapesPattern;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.plattysoft.leonids.ParticleSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeComparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resource ids serve as switch case labels in onClick and switchTab, which this lint check flags;
 * the annotation silences it for the whole class, and every view wired in initIds routes its
 * clicks to onClick here.
 */
@SuppressLint("NonConstantResourceId")
public class TabActivity extends AppCompatActivity implements OnClickListener {
	private final String TAG = "TabActivity";
	/**
	 * Request code passed to startUpdateFlowForResult in onUpdateInfoReady and matched again in
	 * onActivityResult, so only results of the in-app update flow are logged there.
	 */
	private final int UPDATE_REQUEST_CODE = 1002;
	/**
	 * Static, so one instance is shared across activity instances; onCreate creates it only when
	 * still null, and it must exist before initIds runs because initIds sets the three switches
	 * from stored values.
	 */
	public static SharedPreference sharedPreference;
	/**
	 * Rebuilt in loadRewardPics on every visit to the reward panel; it shares imgList, so that
	 * list must not change while the adapter shows it.
	 */
	private ImageAdapter imageAdapter;
	private RewardedAd mRewardedAd;

	public ImageView iv_buy, iv_plus, iv_reward, iv_settings, iv_myWork, iv_library,
			iv_fb, iv_insta, iv_rate, iv_share, iv_moreApps, iv_tutorial;
	public LottieAnimationView maker_lottie, camera_lottie, gallery_lottie, dailyReward;

	public Switch sw_music, sw_sound, sw_auto_next;
	public LinearLayout lay_drawer;
	public RecyclerView reward_recyclerView;
	public TextView tv_empty;
	/**
	 * Static list that the tab adapter and the tab mediator callback both index by position;
	 * loadLocalCategory clears and refills it, and downloadCategoryFile appends to it, so its
	 * order is the tab order.
	 */
	public static ArrayList<Catagory> catagoryList = new ArrayList<>();
	public static String FACEBOOK_URL = "https://www.facebook.com/examplestudio";
	public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
	public FrameLayout l_reward;
	public ConstraintLayout l_setting,slideLay;
	public LinearLayout dots;
	public TabLayout tab;
	public ViewPager2 viewPager;

	/**
	 * Holds the most recent icon scaled by getResizedIcon; each call replaces it.
	 */
	public Bitmap resizedBitmap;
	/**
	 * Set in initIds from the screen width; getResizedIcon derives icon size from it, so icons
	 * decoded before initIds would get size zero.
	 */
	private int tab_height;
	public AdManager adManager;
	/**
	 * sliderItem is scratch while loadSliderList builds the list; bucketAd keeps the last random
	 * bucket promo drawn, so a promo once drawn stays in later rebuilds even when a new draw
	 * returns null.
	 */
	public SliderItem sliderItem,bucketAd;
	public TabAdapter tabAdapter;
	/**
	 * Wrapper for short click and completion sounds, separate from the two looping players
	 * mPlayer1 and mPlayer2.
	 */
	public MyMediaPlayer mediaPlayer;
	/**
	 * Created only inside checkForUpdate when the first check of the process runs; it stays null
	 * otherwise, which is why the update callbacks test it before use.
	 */
	public AppUpdateManager appUpdateManager = null;
	public InstallStateUpdatedListener installStateUpdatedListener = null;
	public ShapesPattern shapes;

	private ConsentInformation consentInformation;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Overwritten in onCreate, per SDK level and through MyConstant.contentUrl, before
	 * checkServerJSON or any download reads it.
	 */
	private String file_url = "http://studio.example/wp-content/uploads/ColorByNumber/";
	/**
	 * Server file holding the category list as JSON; its text is also cached in SharedPreference
	 * for loadLocalCategory on the next launch.
	 */
	private final String json_file = "folders.txt";
	/**
	 * Server file whose first line is read as the count of daily reward pictures available.
	 */
	private final String txt_file = "0.txt";
	/**
	 * Filled by loadfromLocale with absolute paths and handed as the same list object to
	 * ImageAdapter.
	 */
	private ArrayList<String> imgList = new ArrayList<>();
	/**
	 * isRewarded is set by an ad's OnRewarded and read and cleared in its OnClose; unlockpic is
	 * set when the user picks the watch-video button in an unlock dialog, telling a picture unlock
	 * apart from a bucket promo reward.
	 */
	public boolean isRewarded = false, unlockpic = false, isRateDialogeShow = false;
	public Catagory catagory;
	/**
	 * Names of the app-private folders holding downloaded main tracks and effect tracks;
	 * currentSelected holds the year string chosen in the first-run dialog.
	 */
	public String dir_main = "main", dir_effect = "effects", currentSelected = "";
	/**
	 * Overwritten in onCreate the same way as file_url, before downloadAudioFIle can read it.
	 */
	private String musicUrl = "http://studio.example/wp-content/uploads/ColorByNumber/0_music/";
	/**
	 * mPlayer1 plays the main music and mPlayer2 the ambient effect; each is rebuilt by its
	 * initialize method and released in onDestroy.
	 */
	public MediaPlayer mPlayer2, mPlayer1;
	/**
	 * Count read from the server by downloadRewardImage; compared with the unlocked count to
	 * decide whether the gift button appears.
	 */
	public int max_dailyPic;
	/**
	 * Refreshed from SharedPreference on each start call, so they reflect the setting at the last
	 * start attempt.
	 */
	public boolean effectOn, musicOn;
	/**
	 * Saved main music index k maps to mainSound[k-1]; index 0 means the bundled raw track, so
	 * these names cover indices 1 to 9.
	 */
	public String[] mainSound = {"Heavenly.mp3", "Flute.mp3", "Happy_Melody.mp3", "Magical_planet.mp3",
			"Mind_Stream.mp3", "Quiet_Thought.mp3", "Bamboo_Flute.mp3", "Thin_Places.mp3", "Tratak.mp3"};
	/**
	 * Saved effect index k maps to effectSound[k-1]; index 0 means the bundled thunder track, so
	 * these names cover indices 1 to 8.
	 */
	public String[] effectSound = {"Birds.ogg", "Creek.mp3", "Frogs.ogg", "Mystic_Bells.ogg", "Night.ogg", "Ocean.mp3",
			"Rain_Quiet.mp3", "River.mp3"};
	/**
	 * counter cycles 1, 2, 3, 0 as categories are added and is passed to each Catagory;
	 * currentPage is the slider page the timer will show next.
	 */
	public int counter = 0, currentPage = 0;
	/**
	 * Request code tying requestPermissions to onRequestPermissionsResult.
	 */
	public final int REQUEST_PERMISSIONS = 111;
	/**
	 * Cleared for one second by disableClick so repeated taps on share open only one share sheet.
	 */
	public boolean clickable = true;

	//Ad Slider
	private ArrayList<SliderItem> sliderItemList = new ArrayList<>();
	/**
	 * Created by slideShow and cancelled by stopSlideShow; only one should run at a time, which is
	 * why checkMoreAppshow stops before starting.
	 */
	public Timer timer;
	/**
	 * Main-looper handler that the slider timer posts page steps to; stopSlideShow removes
	 * everything pending on it.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Base address used by readYoutubeLink together with SERVER_FILE.
	 */
	private String SERVER_URL = "https://studio.example/wp-content/uploads/MoreappsAds/";
	private String SERVER_FILE = "youtube.txt";

	@SuppressLint({"InlinedApi", "LogConditional"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, as a window
		// feature must be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// From API 30 the content is laid out behind the system bars; earlier versions get the
		// legacy fullscreen flag instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		//Consent Message
			consentMessageSetUp();

		// Consent setup runs first, before the layout; the Mobile Ads SDK is initialized there
		// only when stored consent already allows ad requests.
		setContentView(R.layout.activity_tab);

		// Constructed for its side effects; the instance is not kept.
		new RemoteConfig(TabActivity.this);
		// Created once per process; every preference read below, including the ones in initIds,
		// depends on this.
		if (sharedPreference == null)
			sharedPreference = new SharedPreference();

		// Billing connects early so the shared billing manager is ready before purchase screens
		// are opened.
		setUpBilling();

		// API 19 and below get the plain http base, later versions the https base; both are then
		// passed through MyConstant.contentUrl.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			file_url = "http://studio.example/wp-content/uploads/ColorByNumber/";
			musicUrl = "http://studio.example/wp-content/uploads/ColorByNumber/0_music/";
		} else {
			file_url = "https://studio.example/wp-content/uploads/ColorByNumber/";
			musicUrl = "https://studio.example/wp-content/uploads/ColorByNumber/0_music/";
		}
		file_url = MyConstant.contentUrl(file_url);
		musicUrl = MyConstant.contentUrl(musicUrl);

		shapes = ShapesPattern.getInstance();
		// AdManager is built before the network branch below calls readJson on it.
		adManager = new AdManager(this);
		mediaPlayer = new MyMediaPlayer(getApplicationContext());
		// Only builds the receiver; it is registered in onResume and unregistered in onPause.
		seReciverForPushNotification();
		// Resets the shared color counter so categories built below get the same 1, 2, 3, 0
		// sequence on every creation.
		counter = 0;
		// Clears the debounce flag in case a one-second window from an earlier instance was still
		// open.
		isClicked = false;
		// Views are looked up and wired here, so every later step that touches a view must come
		// after this call.
		initIds();
		// Runs synchronously on the main thread, decoding and saving each bundled picture that is
		// not stored yet.
		saveImagesToDirectory();
		// Builds the tabs from built-ins and the cached list first; the server thread started next
		// appends newly downloaded categories to that same list and tab row.
		loadLocalCategory();
		checkServerJSON();

		// Each player is built before it is started; the start calls play only when the matching
		// setting is on.
		initializeMainMusic();
		startMainMusic();
		initializeEffectMusic();
		startEffectMusic();

		// Default picture folder for later screens; opening the reward panel changes it to the
		// daily picture folder.
		MyConstant.pic_directory = "exclusive";

		// A first launch shows the age dialog, whose confirm button then runs dailyReward, so the
		// daily flow always follows the first-run dialog.
		if (sharedPreference.getSettingFirstTime(this))
			firstTimeDialog();
		else
			dailyReward();

		// When the current reward picture file is not stored yet, downloadRewardImage asks the
		// server how many exist and shows the gift button when more remain.
		if ( checkIfImageExists("dailypic" + sharedPreference.getRewadUnlocked(this) + ".png", "dailypic") == null) {
			downloadRewardImage(sharedPreference.getRewadUnlocked(this) + ".png");
			Log.d("DAILY_REWARD", "dailyReward1: " + checkIfImageExists("dailypic" + sharedPreference.getRewadUnlocked(this) + ".png", "dailypic"));
		}

		// countRate is the value before this launch's increment, so the very first launch reads 0
		// and never shows the review prompt.
		int countRate=sharedPreference.getCountRate(this);
		sharedPreference.saveCountRate(TabActivity.this, countRate+1);

				// The in-app review prompt needs rating still allowed, a launch after the first,
				// the remote flag on and no ad on screen.
				if (sharedPreference.getValShowRate(this)){
					Log.d("RATE_CHECK", "onCreate: "+countRate);
					if (countRate == 0){
						isRateDialogeShow = false;
					}else{
						Log.d("RATE_CHECK", "onCreate: PASS");
						if (MyConstant.showInAppRate && !MyConstant.isAdshown){
							Log.d("RATE_CHECK", "onCreate: showPopUp");
							InAppReview.getInstance().launchInAppReviewPopUp(TabActivity.this);
						}
					}
				}

		// Runs at most once per process, guarded inside by a static flag.
		checkForUpdate();
		// Preloads a rewarded ad so unlock dialogs can show one without waiting.
		loadRewardedVideo();

		// Both branches show the slider with only local items; the ad JSON is read only when a
		// network is available.
		if (NetworkStats.isNetworkAvailable(this)) {
			checkMoreAppshow(new ArrayList<>());
			adManager.readJson();
		} else {
			checkMoreAppshow(new ArrayList<>());
		}

		// Picks the starting panel from the intent extra; missing extras or key throw
		// NullPointerException, which falls back to the library panel.
		try {
			String category = getIntent().getExtras().getString(MyConstant.KEY_CATEGORY);
			if (category.equals(MyConstant.CAT_REWARD)) {
				switchTab(iv_reward);
			} else if (category.equals(MyConstant.CAT_SETTINGS)) {
				switchTab(iv_settings);
			} else {
				switchTab(iv_library);
			}
		} catch (NullPointerException e) {
			switchTab(iv_library);
		}
	}

	@Override
	public void onClick(View view) {
		animateClick(view);
		mediaPlayer.playClickSound();
		switch (view.getId()) {
			case R.id.gallery_lottie:
				// isClicked blocks the three launcher buttons for one second after a tap, so a
				// double tap starts only one activity.
				if (!isClicked) {
					disableClicked();
					startClickPlay("gallery");
				}
				break;
			case R.id.camera_lottie:
				if (!isClicked) {
					disableClicked();
					startClickPlay("camera");
				}
				break;
			// Opens the pixel-art maker with an empty picture and finishes this activity, so
			// returning means a fresh TabActivity.
			case R.id.maker_lottie:
				if (!isClicked) {
					disableClicked();
					Intent maker = new Intent(this, PixelArtMakerActivity.class);
					maker.putExtra("KEY_PICTURE", "");
					maker.putExtra("KEY_ACTIVITY", true);
					startActivity(maker);
					finish();
				}
				break;
			case R.id.plus:
				// The plus button toggles the drawer by its current visibility; the plus view
				// stays disabled while either slide animation runs.
				if (lay_drawer.getVisibility() == View.VISIBLE) {
					closeDrawer();
				} else {
					openDrawer();
				}
				break;

			case R.id.library:
			case R.id.reward:
			case R.id.settings:
				switchTab(view);
				break;

			// Hides the gift and opens the reward dialog with "<unlocked count>.png"; for example,
			// an unlocked count of 3 passes "3.png".
			case R.id.daily_reward:
				view.setVisibility(View.INVISIBLE);
				Intent dailyReward = new Intent(this, RewardDialogActivity.class);
				dailyReward.putExtra("FILE_NAME", sharedPreference.getRewadUnlocked(this)+ ".png");
				startActivity(dailyReward);
				break;

			case R.id.facebook:
				RedirectManager.openFacebookURl(this);
				break;

			case R.id.instagram:
				RedirectManager.openInstagramURl(this);
				break;
			case R.id.rate:
				RedirectManager.rateUs(this);
				break;
			// Share is throttled by clickable, cleared for one second by disableClick.
			case R.id.share:
				if (clickable){
					disableClick();
					shareApp(this);
				}
				break;
			case R.id.my_work:
				// Opens the gallery at page 0; showGallery finishes this activity.
				showGallery(0);
				break;

			case R.id.buy:
				// Opens the purchase screen; the ad-free state is read back from SharedPreference
				// when later screens check getIsSubscribed.
				buyPremium();
				break;
			case R.id.moreApps:
				RedirectManager.moreApps(this);
				break;
			case R.id.tutorial:
				dialogTutorial();
				break;

			// This main switch turns music and effect on or off together; switching on also opens
			// the music dialog for choosing tracks.
			case R.id.sw_music:
				if (sw_music.isChecked()){
					sharedPreference.saveSettingMusic(this,true);
					sharedPreference.saveSettingEffect(this,true);
					dialogMusic();
					startMainMusic();
					startEffectMusic();
				}else{
					sharedPreference.saveSettingMusic(this,false);
					sharedPreference.saveSettingEffect(this,false);
					pauseMainMusic();
					pauseEffectMusic();
				}
				break;
			case R.id.sw_sound:
				// Only the stored flag changes; this screen does not read the sound setting
				// itself.
				sharedPreference.saveSettingSound(this,sw_sound.isChecked());
				break;
			case R.id.sw_next:
				sharedPreference.saveSettingAutoNext(this,sw_auto_next.isChecked());
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// With the reward or settings panel open, back returns to the library; only from the
		// library does it offer to quit.
		if (l_reward.getVisibility() != View.VISIBLE && l_setting.getVisibility() != View.VISIBLE) {
			dialogQuit();
		} else {
			switchTab(iv_library);
		}
	}

	@Override
	public void onDestroy() {
		// stopSlideShow cancels the timer and pending page steps so the slider runnable cannot
		// touch views after destruction; both players are then released.
		super.onDestroy();
		stopSlideShow();
		InAppReview.isShown = false;
		if (mPlayer1 != null)
			mPlayer1.release();
		if (mPlayer2 != null)
			mPlayer2.release();
	}

	/**
	 * Looks up and wires all views, restores the switch states and sizes the slider and tab row
	 * from the screen width; sharedPreference must already exist.
	 */
	private void initIds() {
		dailyReward = findViewById(R.id.daily_reward);
		lay_drawer = findViewById(R.id.drawer);
		iv_plus = findViewById(R.id.plus);
		maker_lottie = findViewById(R.id.maker_lottie);
		camera_lottie = findViewById(R.id.camera_lottie);
		gallery_lottie = findViewById(R.id.gallery_lottie);
		reward_recyclerView = findViewById(R.id.reward_recyclerView);
		tv_empty = findViewById(R.id.empty);
		l_reward= findViewById(R.id.reward_lay);
		l_setting= findViewById(R.id.setting_lay);
		dots = findViewById(R.id.dots);
		slideLay = findViewById(R.id.slideLay);

		iv_library= findViewById(R.id.library);
		iv_myWork = findViewById(R.id.my_work);
		iv_reward = findViewById(R.id.reward);
		iv_settings= findViewById(R.id.settings);

		iv_fb = findViewById(R.id.facebook);
		iv_insta = findViewById(R.id.instagram);
		iv_rate = findViewById(R.id.rate);
		iv_share = findViewById(R.id.share);
		iv_buy = findViewById(R.id.buy);
		iv_moreApps = findViewById(R.id.moreApps);
		iv_tutorial = findViewById(R.id.tutorial);

		tab =findViewById(R.id.tabs);
		viewPager =findViewById(R.id.tab_pager);

		sw_music = findViewById(R.id.sw_music);
		sw_sound = findViewById(R.id.sw_sound);
		sw_auto_next = findViewById(R.id.sw_next);

		dailyReward.setOnClickListener(this);

		maker_lottie.setOnClickListener(this);
		camera_lottie.setOnClickListener(this);
		gallery_lottie.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		iv_library.setOnClickListener(this);
		iv_myWork.setOnClickListener(this);
		iv_reward.setOnClickListener(this);
		iv_settings.setOnClickListener(this);
		iv_fb.setOnClickListener(this);
		iv_insta.setOnClickListener(this);
		iv_rate.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_buy.setOnClickListener(this);
		iv_tutorial.setOnClickListener(this);
		iv_moreApps.setOnClickListener(this);

		sw_music.setOnClickListener(this);
		sw_sound.setOnClickListener(this);
		sw_auto_next.setOnClickListener(this);

		// Switches reflect stored settings; their clicks go to onClick, which writes the new state
		// back.
		sw_music.setChecked(sharedPreference.getSettingMusic(this));
		sw_sound.setChecked(sharedPreference.getSettingSound(this));
		sw_auto_next.setChecked(sharedPreference.getSettingAutoNext(this));

		// Example on a 1080-pixel width: w = 1080 - 120 = 960, h1 = 320, add = 50, so the slider
		// is 370 high and tab_height = round(370 / 2.5) = 148.
		int w = DisplayManager.getScreenWidth(this);
		w = w - w / 9;
		int h1= w / 3;
		int add = w / 19;
		int slide_h = h1 + add ;
		slideLay.getLayoutParams().height = slide_h;
		// The slider stays hidden until checkMoreAppshow shows it through slideShow.
		slideLay.setVisibility(View.GONE);

		tab_height = Math.round(slide_h / 2.5f);
		tab.getLayoutParams().height = tab_height;

		reward_recyclerView.setHasFixedSize(true);
		// Reward pictures appear in a two-column grid of fixed size.
		reward_recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

		// Tab taps move the pager here; the TabLayoutMediator attached in addToTab handles the
		// pager-to-tab direction.
		tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tabSelected) {
				viewPager.setCurrentItem(tabSelected.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// Each launcher animation loops without end.
		maker_lottie.setAnimation("maker_animations.json");
		maker_lottie.playAnimation();
		maker_lottie.setRepeatCount(LottieDrawable.INFINITE);

		camera_lottie.setAnimation("camera_anim.json");
		camera_lottie.playAnimation();
		camera_lottie.setRepeatCount(LottieDrawable.INFINITE);

		gallery_lottie.setAnimation("gallery_anim.json");
		gallery_lottie.playAnimation();
		gallery_lottie.setRepeatCount(LottieDrawable.INFINITE);

	}

	/**
	 * Fetches the category list from the server on a new thread, since network reads may not run
	 * on the main thread, caches its raw text and downloads the icon of each category not stored
	 * yet.
	 */
	private void checkServerJSON() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					URL url = new URL(file_url + json_file);
					Log.d("Download_Testing", "url: " + file_url + json_file);
					BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
					StringBuilder builder = new StringBuilder();
					String line;
					// Lines are joined without separators, which is harmless for JSON but means
					// line breaks are lost.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();

					Log.d("TESTING_JSON", "json: "+builder);

					//parse json
					JSONObject jsonObject = new JSONObject(builder.toString());
					// Expected shape: an object whose "folders" array holds one object with keys
					// name0, size0, name1, size1 and so on.
					JSONArray mArr = jsonObject.getJSONArray("folders");
					JSONObject folders = mArr.getJSONObject(0);

					//save server json
					sharedPreference.saveFolderData(TabActivity.this,builder.toString());

					// Each category takes two keys, name and size, so key count / 2 is the
					// category count; for example six keys give name0 to name2, and any extra key
					// would throw off the count.
					for (int i=0;i<(folders.length())/2;i++){

						Log.d("TESTING_JSON", "folder: "+folders.getString("name"+i)+" size: "+folders.getInt("size"+i));

						// check if available locally
							String catgory_name = folders.getString("name"+i);
							int size = folders.getInt("size"+i);
							String path = getCategoryFilePath(catgory_name+".png");

							// Only missing icons trigger a download; categories whose icon exists
							// were already added from the cache by loadLocalCategory.
							if (path == null) {
								/*file not exist so download it*/
								downloadCategoryFile(catgory_name, size);
							}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Debounce flag for the three launcher buttons, managed by disableClicked.
	 */
	private boolean isClicked;
	/**
	 * Sets the flag and clears it one second later on the main looper, so a second tap inside that
	 * second is ignored.
	 */
	private void disableClicked(){
		isClicked = true;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isClicked = false;
			}
		},1000);
	}

	/**
	 * Same one-second lock, but on the clickable flag used by the share button.
	 */
	private void disableClick() {
		clickable = false;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickable = true;
			}
		},1000);
	}

	/**
	 * Compares links against sliderItemList; loadSliderList clears that list before calling this,
	 * so the effect is to drop later duplicates in the incoming list, keeping the first item of
	 * each link.
	 */
	private boolean isAdExist(SliderItem item) {
		for (int i=0;i<sliderItemList.size();i++){
			if (sliderItemList.get(i).getLink().equals(item.getLink())){
				return true;
			}
		}
		return false;
	}

	/**
	 * getDir creates the private folder when missing, so this check may create an empty folder but
	 * never fails on a missing one.
	 */
	private boolean isSoundExist(String fileName, String dirName) {
		ContextWrapper c = new ContextWrapper(this);
		File directory = c.getDir(dirName, Context.MODE_PRIVATE);
		return new File(directory, fileName).exists();
	}

	/**
	 * Moves the highlight to the tapped tab's parent, hides both overlay panels and shows the one
	 * matching the id; the library id matches no case, so it leaves the library view uncovered.
	 */
	private void switchTab(final View view) {
		((View) iv_library.getParent()).setBackgroundResource(0);
		((View) iv_reward.getParent()).setBackgroundResource(0);
		((View) iv_settings.getParent()).setBackgroundResource(0);

		((View)view.getParent()).setBackgroundResource(R.drawable.top_selection);

		l_reward.setVisibility(View.GONE);
		l_setting.setVisibility(View.GONE);
		l_reward.setVisibility(View.GONE);

		switch (view.getId()){
			case R.id.reward:
				// Reward pictures come from the daily picture folder, so the shared directory is
				// switched before the list reloads.
				MyConstant.pic_directory = "dailypic";
				l_reward.setVisibility(View.VISIBLE);
				loadRewardPics();
				break;

			case R.id.settings:
				l_setting.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Requests a consent update and decides ad use from the current state;
	 * requestConsentInfoUpdate is asynchronous, so canRequestAds below reflects consent already
	 * stored, and loadAndShowConsentForm checks again once the form is done.
	 */
	private void consentMessageSetUp() {
		//UMP Consent
		ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
				.build();

		ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.setTagForUnderAgeOfConsent(false)
				.setConsentDebugSettings(debugSettings)
				.setAdMobAppId("ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// One callback object serves as both the success and failure listener; it reaches the
		// private handlers through the static bridges below.
		TabActivityCallback consentCallback = new TabActivityCallback(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				consentCallback,
				consentCallback);

		if (consentInformation.canRequestAds()) {
			MyConstant.canShowAd = true;
			Log.d(TAG, "canRequestAds");
			// Initialize the Mobile Ads SDK.
			MobileAds.initialize(getApplicationContext());
		} else {
			MyConstant.canShowAd = false;
		}
	}

	/**
	 * The form appears only if required; its callback runs either way, logs any error, then sets
	 * canShowAd from canRequestAds and initializes the ads SDK when allowed.
	 */
	private void loadAndShowConsentForm() {
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(
				this,
				formError -> {
					if (formError != null) {
						logConsentFormError(formError);
					}
					if (consentInformation.canRequestAds()) {
						MyConstant.canShowAd = true;
						Log.d(TAG, "canRequestAds");
						// Initialize the Mobile Ads SDK.
						MobileAds.initialize(getApplicationContext());
					} else {
						MyConstant.canShowAd = false;
						Log.d(TAG, "can not RequestAds");
					}
				});
	}

	private void logConsentFormError(FormError error) {
		Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
	}

	/**
	 * Static bridges used by TabActivityCallback.
	 */
	public static void showConsentForm(TabActivity activity) {
		activity.loadAndShowConsentForm();
	}

	public static void logConsentError(TabActivity activity, FormError error) {
		activity.logConsentFormError(error);
	}

	/**
	 * Same bridge pattern, used by the update-check success listener created in checkForUpdate.
	 */
	public static void onUpdateInfoReady(TabActivity activity, AppUpdateInfo appUpdateInfo) {
		activity.onUpdateInfoReady(appUpdateInfo);
	}

	/**
	 * The static flag is set before the request, so the check runs once per process whatever its
	 * result; without a network it is not set, and a later creation tries again.
	 */
	private void checkForUpdate() {
		if (NetworkStats.isNetworkAvailable(TabActivity.this)) {
			if (!MyConstant.updateChecked) {
				MyConstant.updateChecked = true;
				appUpdateManager = AppUpdateManagerFactory.create(TabActivity.this);
				appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new TabActivityCallback(this))
						.addOnFailureListener(e -> Log.d("UPDATE_CHECK", "onFailure: "+e));
			}
		}
	}

	/**
	 * Starts a flexible update when one is available and allowed, then watches its progress; an
	 * update already downloaded but not installed is completed instead.
	 */
	private void onUpdateInfoReady(AppUpdateInfo appUpdateInfo) {
		if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
			Log.d(TAG, "checkforUpdate: Update Available");
			if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
				Log.d(TAG, "checkforUpdate:Flexible Update Allowed");
				try {
					appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, TabActivity.this, UPDATE_REQUEST_CODE);
					// Registered after the flow starts, so the listener only follows this update.
					setUpUpdateProgressListner();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, "checkforUpdate: Update Not Available");
			}
		} else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
			if (appUpdateManager != null)
				appUpdateManager.completeUpdate();
		} else {
			Log.d(TAG, "checkforUpdate: Update Not Available");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-OK result of the update flow is logged; nothing is retried.
		if (requestCode == UPDATE_REQUEST_CODE) {
			if (resultCode != RESULT_OK) {
				Log.d(TAG, "Update flow failed! Result code: " + resultCode);
			}
		}
	}

	/**
	 * Installs the update once its download finishes and unregisters the listener after install;
	 * the lambda reads the field, which is assigned before the manager can call it.
	 */
	private void setUpUpdateProgressListner() {
		installStateUpdatedListener = state -> {
			if (state.installStatus() == InstallStatus.DOWNLOADED) {
				if (appUpdateManager != null)
					appUpdateManager.completeUpdate();
			} else if (state.installStatus() == InstallStatus.INSTALLED) {
				if (appUpdateManager != null)
					appUpdateManager.unregisterListener(installStateUpdatedListener);
			}
		};
		appUpdateManager.registerListener(installStateUpdatedListener);
	}

	/**
	 * Public shortcut to the reward panel, the same as tapping the reward tab.
	 */
	public void showRewardList() {
		switchTab(iv_reward);
	}

	/**
	 * Builds the receiver that onResume registers for two local actions: "registrationComplete"
	 * subscribes to the "global" messaging topic, and "pushNotification" reads the message extra.
	 */
	private void seReciverForPushNotification() {

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// checking for type intent filter
				if (intent.getAction().equals("registrationComplete")) {
					FirebaseMessaging.getInstance().subscribeToTopic("global");
				} else if (intent.getAction().equals("pushNotification")) {
					String message = intent.getStringExtra("message");
				}
			}
		};

	}

	/**
	 * Runs once per creation after the first-run dialog: on a new calendar day it unlocks one more
	 * reward picture, grants a bucket-fill reward and stores today; on the same day it only checks
	 * for a pending reward image. A new user stores today and gets the reward.
	 */
	private void dailyReward() {

		// Stored days use dd/MM/yyyy, so only the calendar day is kept.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date1 = new Date();
		Date date2 = new Date();

		if (sharedPreference.getDate(this) != null) {
			try {
				date1 = dateFormat.parse(sharedPreference.getDate(this));
				// Today is formatted and parsed back so it carries no time of day, matching the
				// parsed stored day; the date-only comparator also ignores time.
				date2 = dateFormat.parse(dateFormat.format(date2));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			DateTimeComparator dateTimeComparator = DateTimeComparator.getDateOnlyInstance();
			int diff = dateTimeComparator.compare(date1, date2);
			//date1-date2
			Log.d("TESTING_DATE", date1 + " : " + date2);
			// diff < 0 means the stored day is before today; a stored day after today, such as
			// after the clock moves back, takes the same-day branch.
			if (diff < 0) {
				// its next day
				sharedPreference.saveRewadUnlocked(this, sharedPreference.getRewadUnlocked(this)+1);
				DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				String d1 = df.format(date2);

			//reward bucket fill

				if (!sharedPreference.getIsSubscribed(this))
					rewardBucketFill(date1,date2,true);
				else {
				//show the 500 bucket dialog
					sharedPreference.saveBucketFIllCount(this,500);
					dialogFreeBucket(500);
				}

				// Today is saved after the reward, so the fill above worked from the stored day
				// passed in, not from this new value.
				sharedPreference.saveDate(this, d1);

			} else {
				// its same day
				//Show RewardButton

				if (checkIfImageExists( "dailypic" + sharedPreference.getRewadUnlocked(this) + ".png", "dailypic") == null)
					downloadRewardImage(sharedPreference.getRewadUnlocked(this) + ".png");
			}

		} else {

			//For New User
			Date d2 = Calendar.getInstance().getTime();
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			String d1 = df.format(d2);
			sharedPreference.saveDate(this, d1);

			//Show Bucket Fill Reward
			if (!sharedPreference.getIsSubscribed(this))
				rewardBucketFill(null,date2, true);
			else{

				//fill with 500
				sharedPreference.saveBucketFIllCount(this,500);
				dialogFreeBucket(500);
			}
		}
		// Mirrors the unlocked count into a static field for other screens.
		MyConstant.unlocked = sharedPreference.getRewadUnlocked(this);
	}

	/**
	 * Advances the daily streak and adds buckets by streak length: count 1 adds 5, count 2 adds
	 * 10, 3 or more adds 20, then shows the reward dialog; subscribers just have their balance set
	 * to 500.
	 */
	private void rewardBucketFill(Date date1, Date date2, boolean requestPermissionsOnClose) {

		if (sharedPreference.getIsSubscribed(this)){
			// give bulk bucket fill
			sharedPreference.saveBucketFIllCount(this,500);
		}else {

			if (date1 != null){
				// Both days are at midnight, so the difference is whole days; TimeUnit.convert
				// truncates any remainder.
				long diff = date2.getTime() - date1.getTime();
				long daysCount = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
				Log.d("DAY_TEST",date1 + " : " + date2 + " diff: " + daysCount);

				// A gap of one day or less with count at most 5 extends the streak; otherwise it
				// restarts at 1. Example: count 2 opened the next day becomes 3 and earns 20;
				// count 6 resets to 1 and earns 5; a two-day gap resets to 1.
				if (daysCount <= 1 && sharedPreference.getcount(this) <=5)
					sharedPreference.saveCount(this, sharedPreference.getcount(this) + 1);
				else
					sharedPreference.saveCount(this, 1);

			}

			if (sharedPreference.getcount(this) == 1)
				sharedPreference.saveBucketFIllCount(this,sharedPreference.getBucketFIllCount(this)+5);

			else if (sharedPreference.getcount(this) == 2)
				sharedPreference.saveBucketFIllCount(this,sharedPreference.getBucketFIllCount(this)+10);

			else
				sharedPreference.saveBucketFIllCount(this,sharedPreference.getBucketFIllCount(this)+20);


			// The dialog's close button requests camera and storage permissions when the flag is
			// true.
			bucketFillRewardDialog(requestPermissionsOnClose);
		}

	}

	/**
	 * Rebuilds the reward grid from the daily picture folder and shows the empty label when that
	 * folder has no files.
	 */
	private void loadRewardPics() {
		loadfromLocale("dailypic");
		if (imgList.isEmpty())
			tv_empty.setVisibility(View.VISIBLE);
		else
			tv_empty.setVisibility(View.GONE);

		imageAdapter = new ImageAdapter(this, imgList,true);
		reward_recyclerView.setAdapter(imageAdapter);
	}

	/**
	 * Collects absolute paths of every file in the private folder, in reverse of the order
	 * listFiles returns; getDir creates the folder if needed, so an empty folder yields an empty
	 * list.
	 */
	private void loadfromLocale(String dir_name) {
		imgList.clear();
		// Path to local directory
		ContextWrapper c = new ContextWrapper(this);
		File directory = c.getDir(dir_name, Context.MODE_PRIVATE);

		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null && files.length > 0) {
				for (int i = files.length - 1; i >= 0; i--) {
					imgList.add(files[i].getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Opens the purchase screen without finishing this activity.
	 */
	public void buyPremium() {
		startActivity(new Intent(TabActivity.this, InAppPurchaseActivity.class));
	}

	/**
	 * Rotates the plus icon back from 45 degrees and slides the drawer 2000 pixels down over 700
	 * ms; the plus view stays disabled until the slide ends, so taps cannot start overlapping
	 * animations.
	 */
	private void closeDrawer() {
		RotateAnimation rotate = new RotateAnimation(45.0f, 0.0f, iv_plus.getWidth() / 2f, iv_plus.getHeight() / 2f);
		rotate.setDuration(150);
		// fillAfter keeps the icon at its final angle instead of snapping back.
		rotate.setFillAfter(true);
		iv_plus.startAnimation(rotate);
		iv_plus.setEnabled(false);

		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 2000);
		translateAnimation.setDuration(700);
		lay_drawer.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_plus.setEnabled(true);
				// Hiding happens only when the slide ends, so the drawer stays visible while it
				// moves.
				lay_drawer.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Mirror of closeDrawer: the icon turns to 45 degrees and the drawer slides up from 2000
	 * pixels below, becoming visible when the slide starts.
	 */
	private void openDrawer() {
		RotateAnimation rotate = new RotateAnimation(0.0f, 45.0f, iv_plus.getWidth() / 2f, iv_plus.getHeight() / 2f);
		rotate.setDuration(150);
		rotate.setFillAfter(true);
		iv_plus.startAnimation(rotate);
		iv_plus.setEnabled(false);

		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 2000, 0);
		translateAnimation.setDuration(700);
		lay_drawer.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				lay_drawer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_plus.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	// category
	//==========================================================================================

	private void loadLocalCategory() {
		// Clears the static list first so a new creation does not duplicate tabs.
		catagoryList.clear();

		// Built-in categories always come first, so server categories follow them in tab order.
		loadOfflineCatFiles();

		try {
			// Reads the cached server JSON; when that text fails to parse, the exception is logged
			// and only built-in categories are shown.
			JSONObject jsonObject = new JSONObject(sharedPreference.getFolderData(this));
			JSONArray mArr = jsonObject.getJSONArray("folders");
			JSONObject folders = mArr.getJSONObject(0);
			Log.d("TESTING_JSON", "json: "+folders);
		for (int i=0;i<(folders.length())/2;i++){

			Log.d("TESTING_JSON", "folder: "+folders.getString("name"+i)+" size: "+folders.getInt("size"+i));

			String catgory_name = folders.getString("name"+i);
			int size = folders.getInt("size"+i);

			String path = getCategoryFilePath(catgory_name+".png");
			// Only categories whose icon already exists are added; missing ones are added later by
			// downloadCategoryFile once checkServerJSON fetches them.
			if (path != null){
				//It exists, so load it from local storage
				if (++counter>3)
					counter = 0;
				// Arguments are name, size, icon file path, offline = false and the next color
				// counter value.
				catagoryList.add(new Catagory(catgory_name, size , path, false, counter));
			}
		} } catch (JSONException e) {
			Log.d("TESTING_JSON", "error: "+e);
			e.printStackTrace();
		}

		addToTab(catagoryList);
	}

	/**
	 * Adds the seven built-in categories with counts from SharedPreference; the picture string is
	 * a drawable resource id that addNewTab and getCustomTabView parse back with Integer.parseInt,
	 * chosen by the offline flag true.
	 */
	private void loadOfflineCatFiles() {
		//Offline category
		catagoryList.add(new Catagory("exclusive", sharedPreference.getMaxExclusive(TabActivity.this), String.valueOf(R.drawable.exclusive),true, 0));
		catagoryList.add(new Catagory("story", sharedPreference.getMaxStory(TabActivity.this), String.valueOf(R.drawable.m_stories),true, 0));
		catagoryList.add(new Catagory("shapes", sharedPreference.getMaxColShape(TabActivity.this), String.valueOf(R.drawable.m_shapes),true, 0));
		catagoryList.add(new Catagory("princess", sharedPreference.getMaxPrincess(TabActivity.this), String.valueOf(R.drawable.m_princess),true, 1));
		catagoryList.add(new Catagory("love", sharedPreference.getMaxLove(TabActivity.this), String.valueOf(R.drawable.m_love), true, 2));
		catagoryList.add(new Catagory("hungry", sharedPreference.getMaxHungry(TabActivity.this), String.valueOf(R.drawable.m_hungry),true, 3));
		catagoryList.add(new Catagory("cute", sharedPreference.getMaxCute(TabActivity.this), String.valueOf(R.drawable.m_cute),true, 0));

	}

	/**
	 * Returns the absolute path of a file in the private "category" folder, or null when it does
	 * not exist.
	 */
	private String getCategoryFilePath(String fileName){

		ContextWrapper c = new ContextWrapper(this);
		File directory = c.getDir("category", Context.MODE_PRIVATE);
		File file= new File(directory.getAbsolutePath()+"/"+fileName);

		if (file.exists())
			return file.getAbsolutePath();
		else
			return null;
	}

	/**
	 * Adds a tab per category, then binds the pager to a TabAdapter over the same list and
	 * attaches a TabLayoutMediator whose callback builds each tab view through setTabCustomView.
	 */
	private void addToTab(ArrayList<Catagory> catagoryList) {

		for (int i=0;i<catagoryList.size();i++) {
			boolean offline = catagoryList.get(i).isOffline();
				addNewTab(catagoryList.get(i),offline);
		}

		//TAB
		//==========================================================================================

		tabAdapter = new TabAdapter(this.getSupportFragmentManager(), this.getLifecycle(),catagoryList);
		viewPager.setAdapter(tabAdapter);
		// Keeps one page on each side alive beside the visible one.
		viewPager.setOffscreenPageLimit(1);
		new TabLayoutMediator(tab, viewPager, new BoundTaskCallback(this, catagoryList, 0)).attach();
		tab.setTabMode(TabLayout.MODE_FIXED);
		// Exactly four tabs fit as fixed width; any other count makes the row scroll.
		if (tab.getTabCount() == 4) {
			tab.setTabMode(TabLayout.MODE_FIXED);
		} else {
			tab.setTabMode(TabLayout.MODE_SCROLLABLE);
		}

	}

	/**
	 * Sets the view built by getCustomTabView for the category at that position.
	 */
	private void setCustomViewForTab(ArrayList categories, TabLayout.Tab categoryTab, int position) {
		categoryTab.setCustomView(getCustomTabView(position, categories));
	}

	/**
	 * Static bridge used by BoundTaskCallback as the TabLayoutMediator strategy.
	 */
	public static void setTabCustomView(TabActivity activity, ArrayList categories, TabLayout.Tab categoryTab, int position) {
		activity.setCustomViewForTab(categories, categoryTab, position);
	}

	/**
	 * Scales to a square of round(tab_height - tab_height / 4.5); with tab_height 148 that is
	 * round(115.1) = 115 pixels. Filtering is off, so pixels are sampled nearest-neighbour.
	 */
	private Bitmap getResizedIcon(Bitmap bitmap) {
		int w = Math.round(tab_height - (tab_height / 4.5f));
		int h = Math.round(tab_height - (tab_height / 4.5f));
		resizedBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
		return resizedBitmap;
	}

	/**
	 * Builds a tab whose icon comes from a drawable resource for built-in categories or from a
	 * stored file otherwise, and appends it to the tab row.
	 */
	private void addNewTab(Catagory catagory, boolean offline) {

		View customTabView = getLayoutInflater().inflate(R.layout.tab_item, null);
		if (offline){
			((ImageView) customTabView.findViewById(R.id.icon)).setImageBitmap(
					getResizedIcon(BitmapFactory.decodeResource(getResources(), Integer.parseInt(catagory.getPicture()))));
		}else
		((ImageView) customTabView.findViewById(R.id.icon)).setImageBitmap(getResizedIcon(BitmapFactory.decodeFile(catagory.getPicture())));

		tab.addTab(tab.newTab().setCustomView(customTabView));
	}

	/**
	 * Same icon choice as addNewTab, but for the category at the given index, used by the mediator
	 * callback.
	 */
	private View getCustomTabView(int index, ArrayList<Catagory> catagoryList) {

		View customTabView = getLayoutInflater().inflate(R.layout.tab_item, null);
			Catagory catagory = catagoryList.get(index);

			if (catagory.isOffline()){
				((ImageView) customTabView.findViewById(R.id.icon)).setImageBitmap(
						getResizedIcon(BitmapFactory.decodeResource(getResources(), Integer.parseInt(catagory.getPicture()))));
			}else
				((ImageView) customTabView.findViewById(R.id.icon)).setImageBitmap(getResizedIcon(BitmapFactory.decodeFile(catagory.getPicture())));

		return customTabView;
	}

	/**
	 * Downloads one category icon with Volley; Volley delivers the response on the main thread, so
	 * although this is called from the server thread, the list and tab updates in onResponse run
	 * on the UI thread.
	 */
	private void downloadCategoryFile(String filename, int size) {
		String url = file_url + "/" + filename + ".png";
		Log.d("Download_Testing", "url: " + url);
		// Max width and height 0 mean the bitmap is not scaled down; RGB_565 decoding drops alpha.
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				// save bitmap to local storage
				String path = saveBitmapToInternalStorage(response, filename + ".png","category");
				Log.d("Download_Testing","path: "+path);

				if (path != null){
					// Same 1, 2, 3, 0 color cycle as the categories loaded from cache.
					if (++counter > 3)
						counter = 0;
					//add category to list
					catagory = new Catagory(filename, size , path, false, counter);
					catagoryList.add(catagory);
					//add category to tab
					addNewTab(catagory,false);
					// The adapter is told about the grown list so the pager gains a page for the
					// new tab.
					tabAdapter.refreshTabs(catagoryList);
				}

			}
		}, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Log.d("Download_Testing", "onErrorResponse: " + error.toString());
			}
		});

		// A new queue is created per download and stopped once its request finishes, so each
		// queue's threads end.
		RequestQueue queue = Volley.newRequestQueue(this);
		queue.add(imageRequest);
		queue.addRequestEventListener((request, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });
	}

	/**
	 * Shows the promo slider only when the remote flag allows it; the list is rebuilt and any
	 * running timer stopped before a new one starts.
	 */
	public void checkMoreAppshow(ArrayList<SliderItem> slideList) {
		Log.d("NEW_APP_TEST", "pass: 1");
		if (MyConstant.showNewApp) {
			Log.d("NEW_APP_TEST", "pass: 2");
			loadSliderList(slideList);
			stopSlideShow();
			slideShow();
		} else {
			slideLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the promo list in a fixed order: unique incoming items, an optional bucket promo
	 * after more than five sessions, premium for non-subscribers, then more apps, share and daily
	 * reward; one unselected dot is added per item.
	 */
	private void loadSliderList(ArrayList<SliderItem> slideList) {
		sliderItemList.clear();

		// Example: a non-subscriber with 3 sessions and no incoming items gets premium, more_apps,
		// share and daily_reward, four items and four dots.
		if (slideList.size()>0){
			for (int i=0;i<slideList.size();i++){
				SliderItem item = slideList.get(i);
				if (!isAdExist(item)){
					sliderItemList.add(item);
				}
			}
		}

		if (sharedPreference.getSessionCount(this) > 5) {

			// Marks the bucket promo day; a bucket reward in showRewardedVideo clears this static
			// flag.
			MyConstant.bulkBucketDay = true;
			//Bucket Ad checker
		SliderItem bucketAd =	getRandomBucketAd();
		// The stored promo is replaced only by a new draw, so a promo drawn earlier still appears
		// when this draw returns null.
		if (bucketAd != null)
			this.bucketAd = bucketAd;

			if (MyConstant.bulkBucketDay)
				if (this.bucketAd != null)
					sliderItemList.add(this.bucketAd);

		}

		if (!sharedPreference.getIsSubscribed(this)) {
			this.sliderItem = new SliderItem(String.valueOf(R.drawable.ad_premium), "premium", "",true);
			sliderItemList.add(sliderItem);
		}

		this.sliderItem = new SliderItem(String.valueOf(R.drawable.ad_more_app), "more_apps", "",true);
		sliderItemList.add(sliderItem);

		this.sliderItem = new SliderItem(String.valueOf(R.drawable.ad_share), "share", "",true);
		sliderItemList.add(sliderItem);

		this.sliderItem = new SliderItem(String.valueOf(R.drawable.ad_daily_reward), "daily_reward", "",true);
		sliderItemList.add(sliderItem);

		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT
				);

		// Weight 1 on each dot splits the row width equally among them.
		params.weight = 1.0f;

		//Dots
		dots.removeAllViews();
		//Set unselected dots
		for (int i = 0; i < sliderItemList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.dot_unselected);
			dots.addView(imageView);
		}

	}

	/**
	 * nextInt(7) yields 0 to 6: 3 gives the 5-bucket promo, 5 the 10-bucket promo, so each has a 1
	 * in 7 chance and no promo 5 in 7.
	 */
	private SliderItem getRandomBucketAd() {

		Random random = new Random();
		int x = random.nextInt(7);

		switch (x) {
			case 3:
				return new SliderItem(String.valueOf(R.drawable.ad_bucket5), "free_bucket_5", "",true);
			case 5:
				return new SliderItem(String.valueOf(R.drawable.ad_bucket10), "free_bucket_10", "",true);

			default:
				return null;
		}
	}

	/**
	 * Returns the absolute path of a file in a private folder, or null when it does not exist;
	 * getDir creates the folder if needed.
	 */
	public String checkIfImageExists(String fileName, String dirName) {

		ContextWrapper cw = new ContextWrapper(this);
		File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
		File file = new File(directory, fileName);
		Log.d("ImagesActivity", " string " + file);
		if (file.exists())
			return file.getAbsolutePath();
		return null;
	}

	/**
	 * Same check one level deeper, in a subfolder of the private folder, as used for story parts.
	 */
	public String checkIfImageExists(String fileName, String dirName, String subDir) {

		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
		File directory1 = new File(directory, subDir);
		File file= new File(directory1,fileName);
		Log.d("ImagesActivity", " string " + file);
		if (file.exists())
			return file.getAbsolutePath();
		return null;
	}

	/**
	 * Writes the bitmap as PNG into a private folder, overwriting any same-named file, and returns
	 * its path, or null on IOException. PNG is lossless, so the quality value 100 has no effect.
	 */
	private String saveBitmapToInternalStorage(Bitmap bitmap, String fileName, String dirName) {

		ContextWrapper cw = new ContextWrapper(this);
		File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
		File file = new File(directory, fileName);

		try {
			OutputStream stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as above into a subfolder; mkdir creates only that last level, and its result is
	 * ignored because the folder may already exist.
	 */
	private String saveBitmapToInternalStorage(Bitmap bitmap, String fileName, String dirName, String subDir) {

		ContextWrapper cw = new ContextWrapper(this);
		File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
		File directory1 = new File(directory, subDir);
		directory1.mkdir();
		File file = new File(directory1, fileName);

		try {
			OutputStream stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.d("SAVE_TEST", "ERROR: " + e);
			return null;
		}
	}

	// Copies the bundled pictures into internal storage when they are not there yet
	private void saveImagesToDirectory() {

		// Each bundled picture i is stored as "<category><i>.png" in the folder of that category;
		// stored files are skipped, so later launches only run the existence checks.
		for (int i = 0; i < MyConstant.img_exclusive.length; i++) {
			if (checkIfImageExists("exclusive" + i + ".png", "exclusive") == null)
				saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_exclusive[i]), "exclusive" + i + ".png", "exclusive");
		}

		for (int i = 0; i < MyConstant.img_princess.length; i++) {
			if (checkIfImageExists("princess" + i + ".png", "princess") == null)
				saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_princess[i]), "princess" + i + ".png", "princess");
		}

		for (int i = 0; i < MyConstant.img_love.length; i++) {
			if (checkIfImageExists("love" + i + ".png", "love") == null)
				saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_love[i]), "love" + i + ".png", "love");
		}

		for (int i = 0; i < MyConstant.img_hungry.length; i++) {
			if (checkIfImageExists("hungry" + i + ".png", "hungry") == null)
				saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_hungry[i]), "hungry" + i + ".png", "hungry");
		}

		for (int i = 0; i < MyConstant.img_cute.length; i++) {
			if (checkIfImageExists("cute" + i + ".png", "cute") == null)
				saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_cute[i]), "cute" + i + ".png", "cute");
		}

		//story: four parts per story folder
		int part = 0;
		for (int i = 0; i < MyConstant.img_story.length; i++) {
			// part equals i % 4 and story equals i / 4: i = 0 to 3 fill story0 with 0.png to
			// 3.png, and i = 5 gives story1/1.png.
			int story = i / 4;
			if (part > 3)
				part = 0;
			if (checkIfImageExists(part + ".png", "story", "story" + story) == null)
				saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_story[i]), part + ".png", "story", "story" + story);
			part++;
		}

		for (int i = 0; i < MyConstant.img_col_by_shape.length; i++) {
			if (checkIfImageExists("shapes" + i + ".png", "shapes") == null)
				saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_col_by_shape[i]), "shapes" + i + ".png", "shapes");
		}
	}

	/**
	 * Shows a short centered toast using the custom layout, with its text set from the argument.
	 */
	private void CustomToast(String message) {
		View layout = getLayoutInflater().inflate(R.layout.custom_toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);
		((TextView) layout.findViewById(R.id.customToastText)).setText(message);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Offers to unlock a locked picture by rewarded ad or by purchase; the dialog is screen width
	 * wide and three quarters as high, so 1080 wide gives 1080 by 810.
	 */
	public void dialogUnlockPic(String path, String shapeMapping) {

		//FullScreen
		int rWidth = DisplayManager.getScreenWidth(this);

		int w = rWidth;
		int h = rWidth - (rWidth / 4);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		params.height = h;
		params.width = w;
		params.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		// Like every dialog here, the window is shown not focusable and made focusable right after
		// show().
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.setContentView(R.layout.dialog_pic_unlock);

		ConstraintLayout d_lay = dialog.findViewById(R.id.bg_dialog);
		d_lay.setLayoutParams(params);

		ImageView close = dialog.findViewById(R.id.close);

		Button btn_watch_vdo = dialog.findViewById(R.id.watch_vdo);
		Button btn_subscribe = dialog.findViewById(R.id.subscribe);


		//Click Listener
		//=========================================================================

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
			}
		});

		btn_watch_vdo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();

				// Set before the ad so its OnClose takes the picture-unlock branch rather than the
				// bucket-promo branch.
				unlockpic = true;

				// A null shape mapping opens the plain drawing screen; a mapping opens the
				// color-by-shape screen with it.
				if (shapeMapping == null) {

					showRewardedVideo(path);
				} else {
					showRewardedVideo(path, shapeMapping);
				}
			}
		});

		btn_subscribe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();

				startActivity(new Intent(TabActivity.this, InAppPurchaseActivity.class));

			}
		});

		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Same dialog as dialogUnlockPic, but the watch button unlocks a story part through
	 * showRewardedVideoForStory.
	 */
	public void dialogUnlockStory(String path, String directory, int position) {

		//FullScreen
		int rWidth = DisplayManager.getScreenWidth(this);

		int w = rWidth;
		int h = rWidth - (rWidth / 4);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		params.height = h;
		params.width = w;
		params.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.setContentView(R.layout.dialog_pic_unlock);

		ConstraintLayout d_lay = dialog.findViewById(R.id.bg_dialog);
		d_lay.setLayoutParams(params);

		ImageView close = dialog.findViewById(R.id.close);

		Button btn_watch_vdo = dialog.findViewById(R.id.watch_vdo);
		Button btn_subscribe = dialog.findViewById(R.id.subscribe);


		//Click Listener
		//=========================================================================

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
			}
		});

		btn_watch_vdo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();

				unlockpic = true;

				showRewardedVideoForStory(path,directory,position);
			}
		});

		btn_subscribe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();

				startActivity(new Intent(TabActivity.this, InAppPurchaseActivity.class));

			}
		});

		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Shows the loaded rewarded ad and adds a listener: OnRewarded only sets isRewarded, and
	 * OnClose acts on it, then loads the next ad whether or not a reward was earned.
	 */
	public void showRewardedVideo(String path) {
		RewardedVideoAd.showAd(this);
		RewardedVideoAd.addOnAdListener(new RewardedVideoAd.AdListener() {
			@Override
			public void OnNoVideoAds() {
				CustomToast(getString(R.string.no_video));
			}

			@Override
			public void OnClose() {
				if (isRewarded) {

					// With unlockpic set, the reward opens the picture in DrawActivity; CLEAR_TASK
					// with NEW_TASK makes it the root of a new task, clearing this screen from the
					// back stack.
					if (unlockpic) {

						unlockpic = false;
						Intent intent = new Intent(TabActivity.this, DrawActivity.class);
						intent.putExtra("KEY_PICTURE", path);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else {
						MyConstant.bulkBucketDay = false;

						// Otherwise the reward comes from a bucket promo: 5 or 10 is added and the
						// balance capped at 500; for example 498 + 5 = 503 is saved as 500.
						if (MyConstant.BUCKET_AD_CLICK.equals("free_bucket_5")){
							sharedPreference.saveBucketFIllCount(TabActivity.this,sharedPreference.getBucketFIllCount(TabActivity.this)+5);
							if (sharedPreference.getBucketFIllCount(TabActivity.this) > 500)
								sharedPreference.saveBucketFIllCount(TabActivity.this,500);
							dialogFreeBucket(5);
						}else if (MyConstant.BUCKET_AD_CLICK.equals("free_bucket_10")){
							sharedPreference.saveBucketFIllCount(TabActivity.this,sharedPreference.getBucketFIllCount(TabActivity.this)+10);
							if (sharedPreference.getBucketFIllCount(TabActivity.this) > 500)
								sharedPreference.saveBucketFIllCount(TabActivity.this,500);
							dialogFreeBucket(10);
						}
					}
					// Cleared so a later close without a reward does nothing.
					isRewarded = false;
				}
				loadRewardedVideo();
			}

			@Override
			public void OnLoad() {
			}


			@Override
			public void OnFailed() {
			}

			@Override
			public void OnRewarded(RewardItem rewardItem) {
				isRewarded = true;
			}
		});
	}

	/**
	 * Rewarded-ad unlock for color-by-shape pictures; on reward it opens that screen with the
	 * picture, the shape mapping and the activity flag, and finishes this one.
	 */
	public void showRewardedVideo(String path, String shape_list) {
		RewardedVideoAd.showAd(this);
		RewardedVideoAd.addOnAdListener(new RewardedVideoAd.AdListener() {
			@Override
			public void OnNoVideoAds() {
				CustomToast(getString(R.string.no_video));
			}

			@Override
			public void OnClose() {
				if (isRewarded) {
					if (unlockpic) {
						unlockpic = false;
						Intent intent = new Intent(getApplicationContext(), ColorByShapeActivity.class);
						intent.putExtra("KEY_PICTURE", path);
						intent.putExtra("KEY_SHAPE_MAPPING", shape_list);
						intent.putExtra("KEY_ACTIVITY", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
					isRewarded = false;
				}
				loadRewardedVideo();
			}

			@Override
			public void OnLoad() {
			}

			@Override
			public void OnFailed() {
			}

			@Override
			public void OnRewarded(RewardItem rewardItem) {
				isRewarded = true;
			}
		});
	}

	/**
	 * Rewarded ad that pays for a track download; on reward downloadAudioFIle fetches the file
	 * into the given folder and updates the tile's badge and progress views.
	 */
	private void showRewardedVideo(String file_name, String dir_name, View progress, View dowload_view) {
		RewardedVideoAd.showAd(this);
		RewardedVideoAd.addOnAdListener(new RewardedVideoAd.AdListener() {
			@Override
			public void OnNoVideoAds() {
				CustomToast(getString(R.string.no_video));
			}

			@Override
			public void OnClose() {
				if (isRewarded) {
					isRewarded = false;
					downloadAudioFIle(file_name, dir_name, progress, dowload_view);
				}
				loadRewardedVideo();
			}

			@Override
			public void OnLoad() {
			}

			@Override
			public void OnFailed() {
			}

			@Override
			public void OnRewarded(RewardItem rewardItem) {
				isRewarded = true;
			}
		});
	}

	/**
	 * Rewarded-ad unlock for a story part; on reward it opens the story screen with picture,
	 * folder and part index, and finishes this one.
	 */
	public void showRewardedVideoForStory(final String path, String directory, int position) {
		RewardedVideoAd.showAd(this);
		RewardedVideoAd.addOnAdListener(new RewardedVideoAd.AdListener() {
			@Override
			public void OnNoVideoAds() {
				CustomToast(getString(R.string.no_video));
			}

			@Override
			public void OnClose() {
				if (isRewarded) {

					if (unlockpic) {

						unlockpic = false;
						Intent intent = new Intent(getApplicationContext(), StoryPlayActivity.class);
						intent.putExtra("KEY_PICTURE", path);
						intent.putExtra("KEY_DIRECTORY", directory);
						intent.putExtra("KEY_STORY_PART", position);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
					isRewarded = false;
				}
				loadRewardedVideo();

			}

			@Override
			public void OnLoad() {
			}


			@Override
			public void OnFailed() {
			}

			@Override
			public void OnRewarded(RewardItem rewardItem) {
				isRewarded = true;
			}
		});
	}

	private void startClickPlay(String caterogy) {
		// The click-play screen is told which source, "gallery" or "camera", to use through the
		// type extra.
		startActivity(new Intent(this, ClickplayActivity.class).putExtra(MyConstant.KEY_TYPE, caterogy));
	}

	/**
	 * Opens the gallery at the given page and finishes this screen; overridePendingTransition(0,
	 * 0) removes the switch animation.
	 */
	public void showGallery(int position) {
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("DATA", position);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Builds the music dialog: shows the current track names, marks downloaded tiles, highlights
	 * the saved selection, restores volumes and switches, and wires each tile to select, download
	 * or unlock its track.
	 */
	private void dialogMusic() {

		//FullScreen
		int rWidth = DisplayManager.getScreenWidth(this);

		int w = rWidth;
		// Height is width plus a third, so 1080 wide gives 1080 by 1440.
		int h = rWidth + rWidth/3;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		params.height = h;
		params.width = w;
		params.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.setContentView(R.layout.dialog_music_player);

		ConstraintLayout d_lay = dialog.findViewById(R.id.bg_dialog);
		d_lay.setLayoutParams(params);

		CheckBox sw_music = dialog.findViewById(R.id.sw_music);
		CheckBox sw_effect = dialog.findViewById(R.id.sw_effect);
		LinearLayout list_music = dialog.findViewById(R.id.list_music);
		LinearLayout list_effect = dialog.findViewById(R.id.list_effect);
		ImageView close = dialog.findViewById(R.id.close);

		SeekBar vol1 = dialog.findViewById(R.id.vol_main);
		SeekBar vol2 = dialog.findViewById(R.id.vol_effect);

		TextView tv_music = dialog.findViewById(R.id.txt_music);
		TextView tv_effect = dialog.findViewById(R.id.txt_effect);

		//music
		FrameLayout music0 = dialog.findViewById(R.id.music0);
		FrameLayout music1 = dialog.findViewById(R.id.music1);
		FrameLayout music2 = dialog.findViewById(R.id.music2);
		FrameLayout music3 = dialog.findViewById(R.id.music3);
		FrameLayout music4 = dialog.findViewById(R.id.music4);
		FrameLayout music5 = dialog.findViewById(R.id.music5);
		FrameLayout music6 = dialog.findViewById(R.id.music6);
		FrameLayout music7 = dialog.findViewById(R.id.music7);
		FrameLayout music8 = dialog.findViewById(R.id.music8);
		FrameLayout music9 = dialog.findViewById(R.id.music9);

		FrameLayout effect1 = dialog.findViewById(R.id.effect1);
		FrameLayout effect2 = dialog.findViewById(R.id.effect2);
		FrameLayout effect3 = dialog.findViewById(R.id.effect3);
		FrameLayout effect4 = dialog.findViewById(R.id.effect4);
		FrameLayout effect5 = dialog.findViewById(R.id.effect5);
		FrameLayout effect6 = dialog.findViewById(R.id.effect6);
		FrameLayout effect7 = dialog.findViewById(R.id.effect7);
		FrameLayout effect8 = dialog.findViewById(R.id.effect8);
		FrameLayout effect9 = dialog.findViewById(R.id.effect9);

		//Database

		if (sharedPreference.getMainMusicIndex(TabActivity.this) == 0){
			tv_music.setText("Soft Piano");
		}else{
			String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
			if (sound.contains(".mp3"))
				sound = sound.replace(".mp3","");
			else if(sound.contains(".ogg"))
				sound = sound.replace(".ogg","");

			tv_music.setText(sound);
		}

		if (sharedPreference.getMainEffectIndex(TabActivity.this) == 0){
			tv_effect.setText("Thunders");
		}else{
			String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
			if (sound.contains(".mp3"))
				sound = sound.replace(".mp3","");
			else if(sound.contains(".ogg"))
				sound = sound.replace(".ogg","");

			tv_effect.setText(sound);
		}

		 // Tile side = w - w / 5 with w = screen / 5; for 1080 that is 216 - 43 = 173 pixels, used
		 // for both sides.
		 w = rWidth / 5;
		 h = w - w / 5;

		//Size Setup
		//=========================================================================
		//music
		for (int i=0;i<list_music.getChildCount();i++){
			list_music.getChildAt(i).getLayoutParams().height = h;
			list_music.getChildAt(i).getLayoutParams().width = h;
		}

		//effect
		for (int i=0;i<list_effect.getChildCount();i++){
			list_effect.getChildAt(i).getLayoutParams().height = h;
			list_effect.getChildAt(i).getLayoutParams().width = h;
		}


		//Lock Checker
		//=========================================================================
		//music

		for (int i = 0; i< mainSound.length; i++){
			FrameLayout child =(FrameLayout) list_music.getChildAt(i+1);
			child.setBackgroundResource(0);
			// The badge hides when the file is already stored; subscribers see a different badge
			// icon.
			if (isSoundExist(mainSound[i],dir_main))
				child.getChildAt(1).setVisibility(View.INVISIBLE);

			if (sharedPreference.getIsSubscribed(this))
				((ImageView)child.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
			else
				((ImageView)child.getChildAt(1)).setImageResource(R.drawable.sound_download);
		}

		// Tile index equals saved index, so the saved value picks the highlighted tile directly.
		list_music.getChildAt(sharedPreference.getMainMusicIndex(TabActivity.this)).setBackgroundResource(R.drawable.bg_blue_border2);


		//effect

		for (int i=0;i<effectSound.length;i++){
			// Same layout for effects: child i + 1 is effectSound[i].
			FrameLayout child =(FrameLayout) list_effect.getChildAt(i+1);
			child.setBackgroundResource(0);
			if (isSoundExist(effectSound[i],dir_effect))
				child.getChildAt(1).setVisibility(View.INVISIBLE);

			if (sharedPreference.getIsSubscribed(this))
				((ImageView)child.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
			else
				((ImageView)child.getChildAt(1)).setImageResource(R.drawable.sound_download);
		}

		list_effect.getChildAt(sharedPreference.getMainEffectIndex(TabActivity.this)).setBackgroundResource(R.drawable.bg_blue_border2);

		//Volume Setup
		//=========================================================================
		vol1.setProgress(sharedPreference.getVolMusic(TabActivity.this));
		vol2.setProgress(sharedPreference.getVolEffect(TabActivity.this));

		//Settings
		sw_music.setChecked(sharedPreference.getSettingMusic(TabActivity.this));
		sw_effect.setChecked(sharedPreference.getSettingEffect(TabActivity.this));

		// With music off, every tile is disabled and dimmed to 0.3 alpha, and the name reads
		// "None".
		if (!sharedPreference.getSettingMusic(this)){
			tv_music.setText("None");
			for (int i=0;i<list_music.getChildCount();i++){
				list_music.getChildAt(i).setEnabled(false);
				list_music.getChildAt(i).setAlpha(0.3f);
			}
		}

		if (!sharedPreference.getSettingEffect(this)){
			tv_effect.setText("None");
			for (int i=0;i<list_effect.getChildCount();i++){
				list_effect.getChildAt(i).setEnabled(false);
				list_effect.getChildAt(i).setAlpha(0.3f);
			}
		}


		//ClickListener
		//=========================================================================

		vol1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Volume changes apply while dragging and are saved at each step; releasing reapplies
			// the saved value.
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				mPlayer1.setVolume(i / 10f, i / 10f);
				sharedPreference.saveVolMusic(TabActivity.this,seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mPlayer1.setVolume(sharedPreference.getVolMusic(TabActivity.this)/10f, sharedPreference.getVolMusic(TabActivity.this)/10f);
			}
		});

		vol2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				mPlayer2.setVolume(i / 10f, i / 10f);
				sharedPreference.saveVolEffect(TabActivity.this,seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mPlayer2.setVolume(sharedPreference.getVolEffect(TabActivity.this)/10f, sharedPreference.getVolEffect(TabActivity.this)/10f);
			}
		});


		// Unlike the main settings switch, this checkbox changes only the music setting and leaves
		// the effect setting alone.
		sw_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				sharedPreference.saveSettingMusic(TabActivity.this,b);

				// Turning on re-enables the tiles, starts the player when it is not already
				// playing and shows the current track name.
				if (b){
					for (int i=0;i<list_music.getChildCount();i++) {
						list_music.getChildAt(i).setEnabled(true);
						list_music.getChildAt(i).setAlpha(1f);
					}
				startMainMusic();
				if (sharedPreference.getMainMusicIndex(TabActivity.this) == 0){
					tv_music.setText("Soft Piano");
				}else{
					String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_music.setText(sound);
				}

				}else{
					for (int i=0;i<list_music.getChildCount();i++) {
						list_music.getChildAt(i).setEnabled(false);
						list_music.getChildAt(i).setAlpha(0.3f);
					}
					tv_music.setText("None");
					pauseMainMusic();
				}
			}
		});

		// Effect counterpart of the music checkbox, changing only the effect setting.
		sw_effect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				sharedPreference.saveSettingEffect(TabActivity.this,b);

				if (b){

					for (int i=0;i<list_effect.getChildCount();i++) {
						list_effect.getChildAt(i).setEnabled(true);
						list_effect.getChildAt(i).setAlpha(1f);
					}

					startEffectMusic();
					if (sharedPreference.getMainEffectIndex(TabActivity.this) == 0){
						tv_effect.setText("Thunders");
					}else{
						String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
						if (sound.contains(".mp3"))
							sound = sound.replace(".mp3","");
						else if(sound.contains(".ogg"))
							sound = sound.replace(".ogg","");

						tv_effect.setText(sound);
					}
				}else{

					for (int i=0;i<list_effect.getChildCount();i++) {
						list_effect.getChildAt(i).setEnabled(false);
						list_effect.getChildAt(i).setAlpha(0.3f);
					}
					pauseEffectMusic();
					tv_effect.setText("None");
				}
			}
		});
		
		 // Selects the bundled track: the index is saved first because initializeMainMusic builds
		 // the new player from the saved index, then the old one is paused, rebuilt and started.
		 music0.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 animateClick(v);
				 mediaPlayer.playClickSound();
				 sharedPreference.saveMainMusicIndex(TabActivity.this,0);
				 music0.setBackgroundResource(R.drawable.bg_blue_border2);
				 music1.setBackgroundResource(0);
				 music2.setBackgroundResource(0);
				 music3.setBackgroundResource(0);
				 music4.setBackgroundResource(0);
				 music5.setBackgroundResource(0);
				 music6.setBackgroundResource(0);
				 music7.setBackgroundResource(0);
				 music8.setBackgroundResource(0);
				 music9.setBackgroundResource(0);

				 pauseMainMusic();
				 initializeMainMusic();
				 startMainMusic();
				 tv_music.setText("Soft Piano");
			 }
		 });

		// A stored track is selected like the bundled one; a missing track leaves the selection
		// unchanged and is downloaded, directly for subscribers and after a rewarded ad for
		// others, after which a second tap selects it.
		music1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[0],dir_main)){

				sharedPreference.saveMainMusicIndex(TabActivity.this,1);
				music0.setBackgroundResource(0);
				music1.setBackgroundResource(R.drawable.bg_blue_border2);
				music2.setBackgroundResource(0);
				music3.setBackgroundResource(0);
				music4.setBackgroundResource(0);
				music5.setBackgroundResource(0);
				music6.setBackgroundResource(0);
				music7.setBackgroundResource(0);
				music8.setBackgroundResource(0);
				music9.setBackgroundResource(0);

				pauseMainMusic();
				initializeMainMusic();
				startMainMusic();
				String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
				if (sound.contains(".mp3"))
					sound = sound.replace(".mp3","");
				else if(sound.contains(".ogg"))
					sound = sound.replace(".ogg","");

				tv_music.setText(sound);
				}
				else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[0],dir_main,music1.getChildAt(2),music1.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[0],dir_main,music1.getChildAt(2),music1.getChildAt(1));
					}
				}
			}
		});

		// Saved index 2 plays mainSound[1]; the rest follows the same select or download pattern.
		music2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[1],dir_main)){

				sharedPreference.saveMainMusicIndex(TabActivity.this,2);
				music0.setBackgroundResource(0);
				music1.setBackgroundResource(0);
				music2.setBackgroundResource(R.drawable.bg_blue_border2);
				music3.setBackgroundResource(0);
				music4.setBackgroundResource(0);
				music5.setBackgroundResource(0);
				music6.setBackgroundResource(0);
				music7.setBackgroundResource(0);
				music8.setBackgroundResource(0);
				music9.setBackgroundResource(0);

				pauseMainMusic();
				initializeMainMusic();
				startMainMusic();
				String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
				if (sound.contains(".mp3"))
					sound = sound.replace(".mp3","");
				else if(sound.contains(".ogg"))
					sound = sound.replace(".ogg","");

				tv_music.setText(sound);
				}
				else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[1],dir_main,music2.getChildAt(2),music2.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[1],dir_main,music2.getChildAt(2),music2.getChildAt(1));
					}
				}
			}
		});

		// Saved index 3 plays mainSound[2].
		music3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[2],dir_main)){
					sharedPreference.saveMainMusicIndex(TabActivity.this,3);
					music0.setBackgroundResource(0);
					music1.setBackgroundResource(0);
					music2.setBackgroundResource(0);
					music3.setBackgroundResource(R.drawable.bg_blue_border2);
					music4.setBackgroundResource(0);
					music5.setBackgroundResource(0);
					music6.setBackgroundResource(0);
					music7.setBackgroundResource(0);
					music8.setBackgroundResource(0);
					music9.setBackgroundResource(0);

					pauseMainMusic();
					initializeMainMusic();
					startMainMusic();
					String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_music.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[2],dir_main,music3.getChildAt(2),music3.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[2],dir_main,music3.getChildAt(2),music3.getChildAt(1));
					}
				}
			}
		});

		// Saved index 4 plays mainSound[3].
		music4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[3],dir_main)){
					sharedPreference.saveMainMusicIndex(TabActivity.this,4);
					music0.setBackgroundResource(0);
					music1.setBackgroundResource(0);
					music2.setBackgroundResource(0);
					music3.setBackgroundResource(0);
					music4.setBackgroundResource(R.drawable.bg_blue_border2);
					music5.setBackgroundResource(0);
					music6.setBackgroundResource(0);
					music7.setBackgroundResource(0);
					music8.setBackgroundResource(0);
					music9.setBackgroundResource(0);

					pauseMainMusic();
					initializeMainMusic();
					startMainMusic();
					String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_music.setText(sound);
				}
				else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[3],dir_main,music4.getChildAt(2),music4.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[3],dir_main,music4.getChildAt(2),music4.getChildAt(1));
					}
				}
			}
		});

		// Saved index 5 plays mainSound[4].
		music5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[4],dir_main)){
					sharedPreference.saveMainMusicIndex(TabActivity.this,5);
					music0.setBackgroundResource(0);
					music1.setBackgroundResource(0);
					music2.setBackgroundResource(0);
					music3.setBackgroundResource(0);
					music4.setBackgroundResource(0);
					music5.setBackgroundResource(R.drawable.bg_blue_border2);
					music6.setBackgroundResource(0);
					music7.setBackgroundResource(0);
					music8.setBackgroundResource(0);
					music9.setBackgroundResource(0);

					pauseMainMusic();
					initializeMainMusic();
					startMainMusic();
					String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_music.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[4],dir_main,music5.getChildAt(2),music5.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[4],dir_main,music5.getChildAt(2),music5.getChildAt(1));
					}
				}
			}
		});

		// Saved index 6 plays mainSound[5].
		music6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[5],dir_main)){
					sharedPreference.saveMainMusicIndex(TabActivity.this,6);
					music0.setBackgroundResource(0);
					music1.setBackgroundResource(0);
					music2.setBackgroundResource(0);
					music3.setBackgroundResource(0);
					music4.setBackgroundResource(0);
					music5.setBackgroundResource(0);
					music6.setBackgroundResource(R.drawable.bg_blue_border2);
					music7.setBackgroundResource(0);
					music8.setBackgroundResource(0);
					music9.setBackgroundResource(0);

					pauseMainMusic();
					initializeMainMusic();
					startMainMusic();
					String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_music.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[5],dir_main,music6.getChildAt(2),music6.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[5],dir_main,music6.getChildAt(2),music6.getChildAt(1));
					}
				}
			}
		});

		// Saved index 7 plays mainSound[6].
		music7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[6],dir_main)){
					sharedPreference.saveMainMusicIndex(TabActivity.this,7);
					music0.setBackgroundResource(0);
					music1.setBackgroundResource(0);
					music2.setBackgroundResource(0);
					music3.setBackgroundResource(0);
					music4.setBackgroundResource(0);
					music5.setBackgroundResource(0);
					music6.setBackgroundResource(0);
					music7.setBackgroundResource(R.drawable.bg_blue_border2);
					music8.setBackgroundResource(0);
					music9.setBackgroundResource(0);

					pauseMainMusic();
					initializeMainMusic();
					startMainMusic();
					String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_music.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[6],dir_main,music7.getChildAt(2),music7.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[6],dir_main,music7.getChildAt(2),music7.getChildAt(1));
					}
				}
			}
		});

		// Saved index 8 plays mainSound[7].
		music8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[7],dir_main)){
					sharedPreference.saveMainMusicIndex(TabActivity.this,8);
					music0.setBackgroundResource(0);
					music1.setBackgroundResource(0);
					music2.setBackgroundResource(0);
					music3.setBackgroundResource(0);
					music4.setBackgroundResource(0);
					music5.setBackgroundResource(0);
					music6.setBackgroundResource(0);
					music7.setBackgroundResource(0);
					music8.setBackgroundResource(R.drawable.bg_blue_border2);
					music9.setBackgroundResource(0);

					pauseMainMusic();
					initializeMainMusic();
					startMainMusic();
					String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_music.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[7],dir_main,music8.getChildAt(2),music8.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[7],dir_main,music8.getChildAt(2),music8.getChildAt(1));
					}
				}
			}
		});

		// Saved index 9 plays mainSound[8], the last main track.
		music9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(mainSound[8],dir_main)){
					sharedPreference.saveMainMusicIndex(TabActivity.this,9);
					music0.setBackgroundResource(0);
					music1.setBackgroundResource(0);
					music2.setBackgroundResource(0);
					music3.setBackgroundResource(0);
					music4.setBackgroundResource(0);
					music5.setBackgroundResource(0);
					music6.setBackgroundResource(0);
					music7.setBackgroundResource(0);
					music8.setBackgroundResource(0);
					music9.setBackgroundResource(R.drawable.bg_blue_border2);

					pauseMainMusic();
					initializeMainMusic();
					startMainMusic();
					String sound = mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_music.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(mainSound[8],dir_main,music9.getChildAt(2),music9.getChildAt(1));
					} else {
						showRewardedVideo(mainSound[8],dir_main,music9.getChildAt(2),music9.getChildAt(1));
					}
				}
			}
		});

		// Selects the bundled effect, saved index 0, then rebuilds and restarts the effect player.
		effect1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				 sharedPreference.saveMainEffectIndex(TabActivity.this,0);
				 effect1.setBackgroundResource(R.drawable.bg_blue_border2);
				 effect2.setBackgroundResource(0);
				 effect3.setBackgroundResource(0);
				 effect4.setBackgroundResource(0);
				 effect5.setBackgroundResource(0);
				 effect6.setBackgroundResource(0);
				 effect7.setBackgroundResource(0);
				 effect8.setBackgroundResource(0);
				 effect9.setBackgroundResource(0);

				pauseEffectMusic();
				initializeEffectMusic();
				startEffectMusic();
				tv_effect.setText("Thunders");
			}
		});

		// Saved effect index 1 plays effectSound[0]; when the file is missing it is downloaded
		// directly or after a rewarded ad, as for the music tiles.
		effect2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();


				if (isSoundExist(effectSound[0],dir_effect)){
					sharedPreference.saveMainEffectIndex(TabActivity.this,1);
					effect1.setBackgroundResource(0);
					effect2.setBackgroundResource(R.drawable.bg_blue_border2);
					effect3.setBackgroundResource(0);
					effect4.setBackgroundResource(0);
					effect5.setBackgroundResource(0);
					effect6.setBackgroundResource(0);
					effect7.setBackgroundResource(0);
					effect8.setBackgroundResource(0);
					effect9.setBackgroundResource(0);

					pauseEffectMusic();
					initializeEffectMusic();
					startEffectMusic();
					String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_effect.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(effectSound[0],dir_effect,effect2.getChildAt(2),effect2.getChildAt(1));
					} else {
						showRewardedVideo(effectSound[0],dir_effect,effect2.getChildAt(2),effect2.getChildAt(1));
					}
				}
			}
		});

		// Saved effect index 2 plays effectSound[1].
		effect3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();

				if (isSoundExist(effectSound[1],dir_effect)){
					sharedPreference.saveMainEffectIndex(TabActivity.this,2);
					effect1.setBackgroundResource(0);
					effect2.setBackgroundResource(0);
					effect3.setBackgroundResource(R.drawable.bg_blue_border2);
					effect4.setBackgroundResource(0);
					effect5.setBackgroundResource(0);
					effect6.setBackgroundResource(0);
					effect7.setBackgroundResource(0);
					effect8.setBackgroundResource(0);
					effect9.setBackgroundResource(0);

					pauseEffectMusic();
					initializeEffectMusic();
					startEffectMusic();
					String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_effect.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(effectSound[1],dir_effect,effect3.getChildAt(2),effect3.getChildAt(1));
					} else {
						showRewardedVideo(effectSound[1],dir_effect,effect3.getChildAt(2),effect3.getChildAt(1));
					}
				}
			}
		});

		// Saved effect index 3 plays effectSound[2].
		effect4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();


				if (isSoundExist(effectSound[2],dir_effect)){
					sharedPreference.saveMainEffectIndex(TabActivity.this,3);
					effect1.setBackgroundResource(0);
					effect2.setBackgroundResource(0);
					effect3.setBackgroundResource(0);
					effect4.setBackgroundResource(R.drawable.bg_blue_border2);
					effect5.setBackgroundResource(0);
					effect6.setBackgroundResource(0);
					effect7.setBackgroundResource(0);
					effect8.setBackgroundResource(0);
					effect9.setBackgroundResource(0);

					pauseEffectMusic();
					initializeEffectMusic();
					startEffectMusic();
					String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_effect.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(effectSound[2],dir_effect,effect4.getChildAt(2),effect4.getChildAt(1));
					} else {
						showRewardedVideo(effectSound[2],dir_effect,effect4.getChildAt(2),effect4.getChildAt(1));
					}
				}
			}
		});

		// Saved effect index 4 plays effectSound[3].
		effect5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();


				if (isSoundExist(effectSound[3],dir_effect)){
					sharedPreference.saveMainEffectIndex(TabActivity.this,4);
					effect1.setBackgroundResource(0);
					effect2.setBackgroundResource(0);
					effect3.setBackgroundResource(0);
					effect4.setBackgroundResource(0);
					effect5.setBackgroundResource(R.drawable.bg_blue_border2);
					effect6.setBackgroundResource(0);
					effect7.setBackgroundResource(0);
					effect8.setBackgroundResource(0);
					effect9.setBackgroundResource(0);

					pauseEffectMusic();
					initializeEffectMusic();
					startEffectMusic();
					String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_effect.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(effectSound[3],dir_effect,effect5.getChildAt(2),effect5.getChildAt(1));
					} else {
						showRewardedVideo(effectSound[3],dir_effect,effect5.getChildAt(2),effect5.getChildAt(1));
					}
				}
			}
		});

		// Saved effect index 5 plays effectSound[4].
		effect6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();


				if (isSoundExist(effectSound[4],dir_effect)){
					sharedPreference.saveMainEffectIndex(TabActivity.this,5);
					effect1.setBackgroundResource(0);
					effect2.setBackgroundResource(0);
					effect3.setBackgroundResource(0);
					effect4.setBackgroundResource(0);
					effect5.setBackgroundResource(0);
					effect6.setBackgroundResource(R.drawable.bg_blue_border2);
					effect7.setBackgroundResource(0);
					effect8.setBackgroundResource(0);
					effect9.setBackgroundResource(0);

					pauseEffectMusic();
					initializeEffectMusic();
					startEffectMusic();
					String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_effect.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(effectSound[4],dir_effect,effect6.getChildAt(2),effect6.getChildAt(1));
					} else {
						showRewardedVideo(effectSound[4],dir_effect,effect6.getChildAt(2),effect6.getChildAt(1));
					}
				}
			}
		});

		// Saved effect index 6 plays effectSound[5].
		effect7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();


				if (isSoundExist(effectSound[5],dir_effect)){
					sharedPreference.saveMainEffectIndex(TabActivity.this,6);
					effect1.setBackgroundResource(0);
					effect2.setBackgroundResource(0);
					effect3.setBackgroundResource(0);
					effect4.setBackgroundResource(0);
					effect5.setBackgroundResource(0);
					effect6.setBackgroundResource(0);
					effect7.setBackgroundResource(R.drawable.bg_blue_border2);
					effect8.setBackgroundResource(0);
					effect9.setBackgroundResource(0);

					pauseEffectMusic();
					initializeEffectMusic();
					startEffectMusic();
					String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_effect.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(effectSound[5],dir_effect,effect7.getChildAt(2),effect7.getChildAt(1));
					} else {
						showRewardedVideo(effectSound[5],dir_effect,effect7.getChildAt(2),effect7.getChildAt(1));
					}
				}
			}
		});

		// Saved effect index 7 plays effectSound[6].
		effect8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();


				if (isSoundExist(effectSound[6],dir_effect)){
					sharedPreference.saveMainEffectIndex(TabActivity.this,7);
					effect1.setBackgroundResource(0);
					effect2.setBackgroundResource(0);
					effect3.setBackgroundResource(0);
					effect4.setBackgroundResource(0);
					effect5.setBackgroundResource(0);
					effect6.setBackgroundResource(0);
					effect7.setBackgroundResource(0);
					effect8.setBackgroundResource(R.drawable.bg_blue_border2);
					effect9.setBackgroundResource(0);

					pauseEffectMusic();
					initializeEffectMusic();
					startEffectMusic();
					String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_effect.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(effectSound[6],dir_effect,effect8.getChildAt(2),effect8.getChildAt(1));
					} else {
						showRewardedVideo(effectSound[6],dir_effect,effect8.getChildAt(2),effect8.getChildAt(1));
					}
				}
			}
		});

		// Saved effect index 8 plays effectSound[7], the last effect.
		effect9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();


				if (isSoundExist(effectSound[7],dir_effect)){
					sharedPreference.saveMainEffectIndex(TabActivity.this,8);
					effect1.setBackgroundResource(0);
					effect2.setBackgroundResource(0);
					effect3.setBackgroundResource(0);
					effect4.setBackgroundResource(0);
					effect5.setBackgroundResource(0);
					effect6.setBackgroundResource(0);
					effect7.setBackgroundResource(0);
					effect8.setBackgroundResource(0);
					effect9.setBackgroundResource(R.drawable.bg_blue_border2);

					pauseEffectMusic();
					initializeEffectMusic();
					startEffectMusic();
					String sound = effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1].replace("_", " ");
					if (sound.contains(".mp3"))
						sound = sound.replace(".mp3","");
					else if(sound.contains(".ogg"))
						sound = sound.replace(".ogg","");

					tv_effect.setText(sound);
				}else {
					if (sharedPreference.getIsSubscribed(TabActivity.this)) {
						downloadAudioFIle(effectSound[7],dir_effect,effect9.getChildAt(2),effect9.getChildAt(1));
					} else {
						showRewardedVideo(effectSound[7],dir_effect,effect9.getChildAt(2),effect9.getChildAt(1));
					}
				}
			}
		});

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

	}

	/**
	 * Downloads a track as raw bytes into the matching private folder while showing the tile's
	 * progress view; on success the badge hides, and if saving fails or the request errors the
	 * badge shows again. The tile is not selected automatically.
	 */
	private void downloadAudioFIle(String file_name, String dir_name,View progress,View dowload_view) {
		progress.setVisibility(View.VISIBLE);
		// URL is the music base plus folder and file; for folder "main" and "Flute.mp3" it ends in
		// "main/Flute.mp3".
		String url = musicUrl+dir_name+"/"+file_name;
		Log.d("DOWNLOAD_TEST", "url: " + url);
		InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
				   new Response.Listener<byte[]>() {
					   @Override
					   public void onResponse(byte[] response) {
						   if (response!=null) {
							   try {
								   dowload_view.setVisibility(View.INVISIBLE);
								   progress.setVisibility(View.INVISIBLE);
								   String path = saveAudioFile(file_name, dir_name, response);
								   if (path == null)
									   dowload_view.setVisibility(View.VISIBLE);
								   Log.d("DOWNLOAD_TEST", "file downloaded: "+path);
							   } catch (Exception e) {
								   Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE");
								   e.printStackTrace();
							   }
						   }
					   }
				   },
				   new Response.ErrorListener() {
					   @Override
					   public void onErrorResponse(VolleyError error) {
					   	 dowload_view.setVisibility(View.VISIBLE);
						   progress.setVisibility(View.INVISIBLE);
						   Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE "+error);
					   }
				   }, null);

		// And, finally, add the request to a queue
		RequestQueue queue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
		queue.add(request);
		queue.addRequestEventListener((finished, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });
	}

	/**
	 * Writes the downloaded bytes into the app-private folder, overwriting any file with the same
	 * name. Returns null if writing fails, after removing the partial file.
	 */
	private String saveAudioFile(String fileName, String directory, byte[] arr) {

		ContextWrapper cw = new ContextWrapper(this);
		File directory_path = cw.getDir(directory, Context.MODE_PRIVATE);
		File mypath = new File(directory_path, fileName);

		try (FileOutputStream fos = new FileOutputStream(mypath)) {
			fos.write(arr);
			return mypath.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// try-with-resources has already closed the stream when this runs, so the delete works
			// on a closed file.
			mypath.delete();
		}
		return null;
	}

	/**
	 * Shows the tutorial dialog at 8/9 of screen width and 1.5 times that high, so 1080 wide gives
	 * 960 by 1440.
	 */
	private void dialogTutorial() {

		//FullScreen
		int rWidth = DisplayManager.getScreenWidth(this);

		int w = rWidth - (rWidth / 9);
		int h = w + (w / 2);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		params.height = h;
		params.width = w;
		params.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.setContentView(R.layout.dialog_tutorial);

		ConstraintLayout d_lay = dialog.findViewById(R.id.bg_dialog);
		d_lay.setLayoutParams(params);

		ImageView btn_close = dialog.findViewById(R.id.close);

		//Click Listener
		//=========================================================================

		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

	}

	/**
	 * Shows the streak reward as three buckets (5, 10, 20): earlier steps appear lit at once, and
	 * the step just earned lights after 500 ms with sound and particles. Size is 8/9 of screen
	 * width by 6/7 of that, so 1080 gives 960 by 823.
	 */
	private void bucketFillRewardDialog(boolean requestPermissionsOnClose) {

	//FullScreen
		int rWidth = DisplayManager.getScreenWidth(this);

		int w = rWidth - (rWidth / 9);
		int h = w - (w / 7);

		//Root Lay
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		params.height = h;
		params.width = w;
		params.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
		dialog.setCancelable(false);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.setContentView(R.layout.dialog_daily_bucket_fill);
		HideNavigation.hideNavigationDialog(dialog);

		ConstraintLayout d_lay = dialog.findViewById(R.id.bg_dialog);
		d_lay.setLayoutParams(params);

		//Views
		ImageView bucket1 = dialog.findViewById(R.id.bucket1);
		ImageView bucket2 = dialog.findViewById(R.id.bucket2);
		ImageView bucket3 = dialog.findViewById(R.id.bucket3);
		ImageView btn_close = dialog.findViewById(R.id.close);

		//Resource
		bucket1.setImageResource(R.drawable.booster_x5_white);
		bucket2.setImageResource(R.drawable.booster_x10_white);
		bucket3.setImageResource(R.drawable.booster_x20_white);

		// The count read here is the one rewardBucketFill just saved, so the lit bucket matches
		// the amount added.
		int count = sharedPreference.getcount(this);
			if (count == 1){
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mediaPlayer.playSound(R.raw.complete);
						bucket1.setImageResource(R.drawable.booster_x5_blue);
						startOneShotParticle(bucket1);
					}
				},500);
			}else if (count == 2){
				bucket1.setImageResource(R.drawable.booster_x5_blue);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mediaPlayer.playSound(R.raw.complete);
						bucket2.setImageResource(R.drawable.booster_x10_blue);
						startOneShotParticle(bucket2);
					}
				},500);
			}else {
				bucket1.setImageResource(R.drawable.booster_x5_blue);
				bucket2.setImageResource(R.drawable.booster_x10_blue);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mediaPlayer.playSound(R.raw.complete);
						bucket3.setImageResource(R.drawable.booster_x20_blue);
						startOneShotParticle(bucket3);
					}
				},500);
			}

			//=========================================================================

		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
				// Permissions are requested only after the user closes the dialog, so the system
				// prompt does not cover it.
				if (requestPermissionsOnClose){
					requestPermissions();
				}
			}
		});
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Plays the completion sound and bursts 20 particles from the view, from a pool of up to 100
	 * particles that live 600 ms and fade over their last 550 ms.
	 */
	private void startOneShotParticle(View view) {
		mediaPlayer.playSound(R.raw.complete);
		ParticleSystem particleSystem = new ParticleSystem(this, 100, R.drawable.spark_reddot, 600);
		particleSystem.setSpeedRange(0.15f, 0.35f)
				.setFadeOut(550)
				.oneShot(view, 20);
	}

	/**
	 * Loads the pop animation and forces its duration to 200 ms before starting it on the view.
	 */
	private void animateClick(View view) {
		Animation animScale = AnimationUtils.loadAnimation(this,R.anim.pop_in_low);
		animScale.setDuration(200);
		view.startAnimation(animScale);
	}

	/**
	 * Quit dialog, 8/9 of screen width by 4/5 of that: yes finishes this task's activities and
	 * opens the home screen, no dismisses, more opens the more-apps page.
	 */
	private void dialogQuit() {
		int rWidth = DisplayManager.getScreenWidth(this);

		int w = rWidth - (rWidth / 9);
		int h = w - (w / 5);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		params.height = h;
		params.width = w;
		params.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.setContentView(R.layout.dialog_quit);

		ConstraintLayout d_lay = dialog.findViewById(R.id.bg_dialog);
		d_lay.setLayoutParams(params);

		Button btnYes = dialog.findViewById(R.id.yes);
		Button btnNo = dialog.findViewById(R.id.no);
		Button btnMore = dialog.findViewById(R.id.more);

		btnYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
				// finishAffinity closes every activity of this task, and the home intent then
				// takes the user out of the app.
				finish();
				finishAffinity();
				Intent quit = new Intent(Intent.ACTION_MAIN);
				quit.addCategory(Intent.CATEGORY_HOME);
				quit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				quit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				quit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				System.out.println("After Finish ::");
				startActivity(quit);
			}
		});
		btnNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
			}
		});

		btnMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
				RedirectManager.moreApps(TabActivity.this);
			}
		});

		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

	}

	/**
	 * Shows a single-bucket reward dialog; 5, 10 and 500 pick their images, and any other amount
	 * keeps the layout's default image.
	 */
	private void dialogFreeBucket(int amount) {
		//FullScreen
	int rWidth = DisplayManager.getScreenWidth(this);

	int w = rWidth - (rWidth / 9);
	int h = w - (w / 7);

	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
	params.height = h;
	params.width = w;
	params.gravity = Gravity.CENTER;

	   Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   dialog.setCancelable(false);
	   dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	   dialog.setContentView(R.layout.dialog_free_bucket_reward);

	   ConstraintLayout d_lay = dialog.findViewById(R.id.bg_dialog);
	   d_lay.setLayoutParams(params);

	   ImageView bucket = dialog.findViewById(R.id.bucket);

	   if (amount == 5){
		   bucket.setImageResource(R.drawable.booster_x5_blue);
	   }else if (amount == 10){
		   bucket.setImageResource(R.drawable.booster_x10_blue);
	   }else if (amount == 500){
		   bucket.setImageResource(R.drawable.booster_x500_blue);
	   }

	   Button btnClose = dialog.findViewById(R.id.close);

	   btnClose.setOnClickListener(new OnClickListener() {
		   public void onClick(View v) {
			   animateClick(v);
			   mediaPlayer.playClickSound();
			   dialog.dismiss();
		   }
	   });

	   dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Rating dialog: yes and never both stop the rating prompts by saving the flag, and yes also
	 * opens the store page; later only dismisses, leaving the flag as it was.
	 */
	private void rateDialog() {

		isRateDialogeShow = true;
		mediaPlayer.playSound(R.raw.please);

		int rWidth = DisplayManager.getScreenWidth(this);

		int w = rWidth - (rWidth / 9);
		int h = w;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		params.height = h;
		params.width = w;
		params.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
		dialog.setCancelable(false);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.setContentView(R.layout.dialog_rate);
		HideNavigation.hideNavigationDialog(dialog);

		ConstraintLayout d_lay = dialog.findViewById(R.id.bg_rate);
		d_lay.setLayoutParams(params);

		TextView btnrate_yes = dialog.findViewById(R.id.yes);
		TextView btnrate_later = dialog.findViewById(R.id.later);
		TextView btnrate_never = dialog.findViewById(R.id.never);


		Animation animation_rate = AnimationUtils.loadAnimation(this, R.anim.zoomin_zoomout_coloringbook);
		btnrate_yes.startAnimation(animation_rate);

		btnrate_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playSound(R.raw.click);
				sharedPreference.saveValShowRate(TabActivity.this,false);
				dialog.dismiss();
				RedirectManager.rateUs(TabActivity.this);
			}
		});

		btnrate_later.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playSound(R.raw.click);
				dialog.dismiss();
			}
		});

		btnrate_never.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playSound(R.raw.click);
				sharedPreference.saveValShowRate(TabActivity.this,false);
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

	}

	/**
	 * Static so any context can start a share; the text ends with a store link built from the
	 * package name, and the intent starts without a chooser.
	 */
	public static void shareApp(Context context) {
		String app_url = context.getPackageName();

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, "Try this awesome ColorByNumber game: https://play.google.com/store/apps/details?id=" + app_url);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Pixel Art Coloring");
		context.startActivity(share);
	}

	@Override
	public void onResume() {
		super.onResume();
		HideNavigation.hideBackButtonBar(this);

		startMainMusic();
		startEffectMusic();

		//Push notification registration
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("pushNotification"));
		// Clears shown notifications each time this screen comes back to the foreground.
		NotificationUtils.clearNotifications(getApplicationContext());

	}

	@Override
	public void onPause() {
		super.onPause();
		pauseMainMusic();
		pauseEffectMusic();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

	/**
	 * Rebuilds the main player from the saved index: 0 uses the bundled raw track, any other index
	 * the downloaded file. The old player is released and the field nulled first, so when no
	 * player gets built the start and pause calls skip it.
	 */
	private void initializeMainMusic() {
		if (mPlayer1 != null)
			mPlayer1.release();
		mPlayer1 = null;
		try {

			int id = sharedPreference.getMainMusicIndex(TabActivity.this);
			if (id == 0) {
				mPlayer1 = MediaPlayer.create(TabActivity.this, R.raw.main_bg);
			} else {
				mPlayer1 = new MediaPlayer();
				mPlayer1.setDataSource(getMainMusic());
			}

			mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer1.prepare();
		} catch (Exception e) {
			// Any exception is logged; the field keeps whatever player was assigned before it.
			Log.d("MUSIC_TEST", "instializeMainMusic: "+e);
		}
	}

	/**
	 * Effect counterpart: releases the old player and builds from the saved effect index; failures
	 * are caught without logging.
	 */
	private void initializeEffectMusic() {
		if (mPlayer2 != null)
			mPlayer2.release();
		try {
			if (sharedPreference.getMainEffectIndex(TabActivity.this) == 0){
				mPlayer2 = MediaPlayer.create(TabActivity.this, R.raw.thunders);
			}else {
				mPlayer2 = new MediaPlayer();
				mPlayer2.setDataSource(getEffectMusic());
			}

			mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer2.prepare();
		}catch (Exception e){}
	}

	/**
	 * musicOn holds "music enabled". The player starts only when it exists, is not already
	 * playing and music is enabled; it then loops at the saved volume / 10.
	 */
	public void startMainMusic() {
		musicOn = sharedPreference.getSettingMusic(this);
		if (mPlayer1 != null && !mPlayer1.isPlaying() && musicOn) {
			mPlayer1.setLooping(true);
			mPlayer1.start();
			mPlayer1.setVolume(sharedPreference.getVolMusic(this)/10f, sharedPreference.getVolMusic(this)/10f);
		}
	}

	/**
	 * Same start rule as startMainMusic, using the effect setting and effect volume.
	 */
	public void startEffectMusic() {
		effectOn = sharedPreference.getSettingEffect(this);
		if (mPlayer2 != null && !mPlayer2.isPlaying() && effectOn) {
			mPlayer2.setLooping(true);
			mPlayer2.start();
			mPlayer2.setVolume(sharedPreference.getVolEffect(this)/10f, sharedPreference.getVolEffect(this)/10f);
		}
	}

	/**
	 * Path of the selected effect file; the saved index must be at least 1, as index 0 has no
	 * entry in effectSound.
	 */
	private String getEffectMusic() {
		ContextWrapper c = new ContextWrapper(this);
		File directory = c.getDir(dir_effect, Context.MODE_PRIVATE);
		File file= new File(directory, effectSound[sharedPreference.getMainEffectIndex(TabActivity.this)-1]);

		return file.getAbsolutePath();

	}

	/**
	 * Path of the selected main track; the saved index must be at least 1 for the same reason.
	 */
	private String getMainMusic() {
		ContextWrapper c = new ContextWrapper(this);
		File directory = c.getDir(dir_main, Context.MODE_PRIVATE);
		File file= new File(directory, mainSound[sharedPreference.getMainMusicIndex(TabActivity.this)-1]);
		Log.d("MUSIC_TEST", "getMainMusic: "+file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * Pauses only a playing player, keeping its position for the next start call.
	 */
	public void pauseMainMusic() {
		if (mPlayer1 != null && mPlayer1.isPlaying()) {
			mPlayer1.pause();
		}
	}

	public void pauseEffectMusic() {
		if (mPlayer2 != null && mPlayer2.isPlaying()) {
			mPlayer2.pause();
		}
	}

	/**
	 * Asks the rewarded ad helper to load an ad; called at creation and after every ad closes so
	 * one is ready for the next unlock.
	 */
	private void loadRewardedVideo() {
		RewardedVideoAd.createAd(this);
	}

	// Permission check
	private void requestPermissions() {
		// Both permissions go in one prompt, camera first and storage second; the result handler
		// reads grantResults by that order.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// showRationale ends up holding the result for the last denied permission checked. False
		// with a permission denied means no rationale can be shown, and the "never" flag is saved. True shows the
		// explanation dialog again. With both granted, nothing is shown or saved.
		if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
			// Index 0 is camera and index 1 is storage, matching the order in requestPermissions.
			int cameraResult = grantResults[0];
			int storageResult = grantResults[1];
			boolean showRationale = false;
			for (int i = 0; i < permissions.length; i++) {
				String perm = permissions[i];
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						showRationale = shouldShowRequestPermissionRationale(perm);
					}
				}
			}
			if (!showRationale && (cameraResult == PackageManager.PERMISSION_DENIED || storageResult == PackageManager.PERMISSION_DENIED)) {
				sharedPreference.saveStoragePermissionNever(TabActivity.this, true);
			} else if (showRationale) {
				dialogPermission(false);
			}
		}
	}


	/**
	 * Explains why the permissions are needed: with neverAsk the next button opens the app's
	 * system settings through the launcher, otherwise it asks again. Width is the screen, height
	 * three quarters of it.
	 */
	private void dialogPermission(boolean neverAsk) {
		int rWidth = DisplayManager.getScreenWidth(this);

		int w = rWidth;
		int h = rWidth - (rWidth / 4);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		params.width = w;
		params.height = h;
		params.gravity = Gravity.CENTER;

		Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
		dialog.setCancelable(false);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.setContentView(R.layout.dialog_permission);
		HideNavigation.hideNavigationDialog(dialog);

		ConstraintLayout d_lay = dialog.findViewById(R.id.bg_dialog);
		d_lay.setLayoutParams(params);

		TextView tv_msg=dialog.findViewById(R.id.msg);
		TextView btn_close = dialog.findViewById(R.id.close);
		TextView btn_next = dialog.findViewById(R.id.next);

		//ClickListener
		//=========================================================================

		if (neverAsk) {
			tv_msg.setText(getString(R.string.permission_denied_2));
		} else {
			tv_msg.setText(getString(R.string.permission_denied_1));
		}

		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				dialog.dismiss();
			}
		});

		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animateClick(v);
				mediaPlayer.playClickSound();
				if (neverAsk) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					permissionResultLauncher.launch(intent);

				} else {
					requestPermissions();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Registered as a field initializer, so registration happens during construction, before the
	 * activity starts, which registerForActivityResult requires.
	 */
	public ActivityResultLauncher<android.content.Intent> permissionResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			if (result.getResultCode() == RESULT_OK) {
				android.content.Intent intent = result.getData();
			}
		}
	});

	/**
	 * Shows the slider and steps it every 5 seconds after a 1-second delay; the Timer thread only
	 * posts Update to the main handler, because the pager must be changed on the UI thread.
	 */
	private void slideShow() {
		try {
			slideLay.setVisibility(View.VISIBLE);
			ViewPager mViewPager = findViewById(R.id.view_pager);
			AdSliderAdapter mAdapter = new AdSliderAdapter(this, sliderItemList);
			mViewPager.setAdapter(mAdapter);

			final Runnable Update = new Runnable() {

				@Override
				public void run() {
					// Trace with four items: currentPage 0 shows page 0, then pages 1, 2 and 3; on
					// the last page currentPage is reset to 0, so the next step returns to the
					// first page.
					if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
						currentPage = 0;
					}
					// The post-increment runs before setCurrentItem triggers onPageSelected, which
					// then sets currentPage to the shown page + 1 again.
					mViewPager.setCurrentItem(currentPage++, true);

				}
			};

			timer = new Timer(); // This will create a new Thread

			timer.schedule(new TimerTask() { // task to be scheduled

				@Override
				public void run() {
					handler.post(Update);
				}
			}, 1000, 5000);

			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {
				}

				@Override
				public void onPageSelected(int i) {
					// Manual swipes also update currentPage, so the next timed step continues from
					// the swiped page.
					currentPage = i + 1;
					// Every dot is reset and only the dot of the selected page marked; this
					// requires one dot per slider item, which loadSliderList provides.
					if (dots.getChildCount()!=0){
						for (int j = 0; j < dots.getChildCount(); j++) {
							((ImageView) dots.getChildAt(j)).setImageResource(R.drawable.dot_unselected);
						}
						((ImageView) dots.getChildAt(i)).setImageResource(R.drawable.dot_selected);
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}

			});
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the timer and drops any pending page steps; disableClicked and disableClick use
	 * their own handlers, so they are not affected.
	 */
	private void stopSlideShow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * First-run dialog asking for a birth year, two thirds of screen height high and 8/9 of its
	 * width wide; confirming saves the year, marks the first run done and runs dailyReward.
	 */
	private void firstTimeDialog() {
		//FullScreen
		int rHeight = DisplayManager.getScreenHeight(this);
		int rWidth = DisplayManager.getScreenWidth(this);

		int dialogHeight = Math.round(rHeight/1.5f);

		Dialog first_dialog = new Dialog(this);
		first_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		first_dialog.setCancelable(false);
		first_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		first_dialog.setContentView(R.layout.first_time_dialog);
		HideNavigation.hideNavigationDialog(first_dialog);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		params.height = dialogHeight;
		params.width = rWidth - rWidth/9;

		ConstraintLayout d_lay = first_dialog.findViewById(R.id.dialog_bg);
		d_lay.setLayoutParams(params);

		TextView textDate = first_dialog.findViewById(R.id.textDate);
		ImageView arrowLeft = first_dialog.findViewById(R.id.arrowLeft);
		ImageView arrowright = first_dialog.findViewById(R.id.arrowright);
		LinearLayout age_layout = first_dialog.findViewById(R.id.age_lay);
		TextView btn_yes=first_dialog.findViewById(R.id.dialogbtn_yes);
		TextView txt_pp = first_dialog.findViewById(R.id.link);
		TextView tv_full_pp = first_dialog.findViewById(R.id.link1);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");

		// Starts as the current year Y until the user picks a year.
		currentSelected = simpleDateFormat.format(new Date());

		final Spinner simpleSpinner = first_dialog.findViewById(R.id.dateSpinner);
		btn_yes.setVisibility(View.INVISIBLE);

		if (simpleSpinner!= null) {
			try {

				// The list runs from Y - 1 down to Y - 101, 101 entries with the newest year
				// first.
				int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) - 1;
				int year_min=year-100;

				List<String> mList = new ArrayList<>();

				for (int i=year;i>=year_min;i--){
					mList.add(String.valueOf(i));
				}

				Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_in_out_low2);
				// Initialize a new ArrayAdapter
				ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, mList);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				simpleSpinner.setAdapter(arrayAdapter);
				simpleSpinner.startAnimation(scaleAnim);
				simpleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						// Position 0, the default, keeps the confirm button hidden; any other pick
						// shows it, stores that year and stops the spinner's pulse.
						if (i>0) {
							btn_yes.setVisibility(View.VISIBLE);
							currentSelected = mList.get(i).toString();
							simpleSpinner.clearAnimation();
						}
						else
							btn_yes.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {}
				});

			}catch (Exception e){
				btn_yes.setVisibility(View.VISIBLE);
			}
		}

		arrowLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left arrow lowers the year by one and shows the right arrow again; the
				// spinner itself does not move.
				if (currentSelected.isEmpty()){
					int year = Integer.parseInt(simpleDateFormat.format(new Date())) - 1 - 1;
					currentSelected = String.valueOf(year);
				}else {
				arrowright.setVisibility(View.VISIBLE);
				int year=Integer.parseInt(currentSelected) - 1;
				currentSelected = String.valueOf(year);
				}
				textDate.setText(currentSelected);
			}
		});

		arrowright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentSelected.isEmpty()){
					int year = Integer.parseInt(simpleDateFormat.format(new Date())) - 1 - 1;
					currentSelected = String.valueOf(year);
					textDate.setText(currentSelected);
				}else {
					arrowright.setVisibility(View.VISIBLE);
					// The right arrow raises the year by one up to Y - 1; at that limit it hides
					// itself.
					if (Integer.valueOf(currentSelected)<(Integer.valueOf(simpleDateFormat.format(new Date()))-1)) {
						int year=Integer.parseInt(currentSelected) + 1;
						currentSelected = String.valueOf(year);
						textDate.setText(currentSelected);
					}
					else
						arrowright.setVisibility(View.GONE);
				}
			}
		});

		tv_full_pp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.playClickSound();
				animateClick(v);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://studio.example/privacy-policy/"));
				// The browser is opened only when some activity can handle the view intent.
				if (intent.resolveActivity(getPackageManager()) != null)
					startActivity(intent);
			}

		});

		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayer.playClickSound();
				animateClick(v);

				// The year is saved only when non-empty; the first-run flag is cleared either way,
				// so the dialog does not return.
				if ((!currentSelected.isEmpty())&&(sharedPreference!=null)) {
					sharedPreference.setAge(getApplicationContext(), currentSelected);
				}
				sharedPreference.saveSettingFirstTime(TabActivity.this, false);
				first_dialog.dismiss();

				dailyReward();
			}
		});

		first_dialog.show();
		first_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Connects the shared billing manager with this activity; the three listener callbacks do
	 * nothing here.
	 */
	private void setUpBilling() {
		//call this in activity Oncreate
		IapBillingManager.getInstance().connectWithBillingConnector(TabActivity.this, new BillingListener() {
			@Override
			public void onGettingProductDetails(@NonNull List<ProductInfo> list) {

			}

			@Override
			public void onPurchasedProducts(@NonNull ProductType productType, @NonNull List<PurchaseInfo> list) {

			}

			@Override
			public void onProductsPurchased(@NonNull List<PurchaseInfo> list) {

			}
		});
	}

	/**
	 * Reads a text file on a new thread and stores its joined lines in MyConstant.youtubeLink;
	 * failures are only logged.
	 */
	private void readYoutubeLink() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(SERVER_URL + SERVER_FILE);
					Log.d(TAG, "url: " + SERVER_URL + SERVER_FILE);
					BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
					MyConstant.youtubeLink = builder.toString();
					Log.d(TAG, "run: "+builder);

				} catch (Exception e) {
					Log.d("AD_JSON", "json error: " + e);
				}
			}
		}).start();
	}

	/**
	 * On a new thread, reads the count on the first line of the daily picture count file and shows
	 * the gift button when the server has more pictures than are unlocked; no network or any error
	 * leaves the button as it was.
	 */
	private void downloadRewardImage(String file_name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (NetworkStats.isNetworkAvailable(TabActivity.this)) {
						URL url = new URL(file_url + "dailypic/" + txt_file);
						Log.d("DAILY_REWARD", "url: " + file_url + "dailypic/" + txt_file);
						BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
						String count = reader.readLine();
						reader.close();
						max_dailyPic = Integer.parseInt(count);

						Log.d("DAILY_REWARD", "max_daily: " + max_dailyPic + " day "+sharedPreference.getRewadUnlocked(TabActivity.this));

						// Example: a count of 12 with 7 unlocked shows the gift; with 12 unlocked
						// it does not.
						if (max_dailyPic > sharedPreference.getRewadUnlocked(TabActivity.this)) {

							// runOnUiThread only calls run() of the object passed, so the Thread
							// wrapper is never started as a thread and showRewardButton runs on
							// the UI thread.
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									showRewardButton();
								}
							}));
						}
					}

				} catch (Exception e) {
					Log.d("DAILY_REWARD", "error: " + e);
				}
			}
		}).start();
	}

	/**
	 * Makes the gift visible with a looping animation; tapping it in onClick hides it again.
	 */
	private void showRewardButton() {
		dailyReward.setVisibility(View.VISIBLE);
		dailyReward.setAnimation("gift_box.json");
		dailyReward.playAnimation();
		dailyReward.setRepeatCount(LottieDrawable.INFINITE);
	}

}
