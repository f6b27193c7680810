/*
 * Shows the about-us screen: onCreateView inflates the layout, restyles the host window and wires
 * each button to a handler. getOpenSNSIntent opens a social profile through the native app scheme
 * and falls back to a web URL. sendLogcatMail collects a logcat dump and a copied gcm file in
 * external storage and offers both to an email chooser. The URL prefixes and handle fields are
 * read only by getOpenSNSIntent, and gcmLogFile is set and read within sendLogcatMail.
 */
package com.priviro.services.home.settings.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentAboutUs extends Fragment {

	Button close;
	TextView version;

	Button facebook_like;
	Button twitter_like;
	Button instagram_like;
	Button email;
	File gcmLogFile ;

	/**
	 * Type codes passed to getOpenSNSIntent, whose switch matches the literals 0, 1 and 2, so
	 * these values must stay in step with its case labels.
	 */
	private final int TYPE_FACEBOOK = 0;
	private final int TYPE_TWITTER = 1;
	private final int TYPE_INSTAGRAM = 2;
	
    /**
     * Appended to every profile URL except the native Facebook one, which uses facebook_page_ID
     * instead.
     */
    String username = "samplehandle";
    String facebook_page_ID = "YOUR_FACEBOOK_PAGE_ID";
    
    String facebook_http_url =  "https://www.facebook.com/";
    String facebook_custom_url = "fb://page/";
    
    
    String twitter_custom_url = "twitter://user?screen_name=";
    String twitter_http_url = "https://twitter.com/#!/";
    
    String instagram_http_url = "https://instagram.com/";
    String instagram_custom_url = "instagram://user?username=";
    
	private String facebook_package = "com.facebook.katana";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		((WelcomeActivity)getActivity()).setTitle(R.string.about_us);
		
    	((AppCompatActivity)getActivity()).getSupportActionBar().hide();
		// setStatusBarColor needs Lollipop and only takes effect while the window draws system bar
		// backgrounds, so the flag is added before the color is set.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && isAdded())
		{
			int color = ContextCompat.getColor(getActivity(), R.color.primaryPinkDark);
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
		
		View root = inflater.inflate(R.layout.frame_about_us,container, false);
		
		View containerRoot = root.findViewById(R.id.rl_view_about_us_root);
		// On KitKat and later the top padding equals the status bar height so the content starts
		// below the bar; older versions get no padding.
		containerRoot.setPadding(0, Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT ? Utility.getStatusBarHeight(getActivity()) : 0, 0, 0);
		

		
		facebook_like = (Button)root.findViewById(R.id.facebook_like);
		twitter_like = (Button)root.findViewById(R.id.twitter_like);
		instagram_like = (Button)root.findViewById(R.id.instagram_like);
		email = (Button)root.findViewById(R.id.btn_about_us_email);
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLogcatMail();
			}
		});
		
		version = (TextView)root.findViewById(R.id.version);
		version.setText("v" + AppSettings.myVersionName);
		
		close = (Button)root.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the whole host activity, not just this fragment.
				getActivity().finish();
				
			}
		});


		facebook_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOpenSNSIntent(getActivity(),TYPE_FACEBOOK);
			}
		});
		
		twitter_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOpenSNSIntent(getActivity(),TYPE_TWITTER);
			}
		});
		
		instagram_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOpenSNSIntent(getActivity(),TYPE_INSTAGRAM);
			}
		});


		return root; 
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Starts a VIEW intent for the given type and returns nothing. For TYPE_FACEBOOK the package
	 * lookup throws when the app is absent, which sends control to the web URL. The other types
	 * try the app scheme directly and rely on startActivity throwing when no app handles it. Any
	 * other value does nothing.
	 */
	public void getOpenSNSIntent(Context context, int type)
	{
		switch(type)
		{
		case 0:
		try
		{
			// Throws if the Facebook app is not installed
			context.getPackageManager().getPackageInfo(facebook_package, 0);

			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(facebook_custom_url + facebook_page_ID)));
		} 
		catch(Exception e) 
		{
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(facebook_http_url + username)));
		}
				break;
		case 1: 
		try
		{
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(twitter_custom_url + username)));
		}
		catch (Exception ex) 
		{
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(twitter_http_url + username)));
		}
				break;
		case 2: 
		try
		{
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(instagram_custom_url + username)));
		}
		catch (Exception ex) 
		{
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(instagram_http_url + username)));
		}
				break;
			default:
				break;
		}
	}



    /**
     * Both attachments live in FileUtils.EXTERNAL_PRIVIRO_DIRECTORY: the gcm file is copied there
     * from the app's internal files directory, and logcat writes the log file there.
     */
    public void sendLogcatMail () {
        //send file using email
        File logcatLogFile = new File(FileUtils.EXTERNAL_PRIVIRO_DIRECTORY,"priviro_"+ "log.txt");
        gcmLogFile =  new File(FileUtils.EXTERNAL_PRIVIRO_DIRECTORY,"gcm");
        FileUtils.copyFile(getActivity().getFilesDir().getAbsolutePath(), "gcm",FileUtils.EXTERNAL_PRIVIRO_DIRECTORY);

        // Create the Logcat text file
        try {
            // logcat -d dumps the current buffer to the -f file and exits, so waitFor returns once
            // the file is written; failures are only printed and the email is still built.
            Runtime.getRuntime().exec(
                    "logcat -d -f " + logcatLogFile.getAbsolutePath()).waitFor();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }


        // Empty-string defaults keep null out of the formatted message; first and last name fill
        // the template in that order.
        String firstName = AppSettings.SPFUser.getValue("first_name", "");
        String lastName = AppSettings.SPFUser.getValue("last_name", "");

        // SEND_MULTIPLE is required because EXTRA_STREAM carries a list of URIs rather than one.
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{AppSettings.HELPDESK_EMAIL});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_priviro_email_subj));
        i.putExtra(Intent.EXTRA_TEXT   , String.format(getString(R.string.support_priviro_email_msg), firstName, lastName));
        String path = logcatLogFile.getAbsolutePath();
        String gcmFilePath = gcmLogFile.getAbsolutePath();
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(path);
        filePaths.add(gcmFilePath);

        ArrayList<Uri> uris = new ArrayList<>();
        for (String file : filePaths) {
            File fileIn = new File(file);
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }

        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(i, "Send Email"));
    }


}
