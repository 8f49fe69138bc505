/*
 * Runs the design editor: a PhotoSortrView canvas holds text and sticker objects above a
 * background image, with filter and frame overlays, and the composition under R.id.rel_main is
 * saved as a PNG or shared. A horizontal menu switches the bottom panel between text tools and
 * asset pickers, and each picker is filled from an asset folder into the parallel lists mResources
 * and thumb. Text settings live in a TextViewClass. They are rendered off screen through a
 * TextView into a bitmap with a mirrored reflection and go to the canvas under
 * Util.selectedTextCounter. Save and share first need storage permission and may be held behind an
 * interstitial whose close listener resumes them.
 */
package com.fenrovex.designs1;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.fenrovex.designs1.Activities.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapsouq.sdk.ads.TapSouqBannerAd;
import com.tapsouq.sdk.ads.TapSouqInterstitialAd;
import com.tapsouq.sdk.ads.TapSouqListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.metalev.multitouch.photosortr.PhotoSortrView;

/**
 * Besides running the editor, the activity is the canvas's tap callback (onDialogAlert, registered
 * in init) and the color picker's listener (colorChanged), so both dialogs report back into this
 * activity's fields.
 */
public class SecondActivity extends Activity implements PhotoSortrView.onShowDialog, ColorPickerDialog.OnColorChangedListener {
	

	//Google Analytics
    protected static final String TAG = "DESIGNS";
	
	/**
	 * Static, so every instance of this activity shares the last analytics object and tracker made
	 * in onCreate.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
	private static long start=System.currentTimeMillis();
	
	//Save Path
	 private static File dir= null;
	 
	/**
	 * The drawing canvas. Each init looks it up again, because setContentView there builds a new
	 * view tree. It is null before the first init, and populate skips the hand-off then.
	 */
	protected PhotoSortrView photoSorter;
	/**
	 * Highest counter handed to a text object so far. init restarts it at 0 for the first text,
	 * and the add-text button pre-increments it, so the following texts get 1, then 2, and so on.
	 */
	public static int counter=0;
	
    /**
     * The TextView last built by creatTextView. Later renders reuse it, so its font and shadow
     * carry over until creatTextView runs again.
     */
    TextView tv;
    /**
     * Settings of the text being edited. init and add-text replace it with a fresh object, and
     * onDialogAlert swaps in the tapped object's own settings, so every slider and picker writes
     * into whichever text was chosen last.
     */
    TextViewClass tvClass;
    
    private static Vector<Bitmap> template=new Vector<Bitmap>();
    private static Vector<String> xmlPath=new Vector<String>();
    
    /**
     * Progress dialog opened by waiting. It is set back to null when its timer or finish dismisses
     * it, so a second dismiss does nothing.
     */
    private ProgressDialog dialogOpen;
   //****************** Ads **********************
    private String tapBannerAdUnit="YOUR_TAPSOUQ_BANNER_AD_UNIT";
    private String tapEnterAdUnit="YOUR_TAPSOUQ_ENTER_AD_UNIT";
    private String tapMidAdUnit="YOUR_TAPSOUQ_MID_AD_UNIT";
    private String tapExitAdUnit="YOUR_TAPSOUQ_EXIT_AD_UNIT";
    
    /**
     * Fallback interstitials. Each is created only when the matching AdMob ad reports a load
     * failure, and until then it stays null, which the show checks test for.
     */
    private TapSouqInterstitialAd tapEnterAd;
    private TapSouqInterstitialAd tapExitAd;
    private TapSouqInterstitialAd tapMidAd;
    
    /**
     * AdMob interstitials. The enter ad is made only when the launching intent has no extras; the
     * mid and exit ads are made in every onCreate.
     */
    private InterstitialAd enterAd;
    private InterstitialAd exitAd;
    private InterstitialAd midAd;
    
    /**
     * Time the AdMob mid ad was last shown. Because it starts at creation, the first three minutes
     * of a session pass without a mid ad.
     */
    private long midAdLastTime=System.currentTimeMillis();
    
    private long lastInteristitial;
    private boolean isBackPressed;
    /**
     * Which action the mid ad or the permission request is holding back: 1 for save, 0 for share.
     * The two buttons set it before anything else, and proceedLastAction and
     * onRequestPermissionsResult read it.
     */
    private int isSave=1;
   //*********************************** Properity ******************************
    final properiy property=new properiy();
    /**
     * Holds the filter overlay's alpha, 0 to 255. The options slider writes it and reads it back
     * as its starting value when opened again.
     */
    class properiy
    {
    	int filterAlpha=255;
    }
    
    //**************************** Gallery *******************************
    private int backgroundIndex=-1;
    /**
     * Count of bundled background images. A random start index of 0..48 maps to the files
     * background01 to background49.
     */
    private int backgroundNumber=49;
    
    LinearLayout main;
    private View optionsButton;
    /**
     * Icons and labels are parallel arrays indexed by menu position, and the H_BUTTON constants
     * below name those same positions. All three must stay in the same order as the allTab titles
     * built in init.
     */
    int[] icons ={R.drawable.edit,R.drawable.gallery,R.drawable.picture,R.drawable.text,R.drawable.stickers,R.drawable.effect,R.drawable.frames};
    int[] labels ={R.string.text,R.string.studio,R.string.backgrounds,R.string.fonts,R.string.stickers,R.string.filters,R.string.frames};
    final int H_BUTTON_START=0;
    final int H_BUTTON_STUDIO=1;
    final int H_BUTTON_BACKGROUNDS=2;
    final int H_BUTTON_FONTS=3;
    final int H_BUTTON_STICKERS=4;
    final int H_BUTTON_EFFECTS=5;
    final int H_BUTTON_FRAMES=6;
    /**
     * Top menu strip. Its item clicks go to setGallery with the tapped position.
     */
    HorizontalListView glr;
    ProgressDialog pDialog=null;
    /**
     * Menu position last opened by setGallery, or -1 after init. pupolateBacks reads it to decide
     * how each asset file is sorted, so it must be set before the lists are filled.
     */
    int selectedPos=-1;
    Bitmap bit=null;
    boolean isLayoutOver=false;
    /**
     * Padded tab titles. IconicAdapter takes its item count from this list but draws labels and
     * icons from the arrays above.
     */
    Vector<String> allTab=new Vector<String>();
    /**
     * Asset paths for the open picker. Item clicks read mResources at the tapped position while
     * the tile shows thumb at that position, so both lists must hold matching entries in the same
     * order, including the empty placeholder at 0 for stickers, filters and frames.
     */
    Vector<String> mResources=new Vector<String>();
    /**
     * Thumbnails shown by IconicAdapter2. The ArrayAdapter keeps this list itself, so clearing and
     * refilling it changes what the strip shows.
     */
    Vector<Bitmap> thumb=new Vector<Bitmap>();
    View temp_view=null;
    //***********************************  Activity Result ***************************************
     int requestCodeForBackGround=101;
     int requestCodeForSticker=102;
     int requestCodeAfterShare=103;
	
    /**
     * Color button that opened the picker. It must be set before ColorPickerDialog is shown,
     * because colorChanged reads its id to choose between shadow and text color.
     */
    View tempView=null;
	/**
	 * Applies a color from the picker to tvClass. When a text view already exists it updates just
	 * that property on tv and re-renders the text to the canvas; with no tv, creatTextView builds
	 * one from tvClass.
	 */
	@Override
	public void colorChanged(String key, int color) {
		if(tempView.getId()==R.id.button_shd)
		{
      	    tvClass.sColor=color;
            // init's creatTextView always creates tv, so after setup this branch only updates the
            // one property instead of rebuilding the view.
            if(tv==null)
            {
          	  creatTextView();
            }
            else
            {
            	
          	   // Shadow radius 6 with offset 4,4; the text is then re-rendered under Util.selectedTextCounter,
          	   // the counter of the selected text.
          	   tv.setShadowLayer(6, 4, 4, tvClass.sColor);
          	   populate(loadBitmapFromView(tv),3,Util.text,Util.selectedTextCounter,tvClass);
            }

		}
		else if(tempView.getId()==R.id.button_color)
		{
      	    // Text color path. It mirrors the shadow branch but sets the text color on tv.
      	    tvClass.color=color;
            if(tv==null)
            {
          	  creatTextView();
            }
            else
            {
          	   tv.setTextColor(tvClass.color);
          	   populate(loadBitmapFromView(tv),3,Util.text,Util.selectedTextCounter,tvClass);
            }
		}
		
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
	}
	
