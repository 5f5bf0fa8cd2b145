/*
 * Drives a full-screen live TV player operated by remote-control keys. It reads the channel list
 * as JSON from a content provider, turns each row into a drawer item (paid channels are marked
 * blocked unless a bouquet file lists them), sorts the items and keeps id_to_pos, which maps
 * channel numbers to list rows. Every way of choosing a row ends in selectItem and showVideo: a
 * click, the arrow or page keys, typed digits, the favourites keys or a pushed "channel%%N"
 * message. showVideo plays the stream in a VideoView, locks the drawer until the stream is
 * prepared and asks an EPG task for programme data, which then feeds a progress-bar thread. Shared
 * Handler timers close the drawer after idle periods, hide the overlays after a few seconds and
 * tune a typed number after 2.5 s. onCreate must run first, because it loads preferences and the
 * locale before launchMainWindow starts the load chain getRemoteChannels,
 * processfinishedDownloadChannels, getRemoteChannelsImage, processChannelImgFinish.
 */
package com.telneria.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telneria.iptv.appupdater.AppUpdater;
import com.telneria.iptv.epg.EPGTask;
import com.telneria.iptv.launcher.AsyncLauncherResponse;
import com.telneria.iptv.launcher.JsonRPCLaunchertask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.BoxMediaPlayer;

/**
 * Overrides the callback methods of the interfaces it implements, among them processfinished,
 * processfinishedDownloadChannels, processEPGFinish, processLauncherfinished, processLogfinished
 * and processRPostAcknowledgement. Each background task it starts gets this activity as its
 * delegate before it runs. The SurfaceHolder and OnPrepared callbacks serve a second MediaPlayer
 * that plays the field thechannel on a surface. That player is separate from the VideoView that
 * showVideo drives.
 */
