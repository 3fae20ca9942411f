/*
 * Finds and downloads favicon images for one site URL, run as a task on a pool thread. run first
 * looks the host up in FaviconParserHelper's cache and, on a hit, reports it with isInCache true.
 * Otherwise it tries the optional pre-parse URL; if that fails, it fetches up to three candidate
 * pages with Jsoup and collects icon and og:image links, plus fixed paths on the host,
 * deduplicated and split into .ico and other links. downloadImage then fetches them into
 * mFaviconArray, which goes to the listener. The m*Time fields hold each phase's duration in
 * seconds.
 */
package com.pelsavio.directpass.favicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.helper.FaviconParserHelper;
import com.pelsavio.directpass.model.Favicon;

import f0.IcoReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class FaviconParserTask implements Runnable,Comparable<FaviconParserTask>{
    static final Logger Log = LoggerFactory.getLogger(FaviconParserTask.class);
    /**
     * Height at which a non-.ico image counts as large enough that the .ico links are not
     * downloaded.
     */
    private static final int ICO_MAX_SIZE =  64;
    /**
     * Jsoup page fetch timeout in milliseconds, here 10 seconds.
     */
    private static final int PARSE_URL_TIMEOUT = 10000;
    /**
     * Tried against scheme plus host for every site, whatever the page itself declares.
     */
    private static final String[] ICON_PATHS ={"/favicon.ico","/apple-touch-icon.png",
                                    "/apple-touch-icon-precomposed.png"
                                    };
    /**
     * Non-.ico links, tried first by downloadImage; addImageLink keeps any link out of both lists
     * once it is in either one.
     */
    private ArrayList<String> mLinkArray;
    private ArrayList<String> mIcoLinkArray;
    private ArrayList<Favicon> mFaviconArray ;
    private FaviconParserListener mListener;
    private Context mContext;

    private final String mUrlStringWithoutPath;
    private final String mUrlString;
    /**
     * Optional direct image URL, set with setPreParseURL before run, that is tried before any page
     * parsing.
     */
    private String mPreParseURL;

    /**
     * Only the value -2 changes ordering in compareTo; any other value is treated the same.
     */
    private int mPriority = 10;
    private long mStartTime ;
    private long mPrepareURLEndTime;
    private long mParserEndTime;
    private long mDownloadEndTime;
    public float mPrepareTime;
    public float mParseTime;
    public float mDownloadTime;

    /**
     * Tie-breaker in compareTo: among tasks not marked -2, the lower index is ordered first.
     */
    public int index = 0;
    /**
     * -1 means unset; otherwise a height that stops the non-.ico download loop once a kept image
     * reaches it.
     */
    private int mSuitableSize = -1;




    public interface FaviconParserListener{
        void onTaskFinished(FaviconParserTask task, ArrayList<Favicon> result, boolean isInCache);
    }

    public FaviconParserTask(Context context,String urlString, int index){
        Uri myUri = Uri.parse(urlString);
        mContext = context;
        mUrlString = urlString;
        mUrlStringWithoutPath = myUri.getScheme() + "://" + myUri.getHost(); //removed path
        mLinkArray = new ArrayList<>();
        mIcoLinkArray = new ArrayList<>();
        mFaviconArray = new ArrayList<>();
        this.index = index;
    }
    /**
     * Leaves index at 0.
     */
    public FaviconParserTask(Context context,String urlString){
        Uri myUri = Uri.parse(urlString);
        mContext = context;
        mUrlString = urlString;
        mUrlStringWithoutPath = myUri.getScheme() + "://" + myUri.getHost(); //removed path
        mLinkArray = new ArrayList<>();
        mIcoLinkArray = new ArrayList<>();
        mFaviconArray = new ArrayList<>();
    }

    @Override
    public void run() {

        // A cache hit skips all network work.
        if (getFaviconCache()){
            mListener.onTaskFinished(this,mFaviconArray,true);
            return;
        }else {
            // On success the pre-parse image is the whole result; on failure mFaviconArray is
            // still empty and the full parse runs.
            if (!TextUtils.isEmpty(mPreParseURL) ){
                if(downloadPreParseURL()){
                    if (mListener != null){
                        mListener.onTaskFinished(this,mFaviconArray,false);
                    }
                    return;
                }
            }
            mStartTime = System.currentTimeMillis();
            for (int i = 0 ; i < 1;i++){
                try {

                    parserTouchIcon();

                    mParserEndTime = System.currentTimeMillis();
                    // mPrepareURLEndTime is set inside parserTouchIcon after the redirect lookup,
                    // so this covers only the page fetches; 2500 ms gives 2.5.
                    mParseTime = (mParserEndTime -  mPrepareURLEndTime)/1000f;
                    downloadImage();

                    mDownloadEndTime = System.currentTimeMillis();
                    mDownloadTime = (mDownloadEndTime -  mParserEndTime)/1000f;
                    if (mListener != null){
                        mListener.onTaskFinished(this,mFaviconArray,false);
                    }

                    return;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }

        }

    }
    private boolean downloadPreParseURL(){
        boolean success = false;
        Bitmap bitmap =null;
        try {
            // The first attempt decodes a link containing ".ico" with IcoReader; the retry opens a
            // new connection and decodes with BitmapFactory only.
            bitmap=getBitmapFromURL(new URL(mPreParseURL));
            if (bitmap == null){
                bitmap=getBitmapFromURL(new URL(mPreParseURL),false);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (bitmap!=null){
            success = true;
            Log.debug("Success, Download pre parse url: "+ mPreParseURL);
            mFaviconArray.add(new Favicon(mPreParseURL,bitmap));
        }
        return success;
    }

    private boolean getFaviconCache(){
        boolean success = false;
        FaviconParserHelper helper = FaviconParserHelper.getInstance(mContext);
        URL url = null;
        try {
            url = new URL(mUrlString);
            // The cache is keyed by host alone, so any path on the same host finds the same
            // bitmap.
            Bitmap bitmap = helper.findFaviconFromCache(url.getHost());
            if (bitmap!=null){
                success = true;
                // Cached favicons carry no source link.
                mFaviconArray.add(new Favicon(null,bitmap));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return success;
    }

    private boolean isHttps(String urlStr){
        boolean result = false;
        if (urlStr!=null){

            Uri myUri = Uri.parse(urlStr);
            // Returns false for null and for any scheme other than exactly "https".
            if (TextUtils.equals(myUri.getScheme(),"https"))
                result = true;
        }
        return result;
    }
    private void parserTouchIconByTag(Document doc) throws MalformedURLException {

        for (Element ele : doc.getElementsByTag("link")) {

            Node i = ele;

            // rel is compared whole, so only these four exact values are collected.
            final String rel = i.attr("rel");
            //link, Icon
            if (TextUtils.equals(rel,"icon") ||
                    TextUtils.equals(rel,"apple-touch-icon")||
                    TextUtils.equals(rel,"apple-touch-icon-precomposed") ||
                    TextUtils.equals(rel,"shortcut icon") ){ // icon
                final String imgsrc = i.attr("abs:href");
                String link = imgsrc;
                if (!imgsrc.contains("http") ){
                    // A MalformedURLException here leaves the method, and parserTouchIcon's catch
                    // then skips the rest of this page's links.
                    URL aURL = new URL(new URL(mUrlString), imgsrc);
                    link = aURL.toString();
                }
                addImageLink(link);


            }

        }
        //meta
        for (Element ele : doc.getElementsByTag("meta")) {
            Node i = ele;

            String property = i.attr("property");
            // og:image link previews are collected as icon candidates too.
            if (TextUtils.equals(property,"og:image")){

                String content = i.attr("content");
                String link = content;
                if (!content.contains("http")){
                    URL aURL = new URL(new URL(mUrlString), content);
                    link = aURL.toString();
                }

                addImageLink(link);
            }

        }


    }
    private void parserTouchIconByPath() throws MalformedURLException {
        final URL domainUrl = new URL(mUrlStringWithoutPath);
        for (String path : ICON_PATHS){
            URL link = new URL(domainUrl,path);
            addImageLink(link.toString());
        }
    }
    public void parserTouchIcon() throws IOException {
        String redirectURL = null;
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> parseURLs = new ArrayList<>();
        urls.add(mUrlString);
        // Candidates are the full URL, scheme plus host, and where scheme plus host ends after
        // redirects; getRedirect returns "" on failure, which the loop skips.
        urls.add(mUrlStringWithoutPath);
        redirectURL = getRedirect(new URL(mUrlStringWithoutPath));
        urls.add(redirectURL);
        mPrepareURLEndTime = System.currentTimeMillis();
        mPrepareTime =(mPrepareURLEndTime -  mStartTime)/1000f;
        for (String urlString : urls){
            if (TextUtils.isEmpty(urlString))
                continue;
            boolean isExist = false;

            for (String parseUrlString : parseURLs){
                if (TextUtils.equals(urlString,parseUrlString)){

                    isExist = true;
                    break;
                }
            }
            final long startParser =  System.currentTimeMillis();
            if (!isExist){

                // remember the URL without a trailing slash, but fetch it as given
                if (urlString.charAt(urlString.length()-1) == '/'){
                    parseURLs.add(urlString.substring(0,urlString.length()-1));
                } else {
                    parseURLs.add(urlString);
                }
                try {

                    // Any fetch or parse failure lands in the catch below, so one unreachable page
                    // does not stop the other candidates.
                    Document doc = Jsoup.connect(urlString).timeout(PARSE_URL_TIMEOUT).get();

                    parserTouchIconByTag(doc);

                } catch (Exception e) {
                    // a page that cannot be fetched or parsed is skipped
                }
            }

        }
        // The fixed paths are added after page links, so they come last in each list.
        parserTouchIconByPath();
    }

    private void addImageLink(String link){
        boolean isExist = false;
        if (!isHttps(link)){
            link = link.replace("http://","https://");
        }
        for (String parseUrlString : mLinkArray){
            if (TextUtils.equals(link,parseUrlString)){

                isExist = true;
                break;
            }
        }
        for (String ico : mIcoLinkArray){
            if (TextUtils.equals(link,ico)){

                isExist = true;
                break;
            }
        }

        if (!isExist){
            // Any link containing ".ico" anywhere goes to the .ico list.
            if (link.contains(".ico")){
                mIcoLinkArray.add(link);
            }else {
                mLinkArray.add(link);
            }

        }

    }
    /**
     * Non-.ico images are kept only when width and height differ by at most 5 pixels (180x176
     * kept, 200x100 skipped). A kept image at least mSuitableSize tall ends the loop; one at least
     * 64 tall lets the loop go on but skips the .ico pass. .ico images must be exactly square.
     */
    private void downloadImage(){
        boolean needLoadIco = true;
        for (String link : mLinkArray){
            try {

                final Bitmap bitmap = getBitmapFromURL(new URL(link));
                if (bitmap!=null){

                    int diff = Math.abs(bitmap.getHeight() - bitmap.getWidth());
                    if (diff > 5 ) continue;
                    mFaviconArray.add(new Favicon(link,bitmap));

                    if (mSuitableSize!=-1){
                        if (bitmap.getHeight() >= mSuitableSize){
                            needLoadIco = false;
                            break;
                        }
                    }
                    if (bitmap.getHeight()>=ICO_MAX_SIZE){
                        needLoadIco = false;
                    }

                }
            } catch (MalformedURLException e) {
                // invalid links are skipped
            }
        }

        if (!needLoadIco){
            return;
        }
        for (String link : mIcoLinkArray){
            try {

                final Bitmap bitmap = getBitmapFromURL(new URL(link));
                if (bitmap!=null){

                    if (bitmap.getHeight() != bitmap.getWidth()) continue;

                    mFaviconArray.add(new Favicon(link,bitmap));

                }
            } catch (MalformedURLException e) {
                // invalid links are skipped
            }
        }


    }
    private Bitmap getBitmapFromURL(URL url){
        return getBitmapFromURL(url, true);
    }
    private Bitmap getBitmapFromURL(URL url, boolean parseIco){
        try {
            // HttpURLConnection throws IOException from getInputStream for error statuses, which
            // returns null here, and any other status than 200 also gives null.
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);

            connection.connect();

            final InputStream input = connection.getInputStream();

            int code = connection.getResponseCode();
            if (code != 200){
                return null;
            }


            Bitmap  myBitmap = null;

            // for .ico files pick the tallest image the file contains
            if (parseIco && url.toString().contains(".ico")){
                List<Bitmap> bitmaps = IcoReader.read(input);
                int maxBitmapSize = 0;
                for (Bitmap bitmap : bitmaps){
                    if (bitmap.getHeight() > maxBitmapSize){
                        maxBitmapSize = bitmap.getHeight();
                        myBitmap = bitmap;
                    }
                }

            }
            if (myBitmap == null){
                myBitmap = BitmapFactory.decodeStream(input);
            }

            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * HttpURLConnection follows redirects when reading, so getURL afterwards gives the final
     * address.
     */
    private String getRedirect(URL url){
        try {
            URLConnection urlConnection= url.openConnection();
            urlConnection.connect();
            urlConnection.getInputStream().close();
            return urlConnection.getURL().toString();
        } catch (IOException e) {
            return "";
        }

    }

    public void setListener(FaviconParserListener listener){
        mListener = listener;
    }

    /**
     * -2 comes first: priorities 10 and -2 put the -2 task first; two tasks at 10 with index 3 and
     * 5 put index 3 first.
     */
    @Override
    public int compareTo(@NonNull FaviconParserTask another) {

        // a task with priority -2 is ordered before the others
        if (mPriority != another.mPriority && another.mPriority == -2)
            return 1;
        if (mPriority != another.mPriority && mPriority == -2)
            return -1;


        if (index > another.index)
            return 1;

        return -1;
    }

    public void setPreParseURL(String urlString ){
        mPreParseURL = urlString;

    }



    /**
     * Called by FaviconParserExecutor.setPriority, which re-queues the task so the new value takes
     * effect.
     */
    public void setPriority(int priority){
        mPriority = priority;
    }

    /**
     * Read in downloadImage, so it must be set before run.
     */
    public void setSuitableSize(int size){mSuitableSize = size;}

    public int getSuitableSize(){return mSuitableSize;}
}
