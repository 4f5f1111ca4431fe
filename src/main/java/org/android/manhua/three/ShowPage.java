package org.android.manhua.three;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows one comic list as numbered pages, loading each page image on a worker thread and caching
 * it under SAVEPATH.
 */
public class ShowPage extends Activity {
    
    protected static final int MESSAGETYPE_01 = 0;
    private final ImageDownloader imageDownloader = new ImageDownloader();
    private Context mContext;
    private ImageView mImage;
    private int mPage; //index into ListPage.url_list
    private ScrollView mScroll;
    private AlertDialog mProgDialog;
    private TextView pageShow;
    private int totalPage;
    private String url;
    /**
     * One-based page number, kept within 1..totalPage by the buttons; entry mCurrentPage-1 of the
     * list holds its address.
     */
    private int mCurrentPage = 1;
    /**
     * Cached pages go to SAVEPATH/<mPage>/<mPage>_<page>.html, with the sd card path as given.
     */
    private String SAVEPATH = "/sdcard/nannv/";
	/**
	 * Set by LooperThread before it posts MESSAGETYPE_01, then read by the handler on the UI
	 * thread.
	 */
	private Bitmap mBitmap=null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

		//create the SavePath
		File mainPath = new File(SAVEPATH);
        // mkdir creates only the last level, so the parent of SAVEPATH must already exist.
        if(!mainPath.exists())
		   mainPath.mkdir();
		
		mContext = this;
		//retrieve the list index
        Intent intent = getIntent();
        // Falls back to list 0 when the extra is missing.
        mPage  = intent.getIntExtra("SHOW_PAGE", 0);
        totalPage = ListPage.url_list[mPage].length;

        String url_part = getString(ListPage.url_list[mPage][0]);

		// Resource text uses "%" for "/" and "shuai" for ".jpg", so "a%b%cshuai" becomes
		// "/a/b/c.jpg" after the host prefix.
		String url_part_new = url_part.replace("%","/");

		//replace shuai to .jpg and add address prefix
        url   = "http://data1.comic.qq.com" + url_part_new.replace("shuai", ".jpg");
        
        imageDownloader.setMode(ImageDownloader.Mode.NO_ASYNC_TASK);
        
        mImage = (ImageView) findViewById(R.id.mView);
        mScroll = (ScrollView) findViewById(R.id.myScroll);

        pageShow = (TextView) findViewById(R.id.pageShow);
   
        pageShow.setText("1/" + totalPage);

