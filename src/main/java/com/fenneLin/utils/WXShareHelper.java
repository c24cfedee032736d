/*
 * Wraps WeChat sharing of images, text and web pages behind one lazily registered, static IWXAPI
 * instance, plus a one-shot share report. Each Send method registers on first use, which needs
 * appId to be non-blank, and fills a WXMediaMessage with a title cut to 500 characters and a
 * description cut to 1000. It adds a PNG thumbnail scaled so its raw pixel data fits in about 32
 * KB and sends it to either chat or Moments. setReportParam stores a query string with a
 * timestamp, and reportParam later sends it once, but only within 15 minutes.
 */
package com.fenneLin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXShareHelper {
	/**
	 * Created once by RegisterApp and reused after that. It stays null until appId has been set.
	 */
	private static IWXAPI wxApi;
	public static String appId = "";
	/**
	 * Records which scene the last share went to, so other code can read it after the share
	 * finishes.
	 */
	public static boolean shareToTimeline;
	/**
	 * Pending report query and the time it was stored. Both are cleared after the report is sent.
	 */
	private static String reportParam;
	private static long reportTime;
	/**
	 * Registers on demand. Returns false when appId is blank or registration throws.
	 */
	public static boolean IsWxAppSupportApi(Context context)
	{
		if(wxApi != null) return wxApi.isWXAppInstalled();
		if(RegisterApp(context)) return wxApi.isWXAppInstalled();
		return false;
	}
	public static boolean IsWxAppSupportTimeLine(Context context)
	{
		if(wxApi != null) return wxApi.getWXAppSupportAPI()>=Build.TIMELINE_SUPPORTED_SDK_INT;
		if(RegisterApp(context)) return wxApi.getWXAppSupportAPI()>=Build.TIMELINE_SUPPORTED_SDK_INT;
		return false;
	}
	/**
	 * Returns true only on the call that creates the API. Once wxApi exists it returns false, so
	 * callers check wxApi == null before calling it.
	 */
	public static boolean RegisterApp(Context context)
	{
		try{
			if(wxApi==null && StringUtils.isNotBlank(appId)){
				wxApi = WXAPIFactory.createWXAPI(context, appId, false);
				wxApi.registerApp(appId);
				return true;
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns without doing anything if registration fails, the file is missing or the file can't
	 * be decoded into a bitmap.
	 */
	public static void SendImage(Context context,String imgPath,String title,String content,boolean isTimeLine)
	{
		if(wxApi == null && !RegisterApp(context))
			return;
		File f = new File(imgPath);
		if(!f.exists()) return;
		shareToTimeline = isTimeLine;
	    Bitmap bm = CommonUtils.decodeFile(imgPath, -1, -1);
	    if(bm != null)
	    {
	    	WXImageObject imageObject = new WXImageObject(bm);
	    	WXMediaMessage msg = new WXMediaMessage(imageObject);
	    	// Keeps at most the first 500 characters; shorter titles stay whole.
	    	msg.title = title.substring(0,(title.length()>500) ?500:title.length());
	    	msg.description = content.substring(0,(content.length()>1000) ?1000:content.length());
	    	msg.thumbData=getScaleBitmapBytes(bm);
	    	SendMessageToWX.Req req = new SendMessageToWX.Req();
	    	req.transaction = generateTransaction("image");
	    	req.message = msg;
	    	// Timeline posts to Moments; otherwise the message goes to a chat session.
	    	req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
	    	wxApi.sendReq(req);
	    }
	}
	public static void SendText(Context context,String text,boolean isTimeLine)
	{
		if(wxApi == null && !RegisterApp(context))
			return;
		shareToTimeline = isTimeLine;
    	WXTextObject textObject = new WXTextObject();
    	textObject.text = text;
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = textObject;
    	// Only the description is cut, to 1000 characters; the text object keeps the full text.
    	msg.description = text.substring(0,(text.length()>1000) ?1000:text.length());
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = generateTransaction("text");
    	req.message = msg;
    	req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
    	wxApi.sendReq(req);
	}
	public static void SendWebPage(Context context,final String url,String title,String detail,Bitmap bm,boolean isTimeLine)
	{
		if(wxApi == null && !RegisterApp(context))
			return;
		shareToTimeline = isTimeLine;
    	WXWebpageObject webObj = new WXWebpageObject();
    	webObj.webpageUrl = url;
    	WXMediaMessage msg = new WXMediaMessage(webObj);
    	msg.title = title.substring(0,(title.length()>500) ?500:title.length());
    	msg.description=detail.substring(0,(detail.length()>1000) ?1000:detail.length());
    	if(bm != null)
    	{
    		msg.thumbData=getScaleBitmapBytes(bm);
    	}
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = generateTransaction("webpage");
    	req.message = msg;
    	req.scene= isTimeLine ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
    	wxApi.sendReq(req);
	}
	/**
	 * Decodes the thumbnail file with 150 by 150 passed to decodeFile, then uses the Bitmap
	 * overload, which skips the thumbnail if the result is null.
	 */
	public static void SendWebPage(Context context,final String url,String title,String detail,String thumbPath,boolean isTimeLine)
	{
		SendWebPage(context,url,title,detail,CommonUtils.decodeFile(thumbPath, 150, 150),isTimeLine);
	}
	/**
	 * Adds the current time in milliseconds after the type label, so each request gets a distinct
	 * transaction id within its type.
	 */
	private static String generateTransaction(final String type)
	{
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());
	}
	/**
	 * Writes the bitmap as PNG into memory. Recycles the source only when needRecycle is set,
	 * after compressing and before returning the bytes.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	    if (needRecycle) {
	        bmp.recycle();
	    }
	    byte[] result = output.toByteArray();
	    try {
	        output.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	/**
	 * Returns the same bitmap when its width × height × pixBytes is at most 32768; otherwise it
	 * returns a new, smaller copy.
	 */
	public static Bitmap getScaleBitmap(Bitmap bitmap)
	{
	    Bitmap.Config config = bitmap.getConfig();
	    int pixBytes = 4;
	    if (config.compareTo(Bitmap.Config.ALPHA_8) == 0)
	        pixBytes = 1;
	    else if (config.compareTo(Bitmap.Config.RGB_565) == 0)
	        pixBytes = 2;
	    else if (config.compareTo(Bitmap.Config.ARGB_4444) == 0)
	        pixBytes = 3;
	    else if (config.compareTo(Bitmap.Config.ARGB_8888) == 0)
	        pixBytes = 4;
	    // scale down so the pixel data stays within 32 KB, keeping the aspect ratio
	    if((bitmap.getWidth() * bitmap.getHeight() * pixBytes)  > (32*1024))
	    {
	    	// The new height is sqrt(h·32768/w/pixBytes) and the new width is
	    	// 32768/height/pixBytes, so the aspect ratio stays the same. For 400×300 ARGB_8888,
	    	// 480000 > 32768 gives a height of about 78.4 → 78 and a width of about 104.5 → 104,
	    	// and 104×78×4 = 32448.
	    	double scale = Math.sqrt(bitmap.getHeight()*32*1024.0f/bitmap.getWidth()/pixBytes);
	    	return Bitmap.createScaledBitmap(bitmap, (int) (32*1024/scale/pixBytes), (int)scale, true); 
	    }
	    else
	        return bitmap; 
	}
	/**
	 * Same scaling rule as getScaleBitmap, but the result is PNG bytes for use as thumbData.
	 */
	public static byte[] getScaleBitmapBytes(Bitmap bitmap)
	{
	    Bitmap.Config config = bitmap.getConfig();
	    int pixBytes = 4;
	    if (config.compareTo(Bitmap.Config.ALPHA_8) == 0)
	        pixBytes = 1;
	    else if (config.compareTo(Bitmap.Config.RGB_565) == 0)
	        pixBytes = 2;
	    else if (config.compareTo(Bitmap.Config.ARGB_4444) == 0)
	        pixBytes = 3;
	    else if (config.compareTo(Bitmap.Config.ARGB_8888) == 0)
	        pixBytes = 4;
	    // scale down so the pixel data stays within 32 KB, keeping the aspect ratio
	    if((bitmap.getWidth() * bitmap.getHeight() * pixBytes)  > (32*1024))
	    {
	    	double scale = Math.sqrt(bitmap.getHeight()*32*1024.0f/bitmap.getWidth()/pixBytes);
	    	// Recycles only the scaled copy made here. The caller's bitmap, which the other branch
	    	// uses, is never recycled.
	    	return bmpToByteArray(Bitmap.createScaledBitmap(bitmap, (int) (32*1024/scale/pixBytes), (int)scale, true), true);
	    }
	    else
	        return bmpToByteArray(bitmap, false);
	}
	public static void reportParam(){
		try{
			// 15×60×1000 = 900000 ms, so a report set more than 15 minutes ago is dropped silently
			// and left unsent.
			if(StringUtils.isNotBlank(reportParam) && (System.currentTimeMillis() - reportTime < 15*60*1000)){
				HttpRequest shareReq = new HttpRequest("http://api.example/userSvipTaskLog/gzmShareReport?"+reportParam, null);
				shareReq.setCustomHeader();
				HttpManager.Instance().doMutiAsyncRequest(shareReq);
				// Clears the pending report so a second success callback can't send it again.
				reportParam = null;
				reportTime = 0;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resets the 15-minute window each time it is called, and replaces any report still waiting.
	 */
	public static void setReportParam(String reportParam) {
		WXShareHelper.reportParam = reportParam;
		reportTime = System.currentTimeMillis();
	}
}
