package com.pelsavio.directpass.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.google.common.net.InternetDomainName;
import com.pelsavio.directpass.properties.EnvProperty;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlUtils {
    static final Logger Log = LoggerFactory.getLogger(UrlUtils.class);
    /**
     * Process-wide flag that starts true and changes only through setNetworkConnected.
     */
    private static boolean sIsNetworkConnected = true;
    public static final String FILE_PREFIX = "file://";
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    public static final String WWW_PREFIX = "www.";
    public static final String SPLIT_CHARACTER = "/";

    public static final String HTTP_PUNYCODE_PREFIX_TYPE = "http://xn--";
    public static final String SIMPLE_PUNYCODE_PREFIX_TYPE = "xn--";

    public static boolean isNetworkConnected() {
        return sIsNetworkConnected;
    }

    public static void setNetworkConnected(boolean connected) {
        sIsNetworkConnected = connected;
    }
    public static String getContentUrl(String url){
        return getContentUrl(url,false);
    }

    /**
     * Get https content url.
     * @param contentUrl SSL Url or Http Url
     * @return contentUrl
     */
    public static String getHttpsContentUrl(String contentUrl) {
        String httpsContentUrl = contentUrl;
        if(contentUrl.toLowerCase().startsWith(UrlUtils.HTTPS_PREFIX)){
            httpsContentUrl=contentUrl.toLowerCase().substring(UrlUtils.HTTPS_PREFIX.length(),contentUrl.length());
        }
        return httpsContentUrl;
    }

    /**
     * Get http content url.
     * @param contentUrl SSL Url or Http Url
     * @return contentUrl
     */
    public static String getHttpContentUrl(String contentUrl) {
        String httpContentUrl=contentUrl;
        if(contentUrl.toLowerCase().startsWith(UrlUtils.HTTP_PREFIX)){
            httpContentUrl=contentUrl.toLowerCase().substring(UrlUtils.HTTP_PREFIX.length(),contentUrl.length());
        }
        return httpContentUrl;
    }

    /**
     * Get domain content url.
     * @param domainContentUrl like www.abc.com
     * @return like abc.com
     */
    public static String getDomainContentUrl(String domainContentUrl) {
        if (domainContentUrl.toLowerCase().startsWith(UrlUtils.WWW_PREFIX)){
            domainContentUrl = domainContentUrl.toLowerCase().substring(UrlUtils.WWW_PREFIX.length(), domainContentUrl.length());
        }

        int slashIndex = domainContentUrl.toLowerCase().indexOf(UrlUtils.SPLIT_CHARACTER);
        if (slashIndex != -1){
            return domainContentUrl.toLowerCase().substring(0, slashIndex);
        } else {
            return domainContentUrl;
        }
    }

    /**
     * Get content url.
     * @param url SSL Url or Http Url
     * @param isDomain EX:www.xxx.com
     * @return url without the scheme prefix
     */
    public static String getContentUrl(String url,boolean isDomain) {
        String contentUrl = url;

        //get contentUrl
        if (contentUrl.toLowerCase().contains(UrlUtils.HTTPS_PREFIX)) {
            contentUrl = getHttpsContentUrl(contentUrl);
        }

        if (contentUrl.toLowerCase().contains(UrlUtils.HTTP_PREFIX)) {
            contentUrl = getHttpContentUrl(contentUrl);
        }

        if (isDomain) {
            contentUrl = getDomainContentUrl(contentUrl);
        }

        return contentUrl;
    }

    /**
     * get domain top private domain
     * @param contentUrl contentUrl
     * @return top private domain
     */
    public static String getTopPrivateDomain(String contentUrl) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(contentUrl)) {
            return "";
        }

        try {
            // A scheme is added first because java.net.URI only yields a host for absolute URLs; a
            // bare abc.com would have a null host.
            contentUrl = getNormalUrl(contentUrl);
            String urlHostName=new URI(contentUrl).getHost();
            if(TextUtils.isEmpty(urlHostName)){
                return getContentUrl(contentUrl,true);
            }

            // For example, mail.abc.co.uk gives abc.co.uk. from throws IllegalArgumentException
            // for an invalid name, and topPrivateDomain throws IllegalStateException for a name
            // not under a public suffix; both fall back to string stripping below.
            return InternetDomainName.from(urlHostName).topPrivateDomain().toString();
        } catch (URISyntaxException e) {
            Log.debug(e.toString());
            return getContentUrl(contentUrl,true);
        } catch (IllegalStateException ESE){
            Log.debug(ESE.toString());
            return getContentUrl(contentUrl,true);
        } catch (IllegalArgumentException EIE) {
            Log.debug(EIE.toString());
            return getContentUrl(contentUrl,true);
        }
    }

    /**
     * Normalize the url,https://xxxx.com
     * @param url SSL or Http url
     * @return  https://xxxx.com
     */
    public static String getNormalUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (url.toLowerCase().contains(HTTP_PREFIX) || url.toLowerCase().contains(HTTPS_PREFIX)) {
            return url;
        } else {
                url = "https://" + url;
        }

        return url;
    }

    public static boolean matchesIpAddress(String urlString) {
        String normalUrl = getNormalIpAddress(urlString);
        try {
            if(TextUtils.isEmpty(new URI(getNormalUrl(normalUrl)).getHost())){
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return Patterns.IP_ADDRESS.matcher(normalUrl).matches();
    }

    public static String getNormalIpAddress(String ipAddressString) {
        String ipAddress=getContentUrl(ipAddressString,false);

        if (ipAddress.indexOf(":") != -1) {
            ipAddress = ipAddress.substring(0, ipAddress.indexOf(":"));
        }else if(ipAddress.indexOf("/") != -1){
            ipAddress = ipAddress.substring(0, ipAddress.indexOf("/"));
        }

        return ipAddress;

    }
    public static String getDomainName(String url){
        // Uri.parse yields a host only when the string has a scheme; for a bare host the host is
        // null, and getTopPrivateDomain then returns an empty string.
        return getTopPrivateDomain(Uri.parse(url).getHost());
    }

    public static String getDomainDisplayName(String url) {

        // Null or empty input gives null, while the domain branch can give an empty string.
        if (TextUtils.isEmpty(url)) return null;

        String domainDisplayName;
        if (UrlUtils.matchesIpAddress(url)) {
            domainDisplayName = UrlUtils.getNormalIpAddress(url) ;
        } else {
            String topPrivateDomain =  getDomainName(url);
            // Two labels give the first one: "abc.com" becomes "abc". Three labels also give the
            // first one: "abc.co.uk" and "abc.com.tw" become "abc". Any
            // other count gives an empty string.
            String[] displayNameArray = topPrivateDomain.split("\\.");
            if(displayNameArray.length == 2){
                domainDisplayName = displayNameArray[0];
            }else if(displayNameArray.length == 3){
                domainDisplayName = displayNameArray[0];
            }else{
                domainDisplayName = "";
            }
        }
        return domainDisplayName;
    }
    public static String getUrlPrefixName(String url){
        return Uri.parse(url).getAuthority();
    }
    /**
     * Converts fullwidth text to halfwidth: each U+3000 space becomes a plain space, and each char
     * from U+FF01 to U+FF5E shifts down to the '!'..'~' range, so U+FF21 minus U+FF01 plus '!'
     * gives 'A'. Chars are read from the original array, while replace changes every occurrence in
     * str at once; an empty string comes back unchanged.
     */
    public static String checkString(String str){
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            str = str.replaceAll("\u3000", " ");
            if (c[i]>='\uff01'&&c[i]<='\uff5e'){
                str=str.replace(c[i],(char)((int)c[i]-'\uff01'+'!'));
            }
        }
        return str;
    }

    public static boolean matchesWebUrl(String urlString) {
        if(TextUtils.isEmpty(urlString))
            return false;

        Uri uri = Uri.parse(getNormalUrl(urlString.toLowerCase()) );

        String scheme = uri.getScheme() ;
        String authority = uri.getAuthority() ;
        String path = uri.getPath() ;
        if(!TextUtils.isEmpty(path)){
            // A path without a leading slash gets one, so the joined string keeps a separator
            // after the authority.
            if(!path.startsWith(SPLIT_CHARACTER)){
                path = SPLIT_CHARACTER + path;
            }
        }else{
            path = "";
        }
        String url = scheme + "://" + authority + path ;

        boolean isWeb = EnvProperty.WEB_URL.matcher(url).matches() &&
                URLUtil.isValidUrl(url) &&
                !url.contains("..")&&
                !url.contains(". ");

        return isWeb && (url.contains(HTTP_PREFIX) || url.contains(HTTPS_PREFIX));
    }
}