        // button press
        Button prevView = (Button) findViewById(R.id.prevView);
        prevView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(mCurrentPage > 1)
				{
					mCurrentPage--;
					
					// The network is checked only when the page is not cached, since cached pages
					// load from storage.
					if(!checkLocalFile())
						networkCheck.CheckNetwork(ShowPage.this);
					//create the new url address
					String tmp_url_part = getString(ListPage.url_list[mPage][mCurrentPage-1]);
		        	String tmp_url_part_new = tmp_url_part.replace("%","/");
		
					url   = "http://data1.comic.qq.com" + tmp_url_part_new.replace("shuai", ".jpg");
					
					//using a new thread for changing the picture
					showDialog(0);
				     // creates and starts the looping thread
				     LooperThread mThread = new LooperThread();
				     mThread.start();
				}
        	}
        });
        
        Button nextView = (Button) findViewById(R.id.NextView);
        nextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mCurrentPage < totalPage)
				{
					mCurrentPage++;
					
					if(!checkLocalFile())
						networkCheck.CheckNetwork(ShowPage.this);
					//create the new url address
					String tmp_url_part = getString(ListPage.url_list[mPage][mCurrentPage-1]);
		        	String tmp_url_part_new = tmp_url_part.replace("%","/");
		
					url   = "http://data1.comic.qq.com" + tmp_url_part_new.replace("shuai", ".jpg");
					
					//using a new thread for changing the picture
					showDialog(0);
				     // creates and starts the looping thread
				     LooperThread mThread = new LooperThread();
				     mThread.start();
				}
        	}
        });

        // Same cache-first rule for page 1 as for the buttons.
        if(!checkLocalFile())
        {
        	networkCheck.CheckNetwork(ShowPage.this);        
        }
 

        // inflate the progress dialog wrapper
        LayoutInflater mInflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View progressView = mInflater.inflate(R.layout.progress_dialog, (ViewGroup) findViewById(R.id.layout_root));
                       
        // grab the text view and set the text
        TextView tv = (TextView) progressView.findViewById(R.id.progress_text);
        tv.setText(R.string.loading_authentication);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(progressView);
         
        mProgDialog = builder.create();
         
        
        // mProgDialog must be built before this call, because onCreateDialog hands it back for id
        // 0.
        showDialog(0);
        
         // creates and starts the looping thread
         LooperThread mThread = new LooperThread();
         mThread.start();

    }

    /**
    * The handler is created using the zero argument constructor,
    * so it is bound to the looper of the thread that creates the activity.
    * Because it runs on that (UI) thread, updating UI is allowed.
    */
    private Handler handler = new Handler() {
    	 @Override
    	    public void handleMessage(Message message) {
    	        switch (message.what) {
    	        case MESSAGETYPE_01:
    	        	mImage.setImageBitmap(mBitmap);
    	        	//go to the top of the scroll bar
    	        	mScroll.scrollTo(0,0);
    	        	//close the dialog
    	        	if(mProgDialog.isShowing())
    	        		mProgDialog.hide();
    	        	//update the page number
    	        	pageShow.setText(mCurrentPage + "/" + totalPage);
    	        	
    	        	// Shown only on page 1 so turning pages does not repeat the toast.
    	        	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && mCurrentPage == 1) 
    	        	{			
    	        		Toast.makeText(mContext,mContext.getString(R.string.sd_not_mount),Toast.LENGTH_LONG).show();
    	        	}
    	        	
    	        	break;
    	        }
    	        super.handleMessage(message);
    	    }
    };

    /**
    * Supplies the progress dialog for id 0 so it can be shown with showDialog.
    */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch(id) {
        case 0:
               dialog = mProgDialog;
               break;
           default:
               dialog = null;
       }
       return dialog;
	   }
   
    /**
     * Loads the current page without blocking the UI thread. It reads the cache when present,
     * otherwise downloads and caches. It always posts MESSAGETYPE_01, even when mBitmap stays
     * null.
     */
    class LooperThread extends Thread {

	    public void run() {
	        	// Must match the name built in checkLocalFile and saveMyBitmap, or cached pages
	        	// are never found.
	        	String fileName = mPage + "_" + mCurrentPage + ".html";
	        	File pageFile = new File(SAVEPATH + "/" + mPage + "/" + fileName);
	    	  
	        	//if it already exists
	        	if(checkLocalFile()) 
	        	{
	        		//get inputstream from file
	        		FileInputStream fin = null;
					try {
						fin = new FileInputStream(pageFile);
						try {
							// skip the leading byte written by saveMyBitmap
							fin.read();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
	    	     
	        	   //convert it to bitmap
	        	   mBitmap = BitmapFactory.decodeStream(fin);        	   
	        	   try {
	        		   if(fin != null) fin.close();
	        	   } catch (IOException e) {
	        		   e.printStackTrace();
	        	   }
	        	}
	        	else 
	        	{
	        		mBitmap = imageDownloader.downloadBitmap(url);
	        		/* save new image */
	        		try
	        		{
	        			// Failed downloads are not cached, so the next visit tries the network
	        			// again.
	        			if(mBitmap != null)
		        			saveMyBitmap(fileName, SAVEPATH,mBitmap);
	        		} 
	        		catch (IOException e) 
	        		{
	             			e.printStackTrace();
	        		}
	        	}
	        	// sends the message to the handler
	        	Message msg_listData = new Message();
	        	msg_listData.what = MESSAGETYPE_01;
	        	handler.sendMessage(msg_listData); 
	    }
	}
    
    /**
     * True when the current page of the current list is already cached.
     */
    private boolean checkLocalFile()
    {
    	String fileName = mPage + "_" + mCurrentPage + ".html";
    	File pageFile = new File(SAVEPATH + "/" + mPage + "/" + fileName);

		//if it already exists
		if (pageFile.exists())
			return true;
		else
			return false;
	  
    }
   
	/**
	 * Cache format is one zero byte followed by a JPEG at quality 80. LooperThread skips that byte
	 * before decoding, so both sides must change together.
	 */
	private void saveMyBitmap(String bitName,String tmpPath,Bitmap bitmap) throws IOException{	
		//create directory
		File listDir = new File(tmpPath + mPage);
		if(!listDir.exists())
			listDir.mkdir();
		
	    String filePath = tmpPath + "/" + mPage + "/" + bitName;	
	    File f = new File(filePath);
	    f.createNewFile();	     
	    FileOutputStream fOut=null;
			
		try
		{
			fOut = new FileOutputStream(f);
			fOut.write(0);
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		// write the bitmap as JPEG
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut); 
		try 
		{
			fOut.flush();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		try 
		{
			fOut.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}