	/**
	 * Shows a splash image, then posts init() with zero delay so it runs after onCreate returns.
	 * The banner lookup sits inside that runnable because that view exists only after init's
	 * setContentView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ads library is initialized before any ad view or interstitial below is created and
		// loaded.
		MobileAds.initialize(getApplicationContext(),"YOUR_ADMOB_APP_ID");
		isBackPressed = false;
		//Google Analytics Tracking
		analytics = GoogleAnalytics.getInstance(this);
		// Hits are dispatched every 10 seconds. Exception reporting, advertising id collection and
		// automatic activity tracking are switched on for the same tracker, and one screen view is
		// sent per creation.
		analytics.setLocalDispatchPeriod(10);
		
		tracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		
		tracker.setScreenName("Edit Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
        
		
		
		
		// Must come before the first setContentView, because Android throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 // splash image shown until the editor layout is set up
		 ImageView img = new ImageView(getApplicationContext());
		 img.setImageResource(R.drawable.splash);
		 setContentView(img);
         Handler progress= new Handler();
         // Even with a zero delay, init is queued behind the current message, so onCreate finishes
         // and the splash is drawn before the editor layout replaces it.
         progress.postDelayed(new Runnable(){
		@Override
		public void run() {
			init();
			//***********************  Banner **************************
			AdView mAdView = (AdView) findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    // On a banner failure the AdMob view is hidden, and the fallback banner in the same
		    // layout is loaded in its place.
		    mAdView.setAdListener(new AdListener(){
		    	public void onAdFailedToLoad(int errorCode) {
		    		mAdView.setVisibility(View.GONE);
		    		loadTapSouqBanner();
		    		super.onAdFailedToLoad(errorCode);
		    	}
		    });
		    mAdView.loadAd(adRequest);
		    
			//************************************************************
		    new AsyncTask<Integer,Integer,Void>(){
				@Override
				protected Void doInBackground(Integer...params) {
					return null;
				}
				@Override
				protected void onPreExecute() 
				{
					pDialog = ProgressDialog.show(SecondActivity.this, "", "", false, false);
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(Void v) 
				{
				  if(pDialog!=null)
				  {
	       	      pDialog.dismiss();
	       	      pDialog=null;
				  }
				}
		    }.execute();
		}
		},0);
        // Only a launch without extras shows the 'Opening..' dialog for 5 seconds and requests the
        // enter interstitial; with extras the editor opens without either.
        Bundle bundle=this.getIntent().getExtras();
        if(bundle==null)
        {
        	waiting("Opening..",5);
        	enterAd=new InterstitialAd(this);
	    	enterAd.setAdUnitId("YOUR_ENTER_AD_UNIT_ID");
	    	enterAd.setAdListener(new AdListener(){

			@Override
			public void onAdLoaded() {
				// The ad is shown as soon as it loads. A failed load starts the fallback enter ad
				// instead, which likewise shows itself on load.
				if(enterAd.isLoaded())
				{
					enterAd.show();
				}
				super.onAdLoaded();
			}
		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    	loadTapSouqEnterAd();
		    	super.onAdFailedToLoad(errorCode);
		    }
	    	
	    	});
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	enterAd.loadAd(adRequest);
        }
        // Mid and exit ads are requested on every creation, so they are usually loaded by the time
        // save, share or back needs them.
        prepareMidAds();
        prepareExitAd();
	}
	
	/**
	 * Loads the background image for backgroundIndex into imageView_back. A random index is chosen
	 * only the first time, so a reset through init keeps the background picked last.
	 */
	private void initBackground() {
		if(backgroundIndex==-1)
		{
			backgroundIndex=new Random().nextInt(this.backgroundNumber);
		}
		AssetManager ass=getResources().getAssets();
		try 
		{
			// Index to two-digit file number: index 4 gives '5', padded to '05', which opens
			// backgrounds/background05.jpg; index 48 gives '49' with no padding.
			String bgNum=""+(backgroundIndex+1);
			if(backgroundIndex+1<10)
				bgNum="0"+bgNum;
			
			track("Backgrounds Menu", "Init BG", String.format("backgrounds/background%s.jpg", bgNum));
			BufferedInputStream buf= new BufferedInputStream(ass.open(String.format("backgrounds/background%s.jpg", bgNum)));
			ImageView img=(ImageView)findViewById(R.id.imageView_back);
			img.setPadding(0, 0, 0, 0);
			img.setImageBitmap(BitmapFactory.decodeStream(buf));
		}
		catch(IOException e1){
			e1.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the editor from scratch, at start and from the reset button. setContentView drops
	 * all earlier views and listeners, and counter and Util.selectedTextCounter restart at 0. tvClass must exist
	 * before creatTextView below reads it.
	 */
	private void init()
	{
		// tvClass's emoji map is set to the same map object as MainActivity.allemo, not a copy, so
		// emoji added while editing the first text land in that shared map.
		tvClass=new TextViewClass();
	    tvClass.allEmoC=MainActivity.allemo;
	    tvClass.text=Util.text;
	
	    this.selectedPos=-1;
	    this.isLayoutOver=false;
	    // Replaces the whole view tree, so every findViewById result and listener below refers to
	    // the new views; references taken before this point no longer point at what is on screen.
	    this.setContentView(R.layout.second_layout);
	    main=(LinearLayout)findViewById(R.id.layout_botom);
	    optionsButton=findViewById(R.id.button_options);
		
	    this.initBackground();
	    
	    // Util.selectedTextCounter is the counter of the text object being edited. -1, set on delete, means none
	    // is selected, and the fonts menu checks for it.
	    Util.selectedTextCounter=0;
	    counter=0;
	    // Registering here makes taps on canvas objects call onDialogAlert.
	    photoSorter = (PhotoSortrView) findViewById(R.id.surface);
	    photoSorter.setonShowDialog(this);
	    
	    // Cleared first so that repeated init calls rebuild the seven titles instead of appending
	    // another seven.
	    allTab.clear();
	    allTab.add("  "+this.getString(R.string.start)+"  ");
		allTab.add("  "+this.getString(R.string.studio)+"  ");
		allTab.add("  "+this.getString(R.string.backgrounds)+"  ");
		allTab.add("  "+this.getString(R.string.fonts)+"  ");
		allTab.add("  "+this.getString(R.string.stickers)+"  ");
		allTab.add("  "+this.getString(R.string.filters)+"  ");
		allTab.add("  "+this.getString(R.string.frames)+"  ");

	    
	    glr=(HorizontalListView)findViewById(R.id.gallery_secon_bottom);
	    glr.setAdapter(new IconicAdapter(getApplicationContext()));
	    glr.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {
			    setGallery(location);		
			}
		});
	    // The menu's panel stays hidden until setGallery opens a tab.
	    findViewById(R.id.lll).setVisibility(View.GONE);
	    // Renders the initial text into the canvas under counter 0. It needs tvClass and
	    // photoSorter, which are set above.
	    creatTextView();
	    //***************************** Set Listener *********************************
	    findViewById(R.id.button_share).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Recorded before any ad is shown, because when the ad closes proceedLastAction
				// picks share or save from this value.
				isSave=0;
				
				// 3*60000 = 180000 ms. midAdLastTime starts at activity creation and moves only
				// when the AdMob mid ad is shown. Inside that window, or when no ad is loaded, the
				// action runs at once. When an ad is shown, the action is held back and runs from
				// the ad's close listener through proceedLastAction, which reads isSave.
				if(System.currentTimeMillis()-midAdLastTime>3*60000)
				{
					if((midAd!=null)&&(midAd.isLoaded()))
					{
						midAdLastTime=System.currentTimeMillis();
				        midAd.show();
					}
					else if((tapMidAd!=null)&&(tapMidAd.isAdLoaded()))
					{
						tapMidAd.showAd();
					}
					else
						SecondActivity.this.share();
		        }
				else
				{
					SecondActivity.this.share();
				}
			}});
	    findViewById(R.id.button_help).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 
				   Intent intent=new Intent(SecondActivity.this,HelpActivity.class);
				   startActivity(intent);
				 
			}});
	    findViewById(R.id.button_save).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			    // Same gate as share, with isSave set to 1, so an action held by an ad or a
			    // permission request resumes as save.
			    isSave=1;
			   
			    if(System.currentTimeMillis()-midAdLastTime>3*60000)
				{
			    	if((midAd!=null)&&(midAd.isLoaded()))
					{
						midAdLastTime=System.currentTimeMillis();
				        midAd.show();
					}
					else if((tapMidAd!=null)&&(tapMidAd.isAdLoaded()))
					{
						tapMidAd.showAd();
					}
					else
						SecondActivity.this.save();
				}
			
			    else
			    {
			    	SecondActivity.this.save();
			    }
			}});
	    
		    
	}
	/**
	 * Captures rel_main into a bitmap, writes it as a PNG under the 'Designs 2' folder and reports
	 * the outcome in an alert.
	 */
	private void save() {
		try {
			// Without permission, a request is made and nothing is saved now;
			// onRequestPermissionsResult calls save again after a grant.
			if(!isStoragePermissionGranted())
			{
				return;
			}
			// Util.BITMAP holds the capture only for this call and is set back to null at the end.
			Util.BITMAP=finalLoadBitmapFromView(findViewById(R.id.rel_main));
		    long fileExtra=System.currentTimeMillis();
		    getApplicationContext().getString(R.string.app_name);
		    String result = saveBitmapIntoSdcard(Util.BITMAP,""+fileExtra,"Designs 2");
		    String msg;
		    // saveBitmapIntoSdcard returns null when writing failed, which selects the failure
		    // message.
		    if(result!=null)
		    {
		        msg=getApplicationContext().getString(R.string.save_confirm);
		    }
		    else
		    {
		    	msg=getApplicationContext().getString(R.string.save_failed);
		    }
			
		    AlertDialog.Builder builder =  new AlertDialog.Builder(SecondActivity.this);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.save_alert_ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();	
		} catch (IOException e) {
			e.printStackTrace();
		}
		Util.BITMAP=null;
	}
	/**
	 * Opens the tool for one menu position. The text tab inflates its tools into the bottom panel
	 * and studio starts the system image picker. The asset tabs fill mResources and thumb from a
	 * folder and show them in a new HorizontalListView whose clicks apply the picked asset.
	 */
	private void setGallery(int location) {
		
		findViewById(R.id.lll).setVisibility(View.VISIBLE);
		// The options button belongs to the filters tab only. It is hidden here and shown again in
		// that case.
		optionsButton.setVisibility(View.INVISIBLE);
	    mResources.clear();
	    thumb.clear();
	    // Stored before any case runs, since pupolateBacks, reached through populateItemShape,
	    // sorts the files according to it.
	    this.selectedPos=location;
	    
	    HorizontalListView hv;
	    hv = new HorizontalListView(getApplicationContext(),null);
	    hv.setBackgroundColor(Color.GRAY);
	    
			switch(location)
			{
			    case H_BUTTON_START:
			    	track("H_MENU", "Click Button", "Text");
				    // The text tab hides the menu panel and puts text_start into the bottom panel.
				    // setAction can wire its buttons only after that layout is inflated.
				    findViewById(R.id.lll).setVisibility(View.GONE);
					this.setMainLayout(R.layout.text_start);
					setAction(location);
					break;
				case H_BUTTON_STUDIO:
					track("H_MENU", "Click Button", "Studio");
					// The chosen image arrives in onActivityResult under requestCodeForBackGround.
					startActivityForResult(new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),this.requestCodeForBackGround);
					break;
				case H_BUTTON_BACKGROUNDS:
					track("H_MENU", "Click Button", "Backgrounds");
					populateItemShape("backgrounds", false, false);
		    	    hv = new HorizontalListView(this.getApplicationContext(),null);
		    	    hv.setBackgroundColor(Color.GRAY);
		    	    hv.setAdapter(new IconicAdapter2(this.getApplicationContext()));
					main.setVisibility(View.VISIBLE);
		            main.removeAllViews();
					main.addView(hv);
					
					hv.setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
							AssetManager ass = getResources().getAssets();
							try {
								// The stream is opened before backgroundIndex changes, so a
								// missing asset throws and leaves the index as it was.
								BufferedInputStream buf = new BufferedInputStream(ass.open(mResources.get(pos)));
								// Kept so that a later init, through initBackground, reopens
								// background number pos+1 instead of choosing a random one.
								SecondActivity.this.backgroundIndex=pos;
								track("Backgrounds Menu", "Click BG", mResources.get(pos));
								ImageView img=(ImageView)findViewById(R.id.imageView_back);
								img.setPadding(0, 0, 0, 0);
								img.setImageBitmap(BitmapFactory.decodeStream(buf));	
							} catch (IOException e) {
								e.printStackTrace();
							}
						}});
					break;
				case H_BUTTON_FONTS:
					track("H_MENU", "Click Button", "Fonts");
					populateItemShape("dfonts", false, false);
					hv = new HorizontalListView(this.getApplicationContext(),null);
					hv.setBackgroundColor(Color.GRAY);
					hv.setAdapter(new IconicAdapter2(this.getApplicationContext()));
					main.setVisibility(View.VISIBLE);
		            main.removeAllViews();
					main.addView(hv);
					
					hv.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
						// -1 is set when an object is deleted. Until a text is selected again, no
						// font is applied.
						if(Util.selectedTextCounter==-1)
						{
							Toast.makeText(SecondActivity.this, "please select one text", Toast.LENGTH_SHORT).show();
						}
					    else
					    {
						   // Stores the font's asset path; creatTextView then builds a new tv with
						   // that typeface and re-renders the text.
						   tvClass.textFont= mResources.get(pos);
						   track("Fonts Menu", "Click Font", mResources.get(pos));
					       creatTextView();
					    }
					}});
					break;
				case H_BUTTON_STICKERS:
					track("H_MENU", "Click Button", "Stickers");
					populateItemShape("stickers", false, false);
					// Position 0 becomes an add-from-gallery tile. An empty path is inserted at 0
					// in mResources as well, which keeps both lists aligned.
					thumb.add(0,BitmapFactory.decodeResource(this.getResources(), R.drawable.gv_icon_add));
			    	mResources.add(0,"");
			    	
					hv = new HorizontalListView(this.getApplicationContext(),null);
					hv.setBackgroundColor(Color.GRAY);
					hv.setAdapter(new IconicAdapter2(this.getApplicationContext()));
					main.setVisibility(View.VISIBLE);
		            main.removeAllViews();
					main.addView(hv);
					
					hv.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
					{
						if(pos==0)
						{

							track("Stickers Menu", "Click Sticker", "Gallery Sticker");
							// The picked image arrives in onActivityResult under
							// requestCodeForSticker.
							startActivityForResult(new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),SecondActivity.this.requestCodeForSticker);
						}
						else
						{
							track("Stickers Menu", "Click Sticker", mResources.get(pos));
							AssetManager ass = getResources().getAssets();
							try {
								BufferedInputStream buf = new BufferedInputStream(ass.open(mResources.get(pos)));
								// Stickers go to the canvas with counter -1 and no text settings.
								populate(BitmapFactory.decodeStream(buf),1,"",-1,null);     //FEATURE_STICKER=1  
							} catch (IOException e) {e.printStackTrace();}
						}
					}});
					break;
				case H_BUTTON_EFFECTS:
					track("H_MENU", "Click Button", "Effects");
					// Shown only for filters. The slider it opens changes the filter overlay's
					// alpha.
					optionsButton.setVisibility(View.VISIBLE);
					optionsButton.setOnClickListener(new OnClickListener()
					{
						public void onClick(View view) {
							 SecondActivity.this.seekBarSet(view);
						}});
					
					populateItemShape("filters", false, false);
					// Entry 0 is a 'none' tile that clears the filter overlay.
					thumb.add(0,BitmapFactory.decodeResource(this.getResources(), R.drawable.gv_icon_none));
			    	mResources.add(0,"");
			    	
					hv = new HorizontalListView(this.getApplicationContext(),null);
					hv.setBackgroundColor(Color.GRAY);
					hv.setAdapter(new IconicAdapter2(this.getApplicationContext()));
					main.setVisibility(View.VISIBLE);
					main.removeAllViews();
					main.addView(hv);
					
					hv.setOnItemClickListener(new OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) 
						{
						   // Position 0 removes the filter; any other position loads the asset at
						   // the same index in mResources.
						   if(pos==0)
						   {
							  track("Effects Menu", "Click X", "Remove Effect");
							  ((ImageView)findViewById(R.id.imageView_filters)).setImageBitmap(null);
						   }
						   else
						   {
							    AssetManager ass = getResources().getAssets();
							    try 
							    {
								track("Effects Menu", "Click Effect", mResources.get(pos));
	    						BufferedInputStream buf = new BufferedInputStream(ass.open(mResources.get(pos)));
								ImageView img= ((ImageView)findViewById(R.id.imageView_filters));
			            		// The filter is shown in its own image view, so choosing one
			            		// replaces the previous filter without touching the canvas
			            		// objects.
			            		img.setImageBitmap(BitmapFactory.decodeStream(buf));
							    }
							    catch (IOException e) {e.printStackTrace();}
						  }
					}});
					break;
				case H_BUTTON_FRAMES:
					track("H_MENU", "Click Button", "Frames");
					populateItemShape("frames", false, false);
					// As with filters, entry 0 is a 'none' tile that removes the frame.
					thumb.add(0,BitmapFactory.decodeResource(this.getResources(), R.drawable.gv_icon_none));
			    	mResources.add(0,"");
					hv = new HorizontalListView(this.getApplicationContext(),null);
					hv.setBackgroundColor(Color.GRAY);
					hv.setAdapter(new IconicAdapter2(this.getApplicationContext()));
					main.setVisibility(View.VISIBLE);
					main.removeAllViews();
					main.addView(hv);
					
					hv.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
						if(pos==0)
					    {
							track("Frames Menu", "Click X", "Remove Frame");
							((ImageView)findViewById(R.id.imageView_frame)).setImageBitmap(null);
					    }
						else
						{
						    AssetManager ass = getResources().getAssets();
						    try 
						    {    

						    	track("Frames Menu", "Click Frame", mResources.get(pos));
							 	BufferedInputStream buf = new BufferedInputStream(ass.open(mResources.get(pos)));
							 	ImageView img= ((ImageView)findViewById(R.id.imageView_frame));
			                 	img.setImageBitmap(BitmapFactory.decodeStream(buf));
					        } catch (IOException e) {e.printStackTrace();}
				    	}
					}});
					break;
			}
		}
		private void track(String category,String action,String label)
		{
		}
		/**
		 * Builds tv from tvClass and sends its rendered bitmap to the canvas. The dialog is shown
		 * and cancelled at once. The cancel listener is attached before cancel(), so it fires and
		 * calls populate under Util.selectedTextCounter, the counter of the selected text.
		 */
		private void creatTextView()
		{
		  // Each call makes a new TextView, so tv reflects tvClass as it is at the time of the
		  // call. The Util.text set here is replaced by tvClass.text in loadBitmapFromView.
		  tv = new TextView(getApplicationContext());
		  tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		  tv.setTextSize(tvClass.textSize);
		  tv.setTextColor(tvClass.color);
		  tv.setText(Util.text);
		  Typeface face=null;
		  try {
			  // An empty font path keeps the default typeface, and a font that fails to load is
			  // caught and also leaves the default.
			  if (tvClass.textFont.length()!=0){
				  face=Typeface.createFromAsset(getAssets(), tvClass.textFont);
			  }
		  if (face!=null){
			  tv.setTypeface(face);
		  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }

		  // sColor defaults to 0, a fully transparent color, so a new text shows no visible shadow
		  // until a shadow color is picked.
		  tv.setShadowLayer(6, 4, 4, tvClass.sColor);
		  
		  final Dialog d=new Dialog(this);
		  d.setContentView(tv);
		  android.view.WindowManager.LayoutParams parm= d.getWindow().getAttributes();
		  parm.width=android.view.WindowManager.LayoutParams.FILL_PARENT;
		  parm.height=android.view.WindowManager.LayoutParams.FILL_PARENT;
		  d.getWindow().setAttributes(parm);
		  d.show();
		  d.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) 
			{
				 
				populate(loadBitmapFromView(tv),3,"sds",Util.selectedTextCounter,tvClass);    //FEATURE_TEXT=3
			}});
		  d.cancel();
		}
		private void setFontTypeFace()
		{
			Typeface face=null;
			try {
				  if (tvClass.textFont.length()!=0){
					  face=Typeface.createFromAsset(getAssets(), tvClass.textFont);
				  }
			  if (face!=null){
				  tv.setTypeface(face);
			  }
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		}
		/**
		 * Wires the text_start buttons. Call it only after setMainLayout(R.layout.text_start),
		 * because the ids are looked up in the current layout.
		 */
		private void setAction(int view)
		{
			findViewById(R.id.button_opacity).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
			    	track("Text Menu", "Click Button", "Opacity");
				    seekBarSet(v);
				}
			});
			findViewById(R.id.button_reflection).setOnClickListener(new OnClickListener(){
				@Override
		        public void onClick(View v){
					track("Text Menu", "Click Button", "Reflection");
		        	seekBarSet(v);
		        }
			});
			// Size and line spacing open the same slider.
			OnClickListener slider=new OnClickListener(){
				@Override
		        public void onClick(View v){
					seekBarSet(v);
		        }
			};
			findViewById(R.id.button_size).setOnClickListener(slider);
			findViewById(R.id.button_space).setOnClickListener(slider);
			findViewById(R.id.button_shd).setOnClickListener(new OnClickListener(){
				@Override
		        public void onClick(View v){
					track("Text Menu", "Click Button", "Shadow");
					SecondActivity.this.tempView=v;
					// The picker opens on red whatever the current color is. tempView is set first
					// so that colorChanged knows which property to change.
					ColorPickerDialog p=new ColorPickerDialog(SecondActivity.this, SecondActivity.this, "color", Color.RED, Color.RED);
					p.show();
		            
		        }
			});
			findViewById(R.id.button_color).setOnClickListener(new OnClickListener(){
				@Override
		        public void onClick(final View v){
					track("Text Menu", "Click Button", "Color");
					SecondActivity.this.tempView=v;
					ColorPickerDialog p=new ColorPickerDialog(SecondActivity.this, SecondActivity.this, "color", Color.RED, Color.RED);
					p.show();
				}
			});
			findViewById(R.id.button_reset).setOnClickListener(new OnClickListener(){
				@Override
		        public void onClick(View v){
					track("Top Toolbar", "Click Button", "Reset");
					// Reset rebuilds the editor through init. The new view tree replaces the
					// canvas and its objects, but the background index is kept.
					SecondActivity.this.init();
		        }
			});
			findViewById(R.id.button_edit).setOnClickListener(new OnClickListener(){
				@Override
		        public void onClick(View v){
					track("Text Menu", "Click Button", "Edit");
				    openEditDialog();
		        }

				
			});
			findViewById(R.id.button_new).setOnClickListener(new OnClickListener(){
				@Override
		        public void onClick(View v){
					track("Text Menu", "Click Button", "Add Text");
	        		// A new text object takes the next counter value and fresh default properties;
	        		// Util.selectedTextCounter points at it for the edit that follows.
	        		Util.selectedTextCounter=++counter;
			        tvClass = new TextViewClass();
			        openEditDialog();
		        }

				
			});
			
		}
		/**
		 * Opens one slider dialog for the property named by the button's id. The id sets the range
		 * and the starting value, and the same id in the listener decides which field each move
		 * writes.
		 */
		private void seekBarSet (View view)
		{
		    final Dialog dlg= new Dialog(this);
	        dlg.setContentView(R.layout.seek_bar);
	        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        dlg.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        dlg.setCanceledOnTouchOutside(true);
	        SeekBar pdb = (SeekBar)  dlg.findViewById(R.id.seekBar1);
	        // Opacity keeps this maximum of 100. The other cases replace it: reflection and filter
	        // 0..255, size 0..200, spacing 0..50.
	        pdb.setMax(100);
	         //case for opacity
	        if(view.getId()==R.id.button_opacity)
	        {
	          pdb.setProgress(tvClass.alpha);
	        }
	        //case for reflaction
	        else if(view.getId()==R.id.button_reflection)
	        {
	     	    pdb.setMax(255);
	     	    pdb.setProgress(tvClass.reflectorAlpha);
	        }
	      //case for size
	        else if(view.getId()==R.id.button_size)
	        {
	     	    pdb.setMax(200);
	     	    pdb.setProgress(tvClass.textSize);
	        }
	      //case for Options
	        else  if(view.getId()==R.id.button_options)
	        {
	     	    pdb.setMax(255);
	            pdb.setProgress(property.filterAlpha);
	         }
	        else  if(view.getId()==R.id.button_space)
	        {
	     	    pdb.setMax(50);
	     	    pdb.setProgress(tvClass.lineSpace);
	        }
	        //======================================  SeekBar Listener =============================================
	        pdb.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
	        {
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            }

	            public void onStartTrackingTouch(SeekBar seekBar) {
	            }

	            // Every move writes the field at once, so dragging re-renders the text
	            // continuously.
	            public void onProgressChanged(SeekBar seekBar, int pos, boolean boolen) {
	            	if(view.getId()==R.id.button_opacity)
	            	{
				        tvClass.alpha=pos;
	            	}
	            	else if(view.getId()==R.id.button_reflection)
	            	{
	            	    tvClass.reflectorAlpha=pos;
	            	}
	            	else if(view.getId()==R.id.button_size)
	            	{
	          		 tvClass.textSize=pos;
	          		
	            	}
	            	else  if(view.getId()==R.id.button_options)
	            	{
	            		// The filter alpha returns early because it changes only the overlay
	            		// image, not the text.
	            		property.filterAlpha=pos;
	            		((ImageView)findViewById(R.id.imageView_filters)).setAlpha(property.filterAlpha);
	            		return;
	            	}
	            	else  if(view.getId()==R.id.button_space)
	 	            {
	            		// A spacing of 0 is raised to 1, so the stored line spacing runs from 1 to
	            		// 50.
	            		if(pos==0)
	            			pos=1;
	            		
	    	     	    tvClass.lineSpace=pos;
	    	        }
	            	 // Every other change re-renders the text and passes it to the canvas under
	            	 // Util.selectedTextCounter.
	            	 if(tv==null)
		             {
	           		  creatTextView();
		             }
	            	 else
	            	 {
	            		 // Size is applied to tv directly, because loadBitmapFromView reapplies
	            		 // text, flags, gravity and spacing from tvClass but not the size.
	            		 tv.setTextSize(tvClass.textSize);
	            		 populate(loadBitmapFromView(tv),3,"",Util.selectedTextCounter,tvClass);  // FEATURE_TEXT = 3
	            	 }
	            }
	        });
	        dlg.show();
		}
		/**
		 * Puts a layout into layout_botom, replacing its children. The layout's root consumes
		 * every touch, so touches on empty panel space stop there.
		 */
		protected void setMainLayout(int layout)
		{
			  this.isLayoutOver=true;
		      LayoutInflater myInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          View view = myInflater.inflate(layout, null);
	          
	          view.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}});
	          LinearLayout baseLayout = (LinearLayout)findViewById(R.id.layout_botom);
	          baseLayout.setVisibility(View.VISIBLE);
	          baseLayout.removeAllViews();
	          baseLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		/**
		 * Like setMainLayout, but for any container id. It returns false without changes when that
		 * container is not in the current layout, so callers can skip wiring views that would not
		 * exist.
		 */
		protected boolean setMainLayout2(int layout,int baseLayoutId)
		{
			boolean isAva=false;
		      LayoutInflater myInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          View view = myInflater.inflate(layout, null);
	          
	          view.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}});
	          LinearLayout baseLayout = (LinearLayout)findViewById(baseLayoutId);
	          if(baseLayout!=null)
	          {
		          baseLayout.setVisibility(View.VISIBLE);
		          baseLayout.removeAllViews();
		          baseLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		          isAva=true;
	          }
	          return isAva;
		}
		/**
		 * Hands a bitmap to the canvas. Text (feature 3) first gets its reflection, and if
		 * building it throws, nothing is added; stickers go as they are. Nothing is sent before
		 * init has found the canvas.
		 */
		protected void populate(Bitmap bit,int feature,String text,int counter,TextViewClass tvClass)
	    {
	        if(feature==3)
		    {
			    try 
			    {
			        bit=reflectorCreator(bit);
			    } 
			    catch(Exception e){e.printStackTrace();return;}
		    }
		    if(photoSorter!=null)
		    {
		    	photoSorter.loadImages(this,bit,feature,text,counter,tvClass);
		    }
		}
		/**
		 * Applies tvClass's text, emoji, strike, underline, bold, gravity and spacing to the view.
		 * It then measures the view, draws it into a new bitmap and fades the whole bitmap by
		 * tvClass.alpha.
		 */
		protected Bitmap loadBitmapFromView(View v) 
		{
			
			// Replaces whatever text tv had with tvClass.text and its emoji from tvClass.allEmoC.
			MainActivity.setTextInTextView((TextView)v, this, tvClass.text, tvClass.allEmoC);
			((TextView)v).setMinLines(10);
			Log.w("text", ((TextView)v).getText().toString());
			// tv is reused across renders, so each flag is cleared when it is off, not only set
			// when it is on.
			if(tvClass.isStrick)
		    {
				((TextView)v).setPaintFlags(((TextView)v).getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
		    }
		    else
		    {
		    	((TextView)v).setPaintFlags(((TextView)v).getPaintFlags()& (~Paint.STRIKE_THRU_TEXT_FLAG));
			}
		    if(tvClass.isUnderline)
		    {
		    	((TextView)v).setPaintFlags(((TextView)v).getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		    }
		    else
		    {
		    	((TextView)v).setPaintFlags(((TextView)v).getPaintFlags()& (~Paint.UNDERLINE_TEXT_FLAG));
		    }
		    if(tvClass.isBold)
		    {
		    	((TextView)v).setPaintFlags(((TextView)v).getPaintFlags()| Paint.FAKE_BOLD_TEXT_FLAG);
		    }
		    else
		    {
		    	((TextView)v).setPaintFlags(((TextView)v).getPaintFlags()& (~Paint.FAKE_BOLD_TEXT_FLAG));
		    }
		    ((TextView)v).setGravity(tvClass.gravity1|tvClass.gravity2);
		    ((TextView)v).setLineSpacing(tvClass.lineSpace,1);
		    
		    int measuredWidth;
		    int measuredHeight;
			try{
		    // From API 19 the view is measured without limits and laid out at its natural size;
		    // below that, its current size is used as it stands.
		    if (Build.VERSION.SDK_INT >= 19) 
		    {
		    	v.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
				 measuredWidth = v.getMeasuredWidth();
				 measuredHeight = v.getMeasuredHeight();
				 v.layout(0, 0, measuredWidth, measuredHeight);
		    }
		    else
		    {
		    	 measuredWidth=v.getWidth();
			     measuredHeight = v.getHeight();
		    }
		    // A zero width or height falls back to 100 or 70, so createBitmap never gets a zero
		    // dimension from this path.
		    if(measuredWidth == 0) measuredWidth = 100;
			if(measuredHeight == 0) measuredHeight = 70; 
			}catch(Exception e)
			{
			  measuredWidth = 100;
			  measuredHeight=7;
			}
			
			Log.v("v size", "v sizes is : w = " + measuredWidth + " H = " + measuredHeight);
		    Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888); 
		    Canvas c = new Canvas(b); 
		    v.draw(c); 
		    // Erases part of the drawing with DST_OUT, using a color whose alpha is
		    // ((255-alpha)*2)&255. At alpha 255 that is 0 and nothing is erased; at alpha 200 it
		    // is 110, which removes about 43% of each pixel's alpha.
		    int i = (((255-tvClass.alpha)*2) & 255)<<24;
		    c.drawColor(i, PorterDuff.Mode.DST_OUT); 
		    c.save();
		 	c.rotate(90, 0, 0);
		 	v.setVisibility(View.GONE);
		 	c.restore();
		    return b; 
		}
		/**
		 * Draws a laid-out view at its current size and is used for the whole composition. A view
		 * with zero width or height makes createBitmap throw IllegalArgumentException.
		 */
		protected Bitmap finalLoadBitmapFromView(View v) 
		{
		    int measuredWidth = v.getWidth();
		    int measuredHeight = v.getHeight();
		    Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888); 
		    Canvas c = new Canvas(b); 
		    v.draw(c); 
		    return b; 
		}
		
		