public class MainActivity extends Activity implements AsyncResponse,
		AsyncLauncherResponse, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		AsyncResponseRPostAcknowledgment {

	public static final String TAG = "LibVLCAndroidSample/VideoActivity";
	private static final int VideoSizeChanged = -1;
	static VideoView videoView;
	/**
	 * Read from preferences in onCreate. Together with FIRST_LAUNCH it gates the launcher-tile
	 * request in launchMainWindow and the first-key handling at the top of onKeyDown. Both are
	 * static, so they outlive one activity instance and are rewritten on each onCreate.
	 */
	private static boolean SANTE_ACTIVATED = false;
	private static boolean FIRST_LAUNCH = true;
	LinearLayout[] LL;
	public int actualileftlistcount;
	NavDrawerAdapter adapter;
	private Toast backtoast;
	ImageButton[] catappbutton;
	CategorieButtonClickListner catbcl;
	public LinearLayout catlayout;
	NavDrawerItem[] catndi;
	TextView[] cattextdescview;
	TextView[] cattextview;
	Runnable chanelnumberrunnable;
	GridLayout[] channelgridlayout;
	ArrayList<String> classcatids;
	AlertDialog countryDialog;
	private int currentApiVersion;
	Runnable direct_swap_drawer_safe;
	LinearLayout epglayouts;
	LinearLayout globaltopepgtohide;
	private LinearLayout globaltopepgtohidestatic;
	private LinearLayout globaltopofepgdivstatic;
	private SurfaceHolder holder;
	/**
	 * Per-position flags for the programme progress threads, each "start" or "stop".
	 * interruptionpb, runnablepb and threadpb are reallocated in processfinishedDownloadChannels
	 * with one slot per JSON row. A position passed to animateProgressBar must therefore be below
	 * that row count.
	 */
	private String[] interruptionpb;
	int itemboxlentghfor;
	AlertDialog langDialog;
	AlertDialog levelDialog;
	public LinearLayout linearTHEChannels;
	List<String> listItemsip;
	private MessageConsumer mConsumer;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mDrawerTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	BoxMediaPlayer mMediaPlayer;
	private String[] mPlanetTitles;
	private SurfaceView mPreview;
	private CharSequence mTitle;
	private int mVideoHeight;
	private int mVideoWidth;
	private MediaPlayer mp;
	private MediaPlayer mpc;
	VideoView myVideoView;
	Runnable myvideoviewvisibility;
	NavDrawerItem[] ndi;
	LinearLayout parenttoprightchannelinfo;
	private LinearLayout parenttoprightchannelinfostatic;
	String path;
	SurfaceView playerSurfaceView;
	public ProgressDialog progressDialog;
	Runnable rabbitmqrunnable;
	BroadcastReceiver run_landing_receiver;
	Runnable runnable;
	Runnable runnableconnectrabbitmq;
	Runnable runnableopen;
	private Runnable runnableopenlauncher;
	private Runnable runnableopenrpost;
	Runnable runnableopensub;
	private Runnable[] runnablepb;
	String selectedchannelelidforlang;
	int selectedchannellang;
	String selectedchannelname;
	AlertDialog sortDialog;
	SharedPreferences sp;
	SurfaceHolder surfaceHolder;
	private Thread[] threadpb;
	TextView toprightchannelinfo;
	private TextView toprightchannelinfostatic;
	TextView toprightchannelname;
	private TextView toprightchannelnamestatic;
	Tracker tracker;
	int visibleelementbycat;
	/**
	 * Created on the main thread together with the activity, so the SUB_SHOW and SUB_HIDE messages
	 * that showSubtitle posts 8 s ahead are handled there too.
	 */
	MyHandler myHandler = new MyHandler();
	private final int SUB_HIDE = 50;
	private final int SUB_SHOW = 51;
	int ihola = 0;
	boolean mPlayingVideo = false;
	int catnumber = 0;
	int catnumberfromjsonresponse = 0;
	boolean pausing = false;
	/**
	 * Recently played channels keyed by their list position, kept in insertion order.
	 * addchannelToHistory caps the map at ten entries, and displayhistoryDialog turns its values
	 * into the drawer list.
	 */
	LinkedHashMap<Integer, NavDrawerItem> historicndi = new LinkedHashMap<Integer, NavDrawerItem>();
	/**
	 * Digits typed on the remote. onKeyDown builds them up, and they are cleared once the 2.5 s
	 * runnable has tuned or rejected them. goToChanneldpad also reuses this field to hand a row
	 * index to its posted runnable.
	 */
	String channelchoosebynumber = "";
	final Handler handler = new Handler();
	final Handler handleropen = new Handler();
	final Handler handleropensub = new Handler();
	final Handler handlermyvideoviewvisibility = new Handler();
	final Handler handlerdirect_swap_drawer_safe = new Handler();
	Handler handler_channel_number = new Handler();
	boolean first_launch = true;
	/**
	 * Index into the array made from the favourite set; it stays -1 until the first favourite key.
	 * previousFavourite counts it up and nextFavourite counts it down, each wrapping around.
	 */
	int favouriteindex = -1;
	int firstvideolaunch = 0;
	/**
	 * Drawer row that the arrow and page keys move from. Each key handler reloads it from the
	 * list's checked item before moving.
	 */
	int selectedchannelbycat = 0;
	/**
	 * True after displayCategoriesMethod has put the category adapter in the drawer. The arrow,
	 * left and enter keys then act on categories instead of channels, and DPAD_LEFT sets it back
	 * to false.
	 */
	boolean iscatAdapterDisplayed = false;
	/**
	 * Maps a channel number (num_chan parsed as int) to its row in the drawer list. Every sort
	 * method clears and rebuilds it, so a number typed or pushed after a re-sort still finds its
	 * channel. Example: after a numeric sort of channels 5, 12 and 30 the map is {5→0, 12→1,
	 * 30→2}.
	 */
	Hashtable<Integer, Integer> id_to_pos = new Hashtable<Integer, Integer>();
	String thechannel = "";
	/**
	 * Set when a channel is tuned through showVideo or the page keys. While it is true, openUpUp
	 * and openUpDown hide the video holder as the drawer opens and show it again 300 ms later.
	 */
	boolean chanelchangeddirectly = false;
	boolean chanelchangeddirectlyhelper = false;
	MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * True from the start of showVideo until the stream is prepared or fails. While it holds,
	 * closedrawer does nothing, and the back key needs a second press within the toast's display
	 * time to leave.
	 */
	boolean bloc_drawer = false;
	boolean tuning = false;
	/**
	 * Remaining retry budget for the recursive favourite lookups, lowered by one per failed
	 * lookup.
	 */
	int go = 0;
	final Handler handlerconnectrabbitmq = new Handler();
	public Vector<String> countries = new Vector<String>();
	/**
	 * Stream errors since the last successful prepare. The first error retunes row 0 after 2 s;
	 * the second stops playback and resets the count to 0.
	 */
	int playererrors = 0;
	Handler handlerTimer = new Handler();
	private Handler handleropenrpost = new Handler();
	private Handler handleropenlauncher = new Handler();
	/**
	 * Compared case-insensitively with "true" in showVideo to decide whether showEPG starts an EPG
	 * task.
	 */
	private String epg_activated = "true";

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};
	Handler rabbitmqhandler = new Handler();
	private int currentChannel = 0;
	/**
	 * True when the current stream URL contains the chaine_etablissement marker; showVideo's
	 * prepared listener then sets the player to loop.
	 */
	private boolean chaine_etablissement = false;

	// Sorts channels A-Z
	Comparator<NavDrawerItem> ALPHABETICAL_ORDER1 = new Comparator<NavDrawerItem>() {
		public int compare(NavDrawerItem object1, NavDrawerItem object2) {
			// Case-insensitive comparison, so names that differ only by letter case, such as
			// "news" and "News", compare as equal.
			return String.CASE_INSENSITIVE_ORDER.compare(object1.name, object2.name);
		}
	};
	// Sorts channels Z-A
	Comparator<NavDrawerItem> ALPHABETICAL_ORDER2 = new Comparator<NavDrawerItem>() {
		public int compare(NavDrawerItem object1, NavDrawerItem object2) {
			// Same comparison with the arguments swapped, which reverses the A-Z order.
			return String.CASE_INSENSITIVE_ORDER.compare(object2.name, object1.name);
		}
	};
	// Sorts channels by number
	Comparator<NavDrawerItem> NUMERICAL_ORDER = new Comparator<NavDrawerItem>() {
		public int compare(NavDrawerItem object1, NavDrawerItem object2) {
			// Compares the numbers, not the strings. "3" against "12" gives 3 - 12 = -9, so
			// channel 3 sorts first, where string order would put "12" first. A num_chan that is
			// not an integer throws NumberFormatException out of the sort.
			return Integer.parseInt(object1.num_chan)
					- Integer.parseInt(object2.num_chan);
		}
	};

	/**
	 * Lets the subtitle hint appear only the first time the drawer closes in this activity
	 * instance. Both closedrawer and the auto-close runnable clear it once the hint is shown.
	 */
	private boolean sub_notif_first_time = true;

	/**
	 * Holds the subtitle settings that showSubtitle fills and then passes, field by field, to the
	 * box player.
	 */
	class subview_set {
		public int totalnum;// number of subtitles
		public int curid;// current selected index
		public int curidbac;// backup of the current selected index
		public int font;// font size
		public int color;// color
		public int position_v;// vertical position
	}

	/**
	 * Turns the delayed SUB_HIDE and SUB_SHOW messages into hide and display calls on
	 * mMediaPlayer. showSubtitle sends these messages only after it has checked that mMediaPlayer
	 * is non-null.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUB_HIDE:
				mMediaPlayer.subtitleHide();
				Log.d("subhide", "subhide");
				break;
			case SUB_SHOW:
				Log.d("subshow", "subshow");
				mMediaPlayer.subtitleDisplay();
				break;
			}
		}
	}

	/**
	 * Preferences are loaded first because getModeSante and the locale read them. The locale is
	 * applied before setContentView so the layout inflates in the stored language (default "it").
	 * The broadcast receiver is only built here: onResume registers it and onPause unregisters it.
	 * launchMainWindow then starts the channel load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SANTE_ACTIVATED = getModeSante();
		FIRST_LAUNCH = sp.getBoolean("first_launch", true);
		epg_activated = "true";

		Log.d("santea activated", "" + SANTE_ACTIVATED);
		String languageToLoad = sp.getString("ipsotvlanguage", "it");
		Log.d("ipsotvlanguage", languageToLoad);
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		currentApiVersion = Build.VERSION.SDK_INT;

		setContentView(R.layout.activity_main);
		DataConfirmer dc = new DataConfirmer(this);
		// Analytics tracker
		tracker = ((GoogleAnalyticsApp) this.getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		// Handles the incoming-message broadcast. It stores the optional checkinid and messageid
		// extras, writing "none" when one is absent, then shows the message text. commit() writes
		// synchronously, so showNotifBar reads the messageid that was just stored.
		run_landing_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d("action", action);
				if (action.equals("com.ipsotv.rpost.incomingmessage")) {
					String message = intent.getStringExtra("message");
					if (intent.getStringExtra("checkinid") != null) {
						sp.edit()
								.putString("checkinid",
										intent.getStringExtra("checkinid"))
								.commit();
					} else {
						sp.edit().putString("checkinid", "none").commit();
					}
					if (intent.getStringExtra("messageid") != null) {
						sp.edit()
								.putString("messageid",
										intent.getStringExtra("messageid"))
								.commit();
					} else {
						sp.edit().putString("messageid", "none").commit();
					}
					showNotifBar(message);
				}
			}
		};
		launchMainWindow();
	}

	/**
	 * True only when the stored value is "true" in any letter case. A missing key reads as an
	 * empty string and gives false.
	 */
	private boolean getModeSante() {
		return (sp.getString("mode_sante", "").equalsIgnoreCase("true"));
	}

	/**
	 * The message id goes into the text view's tag so that closeRpostMessage can acknowledge
	 * exactly the message that was shown. Nothing happens if the layout has no notification bar.
	 */
	protected void showNotifBar(String message) {
		TextView notifbar = (TextView) findViewById(R.id.rposttextnotif);
		if (notifbar != null) {
			notifbar.setTag(sp.getString("messageid", "none"));
			notifbar.setText(message);
			openRpostMessage(null);
		}
	}

	/**
	 * Shows the notification panel. It takes a View so the layout can bind it as a click handler,
	 * and it accepts null when called from code.
	 */
	public void openRpostMessage(View v) {
		LinearLayout welcomemessage = (LinearLayout) findViewById(R.id.rpostlinear);
		if (welcomemessage != null) {
			welcomemessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the notification panel after i ms. The previous runnable is removed first, so only the
	 * latest delay counts.
	 */
	private void notifBarDelayer(int i) {

		// Cancel the current runnable if it exists
		handleropenrpost.removeCallbacks(runnableopenrpost);
		runnableopenrpost = new Runnable() {
			@Override
			public void run() {
				LinearLayout welcomemessage = (LinearLayout) findViewById(R.id.rpostlinear);
				if (welcomemessage != null) {
					welcomemessage.setVisibility(View.GONE);
				}

			}
		};
		handleropenrpost.postDelayed(runnableopenrpost, i);
		Log.d("addTimerOpen", "addTimerOpen");
	}

	/**
	 * Hides the panel but keeps its space (INVISIBLE), then acknowledges the shown message unless
	 * its id is missing or "none".
	 */
	public void closeRpostMessage(View v) {
		LinearLayout welcomemessage = (LinearLayout) findViewById(R.id.rpostlinear);
		if (welcomemessage != null) {
			welcomemessage.setVisibility(View.INVISIBLE);
			TextView notifbar = (TextView) findViewById(R.id.rposttextnotif);
			if (notifbar != null) {
				String messageid = (String) notifbar.getTag();
				Log.d("messageid", messageid + " ");
				if (messageid != null && !"none".equals(messageid)) {
					sendRpostAcknowledgmentToFias(messageid);
				}
			}
		}
	}

	/**
	 * Runs the acknowledgement on the thread-pool executor, so it does not wait behind tasks
	 * started with plain execute(), which share one serial thread. The reply is delivered to
	 * processRPostAcknowledgement.
	 */
	private void sendRpostAcknowledgmentToFias(String messageid) {
		Log.d("sendRpostAcknowledgmentToFias",
				"sendRpostAcknowledgmentToFias ");
		JsonRpostAcknowledgeTask jarto = new JsonRpostAcknowledgeTask(this,
				messageid);
		jarto.delegate = this;
		String[][] varData = {};
		jarto.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, varData);

	}

	@Override
	public void processRPostAcknowledgement(Hashtable<String, Object> result) {
		Log.d("processRPostAcknowledgementTV", result.toString());
	}

	public String getPushHost(String thehost) {
		String host = "";
		try {
			URI host1 = new URI(thehost);
			Log.e("jbedtest", "host extracted for push " + host1.getHost());
			return host1.getHost();

		} catch (URISyntaxException e1) {
			Log.e("jbedtest", "host extracted for push " + e1.toString());
		}
		return host;
	}

	/**
	 * Builds a new consumer from the stored server address, the establishment id and the fixed
	 * name "topic". It connects the consumer in the background, and consumerconnect retries every
	 * two minutes on failure. It then installs the message handler, which decodes each message as
	 * UTF-8 text and matches it case-insensitively.
	 */
	private void registerForPush() {
		mConsumer = new MessageConsumer(
				getPushHost("http://" + sp.getString("ip", "")),
				sp.getString("etab_id", ""), "topic", sp);
		new consumerconnect().execute();

		mConsumer
				.setOnReceiveMessageHandler(new MessageConsumer.OnReceiveMessageHandler() {
					public void onReceiveMessage(byte[] message) {
						try {
							String update_type = new String(message, "UTF8");

							if (update_type != null) {
								// Command dispatch: "update_tv" reloads the categories,
								// "update_tv_app" runs the app updater, "getversion" reports the
								// installed version through sendLog, and "channel%%N" tunes
								// channel number N.
								if (update_type.equalsIgnoreCase("update_tv")) {
									getRemoteCategories(true, false);
								} else if (update_type
										.equalsIgnoreCase("update_tv_app")) {
									updateApplication();
								} else if (update_type
										.equalsIgnoreCase("getversion")) {
									PackageInfo pInfo = null;
									try {
										pInfo = getPackageManager()
												.getPackageInfo(
														getPackageName(), 0);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									
									String version = pInfo.versionName;
									int verCode = pInfo.versionCode;
									sendLog(sp.getString("name", ""),
											sp.getString("etab_id", ""),
											"IPTV Version  :  " + verCode
													+ " version name "
													+ version);
								} else if (update_type.contains("channel%%")) {
									// Example: "channel%%12" splits into ["channel", "12"], and
									// goToChannelByPosition(12) then looks 12 up in id_to_pos. A
									// message that splits into any other number of parts is
									// ignored.
									String[] separated = update_type
											.split("%%");
									Log.d("separated.length", separated.length
											+ "");
									if (separated.length == 2) {
										String message_channel = separated[0];
										String id = separated[1];
										Log.d("message", message_channel);
										Log.d("app", id);
										if (message_channel
												.equalsIgnoreCase("channel")) {
											// Tunes only when the channel list holds at least N
											// entries.
											if (ndi.length >= Integer.parseInt(id)) {
												goToChannelByPosition(Integer
														.parseInt(id));
											} else {
												Log.d("chaine",
														"chaine introuvable");
											}
										}
									}
								}
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * If the activity was started with a remote_update extra, RegisterActivity is launched before
	 * pausing. The consumer is disposed and the receiver unregistered. unregisterReceiver throws
	 * IllegalArgumentException when the receiver is not registered, and the try block absorbs
	 * that.
	 */
	@Override
	protected void onPause() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("remote_update")) {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
		if (mConsumer != null) {
			mConsumer.Dispose();
		}
		try {
			unregisterReceiver(run_landing_receiver);

		} catch (Exception e) {
			Log.d("run_landing_receiver", e.toString());
		}
		if (myVideoView != null) {
			myVideoView.pause();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onPause();
	}

	@Override
	public void processmosquittofinished(Hashtable<String, Object> hashtable) {

	}

	/**
	 * Builds the drawer UI and starts loading only when the launching intent has no "message"
	 * extra. The drawer is opened at once so the channel list is visible while the channels load
	 * behind the waiting dialog. The consumer check loop starts right after, and launcher tiles
	 * are requested only in the flagged mode on first launch.
	 */
	private void launchMainWindow() {
		Intent intent = getIntent();
		if (intent != null) {
			String update_type = intent.getStringExtra("message");
			if (update_type == null) {
				showWaitingDialog("Chargement en cours...");

				mTitle = mDrawerTitle = getTitle();

				mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

				mDrawerList = (ListView) findViewById(R.id.left_drawer);
				mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
						Gravity.END);

				// Transparent scrim for the drawer
				mDrawerLayout.setScrimColor(Color.TRANSPARENT);

				mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
				mDrawerList.setOnScrollListener(new DrawerItemScrollListener());

				// Ties the drawer to the action bar toggle
				mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
						R.drawable.ic_drawer,
						R.string.drawer_open,
						R.string.drawer_close
				) {
					@Override
					public void onDrawerClosed(View view) {
						invalidateOptionsMenu();
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						invalidateOptionsMenu();
					}
				};

				mDrawerLayout.setDrawerListener(mDrawerToggle);
				if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
				myVideoView = (VideoView) findViewById(R.id.video_view);
				Spinner spinner = (Spinner) findViewById(R.id.languagespinner);
				spinner.setOnItemSelectedListener(new SpinnerListener(sp, spinner, this));
				getRemoteChannels(null);
				periodicRabbitMQTest();
				if (SANTE_ACTIVATED && FIRST_LAUNCH)
					getRemoteLauncherCategories(false);

			}
		}
	}

	/**
	 * Checks the consumer now and then every 120000 ms (two minutes). It calls registerForPush
	 * when the consumer or its connection is missing, or when the connection is not open. Removing
	 * any earlier runnable first keeps a second call from starting a parallel loop.
	 */
	private void periodicRabbitMQTest() {

		if (rabbitmqrunnable != null) {
			rabbitmqhandler.removeCallbacks(rabbitmqrunnable);
		}
		rabbitmqrunnable = new Runnable() {

			@Override
			public void run() {
				if (mConsumer != null) {
					if (mConsumer.mConnection != null) {
						Log.d("channel amazon", mConsumer.mConnection.isOpen()
								+ "");
						if (!mConsumer.mConnection.isOpen()) {
							registerForPush();
						}
					} else {
						Log.d("channel amazon", "null mConsumer.connection");
						registerForPush();

					}
				} else {
					Log.d("channel amazon", "null mConsumer");
					registerForPush();
				}
				rabbitmqhandler.postDelayed(rabbitmqrunnable, 120000);
			}

		};
		rabbitmqhandler.post(rabbitmqrunnable);

	}

	/**
	 * Requests the launcher tiles for the stored language and room type. Each call gets its own
	 * single-thread executor, and the task gets this activity as its delegate.
	 */
	private void getRemoteLauncherCategories(boolean update) {
		Log.d("duplicate", "duplicate ");
		Log.d("lang", sp.getString("ipsotvlanguage", "fr"));
		String lang = sp.getString("ipsotvlanguage", "fr");
		String roomtype = sp.getString("roomtype", "room");
		String[] catCall = { "getJsonCat" };
		JsonRPCLaunchertask jrt = new JsonRPCLaunchertask(this, update, lang,
				roomtype);

		jrt.delegate = this;
		jrt.executeOnExecutor(Executors.newSingleThreadExecutor(),
				new String[][] { catCall });

	}

	/**
	 * Click handler that toggles the drawer through openUpDown, which also rearms the 15 s
	 * auto-close.
	 */
	public void showOrHideDrawer(View v) {
		Log.d("clicccccccccccccccccccck", "vlivkeeeeeeeeeeeeeeeeeeeeeeeeé");
		openUpDown();
	}

	/**
	 * Sets the drawer list and the right-hand panel to the screen height minus 10 px, for example
	 * 1070 px on a 1080 px screen.
	 */
	private void setLayoutMeasurement() {
		ViewGroup.LayoutParams params = mDrawerList.getLayoutParams();
		params.height = getScreenHeight() - 10;
		mDrawerList.setLayoutParams(params);

		LinearLayout globalhorizentalsecondparttop = (LinearLayout) findViewById(R.id.globalhorizentalsecondparttop);
		ViewGroup.LayoutParams secondpartparams = globalhorizentalsecondparttop
				.getLayoutParams();
		secondpartparams.height = getScreenHeight() - 10;
		globalhorizentalsecondparttop.setLayoutParams(secondpartparams);
	}

	private void updateApplication() {
		AppUpdater au = new AppUpdater(this);
		au.update();

	}

	/**
	 * Dropping the old dialog reference makes showWaitingDialog create a fresh ProgressDialog with
	 * the update message instead of reusing the current one.
	 */
	public void ShowUpdateDialog(String message) {
		if (progressDialog != null) {
			progressDialog = null;
			showWaitingDialog(message);
		} else {
			showWaitingDialog(message);
		}

	}

	/**
	 * Sets the music volume to half its maximum using integer division, so a maximum of 15 gives
	 * 7. It then reopens the drawer, registers the broadcast receiver for the incoming-message
	 * action and resumes the video.
	 */
	@Override
	protected void onResume() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
				0);

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}

		try {

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ipsotv.rpost.incomingmessage");

			registerReceiver(run_landing_receiver, filter);

		} catch (Exception e) {
			Log.d("run_landing_receiver", e.toString());
		}
		super.onResume();
		if (myVideoView != null) {
			myVideoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		removeWaitingDialog();
		super.onDestroy();
	}

	/**
	 * Checks and scrolls to row i, records whether the change was made with the drawer hidden,
	 * then plays the row through selectItem.
	 */
	private void goToChannel(int i, boolean channelchangedwithhideddrawer) {

		tuning = true;
		mDrawerList.setItemChecked(i, true);
		mDrawerList.smoothScrollToPosition(i);
		chanelchangeddirectly = channelchangedwithhideddrawer;
		selectItem(null, i, "channels");
	}

	/**
	 * Takes a channel number, not a row; id_to_pos gives the row. For an unknown number get
	 * returns null, the unboxing throws, the exception is swallowed, and row 0 is used. Example:
	 * with {5→0, 12→1}, i = 12 tunes row 1 and i = 7 tunes row 0.
	 */
	private void goToChannelByPosition(int i) {
		tuning = true;
		int position = 0;
		try {
			position = id_to_pos.get(i);
		} catch (Exception e) {
		}
		Log.d("position", position + "");
		mDrawerList.setItemChecked(position, true);
		mDrawerList.smoothScrollToPosition(position);
		selectItem(null, position, "channels");
	}

	/**
	 * Moves the check mark to row i without playing it. The scroll is posted so that it runs after
	 * the list has laid out, and it only happens when i lies outside the visible rows.
	 */
	private void goToChanneldpad(int i) {
		Log.d("wahhhh", i + "");
		mDrawerList.setItemChecked(i, true);

		try {
			channelchoosebynumber = i + "";
			mDrawerList.post(new Runnable() {
				@Override
				public void run() {
					try {
						int i = Integer.parseInt(channelchoosebynumber);
						LinearLayout listitem = (LinearLayout) mDrawerList
								.getChildAt(0);
						listitem.getHeight();
						int firstvisible = mDrawerList
								.getFirstVisiblePosition();
						int lastvisible = mDrawerList.getLastVisiblePosition();

						if (i < firstvisible || i > lastvisible) {
							mDrawerList.smoothScrollToPositionFromTop(i, 0, 0);
						}
						runnable = new Runnable() {
							@Override
							public void run() {
							}
						};
						handler.postDelayed(runnable, 1000);
					} catch (Exception e) {

					}
				}
			});
		} catch (Exception e) {
			Log.e("gotochannel", e.toString());
		}
	}

	/**
	 * While a stream is preparing, back does not close anything. The first press shows a toast. A
	 * second press while that toast is still on screen (its window token is non-null) finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {

		if(bloc_drawer){
			if (backtoast != null
                    && backtoast.getView().getWindowToken() != null) {
                finish();
            } else {
            	backtoast = Toast.makeText(this,
                        "Press back to exit", Toast.LENGTH_SHORT);
            	backtoast.show();
            }
			
		}else{
			super.onBackPressed();
		}
		
	}

	/**
	 * Main remote-control dispatcher. Most branches restart the 15 s auto-close timer. Branches
	 * that do not return true fall through to super.onKeyDown at the end.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In the flagged mode on first launch, the first key other than page or volume clears the
		// first-launch flag for good. It also leaves the activity unless its key code lies in 6 to
		// 17, a range that includes KEYCODE_0 to KEYCODE_9 (7 to 16).
		if (keyCode != KeyEvent.KEYCODE_PAGE_DOWN
				&& keyCode != KeyEvent.KEYCODE_PAGE_UP
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP && SANTE_ACTIVATED
				&& FIRST_LAUNCH) {
			FIRST_LAUNCH = false;
			sp.edit().putBoolean("first_launch", FIRST_LAUNCH).apply();
			if (keyCode < 6 || keyCode > 17) {
				this.finish();
			}

		}

		// Toggles the stored subtitle preference and applies it to the current box player when
		// that player has a timed-text track. mMediaPlayer is only set once a prepared stream has
		// shown such a track.
		if (keyCode == KeyEvent.KEYCODE_DEL
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			// Toggles subtitles
			if (!sp.getBoolean("sub", false)) {
				sp.edit().putBoolean("sub", true).apply();
				if (mMediaPlayer != null) {
					int textTrackIndex = -1;

					try {
						textTrackIndex = findTrackIndexFor(
								MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
								mMediaPlayer.getTrackInfo());

					} catch (Exception e) {
						Log.e("trqckinfo", e.toString());
					}
					if (textTrackIndex >= 0) {
						showSubtitle(true);
					}
				} else {
					Log.w("Subtitles", "Cannot find text track!");
				}
				Toast.makeText(MainActivity.this, "Sous-titrage: On",
						Toast.LENGTH_LONG).show();
			} else {
				sp.edit().putBoolean("sub", false).apply();
				if (mMediaPlayer != null) {
					int textTrackIndex = -1;

					try {
						textTrackIndex = findTrackIndexFor(
								MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
								mMediaPlayer.getTrackInfo());

					} catch (Exception e) {
						Log.e("trqckinfo", e.toString());
					}
					if (textTrackIndex >= 0) {
						showSubtitle(false);
					}
				} else {
					Log.w("Subtitles", "Cannot find text track!");
				}
				Toast.makeText(MainActivity.this, "Sous-titrage: Off",
						Toast.LENGTH_LONG).show();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
			launchLauncher("radio");
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE) {
			launchLauncher("service");
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			addTimerOpen(15000, false);
			selectedchannelbycat = mDrawerList.getCheckedItemPosition();
			Log.d("Marius selected", selectedchannelbycat + "");
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				if (iscatAdapterDisplayed) {
					if (mDrawerList.getCheckedItemPosition() > 0) {
						mDrawerList.setItemChecked(
								mDrawerList.getCheckedItemPosition() - 1, true);
						updateEPG(mDrawerList.getSelectedView());

					} else {
						mDrawerList.setItemChecked(mDrawerList.getCount() - 1,
								true);
						updateEPG(mDrawerList.getSelectedView());
					}
				} else {

					// goToChanneldpad checks and scrolls to the row; during the first load the row
					// is checked here instead.
					if (selectedchannelbycat > 0) {
						selectedchannelbycat--;
						if (!(first_launch)) {
							goToChanneldpad(selectedchannelbycat);
						}
						int firstvisible = mDrawerList
								.getFirstVisiblePosition();
						int lastvisible = mDrawerList.getLastVisiblePosition();
						Log.d("Marius", selectedchannelbycat + "--"
								+ firstvisible + "--" + lastvisible);
						if (selectedchannelbycat >= firstvisible
								&& selectedchannelbycat <= lastvisible) {
							LinearLayout listitem = (LinearLayout) mDrawerList
									.getChildAt(0);
							if (first_launch) {
								mDrawerList.setItemChecked(selectedchannelbycat,
										true);
							}
						} else if (first_launch) {
							mDrawerList.smoothScrollToPositionFromTop(selectedchannelbycat, 0, 0);
							mDrawerList.setItemChecked(selectedchannelbycat,
									true);
						}
					} else {
						// Wrapping to the last row: if it is off screen, it is scrolled so that
						// its top sits one row height above the list bottom. For example, a 600 px
						// list with 60 px rows gives an offset of 540.
						selectedchannelbycat = mDrawerList.getCount() - 1;
						mDrawerList.setItemChecked(selectedchannelbycat, true);
						
						int firstvisible = mDrawerList
								.getFirstVisiblePosition();
						int lastvisible = mDrawerList.getLastVisiblePosition();
						
						if (selectedchannelbycat > lastvisible || selectedchannelbycat<firstvisible) {
							Log.d("ou hadi", selectedchannelbycat+"");
							LinearLayout listitem = (LinearLayout) mDrawerList
									.getChildAt(0);
							itemboxlentghfor = listitem.getHeight();
							mDrawerList
								.smoothScrollToPositionFromTop(selectedchannelbycat,mDrawerList.getHeight()-itemboxlentghfor, 0);
						} 
					}
					displayChannelNumber(Integer.parseInt(ndi[selectedchannelbycat].num_chan), ndi[selectedchannelbycat].name);
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
			addTimerOpen(15000, false);
			selectedchannelbycat = mDrawerList.getCheckedItemPosition();
			if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				globaltopofepgdivstatic = (LinearLayout) findViewById(R.id.globaltopofepgdivstatic);
				globaltopofepgdivstatic.setVisibility(View.VISIBLE);
			}
			if (!iscatAdapterDisplayed) {
				chanelchangeddirectly = true;
				if (selectedchannelbycat > 0) {
					selectedchannelbycat--;
					if (!(first_launch)) {
						goToChannel(selectedchannelbycat, true);
					}
					int firstvisible = mDrawerList.getFirstVisiblePosition();
					int lastvisible = mDrawerList.getLastVisiblePosition();
					if (selectedchannelbycat >= firstvisible
							&& selectedchannelbycat <= lastvisible) {
						LinearLayout listitem = (LinearLayout) mDrawerList
								.getChildAt(0);
						if (first_launch) {
							goToChannel(selectedchannelbycat, true);
						}
					} else if (first_launch) {
						goToChannel(selectedchannelbycat, true);
					}
				} else {
					selectedchannelbycat = mDrawerList.getCount() - 1;
					if (!first_launch) {
						goToChannel(selectedchannelbycat, true);
					}
					int firstvisible = mDrawerList.getFirstVisiblePosition();
					int lastvisible = mDrawerList.getLastVisiblePosition();
					if (selectedchannelbycat >= firstvisible
							&& selectedchannelbycat <= lastvisible) {
						LinearLayout listitem = (LinearLayout) mDrawerList
								.getChildAt(0);
						if (first_launch) {
							goToChannel(selectedchannelbycat, true);
						}
					} else if (first_launch) {
						goToChannel(selectedchannelbycat, true);
					}
				}
				displayChannelNumber(Integer.parseInt(ndi[selectedchannelbycat].num_chan), ndi[selectedchannelbycat].name);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				if (iscatAdapterDisplayed) {
					sortnumericChannelsMethod();
					mDrawerList.setItemChecked(0, true);
					iscatAdapterDisplayed = false;
				} else {
					closedrawer();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				openUpDown();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			addTimerOpen(15000, false);
			selectedchannelbycat = mDrawerList.getCheckedItemPosition();
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				if (iscatAdapterDisplayed) {
					if (mDrawerList.getCheckedItemPosition() < mDrawerList
							.getCount() - 1) {
						mDrawerList.setItemChecked(
								mDrawerList.getCheckedItemPosition() + 1, true);
						updateEPG(mDrawerList.getSelectedView());
					} else {
						mDrawerList.setItemChecked(0, true);
					}
				} else {
					if (selectedchannelbycat < mDrawerList.getCount() - 1) {
						selectedchannelbycat++;
						mDrawerList.setItemChecked(selectedchannelbycat, true);

						// Adjust the scroll position
						int firstvisible = mDrawerList
								.getFirstVisiblePosition();
						int lastvisible = mDrawerList.getLastVisiblePosition();

						if (selectedchannelbycat > lastvisible || selectedchannelbycat<firstvisible) {
							Log.d("ou hadi", selectedchannelbycat+"");
							LinearLayout listitem = (LinearLayout) mDrawerList
									.getChildAt(0);
							itemboxlentghfor = listitem.getHeight();
							mDrawerList
								.smoothScrollToPositionFromTop(selectedchannelbycat,mDrawerList.getHeight()-itemboxlentghfor, 0);
						} 
					} else {
						selectedchannelbycat = 0;
						mDrawerList.setItemChecked(selectedchannelbycat, true);

						// Adjust the scroll position
						int firstvisible = mDrawerList
								.getFirstVisiblePosition();
						int lastvisible = mDrawerList.getLastVisiblePosition();
						if (selectedchannelbycat > lastvisible || selectedchannelbycat<firstvisible) {
												Log.d("ou hadi", selectedchannelbycat+"");
							LinearLayout listitem = (LinearLayout) mDrawerList
									.getChildAt(0);
							itemboxlentghfor = listitem.getHeight();
							mDrawerList
								.smoothScrollToPositionFromTop(selectedchannelbycat,mDrawerList.getHeight()-itemboxlentghfor, 0);
						} 
					}
					displayChannelNumber(Integer.parseInt(ndi[selectedchannelbycat].num_chan), ndi[selectedchannelbycat].name);
				}
			}

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
			Log.d("hakika",
					iscatAdapterDisplayed
							+ "");
			selectedchannelbycat = mDrawerList.getCheckedItemPosition();
			if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				globaltopofepgdivstatic = (LinearLayout) findViewById(R.id.globaltopofepgdivstatic);
				globaltopofepgdivstatic.setVisibility(View.VISIBLE);
            }
			chanelchangeddirectly = true;
			if (!iscatAdapterDisplayed) {
				if (selectedchannelbycat < mDrawerList.getCount() - 1) {
					selectedchannelbycat++;
					mDrawerList.setItemChecked(selectedchannelbycat, true);
					mDrawerList.smoothScrollToPosition(selectedchannelbycat);
					selectItem(null, selectedchannelbycat, "channels");

				} else {
					selectedchannelbycat = 0;
					mDrawerList.setItemChecked(selectedchannelbycat, true);
					mDrawerList.smoothScrollToPosition(selectedchannelbycat);
					selectItem(null, selectedchannelbycat, "channels");
				}

			}
		} else if (keyCode == KeyEvent.KEYCODE_C) {
			event.startTracking();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openUpDown();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				closedrawer();
			} else {
				finish();
			}
			return true;
		} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				openUpUp();
			}
			addTimerOpen(0, true);
			addTimerOpen(10000, false);
			int channel = getPadNumber(keyCode);

			// Removing the pending lookup makes the 2.5 s wait restart with every digit.
			handler.removeCallbacks(runnable);
			if (channelchoosebynumber.length() > 3) {
				channelchoosebynumber = channel + "";
			} else {
				channelchoosebynumber += channel + "";
			}

			parenttoprightchannelinfo = (LinearLayout) findViewById(R.id.parenttoprightchannelinfo);
			toprightchannelinfo = (TextView) findViewById(R.id.toprightchannelinfo);
			toprightchannelinfo.setText("");

			toprightchannelname = (TextView) findViewById(R.id.toprightchannelname);
			toprightchannelname.setText("");

			toprightchannelinfo.setText(channelchoosebynumber);
			parenttoprightchannelinfo.setVisibility(View.VISIBLE);

			parenttoprightchannelinfostatic = (LinearLayout) findViewById(R.id.parenttoprightchannelinfostatic);
			toprightchannelinfostatic = (TextView) findViewById(R.id.toprightchannelinfostatic);
			toprightchannelinfostatic.setText("");

			toprightchannelnamestatic = (TextView) findViewById(R.id.toprightchannelnamestatic);
			toprightchannelnamestatic.setText("");
			toprightchannelinfostatic.setText(channelchoosebynumber);
			parenttoprightchannelinfostatic.setVisibility(View.VISIBLE);

			Log.d("id_ to _ ps", id_to_pos.toString());

			// Runs 2.5 s after the last digit. A number found in id_to_pos tunes its channel; any
			// other number hides both overlays. The typed number is cleared either way. Example:
			// "12" with {12→1} tunes row 1.
			runnable = new Runnable() {
				@Override
				public void run() {
					openUpUp();

					if (id_to_pos.containsKey(Integer
							.parseInt(channelchoosebynumber))) {
						int i = id_to_pos.get(Integer
								.parseInt(channelchoosebynumber));
						if (i < mDrawerList.getCount() + 1 && i > -1) {
							toprightchannelinfo.setText("");
							toprightchannelinfostatic.setText("");
							if (!(channelchoosebynumber.equalsIgnoreCase(""))) {
								goToChannelByPosition(Integer
										.parseInt(channelchoosebynumber));
								channelchoosebynumber = "";

							}
						} else {
							parenttoprightchannelinfo.setVisibility(View.GONE);
							toprightchannelinfo.setText("");

							parenttoprightchannelinfostatic
									.setVisibility(View.GONE);
							toprightchannelinfostatic.setText("");
							channelchoosebynumber = "";
						}
					} else {
						parenttoprightchannelinfo.setVisibility(View.GONE);
						toprightchannelinfo.setText("");

						parenttoprightchannelinfostatic
								.setVisibility(View.GONE);
						toprightchannelinfostatic.setText("");
						channelchoosebynumber = "";
					}
				}
			};

			handler.postDelayed(runnable, 2500);
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {

			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				previousFavourite(null);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {

			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				nextFavourite(null);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {

				if (iscatAdapterDisplayed) {
					selectItem(null, mDrawerList.getCheckedItemPosition(),
							"cat");
				} else {
					selectItem(null, mDrawerList.getCheckedItemPosition(),
							"channels");
				}
				addTimerOpen(15000, false);
			} else {
				Log.d("closed", "ok");
				openUpDown();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts the external launcher by its action name, passing the category and the sender "tv".
	 * startActivity throws when no activity handles the action, and that becomes a toast.
	 */
	private void launchLauncher(String cat) {
		Intent i = new Intent("com.telneria.ristv.RisActivity");
		i.putExtra("cat", cat);
		i.putExtra("sender", "tv");
		try {
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this, "Application not installed!.",
					Toast.LENGTH_LONG).show();
		}
	}

	private void showSettingDialogPassword() {
		final Dialog passDialog = new Dialog(MainActivity.this);
		passDialog.setContentView(R.layout.settings_password_dialog);
		passDialog.setTitle("Settings Access.");

		Button okBtn = (Button) passDialog.findViewById(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edit = (EditText) passDialog
						.findViewById(R.id.passwordedittext);
				String text = edit.getText().toString();
				passDialog.dismiss();
				if (text.equalsIgnoreCase("12345")) {
					getRemoteCategories(true, false);
				}

			}
		});

		Button cancelBtn = (Button) passDialog.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passDialog.dismiss();
			}
		});

		passDialog.show();
	}

	/**
	 * Shows the number and name in both the normal and the static overlays, hides the programme
	 * panels, and schedules everything hidden again 5 s later. A value of -1 skips all of this.
	 * The previous hide runnable is removed first, so rapid calls keep the overlay up until 5 s
	 * after the last one.
	 */
	private void displayChannelNumber(int channelNumber, String channelname) {
		if (channelNumber != -1) {
			parenttoprightchannelinfo = (LinearLayout) findViewById(R.id.parenttoprightchannelinfo);
			toprightchannelinfo = (TextView) findViewById(R.id.toprightchannelinfo);
			toprightchannelinfo.setText(channelNumber + "");

			toprightchannelname = (TextView) findViewById(R.id.toprightchannelname);
			toprightchannelname.setText(channelname);

			parenttoprightchannelinfo.setVisibility(View.VISIBLE);
			parenttoprightchannelinfostatic = (LinearLayout) findViewById(R.id.parenttoprightchannelinfostatic);
			toprightchannelinfostatic = (TextView) findViewById(R.id.toprightchannelinfostatic);
			toprightchannelinfostatic.setText(channelNumber + "");
			toprightchannelnamestatic = (TextView) findViewById(R.id.toprightchannelnamestatic);
			toprightchannelnamestatic.setText(channelname);
			parenttoprightchannelinfostatic.setVisibility(View.VISIBLE);

			epglayouts = (LinearLayout) findViewById(R.id.epglayouts);
			epglayouts.setVisibility(View.GONE);
			globaltopepgtohide = (LinearLayout) findViewById(R.id.globaltopepgtohide);
			globaltopepgtohide.setVisibility(View.GONE);
			globaltopepgtohidestatic = (LinearLayout) findViewById(R.id.globaltopepgtohidestatic);
			globaltopepgtohidestatic.setVisibility(View.GONE);

			handler_channel_number.removeCallbacks(chanelnumberrunnable);
			chanelnumberrunnable = new Runnable() {
				@Override
				public void run() {
					parenttoprightchannelinfo.setVisibility(View.GONE);
					epglayouts.setVisibility(View.GONE);

					globaltopepgtohide = (LinearLayout) findViewById(R.id.globaltopepgtohide);
					globaltopepgtohide.setVisibility(View.GONE);

					parenttoprightchannelinfostatic.setVisibility(View.GONE);
					globaltopepgtohidestatic = (LinearLayout) findViewById(R.id.globaltopepgtohidestatic);
					globaltopepgtohidestatic.setVisibility(View.GONE);
				}
			};
			handler_channel_number.postDelayed(chanelnumberrunnable, 5000);
		}
	}

	/**
	 * Reverse lookup in a position map: returns the first key whose value equals value, or -1. The
	 * == compares an int with an unboxed Integer, so it tests numbers, not references.
	 */
	private int getKeyFromValue(Hashtable<Integer, Integer> idtopos, int value) {
		for (Map.Entry<Integer, Integer> o : idtopos.entrySet()) {
			if (value == o.getValue()) {
				return o.getKey();
			}
		}
		return -1;
	}

	/**
	 * Shows the box's MAC address, or null text if the address file could not be read.
	 */
	private void ShowBoxInfo() {
		String addressmac = getMacAddress();
		showInfoDialog("Adresse MAC", addressmac);
	}

	private void showInfoDialog(String title, String info) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(info)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(android.R.drawable.ic_dialog_info).show();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.d("onKeyLongPress before", keyCode + "");
		if (keyCode == KeyEvent.KEYCODE_C) {
			getScreenCapture(null);
			return true;
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}

	/**
	 * Saves the window's drawing cache as capture<N>.jpeg on external storage at JPEG quality 90.
	 * The counter is stored before the write, so captures go capture0, capture1 and so on, and a
	 * failed write still uses up its number. The bitmap is copied before the cache is switched
	 * off, because switching it off frees the cached bitmap.
	 */
	private void getScreenCapture(Object object) {
		int capturenumber = sp.getInt("capturenumber", 0);
		String mPath = "/storage/emulated/0/external_storage/sda1/capture"
				+ capturenumber + ".jpeg";
		Toast.makeText(this, "the path :" + mPath, Toast.LENGTH_SHORT).show();
		sp.edit().putInt("capturenumber", ++capturenumber).apply();
		View v1 = getWindow().getDecorView().getRootView();
		v1.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false);
		OutputStream fout = null;
		File imageFile = new File(mPath);
		try {
			fout = new FileOutputStream(imageFile);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);

			fout.flush();

			fout.close();
			Toast.makeText(this, "Capture enregistrée sur la carte SD.", Toast.LENGTH_SHORT)
					.show();
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "Erreur capture, fichier introuvable.", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(this,
					"Erreur capture, erreur d'ecriture sur fichier.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * getChildAt works on visible rows only, so the checked position is turned into a child index.
	 * Checked row 12 with first visible row 8 gives child 4. A checked row that is scrolled off
	 * screen is left alone.
	 */
	public void addToFavourite(View v) {

		int i = mDrawerList.getCheckedItemPosition();
		int firstvisible = mDrawerList.getFirstVisiblePosition();
		int lastvisible = mDrawerList.getLastVisiblePosition();
		int visibleelements = visibleelementbycat;
		int theindex = i - firstvisible;

		if (i <= lastvisible && i >= firstvisible) {
			Log.d("addToFavourite", i + " <= " + lastvisible + " & " + i
					+ " >= " + firstvisible);
			addFaviconandsaveState(theindex, i,true);
		}

		addTimerOpen(15000, false);
	}

	/**
	 * The row's favourite icon (child 3) holds the current state: invisible means add, visible
	 * means remove. The row tag is a Vector whose element 1 is a String array, with the type at
	 * index 0 and the favourite key at index 6. The stored set is copied into a new HashSet
	 * because the set returned by SharedPreferences must not be changed in place.
	 */
	private void addFaviconandsaveState(int theindex, int i, boolean visible) {
		LinearLayout listitem = (LinearLayout) mDrawerList.getChildAt(theindex);
		if(listitem!=null){
			Vector<?> globaltag = (Vector<?>) listitem.getTag();
			String[] tag = (String[]) globaltag.get(1);
			if (tag[0].equalsIgnoreCase("channels")) {
				Set<String> s = new HashSet<String>(sp.getStringSet("favourite",
						new HashSet<String>()));
				if (listitem.getChildAt(3).getVisibility() == View.INVISIBLE) {
					Log.d("channels", "invisible ");
					s.add(Integer.parseInt(tag[6]) + "");
					sp.edit().putStringSet("favourite", s).apply();
					listitem.getChildAt(3).setVisibility(View.VISIBLE);
				} else {
					Log.d("channels", "visible ");
					s.remove(Integer.parseInt(tag[6]) + "");
					sp.edit().putStringSet("favourite", s).apply();
					listitem.getChildAt(3).setVisibility(View.INVISIBLE);
				}
			}
		}else{
			Log.d("nuuuuuuk addtofavourite", "nuuuuuuuuuuuuk ");
		}
		
		
	}

	/**
	 * Gives a delay of 180 for a row already on screen, else 60 per row of distance. For example,
	 * first visible row 10 and i = 4 give 360.
	 */
	private int getDelayer(int i) {
		int fristvisiblepos = mDrawerList.getFirstVisiblePosition();
		int lastvisiblepos = mDrawerList.getLastVisiblePosition();
		int delayer = 0;
		if (i >= fristvisiblepos && i <= lastvisiblepos) {
			Log.d("getDelayer", 3 * 60 + "");
			delayer = 3 * 60;
		} else if (i < fristvisiblepos) {
			Log.d("getDelayer", ((fristvisiblepos - i) * 60) + "");
			delayer = ((fristvisiblepos - i) * 60);
		} else if (i > lastvisiblepos) {
			Log.d("getDelayer lastvisiblepos", ((i - lastvisiblepos) * 60) + "");
			delayer = ((i - lastvisiblepos) * 60);
		}

		return delayer;
	}

	/**
	 * Same as getDelayer but with 25 per row off screen; for example, last visible row 20 and i =
	 * 24 give 100.
	 */
	private int getDelayerGoToChannel(int i) {
		int fristvisiblepos = mDrawerList.getFirstVisiblePosition();
		int lastvisiblepos = mDrawerList.getLastVisiblePosition();
		int delayer = 0;
		if (i >= fristvisiblepos && i <= lastvisiblepos) {
			Log.d("getDelayer", 3 * 60 + "");
			delayer = 3 * 60;
		} else if (i < fristvisiblepos) {
			Log.d("getDelayer", ((fristvisiblepos - i) * 20) + "");
			delayer = (((fristvisiblepos - i) * 25));
		} else if (i > lastvisiblepos) {
			Log.d("getDelayer lastvisiblepos", ((i - lastvisiblepos) * 14)
					+ "");
			delayer = (((i - lastvisiblepos) * 25));
		}

		return delayer;
	}

	/**
	 * Counts favouriteindex up, wrapping to 0, over the favourite set turned into an array.
	 * HashSet order is unspecified but stays the same while the set's content does. A favourite
	 * missing from id_to_pos leaves finder at -1 and hands over to the counted overload.
	 */
	public void previousFavourite(View v) {
		Log.d("favouriteindex before", favouriteindex + "");
		Set<String> s = new HashSet<String>(sp.getStringSet("favourite", new HashSet<String>()));

		if (s.size() > 0) {
			if (favouriteindex >= s.size() - 1) {
				favouriteindex = 0;
			} else {
				favouriteindex++;
			}

			Object[] obj = s.toArray();
			String favelt = (String) obj[favouriteindex];
			int finder = -1;
			try {
				finder = id_to_pos.get(Integer.parseInt(favelt));
			} catch (Exception e) {
			}

			if (finder == -1) {
				previousFavourite(s.size());
			} else {
				Log.d("favouriteIterator from previous", Integer.parseInt(favelt) + "");
				goToChannel(finder, false);
				addTimerOpen(15000, false);
			}
		}
	}

	/**
	 * Retry with a budget: each failed lookup lowers go by one and recurses. With 3 favourites the
	 * overload runs with 3, 2, 1 and then 0, where it stops if still nothing is found.
	 */
	private void previousFavourite(int count) {
		go = count;
		Set<String> s = new HashSet<String>(sp.getStringSet("favourite", new HashSet<String>()));
		if (s.size() > 0) {
			if (favouriteindex >= s.size() - 1) {
				favouriteindex = 0;
			} else {
				favouriteindex++;
			}

			Object[] obj = s.toArray();
			String favelt = (String) obj[favouriteindex];
			int finder = -1;
			try {
				finder = id_to_pos.get(Integer.parseInt(favelt));
			} catch (Exception e) {
			}
			if (finder == -1) {
				if (go != 0) {
					Log.d("nextfav", count + "");
					go--;
					Log.d("go", go + "");
					previousFavourite(go);
				}
			} else {
				Log.d("favouriteIterator from previous", Integer.parseInt(favelt) + "");
				goToChannel(finder, false);
				addTimerOpen(15000, false);
			}

		}
	}

	/**
	 * Counts favouriteindex down. From -1, from 0 or from any index past the end it jumps to the
	 * last element; otherwise it decrements. With 3 favourites it visits 2, 1, 0, 2 and so on.
	 */
	public void nextFavourite(View v) {
		Log.d("favouriteindex before", favouriteindex + "");
		Set<String> s = new HashSet<String>(sp.getStringSet("favourite", new HashSet<String>()));
		Log.d("favourite table", s.toString());
		if (s.size() > 0) {
			if (favouriteindex != 0 && favouriteindex != -1
					&& favouriteindex <= s.size() - 1) {
				favouriteindex--;
			} else {
				favouriteindex = s.size() - 1;
			}
			Object[] obj = s.toArray();
			String favelt = (String) obj[favouriteindex];
			int finder = -1;
			try {
				finder = id_to_pos.get(Integer.parseInt(favelt));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("finder", finder + "");
			if (finder == -1) {
				nextFavourite(s.size());
			} else {
				goToChannel(finder, false);
				addTimerOpen(15000, false);
			}

		}
	}

	/**
	 * Same counted retry as the previousFavourite overload, moving downward.
	 */
	private void nextFavourite(int count) {
		go = count;
		Set<String> s = new HashSet<String>(sp.getStringSet("favourite",
				new HashSet<String>()));
		if (s.size() > 0) {
			if (favouriteindex != 0 && favouriteindex != -1
					&& favouriteindex <= s.size() - 1) {
				favouriteindex--;
			} else {
				favouriteindex = s.size() - 1;
			}
			Object[] obj = s.toArray();
			String favelt = (String) obj[favouriteindex];
			int finder = -1;
			try {
				finder = id_to_pos.get(Integer.parseInt(favelt));
			} catch (Exception e) {
			}
			Log.d("finder 2", finder + "");
			if (finder == -1) {
				if (go != 0) {
					Log.d("nextfav", count + "");
					go--;
					Log.d("go", go + "");
					nextFavourite(go);
				}
			} else {
				goToChannel(finder, false);
				addTimerOpen(15000, false);
			}

		}
	}

	/**
	 * Scrolls the checked row to the bottom of the list and waits 1 s for the scroll. It then
	 * reads the row's tag and, for a channel row, opens the language dialog with tag element 2
	 * (the language list) and the name and id at tag[2] and tag[3]. The two branches differ only
	 * in how they pick the child view.
	 */
	public void displayLanguageDialog(View v) {
		int i = mDrawerList.getCheckedItemPosition();
		int firstvisible = mDrawerList.getFirstVisiblePosition();
		int lastvisible = mDrawerList.getLastVisiblePosition();
		int visibleelements = visibleelementbycat;
		Log.d("i elements", visibleelements + " " + i);
		if (i <= visibleelements) {
			mDrawerList.post(new Runnable() {
				@Override
				public void run() {
					LinearLayout listitem = (LinearLayout) mDrawerList
							.getChildAt(0);
					int itemboxlentgh = listitem.getHeight();
					mDrawerList.smoothScrollToPositionFromTop(
							mDrawerList.getCheckedItemPosition(),
							mDrawerList.getHeight() - itemboxlentgh, 0);
				}
			});
			Runnable runnablel = new Runnable() {
				@Override
				public void run() {
					int i = mDrawerList.getCheckedItemPosition();
					int firstvisible = mDrawerList.getFirstVisiblePosition();
					int lastvisible = mDrawerList.getLastVisiblePosition();
					int visibleelements = visibleelementbycat;
					LinearLayout theview = (LinearLayout) mDrawerList
							.getChildAt(i);
					if (theview != null) {
						Vector<?> globaltag = (Vector<?>) theview.getTag();
						String[] tag = (String[]) globaltag.get(1);
						if (tag[0].equalsIgnoreCase("channels")) {
							@SuppressWarnings("unchecked")
							Vector<Vector<String>> langsvec_cat = (Vector<Vector<String>>) globaltag
									.get(2);
							fireLanguagedialog(langsvec_cat, tag[2], tag[3]);
						}
					}
				}
			};
			handler.postDelayed(runnablel, 1000);
		} else {
			mDrawerList.post(new Runnable() {
				@Override
				public void run() {
					LinearLayout listitem = (LinearLayout) mDrawerList
							.getChildAt(0);
					int itemboxlentgh = listitem.getHeight();
					mDrawerList.smoothScrollToPositionFromTop(
							mDrawerList.getCheckedItemPosition(),
							mDrawerList.getHeight() - (itemboxlentgh), 0);
				}
			});

			Runnable runnablel = new Runnable() {
				@Override
				public void run() {
					int visibleelementbycat = MainActivity.this.visibleelementbycat;

					int firstvisible = mDrawerList.getFirstVisiblePosition();
					int lastvisible = mDrawerList.getLastVisiblePosition();
					int visibleelements = 0;
					// The visible-row count is measured again after the scroll and used as the
					// child index of the bottom row. If it differs from the stored count, the new
					// count is used.
					if (lastvisible - firstvisible != visibleelementbycat) {
						visibleelements = lastvisible - firstvisible;
					} else {
						visibleelements = visibleelementbycat;
					}

					LinearLayout listitem = (LinearLayout) mDrawerList
							.getChildAt(visibleelements);
					if (listitem != null) {
						Vector globaltag = (Vector<?>) listitem.getTag();
						String[] tag = (String[]) globaltag.get(1);
						if (tag[0].equalsIgnoreCase("channels")) {
							@SuppressWarnings("unchecked")
							Vector<Vector<String>> langsvec_cat = (Vector<Vector<String>>) globaltag
									.get(2);
							fireLanguagedialog(langsvec_cat, tag[2], tag[3]);
						}
					}
				}
			};
			handler.postDelayed(runnablel, 1000);
		}
	}

	private void fireLanguagedialog(Vector<Vector<String>> langsvec_cat,
			String channelname, String eltid) {
		selectedchannelname = channelname;
		selectedchannelelidforlang = eltid;

		List<String> listItemslibelle = new ArrayList<String>();
		listItemsip = new ArrayList<String>();

		for (int index = 0; index < langsvec_cat.size(); index++) {
			Vector<String> langelt = langsvec_cat.get(index);
			listItemslibelle.add(langelt.get(0));
			listItemsip.add(langelt.get(1));
			Log.d("element lang libelle", langelt.get(0));
			Log.d("element lang ip", langelt.get(1));
		}

		CharSequence[] items = listItemslibelle.toArray(new CharSequence[listItemslibelle
				.size()]);
		if (items.length < 1) {
			Toast.makeText(this, "No additional languages for this channel !",
					Toast.LENGTH_SHORT).show();
			addTimerOpen(15000, false);
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select The Channel Language");
			builder.setSingleChoiceItems(items, sp.getInt(selectedchannelelidforlang+selectedchannelname, -1),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							playChannelfromLang("udp://@"+listItemsip.get(item)+":1234");
						Log.d("selectedchannelelidforlangselectedchannelname ",  selectedchannelelidforlang
								+selectedchannelname);
							sp.edit().putInt(selectedchannelelidforlang+selectedchannelname, item).apply();
							levelDialog.dismiss();
						}
					});
			levelDialog = builder.create();
			levelDialog.show();
		}
	}

	protected void playChannelfromLang(String channelip) {
		showVideo(channelip, "", 0);
	}

	/**
	 * Replaces ndi with the history entries (at most ten) in the order they were played and shows
	 * them. id_to_pos stays as the last sort built it.
	 */
	public void displayhistoryDialog(View v) {

		ndi = new NavDrawerItem[historicndi.size()];

		Collection<NavDrawerItem> channels = historicndi.values();
		int i = 0;
		for (Iterator<NavDrawerItem> it = channels.iterator(); it.hasNext();) {
			NavDrawerItem o = it.next();
			ndi[i] = o;
			i++;
		}
		adapter = new NavDrawerAdapter(this, R.layout.drawer_list_item, ndi,
				this, sp);
		adapter.notifyDataSetChanged();
		mDrawerList.setAdapter(adapter);
	}

	/**
	 * Stores the chosen language filter index under languagetype. The auto-close is cancelled
	 * while the dialog is open and rearmed for 15 s after a choice.
	 */
	public void displaylangtempgDialog(View v) {
		addTimerOpen(0, true);
		CharSequence[] items = new CharSequence[] { "Français", "English",
				"Deutsch", "Español", "Português",
				"\u0440\u0443\u0301\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u0301\u043a",
				"العربية", "Suisse", "فارسی", "Italiano",
				"Chinese", "ALL" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Language :");
		builder.setSingleChoiceItems(items,
				sp.getInt("languagetype", -1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						Log.d("language type ", item + "");
						sp.edit().putInt("languagetype", item).apply();
						langDialog.dismiss();
						addTimerOpen(15000, false);
					}
				});
		langDialog = builder.create();
		langDialog.show();
	}

	/**
	 * Offers "ALL" at index 0, followed by the countries collected from the last unfiltered load,
	 * so country k in the vector is item k+1. The chosen index is saved as countrytype and the
	 * list reloads.
	 */
	public void displaycountryDialog(View v) {
		addTimerOpen(0, true);
		final CharSequence[] items = new CharSequence[countries.size() + 1];
		items[0] = "ALL";
		for (int country = 0; country < countries.size(); country++) {
			items[country + 1] = countries.get(country);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.langue);
		builder.setSingleChoiceItems(items, sp.getInt("countrytype", -1),
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int item) {
						countryChannels((String) items[item]);
						Log.d("country type ", item + "");
						sp.edit().putInt("countrytype", item).apply();
						countryDialog.dismiss();
						addTimerOpen(15000, false);
					}
				});
		countryDialog = builder.create();
		countryDialog.show();
	}

	/**
	 * "ALL" reloads without a filter, which also clears the country list and resets countrytype to
	 * 0.
	 */
	protected void countryChannels(String choosedcountry) {
		if (choosedcountry.equalsIgnoreCase("ALL")) {
			getRemoteChannels(null);
		} else {
			getRemoteChannels(choosedcountry);
		}

	}

	/**
	 * Item 0 sorts by number, item 1 A-Z and item 2 Z-A. The index is saved as sortingtype and
	 * reused by the next load.
	 */
	public void displaySortingDialog(View v) {
		addTimerOpen(0, true);
		CharSequence[] items = new CharSequence[] { "1..9", "A to Z",
				"Z to A" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select sorting type.");
		builder.setSingleChoiceItems(items, sp.getInt("sortingtype", -1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						sortChannels(item);
						Log.d("sorting type ", item + "");
						sp.edit().putInt("sortingtype", item).apply();
						sortDialog.dismiss();
						addTimerOpen(15000, false);
					}
				});
		sortDialog = builder.create();
		sortDialog.show();
	}

	/**
	 * Any other index leaves the list as it is.
	 */
	protected void sortChannels(int item) {
		switch (item) {
		case 0:
			Log.d("sortchannels", "1..9 choosed");
			sortnumericChannelsMethod();
			break;
		case 1:
			Log.d("sortchannels", "A to Z choosed");
			sortAscendingChannelsMethod();
			break;
		case 2:
			Log.d("sortchannels", "Z to A choosed");
			sortdescendingChannelsMethod();
			break;
		}
	}

	/** Plays the selected channel, or warns if it is blocked */
	private void selectItem(View view, int position, String type) {
		// position must be a valid index into ndi, since it is read before any check. Only the
		// "channels" type plays, and a blocked channel shows the subscription dialog instead.
		// Playing copies tempcatchoosed to catchoosed, shows the number overlay, starts the stream
		// and records the channel in the history.
		Log.d("hp", ndi[position].blocked + "--p--" + position);

		if (type.equalsIgnoreCase("channels")) {
			if (ndi[position].blocked) {

				channelsBouqetBlocked(ndi[position].name);
			} else {
				if (ndi.length > 0) {
					Log.d("channel position", ndi[position].num_chan + "");
					displayChannelNumber(Integer.parseInt(ndi[position].num_chan), ndi[position].name);
					sp.edit()
							.putInt("catchoosed",
									sp.getInt("tempcatchoosed", 1)).apply();
					selectedchannelbycat = mDrawerList.getCheckedItemPosition();
					Log.d("channelchoosed ", ndi[position].url);
					showVideo(ndi[position].url, ndi[position].name, position);
					addchannelToHistory(position, ndi[position]);
				}
			}
		} else {
			Log.d("view", "nuuuuuuuuuuuuuuuul");
			Toast.makeText(this, "cannot play element null!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Tells the user that the named channel is unavailable without a subscription; OK only closes
	 * the dialog.
	 */
	public void channelsBouqetBlocked(String name) {
		new AlertDialog.Builder(this)
				.setTitle("La chaine : " + name + " est indisponible!")
				.setMessage("Veuillez souscrir à un abonnement TV, merci.")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * Adds a channel once per list position; replaying a channel already present does not move it.
	 * Past ten entries the oldest insertion is removed, so the eleventh channel pushes out the
	 * first.
	 */
	private void addchannelToHistory(int position, NavDrawerItem nditohistory) {
		if (!(historicndi.containsKey(position))) {
			historicndi.put(position, nditohistory);
			Log.d("addchannelToHistory", "just added");
			while (historicndi.size() > 10) {
				Log.d("addchannelToHistory", "while " + historicndi.size()
						+ "");
				int firstKey = (Integer) historicndi.keySet().toArray()[0];
				historicndi.remove(firstKey);
			}
		} else {
			Log.d("addchannelToHistory", "already added");
		}
		Log.d("addchannelToHistory", historicndi.toString());
	}

	/**
	 * Tunes a stream. The list is disabled and the drawer locked in its current state until the
	 * stream is prepared. The prepared listener then re-enables the list, applies subtitles and
	 * looping, starts playback, schedules the drawer to close in 5 s and unlocks it. A separate 5
	 * s timer re-enables the list whatever happens, and any exception during setup shows its text
	 * and finishes the activity.
	 */
	private void showVideo(String channel, String title, int position) {

		currentChannel = position;
		activateListView(false);
		final RelativeLayout thevvholder = (RelativeLayout) findViewById(R.id.thevvholder);
		thevvholder.setVisibility(View.GONE);
		chanelchangeddirectly = true;
		if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			bloc_drawer = true;
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			// Cancels any pending auto-close so the drawer keeps its state while it is locked.
			addTimerOpen(0, true);

		} else {
			bloc_drawer = true;
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			addTimerOpen(0, true);
		}

		Log.d("radio", "not cat radio");
		LinearLayout radiolinear = (LinearLayout) findViewById(R.id.radiobg);
		radiolinear.setVisibility(View.GONE);
		myVideoView.setVisibility(View.VISIBLE);
		// Sizes the video view to the full screen and pins it to all four parent edges.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				getScreenWidth(), getScreenHeight());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		myVideoView.setLayoutParams(lp);
		myVideoView.setZOrderOnTop(false);

		if (myVideoView.isPlaying()) {
			Log.d("playing", "true");
		} else {
			Log.d("playing", "false");
		}
		try {
			Log.d("radio", channel + "");
			if (channel.contains("chaine_etablissement")) {
				chaine_etablissement = true;
			} else {
				chaine_etablissement = false;
			}

			myVideoView.setVideoURI(Uri.parse(channel));

			// The programme panels are hidden, and when EPG is on a request for this title and
			// position is started.
			if (epg_activated.equalsIgnoreCase("true")) {
				showEPG(title, position, true);
			} else {
				showEPG(title, position, false);
			}

			myVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							thevvholder.setVisibility(View.VISIBLE);

							try {

								activateListView(true);
								if (sp.getBoolean("sub", false)) {
									Log.w("Subtitles", "yes");
									int textTrackIndex = findTrackIndexFor(
											MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
											mediaPlayer.getTrackInfo());
									if (textTrackIndex >= 0) {
										// The box player wraps the prepared MediaPlayer only when
										// a timed-text track exists; otherwise mMediaPlayer keeps
										// its previous value.
										mMediaPlayer = new BoxMediaPlayer(mediaPlayer);
										showSubtitle(true);
									} else {
										Log.w("Subtitles",
												"Cannot find text track!");
									}

								} else {
									Log.w("Subtitles", "no");
									int textTrackIndex = findTrackIndexFor(
											MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
											mediaPlayer.getTrackInfo());
									if (textTrackIndex >= 0) {
										mMediaPlayer = new BoxMediaPlayer(mediaPlayer);
										showSubtitle(false);
									} else {
										Log.w("Subtitles",
												"Cannot find text track!");
									}
								}

								Log.d("chaine_etablissement",chaine_etablissement
										+ "");
								// Streams marked chaine_etablissement loop; all others play once.
								mediaPlayer.setLooping(chaine_etablissement);
								myVideoView.start();
								addTimerOpen(5000, false);
								bloc_drawer = false;
								mDrawerLayout
										.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
								playererrors = 0;
							} catch (Exception e) {
								activateListView(true);
								Log.d("showVideo", e.toString());
								bloc_drawer = false;
								mDrawerLayout
										.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
							}
						}

					});

			// Returning true marks the error as handled, so VideoView shows no error dialog of its
			// own.
			myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On the first error, row 0 is retuned after 2 s. On a second error in a row,
					// playback stops, the counter resets, the error toast appears and the drawer
					// is unlocked.
					playererrors++;
					if (playererrors <= 1) {
						Handler playerhandler = new Handler();
						Runnable runnableplayer = new Runnable() {
							@Override
							public void run() {
								goToChannel(0, false);
							}
						};
						playerhandler.postDelayed(runnableplayer, 2000);
					} else {
						activateListView(true);
						playererrors = 0;
						showToasterror();
						myVideoView.stopPlayback();
						bloc_drawer = false;
						mDrawerLayout
								.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					}

					return true;
				}

			});

		} catch (Exception ex) {
			activateListView(true);
			bloc_drawer = false;
			mDrawerLayout
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
			Log.e("Error", ex.getMessage());
			ex.printStackTrace();
			finish();
		}
		handlerTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				activateListView(true);
			}
		}, 5000);

	}

	protected void showToasterror() {
		Toast.makeText(this,
				"Channel not working, sending notification to sys admin.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the index of the first track of the given type, or -1 when there is none.
	 */
	private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
		int index = -1;
		Log.d(" trackInfo.length :", trackInfo.length + "");
		for (int i = 0; i < trackInfo.length; i++) {
			Log.d("Trackinfo :", trackInfo[i].getTrackType() + "");
			if (trackInfo[i].getTrackType() == mediaTrackType) {
				return i;
			}
		}
		return index;
	}

	/**
	 * Opens subtitle track 0 on the box player and centres it. It places the subtitles at display
	 * height × position_v / 20 + 10, which with position_v 0 is 10 px. Subtitles are displayed at
	 * once, and 8 s later SUB_SHOW or SUB_HIDE applies the requested state. Does nothing when no
	 * box player exists.
	 */
	protected void showSubtitle(boolean sub) {
		subview_set sub_para = new subview_set();
		sub_para.totalnum = 0;
		sub_para.curid = 0;
		sub_para.curidbac = 0;
		sub_para.color = Color.WHITE;
		sub_para.font = 22;
		sub_para.position_v = 0;
		if (mMediaPlayer != null) {
			sub_para.totalnum = mMediaPlayer.subtitleTotal();
			mMediaPlayer.subtitleOpenIdx(sub_para.curid);
			mMediaPlayer.subtitleSetGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			mMediaPlayer.subtitleSetImgSubRatio(2, 2, 1920, 1080);
			mMediaPlayer
					.subtitleSetPosHeight((getWindowManager()
							.getDefaultDisplay().getHeight()
							* sub_para.position_v / 20) + 10);

			mMediaPlayer.subtitleDisplay();

			if (sub) {
				myHandler.sendEmptyMessageDelayed(SUB_SHOW, 8000);
			} else {
				myHandler.sendEmptyMessageDelayed(SUB_HIDE, 8000);
			}
		}
	}

	/**
	 * Disabling the list blocks clicks while a stream is being prepared.
	 */
	private void activateListView(boolean activated) {
		mDrawerList.setEnabled(activated);
	}

	/**
	 * Hides the three programme panels, then, when EPG is enabled, starts an EPG task for the
	 * title and position. processEPGFinish is where the panels are shown again when data arrives.
	 */
	public void showEPG(String title, int position, boolean epg_activated) {
		epglayouts = (LinearLayout) findViewById(R.id.epglayouts);
		epglayouts.setVisibility(View.GONE);

		globaltopepgtohide = (LinearLayout) findViewById(R.id.globaltopepgtohide);
		globaltopepgtohide.setVisibility(View.GONE);

		globaltopepgtohidestatic = (LinearLayout) findViewById(R.id.globaltopepgtohidestatic);
		globaltopepgtohidestatic.setVisibility(View.GONE);
		if (epg_activated) {
			EPGTask jart = new EPGTask(this, true, sp, title, position);
			jart.delegate = this;
			jart.execute(new Vector[] { });
		}

	}

	/**
	 * Sends an analytics event with the establishment id as category and the channel title as
	 * label.
	 */
	private void trackChannel(String title) {

		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(sp.getString("etab_id", ""))
				.setAction("channel watched").setLabel(title).build());
	}

	/**
	 * Plays thechannel on its own MediaPlayer once the surface exists. prepareAsync returns at
	 * once, and onPrepared starts playback.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

		Log.d("thechannelonPrepared", thechannel);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setDataSource(thechannel);
			mediaPlayer.prepareAsync();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
		} catch (java.lang.IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops and releases that player. Errors, such as a player that was never prepared, are
	 * ignored.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		try {
			mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void showtoasty(View v) {
		LinearLayout theview = (LinearLayout) v;
		theview.setHovered(true);
		Toast.makeText(MainActivity.this, theview.getContentDescription(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Keeps the title only; the visible title is not changed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}

	/**
	 * Syncs the drawer toggle indicator once the activity state has been restored.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Loads the categories in a JsonRPCtasks task behind the waiting dialog, passing the update
	 * and switchcat flags to the task.
	 */
	public void getRemoteCategories(boolean update, boolean switchcat) {
		showWaitingDialog("Loading Categories...");
		String[] catCall = { "getJsonIPTVCat" };
		JsonRPCtasks jart = new JsonRPCtasks(this, update, switchcat);
		jart.delegate = this;
		jart.execute(new String[][] { catCall });
	}

	public static void showToast(String argPlanetNumber) {
	}

	/**
	 * Returns the object values of json in the string order of their keys, so keys "1", "10", "2"
	 * come out as 1, 10, 2. Values that are not objects are skipped because getJSONObject throws
	 * for them. A null input gives null.
	 */
	public List listFromJsonSorted(JSONObject json) {
		if (json != null) {
			SortedMap map = new TreeMap();
			Iterator i = json.keys();
			while (i.hasNext()) {
				try {
					String key = i.next().toString();
					JSONObject j = json.getJSONObject(key);
					map.put(key, j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return new LinkedList(map.values());
		}
		return null;

	}

	/**
	 * Turns the category reply into four parallel lists (icon, label, id, description) in key
	 * order. An unparsable reply is rewritten as an error result and passed to checkReposne again,
	 * which shows the retry dialog and logs the error.
	 */
	@Override
	public void processfinished(Hashtable<String, Object> result,
			boolean update, boolean switchcat) {
		ArrayList<String> remotecatimage = new ArrayList<String>();
		ArrayList<String> remotecatname = new ArrayList<String>();
		ArrayList<String> remotecatids = new ArrayList<String>();
		ArrayList<String> remotecatdesc = new ArrayList<String>();
		classcatids = new ArrayList<String>();
		if (checkReposne(result)) {
			JSONObject theresult = null;
			try {
				theresult = new JSONObject((String) result.get("reponse"));
			} catch (JSONException e) {
				e.printStackTrace();
				result.put("reponse", "error");
				result.put("error", e.toString());
				checkReposne(result);
				return;
			}

			List sortedresult = listFromJsonSorted(theresult);
			Log.d("theresult", theresult.toString());
			for (int so = 0; so < sortedresult.size(); so++) {
				try {
					if (sortedresult.get(so) instanceof JSONObject) {

						JSONObject row = (JSONObject) sortedresult.get(so);
						remotecatimage.add((String) row.get("icon"));
						remotecatname.add((String) row.get("libelle"));
						remotecatids.add((String) row.get("id"));
						remotecatdesc.add((String) row.get("desc"));
						classcatids.add((String) row.get("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			getRemoteImage(remotecatimage, remotecatname, remotecatids,
					remotecatdesc, update, switchcat);
		}
	}

	/**
	 * Packs the four lists as elements 0 to 3 of a Vector, in the order processImgFinish reads
	 * them.
	 */
	private void getRemoteImage(ArrayList<String> remotecatimage,
			ArrayList<String> remotecatname, ArrayList<String> remotecatids,
			ArrayList<String> remotecatdesc, boolean update, boolean switchcat) {
		Vector imagewithnames = new Vector();
		imagewithnames.add(remotecatimage);
		imagewithnames.add(remotecatname);
		imagewithnames.add(remotecatids);
		imagewithnames.add(remotecatdesc);
		processImgFinish(imagewithnames, update, switchcat);

	}

	/**
	 * Creates one category drawer item per name, with type "cat", no URL and an empty language
	 * list. catndi is the array that displayCategoriesMethod shows.
	 */
	@Override
	public void processImgFinish(Vector result, boolean update, boolean switchcat) {
		ArrayList<String> images = (ArrayList<String>) result.get(0);
		ArrayList<String> catnames = (ArrayList<String>) result.get(1);
		ArrayList<String> catids = (ArrayList<String>) result.get(2);
		ArrayList<String> catdesc = (ArrayList<String>) result.get(3);
		catnumberfromjsonresponse = catnames.size();
		catappbutton = new ImageButton[catnames.size()];
		cattextview = new TextView[catnames.size()];
		cattextdescview = new TextView[catnames.size()];
		channelgridlayout = new GridLayout[catnames.size()];
		catndi = new NavDrawerItem[catnames.size()];
		actualileftlistcount = catnames.size();
		LL = new LinearLayout[catnames.size()];
		for (int i = 0; i < catnames.size(); i++) {

			catndi[i] = new NavDrawerItem(images.get(i), catnames.get(i), "", "cat",
					catids.get(i), new Vector<Vector<String>>(), "", false);
			getRemoteChannels(null);
		}
		Log.d("switchcat", switchcat + "");

		getRemoteChannels(null);
	}

	/**
	 * Builds parallel lists with one entry per accepted JSON row, in key order. Without a country
	 * filter every row is taken, its languages are parsed and its country is collected. With a
	 * filter, only rows whose Country matches case-insensitively are taken, and they get an empty
	 * language list. The progress-bar arrays are sized here to the full row count.
	 */
	@Override
	public void processfinishedDownloadChannels(
			Hashtable<String, Object> result, String choosedcountry) {

		ArrayList<String> remotechanelids = new ArrayList<String>();
		ArrayList<String> remotechanelimage = new ArrayList<String>();
		ArrayList<String> localchanelimage = new ArrayList<String>();
		ArrayList<String> remotechanelname = new ArrayList<String>();
		ArrayList<String> remotechanelurl = new ArrayList<String>();
		ArrayList<String> remotechanel_num = new ArrayList<String>();
		ArrayList<String> remotechanel_gratuite = new ArrayList<String>();
		ArrayList<Vector<Vector<String>>> remotechanellangs = new ArrayList<Vector<Vector<String>>>();

		if (checkReposne(result)) {
			JSONObject theresultapp = null;
			try {
				theresultapp = new JSONObject((String) result.get("reponse"));
			} catch (JSONException e) {
				e.printStackTrace();
				result.put("reponse", "error");
				result.put("error", e.toString());
				checkReposne(result);
				return;
			}
			boolean displayit = true;
			List sortedresult = listFromJsonSorted(theresultapp);
			threadpb = new Thread[sortedresult.size()];
			runnablepb = new Runnable[sortedresult.size()];
			interruptionpb = new String[sortedresult.size()];
			int country = 0;
			for (int so = 0; so < sortedresult.size(); so++) {
				interruptionpb[so] = "stop";
				Log.d("cats", sortedresult.get(so).toString());
				try {
					if (sortedresult.get(so) instanceof JSONObject) {
						Vector<Vector<String>> langs = new Vector<Vector<String>>();
						JSONObject row = (JSONObject) sortedresult.get(so);

						if (choosedcountry == null) {
							try {
								JSONArray langsrecord = (JSONArray) row
										.get("Languages");
								Log.d("langelt", langsrecord.toString());
								Log.d("langelt size", langsrecord.get(0) + "");
								// Each language object adds its Name and IP once per field it
								// holds, so an object with two fields gives [Name, IP, Name, IP];
								// readers use only elements 0 and 1. A failure here keeps the
								// languages parsed so far.
								for (int js = 0; js < langsrecord.length(); js++) {
									Vector<String> langrecord = new Vector<String>();
									JSONObject langelt = (JSONObject) langsrecord
											.get(js);
									for (int langeltfieldindex = 0; langeltfieldindex < langelt
											.length(); langeltfieldindex++) {
										langrecord
												.add((String) langelt
														.get("Name"));
										langrecord
												.add((String) langelt.get("IP"));
									}
									langs.add(langrecord);
								}
							} catch (Exception e) {

							}
							// A row without an id or num_chan gets its 1-based row index instead;
							// for example, the third row gets "3".
							try {
								remotechanelids.add((String) row.get("id"));
							} catch (Exception e) {
								Log.d("num_chan", e.toString());
								remotechanelids.add((so + 1) + "");
							}
							try {
								remotechanel_num.add((String) row.get("num_chan"));
							} catch (Exception e) {
								Log.d("num_chan", e.toString());
								remotechanel_num.add((so + 1) + "");
							}
							if (row.has("Country"))
								country = addCountryIFNotExist(country,
										(String) row.get("Country"));
							remotechanellangs.add(langs);
							// The image path is kept as given; a row without one falls back to
							// tele.png.
							try {
								localchanelimage
										.add((String) row.get("path"));
								remotechanelimage.add(Utilities.serverimages
										+ row.get("path"));

							} catch (Exception e) {
								remotechanelimage
										.add(Utilities.serverimages + "tele.png");
								localchanelimage.add("tele.png");
							}
							remotechanelname.add((String) row.get("Name"));

							String protocole = "udp://@";
							try {
								protocole = (String) row.get("Protocole");
							} catch (Exception e) {
								Log.d("num_chan", e.toString());
							}
								String port=row.optString("Port");
								if(port.equalsIgnoreCase("")|| port.equalsIgnoreCase("vide") ||port.equalsIgnoreCase(" ") ||port.equalsIgnoreCase("80")){						
									
									String temp_channel_name = (String) row.get("IP");
									if (temp_channel_name.contains("chaine_etablissement")) {
										// local channel of the establishment
										if (temp_channel_name.contains("http://")) {
											remotechanelurl.add(temp_channel_name);
										}else{
											remotechanelurl.add(protocole
													+ (String) row.get("IP")
													);
										}

									}else{
										remotechanelurl.add(protocole
												+ (String) row.get("IP")
												);
									}
								}else{
									
									remotechanelurl.add(protocole
											+ (String) row.get("IP")
											+":"+port
											);
								}
							// Rows without gratuite count as "0", which processChannelImgFinish
							// treats as not free.
							if (row.has("gratuite")) {
								remotechanel_gratuite.add(row.getString("gratuite"));
							} else {
								remotechanel_gratuite.add("0");
							}
						} else {
							// A row with no Country throws JSONException here, which skips the
							// row.
							String jsoncountry = (String) row.get("Country");
							if (jsoncountry.equalsIgnoreCase(choosedcountry)) {
								try {
									remotechanelids.add((String) row.get("id"));
								} catch (Exception e) {
									Log.d("num_chan", e.toString());
									remotechanelids.add((so + 1) + "");
								}
								try {
									remotechanel_num.add((String) row.get("num_chan"));
								} catch (Exception e) {
									Log.d("num_chan", e.toString());
									remotechanel_num.add((so + 1) + "");
								}
								remotechanellangs.add(langs);
								try {
									localchanelimage.add((String) row
											.get("path"));
									remotechanelimage
											.add(Utilities.serverimages
													+ row.get("path"));

								} catch (Exception e) {
									remotechanelimage
											.add(Utilities.serverimages
													+ "tele.png");
									localchanelimage.add("tele.png");
								}
								remotechanelname.add((String) row.get("Name"));
								String protocole = "udp://@";
								try {
									protocole = (String) row.get("Protocole");
								} catch (Exception e) {
									Log.d("num_chan", e.toString());
								}
									String port=row.optString("Port");
									if(port.equalsIgnoreCase("")|| port.equalsIgnoreCase("vide") ||port.equalsIgnoreCase(" ") ||port.equalsIgnoreCase("80")){						
										remotechanelurl.add(protocole
												+ (String) row.get("IP")
												);
									}else{
										remotechanelurl.add(protocole
												+ (String) row.get("IP")
												+":"+port
												);
									}
								if (row.has("gratuite")) {
									remotechanel_gratuite.add(row.getString("gratuite"));
								} else {
									remotechanel_gratuite.add("0");
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			getRemoteChannelsImage(remotechanelimage, remotechanelname,
					remotechanelurl, displayit, remotechanellangs, remotechanelids,remotechanel_num,
					remotechanel_gratuite);
		}
	}

	/**
	 * Adds the country if no case-insensitive match is present, and returns its count argument
	 * unchanged.
	 */
	private int addCountryIFNotExist(int country, String countryrecord) {
		boolean exist = false;
		for (int c = 0; c < countries.size(); c++) {
			if (countries.get(c).equalsIgnoreCase(countryrecord)) {
				exist = true;
			}
		}
		if (!exist) {
			countries.add(countryrecord);
		}

		return country;
	}

	/**
	 * Reads a JSON file exposed through a content provider and joins its lines without separators.
	 * On success it returns a table with state true and the text under reponse. On failure, for
	 * example when the file cannot be opened, it returns state false, reponse "error" and the
	 * exception text under error.
	 */
	private Hashtable<String, Object> sharedDataFromProvider(String filename) {
		Hashtable<String, Object> shareddata = new Hashtable<String, Object>();
		Uri uri = Uri
				.parse("content://com.telneria.rosariservice.fileprovider/service_shared_by_provider/iptv_working/jsonfiles/"+filename);
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			// try (r) closes the reader after reading; this form, with an existing variable, needs
			// the Java 9 language level.
			try (r) {
				for (String line; (line = r.readLine()) != null;) {
					total.append(line);
				}
				Log.d("is", total.toString());
				shareddata.put("state", true);
				shareddata.put("reponse", total.toString());
				return shareddata;
			} catch (IOException e) {
				Log.d("IOException sharedDataFromProvider", e.toString());
				shareddata.put("state", false);
				shareddata.put("reponse", "error");
				shareddata.put("error", e.toString());
				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.d(" Exception sharedDataFromProvider", e.toString());
			shareddata.put("state", false);
			shareddata.put("reponse", "error");
			shareddata.put("error", e.toString());
		}
		return shareddata;
	}

	/**
	 * Same read from the landing-page folder. On failure only state is set, plus reponse for read
	 * errors. isChannelBlocked then finds no usable reply and blocks every channel that is not
	 * free.
	 */
	private Hashtable<String, Object> sharedDataFromProviderBQ(String filename) {
		Hashtable<String, Object> shareddata = new Hashtable<String, Object>();
		Uri uri = Uri
				.parse("content://com.telneria.rosariservice.fileprovider/service_shared_by_provider/landingpage_working/jsonfiles/"+filename);
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			try (r) {
				for (String line; (line = r.readLine()) != null;) {
					total.append(line);
				}
				Log.d("is", total.toString());
				shareddata.put("state", true);
				shareddata.put("reponse", total.toString());
				return shareddata;
			} catch (IOException e) {
				Log.d("IOException sharedDataFromProvider", e.toString());
				shareddata.put("state", false);
				shareddata.put("reponse", "error");
				Log.e("SharedBQ",e.toString());
			}

		} catch (Exception e) {
			Log.d(" Exception sharedDataFromProvider", e.toString());
			shareddata.put("state", false);
			Log.e("SharedBQ",e.toString());

		}
		return shareddata;
	}

	/**
	 * Reads the channel file synchronously on the calling thread and processes it at once. Without
	 * a country it clears the collected countries and resets countrytype to 0 ("ALL"). The call
	 * name is added so that checkReposne can report which call failed.
	 */
	private void getRemoteChannels(String country) {
		if (country != null) {
			showWaitingDialog("Loading " + country + " Channels...");
		} else if (country == null) {
			countries.clear();
			sp.edit().putInt("countrytype", 0).apply();
			showWaitingDialog("Loading Channels...");
		} else {
			showWaitingDialog("Loading Channels by language...");
		}
        
        Hashtable<String, Object> result = sharedDataFromProvider("jsonchannels.json");
        result.put("call","getJsonIPTVChannels");
        processfinishedDownloadChannels(result, country);
	}

	/**
	 * Keeps only the last path segment of each image URL, so ".../images/news.png" gives
	 * "news.png". It then packs the seven channel lists as Vector elements 0 to 6, in the order
	 * processChannelImgFinish reads them.
	 */
	private void getRemoteChannelsImage(ArrayList<String> remotecatimage,
			ArrayList<String> remotecatname, ArrayList<String> remotechanelurl,
			boolean displayit, ArrayList<Vector<Vector<String>>> remotechanellangs,ArrayList<String> remotechanelids,ArrayList<String> remotechanel_num,
			ArrayList<String> remotechanel_gratuite) {
		ArrayList<String> savedimglist = new ArrayList<String>();
		for (int i = 0; i < remotecatimage.size(); i++) {
			savedimglist.add(Uri.parse(remotecatimage.get(i))
					.getLastPathSegment());
		}
		Vector imagewithnames = new Vector();
		imagewithnames.add(savedimglist);
		imagewithnames.add(remotecatname);
		imagewithnames.add(remotechanelurl);
		imagewithnames.add(remotechanellangs);
		imagewithnames.add(remotechanelids);
		imagewithnames.add(remotechanel_num);
		imagewithnames.add(remotechanel_gratuite);
		processChannelImgFinish(imagewithnames);
	}

	/**
	 * Creates the channel drawer items. A channel whose gratuite is "1" is never blocked; any
	 * other is blocked unless its name appears in the bouquet file. The list is then sorted by the
	 * saved type (default 0, numeric), which rebuilds id_to_pos. The first load in this instance
	 * tunes row 0 once the list has laid out; later loads only check row 0.
	 */
	@Override
	public void processChannelImgFinish(Vector result) {
		ArrayList<String> images = (ArrayList<String>) result.get(0);
		ArrayList<String> appnames = (ArrayList<String>) result.get(1);
		ArrayList<String> channelurl = (ArrayList<String>) result.get(2);
		ArrayList<Vector<Vector<String>>> remotechanellangs = (ArrayList<Vector<Vector<String>>>) result
				.get(3);
		ArrayList<String> eltids = (ArrayList<String>) result.get(4);
		ArrayList<String> chanel_num = (ArrayList<String>) result.get(5);
		ArrayList<String> channels_gratuite = (ArrayList<String>) result.get(6);
		ndi = new NavDrawerItem[appnames.size()];
		actualileftlistcount = appnames.size();
		ImageButton[] buttons = new ImageButton[appnames.size()];
		LinearLayout[] layouts = new LinearLayout[appnames.size()];
		LinearLayout.LayoutParams llelayoutParams = new LinearLayout.LayoutParams(
				200, 100);
		GridLayout.LayoutParams gridlayoutParams = new GridLayout.LayoutParams();
		gridlayoutParams.setMargins(5, 5, 5, 5);
		TextView[] views = new TextView[appnames.size()];
		Hashtable<String,Object> providerBQdata=sharedDataFromProviderBQ("allbouquetschannels.json");
		Log.d("BQ",providerBQdata.toString());
		boolean bq_data_state=false;
		if (providerBQdata.containsKey("state")) {
			bq_data_state=(Boolean) providerBQdata.get("state");
		}
		for (int i = 0; i < appnames.size(); i++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			BitmapFactory.decodeFile(images.get(i), options);
			if (bq_data_state) {
				if (channels_gratuite.get(i).equalsIgnoreCase("1")) {
					ndi[i] = new NavDrawerItem(images.get(i), appnames.get(i),
							channelurl.get(i), "channels", eltids.get(i),
							remotechanellangs.get(i),
							chanel_num.get(i),
							false);
				} else {
					ndi[i] = new NavDrawerItem(images.get(i), appnames.get(i),
							channelurl.get(i), "channels", eltids.get(i),
							remotechanellangs.get(i),
							chanel_num.get(i),
							isChannelBlocked(providerBQdata, appnames.get(i)));
				}
			}else{
				if (channels_gratuite.get(i).equalsIgnoreCase("1")) {
					ndi[i] = new NavDrawerItem(images.get(i), appnames.get(i),
							channelurl.get(i), "channels", eltids.get(i),
							remotechanellangs.get(i),
							chanel_num.get(i),
							false);
				} else {
					ndi[i] = new NavDrawerItem(images.get(i), appnames.get(i),
							channelurl.get(i), "channels", eltids.get(i),
							remotechanellangs.get(i),
							chanel_num.get(i),
							isChannelBlocked(providerBQdata, appnames.get(i)));
				}
			}
		}
		sortChannels(sp.getInt("sortingtype", 0));
		int arechannelchoosed = sp.getInt("arechannelchoosed", 0);
		if (arechannelchoosed != 0 && !(first_launch)) {
			mDrawerList.post(new Runnable() {
				@Override
				public void run() {
					visibleelementbycat = getVisibleElement();
					selectedchannelbycat = 0;
					mDrawerList.setItemChecked(selectedchannelbycat, true);
				}
			});
			removeWaitingDialog();
		} else {
			addTimerOpen(15000, false);
			sp.edit().putInt("arechannelchoosed", 1).apply();
			first_launch = false;

			mDrawerList.post(new Runnable() {
				@Override
				public void run() {
					visibleelementbycat = getVisibleElement();
					goToChannel(0, false);
					selectedchannelbycat = 0;
				}
			});
			removeWaitingDialog();
		}

	}

	/**
	 * Returns false only if the bouquet JSON has an object value whose name equals channel_name,
	 * ignoring case. A missing reply, an unparsable reply or no match all count as blocked.
	 */
	private boolean isChannelBlocked(Hashtable<String,Object> providerBQdata, String channel_name) {
		if (providerBQdata.containsKey("reponse")) {
			JSONObject theresult = null;
			try {
				theresult = new JSONObject((String) providerBQdata.get("reponse"));
			} catch (JSONException e) {
				Log.e("isChannelBlocked","error parsing Document, probably inexist");
				return true;
			}
			for (@SuppressWarnings("unchecked")
			Iterator<String> iter = theresult.keys(); iter.hasNext();) {
				String key = iter.next();
				try {
					if (theresult.get(key) instanceof JSONObject) {
						JSONObject row = (JSONObject) theresult.get(key);
						if (row.has("name")) {
							String channel_Name_inbouquet=(String) row.get("name");
							if (channel_name.equalsIgnoreCase(channel_Name_inbouquet)) {
								return false;
							}
						}
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return true;
		}else{
			Log.e("isChannelBlocked","bq document result not containg reponse key");
			return true;
		}

	}

	/**
	 * Last visible index minus first visible index, which is one less than the number of visible
	 * rows: rows 0 to 9 give 9.
	 */
	public int getVisibleElement() {
		int firstvisible = mDrawerList.getFirstVisiblePosition();
		int lastvisible = mDrawerList.getLastVisiblePosition();
		return lastvisible - firstvisible;
	}

	/**
	 * Retry restarts the screen by finishing and relaunching the same intent.
	 */
	private void showAlertRetry(String title, String message) {

		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						MainActivity.this.finish();
						MainActivity.this.startActivity(MainActivity.this
								.getIntent());
						Log.d("showAlertRetry", "showAlertRetry called");

					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * For an error result, shows the retry dialog, logs the call name and error text, and returns
	 * false; such a result must hold the call and error keys. Any other reponse value passes.
	 */
	private boolean checkReposne(Hashtable<String, Object> result) {
		if (result.get("reponse").toString().equalsIgnoreCase("error")) {
			showAlertRetry("error",
					"An error has occured, an email was sent to the administrator.");
			sendLog(sp.getString("name", ""), sp.getString("etab_id", ""), result
					.get("call").toString() + " "
					+ result.get("error").toString());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends a log line for the box name and establishment in a LogRPCtasks task;
	 * processLogfinished only logs the reply.
	 */
	protected void sendLog(String box_id, String etab_id, String message) {
		LogRPCtasks jart = new LogRPCtasks(this, box_id, etab_id, message);
		jart.delegate = this;
		String[][] varData = {};
		jart.execute(varData);
	}

	private int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	private int getScreenHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	/**
	 * True only when an active network exists and is connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Replaces the layout with the offline page; Retry relaunches the activity with its original
	 * intent.
	 */
	private void showOfflinepage() {
		setContentView(R.layout.offlinepage);
		new AlertDialog.Builder(this)
				.setTitle("Connexion internet indisponible !")
				.setMessage("Vérifier votre connexion internet.")
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MainActivity.this.finish();
								MainActivity.this.startActivity(MainActivity.this
										.getIntent());
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private void showValidDatapage() {
		setContentView(R.layout.offlinepage);
		new AlertDialog.Builder(this)
				.setTitle("Donn\u00c3\u00a9es non valide !")
				.setMessage(
						"Si le problème persiste aprés le redémarrage contacter l'administrateur.")
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MainActivity.this.finish();
								MainActivity.this.startActivity(MainActivity.this
										.getIntent());
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Keeps one progress dialog per activity. The first call creates it, not cancellable by back
	 * or an outside touch; later calls only change its message and show it.
	 */
	public void showWaitingDialog(String message) {
		Log.d("showWaitingDialog", message);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	/**
	 * Needs showWaitingDialog to have run first, since progressDialog is read without a null
	 * check.
	 */
	public void removeWaitingDialog() {

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Maps the digit key codes 1 to 9 to their values; KEYCODE_0 and any other code give 0.
	 */
	private int getPadNumber(int keyCode) {
		int i = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_1:
			i = 1;
			break;
		case KeyEvent.KEYCODE_2:
			i = 2;
			break;
		case KeyEvent.KEYCODE_3:
			i = 3;
			break;
		case KeyEvent.KEYCODE_4:
			i = 4;
			break;
		case KeyEvent.KEYCODE_5:
			i = 5;
			break;
		case KeyEvent.KEYCODE_6:
			i = 6;
			break;
		case KeyEvent.KEYCODE_7:
			i = 7;
			break;
		case KeyEvent.KEYCODE_8:
			i = 8;
			break;
		case KeyEvent.KEYCODE_9:
			i = 9;
			break;
		}
		return i;
	}

	/**
	 * Opens the drawer. After a direct channel change, the video holder is hidden while the drawer
	 * opens and shown again 300 ms later with a relayout.
	 */
	public void openUpUp() {
		globaltopofepgdivstatic = (LinearLayout) findViewById(R.id.globaltopofepgdivstatic);
		globaltopofepgdivstatic.setVisibility(View.GONE);
		if (chanelchangeddirectly) {
			final RelativeLayout thevvholder = (RelativeLayout) findViewById(R.id.thevvholder);
			thevvholder.setVisibility(View.GONE);
			mDrawerLayout.openDrawer(Gravity.LEFT);
			myvideoviewvisibility = new Runnable() {
				@Override
				public void run() {

					thevvholder.setVisibility(View.VISIBLE);
					mDrawerLayout.requestLayout();
					mDrawerLayout.invalidate();
				}
			};
			handlermyvideoviewvisibility.postDelayed(myvideoviewvisibility, 300);
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Toggles the drawer, with closing subject to bloc_drawer, using the same 300 ms holder hide
	 * as openUpUp. It always rearms the 15 s auto-close.
	 */
	public void openUpDown() {
		Log.d("chanelchangeddirectly", " " + chanelchangeddirectly);
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			closedrawer();
		} else {
			globaltopofepgdivstatic = (LinearLayout) findViewById(R.id.globaltopofepgdivstatic);
			globaltopofepgdivstatic.setVisibility(View.GONE);
			if (chanelchangeddirectly) {
				final RelativeLayout thevvholder = (RelativeLayout) findViewById(R.id.thevvholder);
				thevvholder.setVisibility(View.GONE);
				mDrawerLayout.openDrawer(Gravity.LEFT);
				mDrawerLayout.requestLayout();
				mDrawerLayout.invalidate();
				myvideoviewvisibility = new Runnable() {
					@Override
					public void run() {

						thevvholder.setVisibility(View.VISIBLE);
						mDrawerLayout.requestLayout();
						mDrawerLayout.invalidate();
					}
				};
				handlermyvideoviewvisibility.postDelayed(myvideoviewvisibility,
						300);
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		}
		addTimerOpen(15000, false);
	}

	/**
	 * Click handler that opens the drawer, forces a relayout and rearms the auto-close.
	 */
	public void open(View v) {
		Log.d("open", "ok");

		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
			mDrawerLayout.requestLayout();
			mDrawerLayout.invalidate();
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
			mDrawerLayout.requestLayout();
			mDrawerLayout.invalidate();
		}
		addTimerOpen(15000, false);
	}

	/**
	 * Click handler that goes through openUpDown, so it toggles the drawer rather than only
	 * closing it.
	 */
	public void closedrawer(View v) {
		Log.d("open", "ok");
		openUpDown();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hide the search action while the drawer is open
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		// Hides the web-search action while the drawer list is open.
		menu.findItem(R.id.action_websearch).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.action_websearch:
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			// Only start it if some activity can handle the intent
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Shows the categories in the drawer
	public void displayCategoriesMethod(View v) {

		// Sorts the categories A-Z, enters category mode for the key handlers, checks the first
		// row and rearms the auto-close.
		adapter = new NavDrawerAdapter(MainActivity.this,
				R.layout.drawer_list_item, catndi, this, sp);
		adapter.notifyDataSetChanged();
		adapter.sort(ALPHABETICAL_ORDER1);
		mDrawerList.setAdapter(adapter);
		iscatAdapterDisplayed = true;
		if (mDrawerList.getCount() > 0) {
			mDrawerList.setItemChecked(0, true);
		}
		addTimerOpen(15000, false);

	}

	/**
	 * Hides the subtitle hint after 15 s, removing any earlier pending hide first; both arguments
	 * are ignored.
	 */
	public void addTimerSub(int i, boolean canceltimer) {
		handleropensub.removeCallbacks(runnableopensub);
		runnableopensub = new Runnable() {
			@Override
			public void run() {
				TextView subtextnotif = (TextView) findViewById(R.id.subtextnotif);
				if (subtextnotif != null) {
					subtextnotif.setVisibility(View.GONE);
				}
				Log.d("addTimerOpensub", "addTimerOpensub");
			}
		};
		handleropensub.postDelayed(runnableopensub, 15000);

	}

	/**
	 * Single auto-close timer. With canceltimer true it only removes the pending runnable.
	 * Otherwise it replaces that runnable with one that runs after i ms, hides the static banner
	 * and closes an open drawer, showing the subtitle hint the first time. A call with 0 and false
	 * therefore closes on the next message-loop turn, and each call restarts the countdown.
	 */
	public void addTimerOpen(int i, boolean canceltimer) {
		if (canceltimer) {
			Log.d("addTimerOpen", "canceled");
			handleropen.removeCallbacks(runnableopen);
		} else {
			// Cancel the current runnable if it exists
			handleropen.removeCallbacks(runnableopen);
			runnableopen = new Runnable() {
				@Override
				public void run() {
					globaltopofepgdivstatic = (LinearLayout) findViewById(R.id.globaltopofepgdivstatic);
					globaltopofepgdivstatic.setVisibility(View.GONE);
					if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
						closedrawer();
						Log.d("subnotif", "show");
						// Shows the subtitle hint once
						if (sub_notif_first_time) {
							TextView subtextnotif = (TextView) findViewById(R.id.subtextnotif);
							if (subtextnotif != null) {
								subtextnotif.setVisibility(View.VISIBLE);
								addTimerSub(15000, false);
								sub_notif_first_time = false;
							}
						}
					}

				}
			};
			handleropen.postDelayed(runnableopen, i);
			Log.d("addTimerOpen", "addTimerOpen");
		}
	}

	/**
	 * Does nothing while a stream is preparing (bloc_drawer is true).
	 */
	protected void closedrawer() {
		Log.d("closedrower", "closed"+sub_notif_first_time);
		if(!bloc_drawer){
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			if (sub_notif_first_time) {
				TextView subtextnotif = (TextView) findViewById(R.id.subtextnotif);
				if (subtextnotif != null) {
					subtextnotif.setVisibility(View.VISIBLE);
					addTimerSub(15000, false);
					sub_notif_first_time = false;
				}
			}
		}
		
	}

	/**
	 * Each sort builds a new adapter over ndi and rebuilds id_to_pos using ndi's indices as list
	 * rows. It therefore relies on ndi being in the same order as the adapter after the sort.
	 */
	public void sortAscendingChannelsMethod() {

		adapter = new NavDrawerAdapter(MainActivity.this,
				R.layout.drawer_list_item, ndi, this, sp);

		adapter.sort(ALPHABETICAL_ORDER1);
		adapter.notifyDataSetChanged();
		mDrawerList.setAdapter(adapter);
		id_to_pos.clear();
		for (int j = 0; j < ndi.length; j++) {
			id_to_pos.put(Integer.parseInt(ndi[j].num_chan), j);
		}

	}

	/**
	 * Numeric sort; id_to_pos is rebuilt the same way as in sortAscendingChannelsMethod.
	 */
	public void sortnumericChannelsMethod() {
		adapter = new NavDrawerAdapter(MainActivity.this,
				R.layout.drawer_list_item, ndi, this, sp);

		adapter.sort(NUMERICAL_ORDER);
		adapter.notifyDataSetChanged();
		mDrawerList.setAdapter(adapter);
		id_to_pos.clear();
		for (int j = 0; j < ndi.length; j++) {
			id_to_pos.put(Integer.parseInt(ndi[j].num_chan), j);
		}

	}

	/**
	 * Z-A sort, with the same id_to_pos rebuild.
	 */
	public void sortdescendingChannelsMethod() {

		adapter = new NavDrawerAdapter(MainActivity.this,
				R.layout.drawer_list_item, ndi, this, sp);
		adapter.sort(ALPHABETICAL_ORDER2);
		mDrawerList.setAdapter(adapter);
		id_to_pos.clear();
		for (int j = 0; j < ndi.length; j++) {
			id_to_pos.put(Integer.parseInt(ndi[j].num_chan), j);
		}

	}

	/**
	 * Read the specified file as string.
	 * 
	 * @param filePath
	 *            the path to the file
	 */
	public static String loadFileAsString(String filePath) throws IOException {
		// Appends the file in 1024-character chunks until read returns -1.
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}

	/**
	 * Reads the eth0 address file, upper-cases it and keeps the first 17 characters: six two-digit
	 * hex groups plus five colons. Returns null if the file cannot be read.
	 */
	public String getMacAddress() {
		String addressmac = null;
		try {
			addressmac = loadFileAsString("/sys/class/net/eth0/address")
					.toUpperCase().substring(0, 17);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addressmac;
	}

	private void updateEPG(View view) {

	}

	/**
	 * Modulo with a non-negative result for positive y: mod(-1, 5) = 4, where % alone gives -1.
	 */
	private int mod(int x, int y) {
		int result = x % y;
		return result < 0 ? result + y : result;
	}

	@Override
	public void processLogfinished(String reponse) {
		Log.d("log", reponse);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * A reply containing "vide" hides the programme panels. Any other reply is parsed as JSON, the
	 * panels are shown, and they are filled with the current and next event fields.
	 */
	@Override
	public void processEPGFinish(String results, boolean update, boolean erreur, int position) {
		Log.d("currenteventname", results);
		if(results.contains("vide")){
			epglayouts = (LinearLayout) findViewById(R.id.epglayouts);
			epglayouts.setVisibility(View.GONE);
			globaltopepgtohide = (LinearLayout) findViewById(R.id.globaltopepgtohide);
			globaltopepgtohide.setVisibility(View.GONE);
			globaltopepgtohidestatic = (LinearLayout) findViewById(R.id.globaltopepgtohidestatic);
			globaltopepgtohidestatic.setVisibility(View.GONE);
		}else{
			JSONObject json;
			try {
				json = new JSONObject(results);
				try {
					{
						epglayouts = (LinearLayout) findViewById(R.id.epglayouts);
						epglayouts.setVisibility(View.VISIBLE);
	
						globaltopepgtohide = (LinearLayout) findViewById(R.id.globaltopepgtohide);
						globaltopepgtohide.setVisibility(View.VISIBLE);
	
						globaltopepgtohidestatic = (LinearLayout) findViewById(R.id.globaltopepgtohidestatic);
						globaltopepgtohidestatic.setVisibility(View.VISIBLE);
						String currenteventname = json
						.getString("currenteventname");
						String currenteventtime = json
						.getString("currenteventtime");
						String currenteventtext = json
						.getString("currenteventtext");
						String nexteventname = json.getString("nexteventname");
						String nexteventtime = json.getString("nexteventtime");
						String nexteventtext = json.getString("nexteventtext");
						String name = json.getString("name");
						updateEPGs(currenteventname, currenteventtext,
								currenteventtime, nexteventname, nexteventtext,
								nexteventtime, position, name);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Copies the current and next event names, times and texts into the programme views, then
	 * starts the progress bar.
	 */
	private void updateEPGs(String currenteventname, String currenteventtext,
			String currenteventtime, String nexteventname,
			String nexteventtext, String nexteventtime, int position,
			String name) {
		Log.d("currenteventname", currenteventname);
		TextView epgdetailprogramname = (TextView) findViewById(R.id.epgdetailprogramname);
		epgdetailprogramname.setText(currenteventname);
		Log.d("currenteventname", currenteventname);
		TextView toprightchannelprogramname = (TextView) findViewById(R.id.toprightchannelprogramname);
		toprightchannelprogramname.setText(currenteventname);
		Log.d("currenteventtime", currenteventtime);
		TextView toprightchannelfrom = (TextView) findViewById(R.id.toprightchannelfrom);
		toprightchannelfrom.setText(currenteventtime);
		TextView toprightchannelprogramnamestatic = (TextView) findViewById(R.id.toprightchannelprogramnamestatic);

		toprightchannelprogramnamestatic.setText(currenteventname);
		Log.d("currenteventtime", currenteventtime);
		TextView toprightchannelfromstatic = (TextView) findViewById(R.id.toprightchannelfromstatic);
		toprightchannelfromstatic.setText(currenteventtime);
		TextView toprightchanneltostatic = (TextView) findViewById(R.id.toprightchanneltostatic);
		toprightchanneltostatic.setText(nexteventtime);
		TextView bottomfrom = (TextView) findViewById(R.id.bottomfrom);
		bottomfrom.setText(currenteventtime);
		TextView progressfrom = (TextView) findViewById(R.id.progressfrom);
		progressfrom.setText(currenteventtime);
		Log.d("nexteventtime", nexteventtime);
		TextView toprightchannelto = (TextView) findViewById(R.id.toprightchannelto);
		toprightchannelto.setText(nexteventtime);
		TextView bottomto = (TextView) findViewById(R.id.bottomto);
		bottomto.setText(nexteventtime);
		TextView progressto = (TextView) findViewById(R.id.progressto);
		progressto.setText(nexteventtime);
		TextView nexttime = (TextView) findViewById(R.id.nexttime);
		nexttime.setText(nexteventtime);
		Log.d("currenteventtext", currenteventtext);
		TextView currenteventtextview = (TextView) findViewById(R.id.currenteventtext);
		currenteventtextview.setText(currenteventtext);
		TextView nextprogramme = (TextView) findViewById(R.id.nextprogramme);
		nextprogramme.setText(nexteventname);
		setupProgressbar(currenteventtime, nexteventtime, position, name);

	}

	/**
	 * Parses both times as HH:mm on the same epoch day. min is the minutes left after whole hours
	 * are removed: 20:00 to 20:45 gives 45, while 20:00 to 21:00 gives 0 and starts no animation.
	 * All running bars are marked stopped before this position's bar starts.
	 */
	private void setupProgressbar(String currenteventtime,
			String nexteventtime, int position, String name) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		Date date1 = null, date2 = null;
		try {
			date1 = simpleDateFormat.parse(currenteventtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = simpleDateFormat.parse(nexteventtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long difference = date2.getTime() - date1.getTime();
		int days = (int) (difference / (1000 * 60 * 60 * 24));
		int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
		int min = (int)
		(difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours))
				/ (1000 * 60);
		if (hours < 0) {
			hours = -hours;
		}
		Log.i("======= min", " :: " + min);
		int seconds = getepgDateDifference(date1);
		if (min > 0) {
			stopProgressBar(position);
			animateProgressBar(min, position, name, seconds);
		}
	}

	/**
	 * Seconds from the event start to now, both reduced to HH:mm so the date drops out; a start of
	 * 20:00 with the time now 20:12 gives 720.
	 */
	private int getepgDateDifference(Date date1) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String servertime = sdf.format(cal.getTime());
		Log.e("TEST", servertime);
		Date dateserver = null;
		try {
			dateserver = simpleDateFormat.parse(servertime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		long difference = dateserver.getTime() - date1.getTime();
		int days = (int) (difference / (1000 * 60 * 60 * 24));
		int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
		int min = (int)
		(difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours))
				/ (1000 * 60);
		long diffInSec = TimeUnit.MILLISECONDS.toSeconds(difference);
		int seconds = (int) diffInSec;

		if (hours < 0) {
			hours = -hours;
		}
		Log.i("======= seconds", " :: " + seconds);
		return seconds;
	}

	/**
	 * Marks every position as stopped; the position argument is not used.
	 */
	private void stopProgressBar(int position) {
		initialise_interruptionpb();
	}

	private void initialise_interruptionpb() {

		for (int i = 0; i < interruptionpb.length; i++) {
			interruptionpb[i] = "stop";
		}

	}

	/**
	 * Starts a counting thread for one position unless a live one exists; in that case, resetting
	 * the flag to "start" lets the running thread update the bar again. The start value is 100 −
	 * (min·60 − seconds)·100/(min·60), so min 45 and seconds 720 give 100 − 1980·100/2700 = 100 −
	 * 73 = 27. The tick length is (min·60)/100·1000 ms with integer division, which is 27000 ms
	 * for min 45.
	 */
	private void animateProgressBar(final int min, final int position,
			final String name, final int seconds) {
		interruptionpb[position] = "start";
		if (threadpb[position] == null || !threadpb[position].isAlive()) {
			runnablepb[position] = new Runnable() {
				// Field initialisers run on the main thread when the runnable is created, so
				// findViewById is not called from the worker thread.
				private final ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar);
				int secondepasse = min * 60 - seconds;
				final int parttoadd = (secondepasse * 100) / (min * 60);
				int progressStatus = 100 - parttoadd;
				int interval = (min * 60) / 100 * 1000;

				@Override
				public void run() {
					Log.d("seconds", seconds + "");
					Log.d("secondepasse", secondepasse + "");
					Log.d("parttoadd", parttoadd + "");
					Log.d("progressStatus", progressStatus + "");
					// A start value of 100 begins again from 0.
					if (progressStatus == 100) {
						progressStatus = 0;
					}
					// The loop runs to 100 whatever the flag says; a "stop" flag only suppresses
					// the UI updates. Updates go through the main-thread handler because the bar
					// can only be touched on that thread.
					while (progressStatus < 100 && progressStatus >= 0) {
						progressStatus++;
						if (!interruptionpb[position].equalsIgnoreCase("stop")) {
							Log.d("progress " + position, progressStatus + "");
							handler.post(new Runnable() {
								@Override
								public void run() {
									pb.setProgress(progressStatus);
								}
							});
						}

						try {
							Thread.sleep(interval);
						} catch (InterruptedException e) {
							Log.d("Thread", "interrupted");
							e.printStackTrace();
						}
					}

					// When the bar completes while still started, the EPG is requested again on
					// the main thread for the next programme.
					if (!interruptionpb[position].equalsIgnoreCase("stop")) {

						if (progressStatus == 100) {

							handler.post(new Runnable() {
								@Override
								public void run() {
									showEPG(name, position, true);
								}
							});
						}
					}
				}
			};
			threadpb[position] = new Thread(runnablepb[position]);
			threadpb[position].start();
		}
	}

	/**
	 * Builds launcher tiles from rows whose active field is "1", in key order, with everything
	 * keyed by row id. A row whose package is the text "null" is a category: its image comes from
	 * the image server path and its description from the row. Any other row is an application,
	 * with its image from the server path, the description "Application" and its package stored.
	 * The display name comes from the field named by the lang_from_activity_value preference,
	 * falling back to title.
	 */
	@Override
	public void processLauncherfinished(Hashtable<String, Object> result,
			boolean update) {
		Log.d("processfinished", result.toString() + "");
		ArrayList<String> remotecatimage = new ArrayList<String>();
		Hashtable<String, String> remotecatname = new Hashtable<String, String>();
		ArrayList<String> remotecatids = new ArrayList<String>();
		Hashtable<String, String> remotecatdesc = new Hashtable<String, String>();
		Hashtable<String, String> remotecaticon = new Hashtable<String, String>();
		Hashtable<String, String> remotecatpkg = new Hashtable<String, String>();
		Hashtable<String, String> remotecatlongdesc = new Hashtable<String, String>();
		Hashtable<String, String> remotecatevent = new Hashtable<String, String>();
		Hashtable<String, String> remotecatstart = new Hashtable<String, String>();
		Hashtable<String, String> remotecatstop = new Hashtable<String, String>();
		Hashtable<String, String> remotestaticnames = new Hashtable<String, String>();
		Hashtable<String, String> remotecatposition = new Hashtable<String, String>();
		if (checkReposne(result)) {
			JSONObject theresult = null;
			try {
				theresult = new JSONObject((String) result.get("reponse"));
			} catch (JSONException e) {
				e.printStackTrace();
				result.put("reponse", "error");
				result.put("error", e.toString());
				checkReposne(result);
				return;
			}

			List sortedresult = listFromJsonSorted(theresult);
			Log.d("theresult", theresult.toString());
			for (int so = 0; so < sortedresult.size(); so++) {
				try {
					if (sortedresult.get(so) instanceof JSONObject) {
						JSONObject row = (JSONObject) sortedresult.get(so);
						String active = "0";
						try {
							active = (String) row.get("active");
						} catch (Exception e) {
						}
						if (active.equalsIgnoreCase("1")) {
							if (row.get("package").toString()
									.equalsIgnoreCase("null")) {
								remotecatimage.add(Utilities.serverimages
										+ row.get("path"));
								try {
									Log.d("lang2", sp.getString("lang_from_activity_value", "title"));
									remotecatname.put((String) row.get("id"),
											(String) row.get(sp.getString("lang_from_activity_value", "title")));
								} catch (Exception e) {
									remotecatname.put((String) row.get("id"),
											(String) row.get("title"));
								}
								
								remotestaticnames.put((String) row.get("id"), (String) row.get("title"));
								remotecatids.add((String) row.get("id"));
								remotecatdesc.put((String) row.get("id"),
										(String) row.get("description"));
								remotecaticon.put((String) row.get("id"),
										(String) row.get("path"));
								remotecatpkg.put((String) row.get("id"),
										"categorie");
								remotecatposition.put((String) row.get("id"),
										"position");

							} else {
								Log.d("remotecatimage", Utilities.serverimages
										+ row.get("path"));
								remotecatimage.add(Utilities.server
										+ row.get("path"));
								try {
									remotecatname.put((String) row.get("id"),
											(String) row.get(sp.getString("lang_from_activity_value", "title")));
								} catch (Exception e) {
									remotecatname.put((String) row.get("id"),
											(String) row.get("title"));
								}
								remotestaticnames.put((String) row.get("id"), (String) row.get("title"));
								
								remotecatids.add((String) row.get("id"));
								remotecatdesc.put((String) row.get("id"),
										"Application");
								remotecaticon.put((String) row.get("id"),
										(String) row.get("path"));
								remotecatpkg.put((String) row.get("id"),
										(String) row.get("package"));
								remotecatposition.put((String) row.get("id"),
										"position");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			getRemoteImage(remotecatimage, remotecatname, remotecatids,
					remotecatdesc, remotecaticon, update, remotecatpkg, remotestaticnames,
					remotecatposition);
		}

	}

	/**
	 * Packs the eight collections under Integer keys 1 to 8, in the order processImgFinish reads
	 * them.
	 */
	private void getRemoteImage(ArrayList<String> remotecatimage,
			Hashtable<String, String> remotecatname,
			ArrayList<String> remotecatids,
			Hashtable<String, String> remotecatdesc,
			Hashtable<String, String> remotecaticon, boolean update,
			Hashtable<String, String> remotecatpkg,
			Hashtable<String, String> remotestaticnames,
			Hashtable<String, String> remotecatposition) {
		Log.d("getRemoteImage", update + "");
		JsonRPCImagetask jsti = new JsonRPCImagetask(this, update);
		Hashtable imagewithnames = new Hashtable();
		imagewithnames.put(1, remotecatimage);
		imagewithnames.put(2, remotecatname);
		imagewithnames.put(3, remotecatids);
		imagewithnames.put(4, remotecatdesc);
		imagewithnames.put(5, remotecaticon);
		imagewithnames.put(6, remotecatpkg);
		imagewithnames.put(7, remotestaticnames);
		imagewithnames.put(8, remotecatposition);
		processImgFinish(imagewithnames, update);

	}

	/**
	 * Builds a grid with one tile per id, each tile a RelativeLayout holding an image button and a
	 * bold upper-case name. Tiles are placed three per row: px goes 0, 1, 2 and then back to 0
	 * with py one higher, so the fourth tile lands at column 0, row 1. The holder is shown and
	 * hidden again 10 s later.
	 */
	public void processImgFinish(Hashtable result, boolean update) {
		ArrayList<String> images = (ArrayList<String>) result.get(1);
		Hashtable<String, String> catnames = (Hashtable<String, String>) result
				.get(2);
		ArrayList<String> catids = (ArrayList<String>) result.get(3);
		Hashtable<String, String> catdesc = (Hashtable<String, String>) result
				.get(4);
		Hashtable<String, String> caticon = (Hashtable<String, String>) result
				.get(5);
		Hashtable<String, String> packages = (Hashtable<String, String>) result
				.get(6);
		Hashtable<String, String> remotestaticimage = (Hashtable<String, String>) result.get(7);
		Hashtable<String, String> position = (Hashtable<String, String>) result.get(8);

		LinearLayout catlayout_launcher = (LinearLayout) findViewById(R.id.categoriesLayout);
		catlayout_launcher.removeAllViews();
		GridLayout thecatgridlayout = new GridLayout(this);
		int px =-1;
		int py = 0;

		ImageButton[] catappbutton = new ImageButton[catnames.size()];
		GridLayout[] catgridlayouts = new GridLayout[catnames.size()];
		TextView[] cattextview = new TextView[catnames.size()];
		TextView[] cattextdescview = new TextView[catnames.size()];
		RelativeLayout[] LL = new RelativeLayout[catnames.size()];
		for (int cat = 0; cat < catnames.size(); cat++) {

			RelativeLayout.LayoutParams appnamelllayoutParams = new RelativeLayout.LayoutParams(
					getScreenWidth() / 6, getScreenHeight() / 5);
			appnamelllayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			Log.d("catnames IDS", catids.toString());
			Log.d("catnames names", catnames.toString());
			Log.d("catnames images", images.toString());
			catgridlayouts[cat] = new GridLayout(this);
			catappbutton[cat] = new ImageButton(this);
			catappbutton[cat].setAlpha(.9f);
			cattextview[cat] = new TextView(this);
			cattextdescview[cat] = new TextView(this);
			LL[cat] = new RelativeLayout(this);
			catgridlayouts[cat].setColumnCount(7);
			catgridlayouts[cat].setRowCount(3);
			catgridlayouts[cat].setTag(catnames.get(cat));
			catgridlayouts[cat].setVisibility(View.GONE);
			cattextview[cat].setText(catnames.get(catids.get(cat))
					.toUpperCase());
			cattextview[cat].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			cattextview[cat].setVisibility(View.INVISIBLE);
			cattextview[cat].setTypeface(null, Typeface.BOLD);
			cattextview[cat].setBackgroundResource(R.color.transparent);
			cattextview[cat].setTextColor(getResources().getColor(
					R.color.white));
			cattextview[cat].setTextSize(getResources().getDimension(
					R.dimen.catetxt));
			cattextview[cat].setTag(cat + "");
			cattextview[cat].setVisibility(View.VISIBLE);
			
			// Text view with the app name
			LL[cat].addView(cattextview[cat], appnamelllayoutParams);
			
			cattextdescview[cat].setText(catdesc.get(catids.get(cat)));
			cattextdescview[cat].setVisibility(View.GONE);
			cattextdescview[cat].setBackgroundResource(R.color.white);
			cattextdescview[cat].setTextColor(getResources().getColor(
					R.color.blue));
			cattextdescview[cat].setTextSize(getResources().getDimension(
					R.dimen.cattextdescsize));

			Log.d("cat idddd", catids.get(cat));
			Log.d("packaging", packages.get(catids.get(cat)) + "");

			// Applications take their icon from the provider's image folder. Categories do too,
			// unless their title is "meteo", which gets no image.
			if (!packages.get(catids.get(cat)).equalsIgnoreCase("")) {
				Log.d("caticon.get", caticon.get(catids.get(cat)) + "");
				String newimagepath = caticon.get(catids.get(cat));
				catappbutton[cat].setImageURI(null);
				catappbutton[cat]
						.setImageURI(Uri
								.parse("content://com.telneria.rosariservice.fileprovider/service_shared_by_provider/landingpage_working/images/"
										+ newimagepath));
			} else {
				if (!remotestaticimage.get(catids.get(cat)).equalsIgnoreCase("meteo")) {

					catappbutton[cat].setImageURI(Uri
							.parse("content://com.telneria.rosariservice.fileprovider/service_shared_by_provider/landingpage_working/images/"
									+ caticon.get(catids.get(cat))));
				}

			}

			catappbutton[cat].setTag(cat);
			catappbutton[cat].setId(cat);
			catappbutton[cat].setVisibility(View.VISIBLE);
			catappbutton[cat].setBackgroundResource(R.color.transparent);
			catappbutton[cat].setScaleType(ImageView.ScaleType.FIT_XY);
			catappbutton[cat].setFocusable(true);
			// Focus swaps the background between the selector drawable and dark blue, for both the
			// button and its tile.
			catappbutton[cat]
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (v.hasFocus()) {
								v.setBackgroundResource(R.drawable.cat_item_selector);
							} else {
								v.setBackgroundResource(R.color.darkblue);
							}
						}
					});
			RelativeLayout.LayoutParams catappbuttonparam = new RelativeLayout.LayoutParams(
					getScreenWidth() / 5, getScreenHeight() / 3);
			// Category image button
			LL[cat].addView(catappbutton[cat], 0,catappbuttonparam);

			Log.d("katikouti", catnames.get(catids.get(cat)));
			LL[cat].setTag(cat + "");
			LL[cat].setFocusable(true);
			LL[cat].setFocusableInTouchMode(true);
			LL[cat].setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (v.hasFocus()) {
						v.setBackgroundResource(R.drawable.cat_item_selector);
					} else {
						v.setBackgroundResource(R.color.darkblue);
					}
				}
			});
			int catleft_position = Integer.parseInt(catids.get(cat)) + 100;

			int cattop_position = Integer.parseInt(catids.get(cat)) + 100;
			Log.d("valuesx " + catids.get(cat), catleft_position + "");
			Log.d("valuesy " + catids.get(cat), cattop_position + "");

			// Three columns per row
			if (px < 2) {
				px++;
			} else {
				px = 0;
				py++;
			}
			

			if (catnames.size()> 0) {
				GridLayout.LayoutParams param = new GridLayout.LayoutParams();
				param.height =GridLayout.LayoutParams.WRAP_CONTENT;
				param.width = GridLayout.LayoutParams.WRAP_CONTENT;
				param.setGravity(Gravity.CENTER);
		        param.columnSpec = GridLayout.spec(px);
		        param.rowSpec = GridLayout.spec(py);
				thecatgridlayout.addView(LL[cat],param);

			}

		}
		catlayout_launcher.addView(thecatgridlayout);
		catlayout_launcher.setVisibility(View.VISIBLE);

		if (LL.length > 0) {
			catlayout_launcher.setVisibility(View.VISIBLE);
			final RelativeLayout thelauncherholder = (RelativeLayout) findViewById(R.id.thelauncherholder);
			thelauncherholder.setVisibility(View.VISIBLE);
			launcherCatsDelayer(10000);
		}

	}

	/**
	 * Hides the launcher holder after i ms, replacing any earlier pending hide.
	 */
	private void launcherCatsDelayer(int i) {
		// Cancel the current runnable if it exists
		handleropenlauncher.removeCallbacks(runnableopenlauncher);
		runnableopenlauncher = new Runnable() {
			@Override
			public void run() {
				RelativeLayout thelauncherholder = (RelativeLayout) findViewById(R.id.thelauncherholder);
				if (thelauncherholder != null) {
					thelauncherholder.setVisibility(View.GONE);
				}
			}
		};
		handleropenlauncher.postDelayed(runnableopenlauncher, i);
		Log.d("addTimerOpen", "addTimerOpen");
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		/**
		 * Plays the clicked row whether it is blocked or not, since selectItem shows the dialog
		 * for blocked rows, and rearms the auto-close.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Vector<?> vl = (Vector<?>) view.getTag();
			String[] tag = (String[]) (vl.get(1));

			if (ndi[position].blocked) {
				selectItem(null, position, "channels");
			} else {

				selectItem(null, position, "channels");
				updateEPG(view);

			}
			addTimerOpen(15000, false);

		}

	}

	private class DrawerItemScrollListener implements
			AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		/**
		 * Keeps the drawer open while the user scrolls: scrolling cancels the auto-close, and the
		 * 15 s countdown starts again when scrolling stops.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				addTimerOpen(15000, false);
			} else {
				addTimerOpen(0, true);
			}
		}

	}

	/**
	 * Fragment that plays a stream on a SurfaceView with its own MediaPlayer. Its data source is
	 * the static field ARG_PLANET_NUMBER, which onCreateView also copies into videoSrc, and
	 * CHANNEL_NUMBER fills its number overlay.
	 */
	public static class PlanetFragment extends Fragment implements
			SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {
		public static String CHANNEL_NUMBER;
		public static String ARG_PLANET_NUMBER = "planet_number";
		public static String LOCATION = "com.compdigitec.libvlcandroidsample.VideoActivity.location";
		private VideoView mPreview;
		MediaPlayer mediaPlayer;
		private MediaPlayer mp;
		LinearLayout parenttoprightchannelinfo;
		SurfaceView playerSurfaceView;
		SurfaceHolder surfaceHolder;
		TextView toprightchannelinfo;
		String videoSrc = "udp://@224.2.2.1:1234";

		public PlanetFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_planet,
					container, false);

			Handler handler = new Handler();
			parenttoprightchannelinfo = (LinearLayout) rootView
					.findViewById(R.id.parenttoprightchannelinfo);
			toprightchannelinfo = (TextView) rootView
					.findViewById(R.id.toprightchannelinfo);
			toprightchannelinfo.setText(CHANNEL_NUMBER + "");
			parenttoprightchannelinfo.setVisibility(View.VISIBLE);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
				}
			};
			handler.postDelayed(runnable, 2500);

			playerSurfaceView = (SurfaceView) rootView
					.findViewById(R.id.VideoView);
			MainActivity.showToast(ARG_PLANET_NUMBER);
			videoSrc = ARG_PLANET_NUMBER;
			surfaceHolder = playerSurfaceView.getHolder();
			surfaceHolder.addCallback(this);

			return rootView;
		}

		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			// Prepares the player asynchronously once the surface exists; onPrepared starts it.
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setDataSource(ARG_PLANET_NUMBER);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} catch (java.lang.IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
			}

		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

	}

	/**
	 * Connects the consumer off the main thread. When the connection attempt reports failure or
	 * throws, a new task is scheduled 120000 ms (two minutes) later on handlerconnectrabbitmq.
	 * That handler was created on the main thread, so each retry task is started from there.
	 */
	private class consumerconnect extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {

				boolean isconnected = mConsumer.connectToRabbitMQ();
				if (!isconnected) {
					// Retry the connection later
					runnableconnectrabbitmq = new Runnable() {
						@Override
						public void run() {
							new consumerconnect().execute();
						}
					};
					handlerconnectrabbitmq.postDelayed(
							runnableconnectrabbitmq, 120000);

				} else {
					Log.d("Rabbitmq", "connected to server");
				}

			} catch (Exception e) {
				runnableconnectrabbitmq = new Runnable() {
					@Override
					public void run() {
						new consumerconnect().execute();
					}
				};
				handlerconnectrabbitmq
						.postDelayed(runnableconnectrabbitmq, 120000);
				e.printStackTrace();
			}
			return null;
		}
	}

}
