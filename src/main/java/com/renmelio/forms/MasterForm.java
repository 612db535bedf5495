/*
 * A base activity that gives every form the same title-less window, a header with a logo and
 * caption, and a content area. Subclasses call super.onCreate, which inflates the shared main
 * layout and looks up the common views, then call setContentLayout to place their own layout
 * inside the content area. A one-time layout listener sizes the header to the height the logo
 * image actually gets, and the logo button opens the dashboard.
 */
package com.renmelio.forms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.util.Log;

public class MasterForm extends FragmentActivity {

	/**
	 * Bound to the main looper, so subclasses can post UI work to it from any thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());

	protected TextView lblCaption;

	protected Button btnTopLogo;
	protected  LinearLayout frameContent;
	protected Button btnSenior;
	protected Button btnJunior;
	protected ImageView imgTopLogo;
	protected FrameLayout layHeader;
	protected LinearLayout laySenJun;
	protected TextView lblNewsCloud;
	protected FrameLayout layNewsCloud;
	/**
	 * Holds the activity itself, for inner listeners and subclasses that need a Context.
	 */
	protected Context context;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		lblCaption = (TextView) findViewById(R.id.lblCaption);
		laySenJun = (LinearLayout) findViewById(R.id.laySenJun);
		// Hidden by default so it takes no space; subclasses may show it or, like MainAltForm,
		// make it invisible.
		laySenJun.setVisibility(View.GONE);
		frameContent = (LinearLayout) findViewById(R.id.layContent);
		btnSenior = (Button) findViewById(R.id.btnSenior);
		btnJunior = (Button) findViewById(R.id.btnJunior);
		layHeader = (FrameLayout) findViewById(R.id.layHeader);
		btnTopLogo = (Button) findViewById(R.id.btnTopLogo);

		btnTopLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, Dashbord.class);
				// Brings an existing dashboard instance to the front when there is one in the task
				// instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			}
		});

		imgTopLogo = (ImageView) findViewById(R.id.imgTopLogo);
		imgTopLogo.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removed on the first call so the resizing below runs only once, after
						// the first layout pass gives the image a real height.
						imgTopLogo.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						int imgHeight = imgTopLogo.getHeight();
						Log.d("anji", "TopBar Image Height = " + imgHeight);
						// make the logo button square, sized to the header image
						ViewGroup.LayoutParams btnParam = btnTopLogo.getLayoutParams();
						// Width and height both take the image height, so the logo button becomes
						// a square as tall as the header.
						btnParam.width = imgHeight;
						btnParam.height = imgHeight;

						ViewGroup.LayoutParams param = layHeader
								.getLayoutParams();
						param.height = imgHeight;
						param.width = ViewGroup.LayoutParams.MATCH_PARENT;

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						imgTopLogo.setLayoutParams(params);

					}
				});
		
		
	}

	/**
	 * Depends on onCreate having run, since frameContent is null until then; each call appends
	 * another view instead of replacing the earlier one.
	 */
	protected void setContentLayout(int resource) {
		View contentView = inflateView(resource);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.frameContent.addView(contentView);
	}
	
	private View inflateView(int resource) {
		// Inflated with no parent, so the layout params of the root are dropped; setContentLayout
		// sets them explicitly afterwards.
		return getLayoutInflater().inflate(resource, null);
	}

	private void clipIt() {

	}

}