//--------------------------------------------------------------------------------------------

		class IconicAdapter extends ArrayAdapter<String>
		{
			Context context;
			/**
			 * Takes its item count from allTab, while titles and icons come from labels and icons
			 * by position.
			 */
			IconicAdapter(Context context)
			{
				super(context, R.layout.text_item, allTab);
				this.context=context;
			}
			@Override
			public View getView(int position, View convertView,ViewGroup parent) 
			{
				// Clamps a position past the arrays to the last entry, so a longer allTab would
				// repeat the frames tile instead of reading past the arrays.
				if(position>=labels.length)
					position=labels.length-1;
				
				// Reuses a recycled row when one is offered and inflates only when there is none.
				View v=convertView;
				if(v==null)
				{
					LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v=inflater.inflate(R.layout.text_item, null);
		        }
				Button im =(Button)v.findViewById(R.id.textView_item);
				im.setText(labels[position]);
				im.setCompoundDrawablesWithIntrinsicBounds(0,icons[position] ,0, 0);
				return v;
			}
		}
		/**
		 * Shows thumb bitmaps as square tiles: 200 px on screens wider than 1000 px, 96 px
		 * otherwise.
		 */
		class IconicAdapter2 extends ArrayAdapter<Bitmap>
		{
			Context context;
			IconicAdapter2(Context context)
			{
				super(context, R.layout.griditems, thumb);
				this.context = context;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v=convertView;
				if(v==null)
				{
					LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v=inflater.inflate(R.layout.griditems, null);
		        }
				ImageView im =(ImageView)v.findViewById(R.id.gridimage);
				
				// Stays 1 below API 13 or when reading the size fails, which selects the 96 px
				// tiles.
				int screenWidth=1;
				if(Build.VERSION.SDK_INT>=13)
				{
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					 try
					 {
				         getDisplaySize(display, size);
				         screenWidth = size.x;
				     }
				     catch (Exception ignored) {
				     }
				}
				// Example: a 1080 px wide display gives 200 by 200 tiles, and a 720 px one gives
				// 96 by 96.
				if(screenWidth>1000)
				{
					im.getLayoutParams().width=200;
					im.getLayoutParams().height=200;
				}
				else
				{
					im.getLayoutParams().width=96;
					im.getLayoutParams().height=96;
				}	
				im.setImageBitmap(thumb.get(position));
				return v;
			}
			@TargetApi(13)
			private void getDisplaySize(Display display, Point size) {
				display.getSize(size);
			}
		}
		class StickerGrid extends ArrayAdapter<Bitmap>
		{
			Context context;
			StickerGrid(Context context)
			{
				super(context, R.layout.griditems, thumb);
				this.context = context;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v=convertView;
				if(v==null)
				{
					LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v=inflater.inflate(R.layout.griditems, null);
		        }
				ImageView im =(ImageView)v.findViewById(R.id.gridimage);
				im.getLayoutParams().width=72;
				im.getLayoutParams().height=72;
				im.setScaleType(ScaleType.FIT_XY);
				im.setImageBitmap(thumb.get(position));
				return v;
			}
		}
		//******************************************************************************************************************
		class TemplateAdapter extends ArrayAdapter<Bitmap>
		{
			Context context;
			TemplateAdapter(Context context)
			{
				super(context, R.layout.griditems,template);
				this.context = context;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v=convertView;
				if(v==null)
				{
					LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v=inflater.inflate(R.layout.griditems, null);
		        }
				ImageView im =(ImageView)v.findViewById(R.id.gridimage);
				im.getLayoutParams().width=96;
				im.getLayoutParams().height=96;
				im.setScaleType(ScaleType.FIT_XY);
				im.setImageBitmap(template.get(position));
				return v;
			}
		}
		class TemplateAdapter2 extends ArrayAdapter<Bitmap>
		{
			Context context;
			TemplateAdapter2(Context context)
			{
				super(context, R.layout.griditems,template);
				this.context = context;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v=convertView;
				if(v==null)
				{
					LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v=inflater.inflate(R.layout.griditems, null);
		        }
				ImageView im =(ImageView)v.findViewById(R.id.gridimage);
				im.getLayoutParams().width=72;
				im.getLayoutParams().height=72;
				im.setScaleType(ScaleType.FIT_XY);
				im.setImageBitmap(template.get(position));
				return v;
			}
		}
		
		//**************************************************************************************************************
		class IconicAdapter3 extends ArrayAdapter<Bitmap>
		{
			Context context;
			/**
			 * Shares MainActivity.mResources, a list of emoji bitmaps, and fills it from the
			 * emojis folder only when it is empty. The images are therefore decoded once and
			 * reused by later grids.
			 */
			IconicAdapter3(Context context)
			{
				super(context, R.layout.griditems, MainActivity.mResources);
				if(MainActivity.mResources.size()==0)
				{
					pupolateBacks("emojis");
				}
				this.context = context;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v=convertView;
				
				if(v==null)
				{
					LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v=inflater.inflate(R.layout.griditems, null);
		        }
				ImageView im =(ImageView)v.findViewById(R.id.gridimage);
				im.setScaleType(ScaleType.FIT_XY);
				im.setImageBitmap(MainActivity.mResources.get(position));
				return v;
			}   
			/**
			 * Empties the shared list and decodes every file in the folder into it, in listing
			 * order. An error stops the loop and keeps what was already added.
			 */
			private void pupolateBacks(String folder)
			{
				String[] files;
				String path=folder;
				MainActivity.mResources.removeAllElements();
				try
				{
				   AssetManager ass=getResources().getAssets(); 
		    	   files = getAssets().list(path);
		    	   for(String s:files)
		    	   {
		    	      BufferedInputStream buf= new BufferedInputStream(ass.open(path+"/"+s));
		    	      Bitmap bitmap=BitmapFactory.decodeStream(buf);
		    	      MainActivity.mResources.add(bitmap);
		    	   }
				}
		            catch(Exception ex){ex.printStackTrace();}
			}
		}
		//****************************************************************************************************
		private Bitmap adjustOpacity(Bitmap bitmap, int opacity)
	    {
	        Bitmap mutableBitmap;
	        if(bitmap.isMutable())
	            mutableBitmap = bitmap;
	        else
	            mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	        Canvas canvas = new Canvas(mutableBitmap);
	        int colour = (opacity & 255)<<24;
	        canvas.drawColor(colour, PorterDuff.Mode.DST_OUT);
	        return mutableBitmap;
	    }
		//************************************************************************************************
		public class TextViewClass
		{
		   	/**
		   	 * Settings of one text object. Canvas text objects keep theirs as img.tvclass, which
		   	 * onDialogAlert restores, so each text keeps its own color, size, alpha, font and
		   	 * emoji. alpha and reflectorAlpha run 0..255, and 255 means fully opaque text and no
		   	 * visible reflection.
		   	 */
		   	int color=Color.WHITE;
	        boolean isStrick=false;
		    boolean isUnderline=false;
		    boolean isBold=false;
		    int alpha=255;
		    int lineSpace=1;
		    String text="";
		    int gravity1=Gravity.BOTTOM;
		    int gravity2=Gravity.CENTER_HORIZONTAL;
		    int reflectorAlpha=255;
		    int rotation=0;
		    int sColor=0;
		    /**
		     * Passed to TextView.setTextSize(float), which reads the value in scaled pixels.
		     */
		    int textSize=40;
		    int gravity=Gravity.BOTTOM;
		    String textFont="";
		    /**
		     * Emoji for this text, keyed by integer. MainActivity's span helpers use it when the
		     * text is shown or edited.
		     */
		    HashMap<Integer,MainActivity.emoAdd> allEmoC=new HashMap<Integer,MainActivity.emoAdd>();
		}
		//*********************************************************************************************************************
		private Bitmap reflectorCreator(Bitmap originalImage) throws Exception 
		{
		    // preScale(1, -1) flips vertically, and the result is twice as tall. A 300x120 text
		    // bitmap becomes 300x240, with the original on top and the mirror directly under it.
		    final int REFLECTION_GAP = 0;
		    int width = originalImage.getWidth();
		    int height = originalImage.getHeight();
		    Matrix matrix = new Matrix();
		    matrix.preScale(1, -1);
		    Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,0, width, height,matrix,false);
		    // ARGB_4444 halves the per-pixel memory of the doubled bitmap compared with an
		    // ARGB_8888 source, at lower color precision.
		    Bitmap bitmapWithReflection=Bitmap.createBitmap(width, (height +height), Bitmap.Config.ARGB_4444); 
		    Canvas canvas = new Canvas(bitmapWithReflection); 
		    canvas.drawBitmap(originalImage, 0, 0, null);

		    Paint deafaultPaint = new Paint(); 
		    // Paint alpha is 255 minus reflectorAlpha. At 255 the mirror is drawn fully
		    // transparent; at 55 it is drawn at 200 of 255.
		    deafaultPaint.setAlpha((255-tvClass.reflectorAlpha));
		    canvas.drawBitmap(reflectionImage, 0, height+REFLECTION_GAP, deafaultPaint); 
		    return bitmapWithReflection;
		}
		//**************************************************************************************************************
		private void openEditDialog()
		{
			// Inflates activity_main into rel_main_edit and wires its editor, which is prefilled
			// from tvClass.text with its emoji spans. If that container is absent, nothing is
			// shown.
			if(setMainLayout2(R.layout.activity_main,R.id.rel_main_edit))
			{
				final EditText edText=(EditText)findViewById(R.id.editText_text);
				edText.setText(MainActivity.setSpans(null,tvClass.text.length()-1,tvClass.text,tvClass.allEmoC),TextView.BufferType.SPANNABLE);
				findViewById(R.id.button_emo).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						populateItemShape(edText);
					}});
				ImageButton b=(ImageButton)findViewById(R.id.button_next);
				b.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
				        // Saves the typed text into tvClass, renders it through the current tv and
				        // sends it to the canvas before hiding the editor.
				        tvClass.text=edText.getText().toString();
				        track("Text Menu", "Text Length", ""+tvClass.text.length());
				        // Passes Util.selectedTextCounter, the counter of the text being edited.
				        populate(loadBitmapFromView(tv),3,"",Util.selectedTextCounter,tvClass);     //FEATURE_TEXT=3
				        View editLayout=findViewById(R.id.rel_main_edit);
				        if(editLayout!=null)
				        {
				        	editLayout.setVisibility(View.GONE);
				        }
					}});
				findViewById(R.id.button_clear).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Clears the typed text and the emoji map. For the text set up by init
						// this map is MainActivity.allemo itself, so that map is cleared as well.
						edText.setText("");
			            if(tvClass.allEmoC!=null)
			            {
			            	tvClass.allEmoC.clear(); 
			            }
					}});
				findViewById(R.id.button_close).setVisibility(View.VISIBLE);
		        // Close hides the editor without copying the typed text into tvClass, so the
		        // canvas keeps the previous text.
		        findViewById(R.id.button_close).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
				        edText.setText("");
				        View editLayout=findViewById(R.id.rel_main_edit);
				        if(editLayout!=null)
				        {
				        	editLayout.setVisibility(View.GONE);
				        }
					}});
			}
		}
		/**
		 * Shows the emoji grid in rel_main_dialog. Each tap appends two spaces and passes the
		 * chosen bitmap and this text's emoji map to MainActivity.addEmo.
		 */
		protected void populateItemShape(final EditText edText)
	    {
		    this.setMainLayout2(R.layout.layout_gallery,R.id.rel_main_dialog);
		    GridView myGrid=(GridView)findViewById(R.id.gridView_images);
		    myGrid.setAdapter(new IconicAdapter3(this));
		    myGrid.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int location, long arg3) 
				{
					 edText.setText(edText.getText().toString()+"  ");
					 MainActivity.addEmo(edText,MainActivity.mResources.get(location),tvClass.allEmoC);
				}});
		    findViewById(R.id.button_colse_img).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(final View v) {
					findViewById(R.id.rel_main_dialog).setVisibility(View.GONE);
				}});
	    }
		//*****************************************************************************************************
		@Override
	   	public void onDialogAlert(final PhotoSortrView.Img img) 
		{
			// Per-object menu: type 1 is a sticker, type 3 is text, and type 0 gets no crop or
			// edit button. For text, Util.selectedTextCounter is pointed at the tapped object so later edits go
			// to it.
			final Dialog dialog = new Dialog(this);
			
			if(img.type==3)
		    {
		    	Util.selectedTextCounter=img.counter;    //FEATURE_TEXT=3
		    	tvClass=img.tvclass;
		    	creatTextView();   // tv is built from the tapped text's own settings
		    }
			
			dialog.setContentView(R.layout.dialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(true);
			
			if(img.getType()==1)                            //FEATURE_STICKER=1
			{
				dialog.findViewById(R.id.button_crop).setVisibility(View.INVISIBLE);
			}
			else if(img.getType()==3)                      //FEATURE_TEXT=3
			{
			   // For text, the crop button is turned into an edit button.
			   Button b= (Button)dialog.findViewById(R.id.button_crop);
			   b.setVisibility(View.VISIBLE);
			   b.setBackgroundResource(R.drawable.edit_text_d);
			   b.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Clicking move-to-front from code reselects this text and brings it forward
					// before the editor opens on its settings.
					dialog.cancel();
					dialog.findViewById(R.id.button_movetofront).performClick();
					openEditDialog();
				}});
			}
			else if(img.getType()==0)
			{
				dialog.findViewById(R.id.button_crop).setVisibility(View.GONE);
			}
			dialog.findViewById(R.id.button_delet).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// The selection is cleared, so the fonts menu refuses to act until another
					// text is tapped.
					Util.selectedTextCounter=-1;
					photoSorter.deletObject(img);
				}});
			dialog.findViewById(R.id.button_movetofront).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// A text moved to the front also becomes the selected text, so later slider
					// and color changes apply to it.
					if(img.getType()==3)
					{
						Util.selectedTextCounter=img.counter;
						tvClass=img.tvclass;
						photoSorter.objectMoveToFront(img);
					}
					else
					  photoSorter.objectMoveToFront(img);
				}});
			dialog.show();
		}
		//=====================================================================================================
		private void populateItemShape(String folder,final boolean isBorder,boolean isVillage) 
		{
		   this.pupolateBacks(folder);
		}
        /**
         * Splits a folder's files between paths and thumbnails according to the open tab. Stickers
         * put each file in both lists, and fonts take non-jpg files as paths and jpg files as
         * previews. Other tabs take names containing 'thumb' as previews and the rest as paths, so
         * background01.jpg goes to mResources and background01_thumb.jpg to thumb.
         */
        private void pupolateBacks(String folder)
        {
    	   String[] files;
    	   String path=folder;
    	   // Only mResources is emptied here, so the caller must clear thumb first, as setGallery
    	   // does.
    	   mResources.removeAllElements();
    	   try
    	   {
    		 AssetManager ass=getResources().getAssets(); 
    	     files = getAssets().list(path);
    	     
    	     int i=0;
    	     for(String s:files)
    	     {
    	      // A stream is opened for each file, including files that are only recorded as a
    	      // path.
    	      BufferedInputStream buf= new BufferedInputStream(ass.open(path+"/"+s));
    	      if(selectedPos==H_BUTTON_STICKERS)
    	      {
    	    	 mResources.add(path+"/"+s);
    	    	 Bitmap bitmap=BitmapFactory.decodeStream(buf);
    	    	 thumb.add(bitmap);
    	      }
    	      else if(selectedPos==H_BUTTON_FONTS)
    	      {
    	    	  if(!s.contains("jpg"))
    	    	  {
	    	    	 mResources.add(path+"/"+s);
    	    	  }
    	    	  else
    	    	  {
    	    	      Bitmap bitmap=BitmapFactory.decodeStream(buf);
    	    	      thumb.add(bitmap);
    	    	  }
    	      }
    	      else
    	      {
    	        if(s.contains("thumb"))
    	        {
    	           Bitmap bitmap=BitmapFactory.decodeStream(buf);
    	           thumb.add(bitmap);
    	        }
    	        else
    	           mResources.add(path+"/"+s);
    	      }
    	      i++;
    	    }	
    	   }
    	   catch(Exception ex){ex.printStackTrace();}
        }
        private void pupolateBacks2(String folder)
        {
        	if(template.size()>0&&(xmlPath.size()>0))
        	{
        		Log.w("size ", ""+ template.size()+">>>"+xmlPath.size());
        	}
        	else
        	{
              	String[] files;
        		String path=folder;
        		template.removeAllElements();
        		xmlPath.removeAllElements();
             	try
             	{
             		AssetManager ass=getResources().getAssets(); 
             	  	files = getAssets().list(path);
             	  	int i=1;
             	    for(String s:files)
             	    {
             	    	String subfolderPath = path+"/"+s; 
             	    	String[] files2 = getAssets().list(subfolderPath);
                 	    for(String s2:files2)
                 	    {
                 	    	String append;
                 	    	if(i<10)
                 	    		append="0"+i;
                 	    	else
                 	    		append=""+i;
                 	    	
                 	    	if(s2.contains("jpg"))
                 	    	{
                 	    	  BufferedInputStream buf= new BufferedInputStream(ass.open("backgrounds/background"+append+"_thumb.jpg"));
                 	    	  if(buf!=null)
                 	    	  {
                 	    	     Bitmap bitmap=BitmapFactory.decodeStream(buf);
                 	    	     template.add(bitmap);
                 	    	     xmlPath.add(subfolderPath+"/config.xml");
                 	    	  }
                 	    	}
                 	    }
                 	    i++;
             	    }	
             	}
             	catch(Exception ex){ex.printStackTrace();}
        	}
        }
        //**************************************************************************************************************************
      public  String getRealPathFromURI(Uri contentUri) {
    	    // Reads the file path column for the picked content URI from the media store, taking
    	    // the first row.
    	    String[] proj = { MediaStore.Images.Media.DATA };
    	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
    	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	    cursor.moveToFirst();
    	    return cursor.getString(column_index);
    	}
      //***************************************************************************************************************************
      private boolean doubleBackToExitPressedOnce=false;
      
      /**
       * Loads the exit interstitial. Closing it finishes the activity, and a load failure loads
       * the fallback exit ad instead.
       */
      private void prepareExitAd()
      {
    	 
    	 exitAd=new InterstitialAd(this); 
      	 exitAd.setAdUnitId("YOUR_EXIT_AD_UNIT_ID");
      	 exitAd.setAdListener(new AdListener(){
 			@Override
 			public void onAdClosed() {
 				SecondActivity.this.finish();
 				
 				super.onAdClosed();
 			}
 			@Override
		    public void onAdFailedToLoad(int errorCode) {
		    	loadTapSouqExitAd();
		    	super.onAdFailedToLoad(errorCode);
		    }
         });
      	 AdRequest adRequest = new AdRequest.Builder().build();
      	 exitAd.loadAd(adRequest);
      }
      
      /**
       * The first back press hides the bottom panel and options button. A press with the panel
       * already hidden arms doubleBackToExitPressedOnce and shows a toast. A press while armed
       * leaves, either through a loaded exit ad whose close calls finish or through the normal
       * back handling when no exit ad is loaded.
       */
      @Override
  	public void onBackPressed() 
      {
  		if (doubleBackToExitPressedOnce) 
  		{
  			  if((exitAd!=null)&&(exitAd.isLoaded()))
  			  {
  				  exitAd.show();
  			  }
  			  else if((tapExitAd!=null)&&(tapExitAd.isAdLoaded()))
  			  {
  				 tapExitAd.showAd();
  			  }
  			  else
  			  {
  			      super.onBackPressed();
  			  }
  			  return;
  		}
  		if(main!=null&&main.getVisibility()==View.INVISIBLE)
  		{
  			this.doubleBackToExitPressedOnce = true;
  		    Toast.makeText(this, this.getResources().getString(R.string.doubleback), Toast.LENGTH_SHORT).show();
  		}
  		main.setVisibility(View.INVISIBLE);
  		optionsButton.setVisibility(View.INVISIBLE);
  		Handler handler=new Handler();		
  		handler.postDelayed(new Runnable() {		
  		@Override
  		public void run() {				
  		   doubleBackToExitPressedOnce = false;
  		 }
  	    }, 2000L);
  	}
    //*******************************************************************************************************************************
     @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data)
  	{
  		// The share chooser's result is ignored, whatever its result code.
  		if(requestCode==requestCodeAfterShare)return;
  		
     	if (resultCode == Activity.RESULT_OK)
     	{
     	    // A picked background is decoded with a sample factor computed for 612 by 612. A
     	    // picked sticker uses 300 by 300 and is then sent to the canvas like an asset sticker.
     	    if(requestCode==requestCodeForBackGround)
     	    {
     	    	Uri selectedImage = data.getData();
         	    Bitmap photo=decodeSampledBitmapFromFile(getRealPathFromURI(selectedImage),612,612);
         	   
         	   ImageView img=(ImageView)findViewById(R.id.imageView_back);
         	   if(img!=null)
         	   {
                 img.setPadding(0, 0, 0, 0);
         	     img.setImageBitmap(photo);
         	   }
     	    }
     	    else if(requestCode==requestCodeForSticker)
     	    {
     	    	Uri selectedImage = data.getData();
         	    Bitmap photo=decodeSampledBitmapFromFile(getRealPathFromURI(selectedImage),300,300);
         	   populate(photo,1,"",-1,null);     //FEATURE_STICKER=1
     	    }
     	}
     }
     //=====================================================================================================================
     private boolean lastCallBefore(int minutes)
     {
    	 boolean isUnder=false;
       if((System.currentTimeMillis()-lastInteristitial)>(minutes*2*1000*60))
       {
    	  lastInteristitial=System.currentTimeMillis();
    	  isUnder=true;
       }
       
      return isUnder;
    	 
     }
   //---------------------------------------------------------------------------------------
  	public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) 
  	{
  	    // Raw height and width of image
  	    final int height = options.outHeight;
  	    // Divides the shorter side by its requested size and rounds. A 2448x3264 image with 612
  	    // requested gives 2448/612 = 4; a 4000x3000 image gives 3000/612 = 4.9, rounded to 5. An
  	    // image within both limits keeps 1.
  	    final int width = options.outWidth;
  	    int inSampleSize = 1;
  	    
  	    if (height > reqHeight || width > reqWidth) {

  	        // Calculate ratios of height and width to requested height and width
  	        if(width>height)
  	           inSampleSize = Math.round((float)height / (float)reqHeight);
  	        else
  	        	inSampleSize = Math.round((float)width / (float)reqWidth);
  	    }
  	    return inSampleSize;
   }
   /**
    * The first pass reads only the dimensions and the second decodes with the computed sample
    * size, so the full-size image is not decoded into memory.
    */
   public static Bitmap decodeSampledBitmapFromFile(String path,
         int reqWidth, int reqHeight) { 

     // First decode with inJustDecodeBounds=true to check dimensions
     final BitmapFactory.Options options = new BitmapFactory.Options();
     options.inJustDecodeBounds = true;
     BitmapFactory.decodeFile(path, options);

     // Calculate inSampleSize
     options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
     options.inJustDecodeBounds = false;

     return BitmapFactory.decodeFile(path, options);
   }
   private File file;
   /**
    * Writes the bitmap as a PNG named from folderName plus a yyyyMMddHHmmss timestamp, so two
    * saves in the same second write the same file; the name argument is not part of the file name.
    * Returns the absolute path, or null if anything after the directory step failed.
    */
   private String saveBitmapIntoSdcard(Bitmap bitmap,String name,String folderName) throws IOException
   {
          String path=null;
		  createBaseDirctory(folderName);
		  try
		  {
		    Date date = new Date();
		    SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		    String filename=folderName+sdf.format(date)+".png";
		    file=new File(dir,"/"+filename);
		    
		    OutputStream fOut = new FileOutputStream(file);
		    // PNG is lossless, so the quality value 90 has no effect on the output.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
		    
		    // Below API 19 a media-mounted broadcast asks for a rescan; from 19 on, only the new
		    // file is scanned.
		    if(Build.VERSION.SDK_INT<19)
		    {
		    	this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+Environment.getExternalStorageDirectory())));
		    }
		    else
		    	MediaScannerConnection.scanFile(this, new String[] {dir+"/"+filename}, null, new MediaScannerConnection.OnScanCompletedListener() {
		    	    public void onScanCompleted(String path,Uri uri) {
		    	        Log.i(TAG, "Scanned " + path);
		    	    }});
		    
		    fOut.flush();
		    fOut.close();
		    
		    path=file.getAbsolutePath();
		  } catch (Exception e)
		    {
          	e.printStackTrace();
		    }
          
		 return path;
  }
  /**
   * Sets the static dir to the named folder on external storage and creates it. mkdirs also
   * returns false when the folder already exists, so the printed message does not tell the two
   * cases apart.
   */
  public void  createBaseDirctory(String folder)
  {
	    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
	    dir= new File(extStorageDirectory+"/"+folder);
	    boolean success = dir.mkdirs();
	    if (success) {
	        // Directory created successfully
	    	System.out.println("Directory created");
	    }
	    else 
	    {
	        // Directory creation failed
	    	System.out.println("Directory is not created or exists");
	    }
	}
  @Override
  protected void onDestroy() {
	   super.onDestroy();
	}
  /**
   * Saves the composition the same way save does, then offers the PNG to other apps through a
   * chooser.
   */
  private void share()
  {
	   if(isStoragePermissionGranted())
		{
		   String path="";
		
			try {
				Util.BITMAP=finalLoadBitmapFromView(findViewById(R.id.rel_main));
			    long fileExtra=System.currentTimeMillis();    
		        path=saveBitmapIntoSdcard(Util.BITMAP,""+fileExtra,"Designs 2");
			}catch (IOException e) {e.printStackTrace();}
			  
			// A null or empty path means saving failed, and no chooser is shown.
			if(path==null||(path.length()==0))return;
			
			  Intent share = new Intent(Intent.ACTION_SEND);
	          share.setType("image/png");
			  share.putExtra(Intent.EXTRA_STREAM,Uri.parse(path));
	          share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
	          
		      String shareSourceMsg=getResources().getString(R.string.share_dialog_title);
	          share.putExtra(Intent.EXTRA_SUBJECT, "Share your wish");
		      // Started with requestCodeAfterShare so that onActivityResult returns early for the
		      // chooser's result.
		      startActivityForResult(Intent.createChooser(share,shareSourceMsg),requestCodeAfterShare);
			  Util.BITMAP=null;
	     }
  }
