/*
 * Builds the theme's full-screen lock view and lets the user unlock it by dragging it sideways.
 * The constructor stacks a background bitmap, a BackgroundView, a layer with an animated earth
 * image and unlock hint, an InfoView, a ClockWidget and a hidden preview button. A press in the
 * bottom third starts a drag that shifts the view right through its left margin, and slideBy
 * passes each new offset through onScroll to the Callback children. Releasing past a third of the
 * screen width broadcasts an unlock request, while releasing earlier makes onScroll and
 * SlideHandler step the view back to 0.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.R;
import com.evrotia.goscreenlock.theme.touchthesky.getjar.ThemeUnlockHelper;
import com.evrotia.goscreenlock.theme.touchthesky.getjar.ScreenConfig;
import com.evrotia.goscreenlock.theme.touchthesky.getjar.util.DisplayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public final class ThemeUnlockView extends FrameLayout implements Callback {
	/**
	 * Children that receive every slide offset and the recycle call; the hint layer and the
	 * preview button are not in this list.
	 */
	private ArrayList<Callback> childViews = null;
	/**
	 * Raw screen X of the last touch event, so each move applies only the change since the one
	 * before.
	 */
	private int touchX = 0;
	/**
	 * Set once the immediate unlock under RootView.isQuake has fired, so it fires once per
	 * crossing of the threshold.
	 */
	private boolean unlockTriggered = false;
	/**
	 * True while the finger holds the view at or past a third of the screen width; a release then
	 * sends the unlock broadcast.
	 */
	private boolean unlockReady = false;
	/**
	 * Set on a release short of the threshold; while it is set, slideBy leaves the unlock flags
	 * alone and onScroll keeps stepping the view back.
	 */
	private boolean touchReleased = false;
	private SlideHandler handler = null;
	/**
	 * Package-visible because PreviewTouchListener and ResetPreviewTask share this double-press
	 * flag.
	 */
	boolean previewPending = false;
	
	Runnable resetPreviewTask = null;
	
	private ClockWidget clockWidget = null;
	private RelativeLayout hintLayout = null;
	private ImageView previewButton = null;	
	private InfoView infoView = null;
	private BackgroundView backgroundView = null;
	private GifDrawable earthGif = null;
	private BitmapDrawable backgroundDrawable = null;
    
	
	public ThemeUnlockView(Context context) {
		super(context);

		
        childViews = new ArrayList<Callback>();
        handler = new SlideHandler(this);
        
        resetPreviewTask = new ResetPreviewTask(this);

        Resources res = this.getResources();
		// The background is decoded from the raw resource with DisplayUtil's shared options, and
		// the drawable is kept so onRecycle can recycle its bitmap.
		BitmapFactory.Options options = DisplayUtil.decodeOptions;
		InputStream input = context.getResources().openRawResource(R.drawable.bg);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		try {
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		backgroundDrawable = new BitmapDrawable(res, bitmap);
		this.setBackgroundDrawable(backgroundDrawable);
		
        
        backgroundView = new BackgroundView(context);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		backgroundView.setLayoutParams(params);
		super.addView(backgroundView);
		childViews.add(backgroundView);
        
		
		// Everything in this block is best effort: an exception is printed and construction goes
		// on, and if the GIF fails to load, earthGif stays null and resume and pause skip it.
		try {
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			Log.i("TEST", dm.toString());
			
			// earth image position depends on the screen height
			int top=ScreenConfig.screenHeight/2;
			int padding = 0;
			if(dm.heightPixels>=1200){
				top = (int) (ScreenConfig.screenHeight/2.05f);
				padding = 30;
			}else if(dm.heightPixels>=800){
				top = (int) (ScreenConfig.screenHeight/1.9f);
			}else if(dm.heightPixels>=400){
				top = (int)(ScreenConfig.screenHeight/2.45f);
				padding = 60;
			}
			
					
			hintLayout = new RelativeLayout(context);
			LayoutParams hintLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.LEFT | Gravity.TOP);
			hintLayout.setLayoutParams(hintLayoutParams);
	        super.addView(hintLayout);
	        
	        ImageView earthImage = new ImageView(context);
	        RelativeLayout.LayoutParams earthParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
	        		RelativeLayout.LayoutParams.FILL_PARENT);
	        // The image starts padding dp below top, and the matching negative bottom margin
	        // carries it past the bottom edge by the same amount, so its height stays the layer
	        // height minus top.
	        earthParams.topMargin = top+DisplayUtil.dpToPx(context, padding);
	        earthParams.bottomMargin = -DisplayUtil.dpToPx(context, padding);
	        earthImage.setLayoutParams(earthParams);
	        hintLayout.addView(earthImage);
	        
	        TextView textView = new TextView(context);
	        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	        		RelativeLayout.LayoutParams.WRAP_CONTENT);
			hintParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			hintParams.bottomMargin = DisplayUtil.scaleHeight(46);
			
			textView.setLayoutParams(hintParams);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			textView.setText(R.string.slide_to_unlock);
			textView.setTextColor(0xFFFFFFFF);
			
			hintLayout.addView(textView);
	        
			earthGif = new GifDrawable(context.getAssets(), "earth.gif");
			earthImage.setImageDrawable(earthGif);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		
		infoView = new InfoView(context);
		// InfoView takes its height and top margin from DisplayUtil.scaleHeight, with 30dp side
		// margins, and is built outside the try so it exists even if the hint layer fails.
		int height = DisplayUtil.scaleHeight(560);
		LayoutParams infoParams = new LayoutParams(LayoutParams.FILL_PARENT, height,
			Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		infoParams.topMargin = DisplayUtil.scaleHeight(280);
		infoParams.leftMargin =  DisplayUtil.dpToPx(30);
		infoParams.rightMargin = DisplayUtil.dpToPx(30);
		infoView.setLayoutParams(infoParams);
		this.addView(infoView);
		childViews.add(infoView);
        
        
        clockWidget = new ClockWidget(context);
        // Adding the two gravity flags equals OR-ing them, because they share no bits.
        LayoutParams clockParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT, 
				Gravity.CENTER_HORIZONTAL + Gravity.TOP);
		clockParams.topMargin = DisplayUtil.scaleHeight(50);
		clockWidget.setLayoutParams(clockParams);
        this.addView(clockWidget);
        // The clock comes after InfoView in child order, so it draws above it where they overlap.
        childViews.add(clockWidget);
		
    	previewButton = new ImageView(context);
		int imagePreviewWidth = DisplayUtil.dpToPx(68);
		int imagePreviewHeight = DisplayUtil.dpToPx(68);
		LayoutParams previewParams = new LayoutParams(
				imagePreviewWidth,
				imagePreviewHeight,
				Gravity.RIGHT|Gravity.TOP);

		previewButton.setLayoutParams(previewParams);
		previewButton.setBackgroundResource(R.drawable.gui);
		// Stays hidden until the provider reports theme_shared_key 1 or showPreviewButton is
		// called.
		previewButton.setVisibility(View.INVISIBLE);
        previewButton.setOnTouchListener(new PreviewTouchListener(this));
        super.addView(previewButton);
        
        
		ContentResolver contentResolver = getContext().getContentResolver();
		Uri uri = Uri.parse("content://com.evrotia.goscreenlock.theme.touchthesky.getjar.ThemeProvider");
		// The theme provider is queried once: a null cursor leaves the button hidden, and a
		// first-row theme_shared_key of 1 shows it.
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getInt(cursor.getColumnIndex("theme_shared_key")) == 1) {
				this.showPreviewButton();
			}
			cursor.close();
		}
	}
	
	/**
	 * Opens a 300 ms window for the second press; ResetPreviewTask clears previewPending when the
	 * window ends, unless PreviewTouchListener removes it first.
	 */
	protected void schedulePreviewReset() {
		this.postDelayed(resetPreviewTask, 300);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float y = event.getY();
        boolean result = false;
		// Takes any ACTION_DOWN below two thirds of the screen height (853 of 1280 pixels, by
		// integer division) so the drag comes to onTouchEvent instead of a child; other events
		// follow FrameLayout's default.
		if (y > ScreenConfig.screenHeight * 2 / 3 && event.getAction() == MotionEvent.ACTION_DOWN) {
            result = true;
        } else {
            result = super.onInterceptTouchEvent(event);
        }
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// X uses raw screen coordinates because the view moves under the finger as its margin
		// changes; Y only has to test the start zone.
		int x = (int) event.getRawX();
		int y = (int) event.getY();
        boolean result = true;
		
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
			// Returning false for a press above the bottom third declines the gesture, so this
			// view gets none of its move or up events.
			if (y < ScreenConfig.screenHeight * 2 / 3) {
                result = false;
            } else {
                touchReleased = false;
				this.touchX = x;
    		}
            break;
        case MotionEvent.ACTION_MOVE:
        	// Applies the change since the last event and stores the new position: a press at 100
        	// moved to 130 and then 140 slides by 30, then by 10.
        	int diff = x - touchX;
        	this.slideBy(diff);
        	touchX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	// Past the threshold, the view stays where it is and only the broadcast goes out,
        	// carrying this package's name as the theme; resume later puts the view back at 0.
        	if (unlockReady) {
        		Context context = getContext();
        		
        		Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
        		intent.putExtra("theme", context.getPackageName());
        		context.sendBroadcast(intent);
        	} else {
        		// Below the threshold the flags reset, touchReleased is set, and calling onScroll
        		// with the current margin starts the step-by-step return.
        		unlockTriggered = false;
        		unlockReady = false;
				previewPending = false;
				touchReleased = true;
				this.onScroll(((LayoutParams) getLayoutParams()).leftMargin);
			}
            break;
        }
		return result;
	}
	
    final void slideBy(int diff) {
    	// The parent must supply FrameLayout.LayoutParams; moving the two margins in opposite
    	// directions shifts the view without changing its width.
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin += diff;
		params.rightMargin -= diff;
    	// The view cannot move left of its start: a margin at or below 0 resets both margins to 0,
    	// which is also where the slide-back loop stops.
    	if (params.leftMargin <= 0) {
			params.leftMargin = 0;
			params.rightMargin = 0;
    	}
		setLayoutParams(params);
		if (!touchReleased) {
			// While the finger is down, unlockReady tracks whether the margin has reached a third
			// of the screen width, e.g. 240 of 720 pixels; dropping below that clears both flags.
			if (params.leftMargin >= ScreenConfig.screenWidth / 3) {
	    		unlockReady = true;
	    	} else {
	    		unlockReady = false;
	    		unlockTriggered = false;
	    	}
	    	// With RootView.isQuake set, crossing the threshold unlocks at once through
	    	// ThemeUnlockHelper, and unlockTriggered limits this to one call until the view drops
	    	// back below.
	    	if (RootView.isQuake && unlockReady && !unlockTriggered) {
				ThemeUnlockHelper.unlock(getContext());
	    		unlockTriggered = true;
	    	}
		}
		this.onScroll(params.leftMargin);
    }
    
    
	@Override
	public void onScroll(int x) {
		// The children get the offset first, so they follow the slide at every step.
		if (childViews != null) {
			for (Callback view : childViews) {
				if (view != null) {
					view.onScroll(x);
				}
			}
		}
    	
		// after release, keep sliding the view back step by step
		if (touchReleased && x > 0) {
			if (handler != null) {
				// The step is minus DisplayUtil.dpToPx(getContext(), 5). SlideHandler passes it to
				// slideBy, which calls onScroll again until the margin reaches 0, so with a
				// 10-pixel step a margin of 200 returns in 20 messages.
				Message message = Message.obtain(handler, -DisplayUtil.dpToPx(getContext(), 5));
				message.sendToTarget();
			}
		}
	}
    
	@Override
	public void onRecycle() {
		// Pending reset tasks and slide messages are removed first, so none of them runs on a view
		// being torn down.
		if (resetPreviewTask != null) {
			removeCallbacks(resetPreviewTask);
			resetPreviewTask = null;
		}
		
    	if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
    	
    	// The background is detached before its bitmap is recycled, so the view no longer draws
    	// from it.
    	if (backgroundDrawable != null) {
    		this.setBackgroundDrawable(null);
    		Bitmap bitmap = backgroundDrawable.getBitmap();
    		if (bitmap != null) {
    			bitmap.recycle();
    		}
    	}
    	
		// Recycles each child, which includes the clock's receiver, then drops the list so later
		// onScroll calls skip the children.
		if (childViews != null) {
	    	for (Callback view : childViews) {
				view.onRecycle();	
			}
	    	childViews.clear();
	    	childViews = null;
		}
		
		if (previewButton != null) {
			previewButton.setImageDrawable(null);
			previewButton = null;
		}

    	if (hintLayout != null) {
			hintLayout.removeAllViews();
			hintLayout = null;
		}
    	

		// Recycling the GIF releases its frames, and with the field null, resume and pause skip
		// it.
		if (earthGif != null) {
			earthGif.recycle();
			earthGif = null;
		}
    	
    	this.removeAllViews();
    
    }
	
    /**
     * These methods forward to the child views and do nothing when the child field is null.
     */
    public void setClockVisible(boolean enabled) {
    	if (clockWidget != null) {
    		clockWidget.setTimeVisible(enabled);
    	}
    }
    
    public void showNextAlarm() {
    	if (clockWidget != null) {
    		clockWidget.showAlarm();
    	}
    }
    
    public void refreshInfo() {
    	if (infoView != null) {
    		infoView.update();
    	}
    }
    
    public void resetInfo() {
    	if (infoView != null) {
    		infoView.reset();
    	}
    }
    
    public void showPreviewButton() {
    	if (previewButton != null) {
    		previewButton.setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * Clears the slide and preview state, resets InfoView, snaps the view back to margin 0 and
	 * restarts the earth animation, which pause stops.
	 */
	public void resume() {
		unlockTriggered = false;
		unlockReady = false;
		previewPending = false;

		if(infoView!=null) {
			infoView.reset();
		}
		
        LayoutParams params = (LayoutParams) this.getLayoutParams();
		if (params != null) {
			params.leftMargin = 0;
			params.rightMargin = 0;
			this.setLayoutParams(params);
		}

		if (earthGif != null) {
			earthGif.start();
		}
	}

	public void pause() {
		if (earthGif != null) {
			earthGif.stop();
		}
	}

}