//--------------------------------------------------------------------------------------------------------------------  
  private void dismissDialog()
  {
	// Closes the waiting dialog if it is open. finish calls this so that the dialog does not
	// outlive the activity window.
	if(dialogOpen!=null)
	  {
	      dialogOpen.dismiss();
	      dialogOpen=null;
	  }
  }
  /**
   * Shows a progress dialog with the message after a short delay and dismisses it period seconds
   * later; with period 5 the dialog stays for 5000 ms.
   */
  public void waiting(final String message, final int period) 
  {
	   int m=10;
	   // Only the exact text 'Opening...' waits 3000 ms before the dialog appears; any other
	   // message waits 10 ms.
	   if(message.equals("Opening..."))
	  {
		  m=3000;
	  }
      Handler progress= new Handler();
      progress.postDelayed(new Runnable(){
		@Override
		public void run()
		{
		     new AsyncTask<Integer,Integer,Void>(){
			 @Override
			protected Void doInBackground(Integer...params) {
			 return null;
		    }
			@Override
			protected void onPreExecute() 
			{
			  dialogOpen = ProgressDialog.show(SecondActivity.this, "", message, false, false);
			  super.onPreExecute();
		    }
			 @Override
			protected void onPostExecute(Void v) 
			{
				Handler progress= new Handler();
			    progress.postDelayed(new Runnable(){
				@Override
				public void run() 
				{
				    // finish may already have dismissed and cleared the dialog, so the field is
				    // checked first.
				    if(dialogOpen!=null)
				    {
			          dialogOpen.dismiss();
				      dialogOpen=null;
				    }
				}
			    }, period*1000);
		    }
		   }.execute();
		}}, m);  
  }
  @Override
  public void finish() 
  {
	 dismissDialog();
     super.finish();
  }
  //*************************************************************************************************
  private void prepareMidAds()
  {
	 // The mid interstitial is reloaded every time it closes, and then the held save or share
	 // runs. A load failure starts the fallback mid ad.
	 midAd=new InterstitialAd(this);	 
	 midAd.setAdUnitId("YOUR_MID_AD_UNIT_ID");
	 midAd.setAdListener(new AdListener(){
	     public void onAdClosed()
		 {
	    	 
	    	 requestMidAd();
	    	 SecondActivity.this.proceedLastAction();
	     }
		 @Override
		 public void onAdFailedToLoad(int errorCode) {
			 loadTapSouqMidAd();
			 super.onAdFailedToLoad(errorCode);
		 }
	 });
	 requestMidAd();
  }
  /**
   * Requests the next mid ad into the same object; this runs at setup and after each close.
   */
  private void requestMidAd()
  {
	  AdRequest adRequest = new AdRequest.Builder().build();
	  midAd.loadAd(adRequest);
  }
  //**************************** Permission *************************************************************
  private static final int REQUEST_WRITE_STORAGE = 112;
  /**
   * From API 23 the permission is checked at runtime and requested when missing, and false is
   * returned so the caller stops. Below 23 it is granted at install, and true is returned.
   */
  public  boolean isStoragePermissionGranted() {
      if (Build.VERSION.SDK_INT >= 23) 
      {
          if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) 
          {
              return true;
          } 
          else 
          {

              Log.v(TAG,"Permission is revoked");
              requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
              return false;
          }
      }
      else 
      { 
          Log.v(TAG,"Permission is granted");
          return true;
        }
  }
  /**
   * Resumes the action recorded in isSave once storage access is granted. A denial shows a note,
   * and nothing is written.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
  {
  	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  	
  	switch(requestCode)
  	{
  	  case REQUEST_WRITE_STORAGE:
  	  {
          if (grantResults.length > 0&&grantResults[0] == PackageManager.PERMISSION_GRANTED)
          {
        	   if(isSave==1)
        	   {
        		  save();
        	   }
        	   else
        	   {
        		  share();
        	   }
          } 
          else
          {
        	  Toast.makeText(this, R.string.storage_permission_note, Toast.LENGTH_LONG).show();
          }
          
          break;
        }
  	}
  	
  }
  
  //************************************************** Tap Sauq ******************************************
  
  private void loadTapSouqEnterAd()
  {
	// Fallback enter ad, shown as soon as it loads.
	tapEnterAd=new TapSouqInterstitialAd(this);
	tapEnterAd.setAdUnitID(tapEnterAdUnit);
	tapEnterAd.setListener(new TapSouqListener(){
		@Override
		public void adLoaded() {
			tapEnterAd.showAd();
		}
	});
    tapEnterAd.load();
  }
  private void loadTapSouqExitAd()
  {
	// Fallback exit ad. Closing it finishes the activity, just as closing the AdMob exit ad does.
	tapExitAd=new TapSouqInterstitialAd(this);
	tapExitAd.setAdUnitID(tapExitAdUnit);
	tapExitAd.setListener(new TapSouqListener(){
		@Override
		public void adClosed()
		{
			SecondActivity.this.finish();
		}
	});
    tapExitAd.load();
  }
  private void loadTapSouqMidAd()
  {
	// Fallback mid ad. Closing it runs the held save or share.
	tapMidAd=new TapSouqInterstitialAd(this);
	tapMidAd.setAdUnitID(tapMidAdUnit);
	tapMidAd.setListener(new TapSouqListener(){
		@Override
		public void adClosed()
		{
		   proceedLastAction();
		}
	});
    tapMidAd.load();
  }
  private void loadTapSouqBanner()
  {
	// Makes the fallback banner view visible and loads it.
	TapSouqBannerAd banner=(TapSouqBannerAd)findViewById(R.id.banner_view);
	banner.setVisibility(View.VISIBLE);
	banner.setAdUnitID(tapBannerAdUnit);
	banner.load();
  }
  /**
   * Runs the action held back by a mid ad, as chosen by isSave. Save and share still pass through
   * the storage permission check.
   */
  private void proceedLastAction()
  {
	    if(isSave==1)
	    {
      	    save();
	    }
        else
        {
        	share();
        }
  }
}
